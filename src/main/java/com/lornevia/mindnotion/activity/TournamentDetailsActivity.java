/*
 * Hosts a tournament's four sections (adding teams, rounds and groups, match scheduling and the
 * points table) in one fragment container switched from a bottom navigation bar. onCreate copies
 * the tournament id from the intent into shared preferences and opens the teams section. Each
 * navigation pick stores its section name under TOUR_SECTION in the same preferences, sets the
 * action-bar title and swaps the fragment. onResume reads that name back and reopens the teams or
 * schedule section, so coming back to this screen lands on whichever of those two was last picked.
 */
package com.lornevia.mindnotion.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.fragment.AddTeamsFragment;
import com.lornevia.mindnotion.fragment.EditRoundGroupFragment;
import com.lornevia.mindnotion.fragment.ScheduleMatchFragment;
import com.lornevia.mindnotion.fragment.TournamentViewFragment;

public class TournamentDetailsActivity extends AppCompatActivity {

    /**
     * Taken from the intent extra "tournament_id" and also stored under TOURNAMENT_ID in
     * preferences.
     */
    String tournament_id;
    SharedPreferences pref;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Stays null only when the item id matches none of the four cases.
            Fragment selectedFragment = null;
            SharedPreferences.Editor editor= pref.edit();
            // Cleared first, so an item that matches no case leaves an empty section name rather
            // than the previous one.
            editor.putString(Constants.TOUR_SECTION,"");
            switch (item.getItemId()) {
                case R.id.team:
                    getSupportActionBar().setTitle("Add Teams");
                    editor.putString(Constants.TOUR_SECTION,"Teams");
                    selectedFragment = AddTeamsFragment.newInstance();
                    break;
                case R.id.tournamentGroup:

                    getSupportActionBar().setTitle("Edit Round & Group");
                    editor.putString(Constants.TOUR_SECTION,"Group");
                    selectedFragment = EditRoundGroupFragment.newInstance();

                    break;
                case R.id.tournamentMatches:

                    getSupportActionBar().setTitle("Schedule Matches");
                    editor.putString(Constants.TOUR_SECTION,"Matches");
                    selectedFragment = ScheduleMatchFragment.newInstance();

                    break;
                case R.id.tournamentView:

                    getSupportActionBar().setTitle("Points Table");
                    editor.putString(Constants.TOUR_SECTION,"Points");
                    selectedFragment = TournamentViewFragment.newInstance();
                    break;
            }
            // commit writes synchronously, so the section name is stored before onResume can next
            // read it.
            editor.commit();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragementTournament, selectedFragment);
            transaction.commit();
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        tournament_id = intent.getStringExtra("tournament_id");
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // commit returns only after writing, so the id is stored before the first fragment
        // transaction below.
        editor.putString(Constants.TOURNAMENT_ID, tournament_id);
        editor.commit();
        setContentView(R.layout.activity_tournament_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Teams");

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The first fragment is always Add Teams; the onResume that follows may replace it at
        // once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragementTournament, AddTeamsFragment.newInstance());
            transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to "0" when never written; "Group", "Points", "" or "0" match no case, so the
        // fragment and title stay as they are. onCreate does not reset this key, so if "Matches"
        // was stored on an earlier visit, a fresh launch shows Schedule Matches right after
        // onCreate.
        String section=pref.getString(Constants.TOUR_SECTION,"0");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (section){
            case "Teams":
                getSupportActionBar().setTitle("Add Teams");
                transaction.replace(R.id.fragementTournament, AddTeamsFragment.newInstance());
                transaction.commit();
                break;
            case "Matches":
                getSupportActionBar().setTitle("Schedule Matches");
                transaction.replace(R.id.fragementTournament, ScheduleMatchFragment.newInstance());
                transaction.commit();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen instead of navigating to a declared parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
