package com.lornevia.mindnotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lornevia.mindnotion.fragment.MatchScheduleFragment;
import com.lornevia.mindnotion.fragment.TournamentLeaderboardFragment;
import com.lornevia.mindnotion.fragment.TournamentTeamsFragment;
import com.lornevia.mindnotion.fragment.TournamentViewFragment;

/**
 * One tournament as everybody sees it: its matches, teams, leaderboard and points table in one
 * container, switched from the bottom navigation. The fragments read the tournament from the
 * TOURNAMENT_ID preference, which the caller has stored; the options menu opens its profile and
 * the organiser's screen.
 */
public class LocalTournamentDetailActivity extends AppCompatActivity {
    private String tournament_id;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.tournamentSchedule:
                    showSection("Matches", MatchScheduleFragment.newInstance());
                    return true;
                case R.id.tournamentTeams:
                    showSection("Teams", TournamentTeamsFragment.newInstance());
                    return true;
                case R.id.tournamentLeaderboard:
                    showSection("Leaderboard", TournamentLeaderboardFragment.newInstance());
                    return true;
                case R.id.tournamentPoints:
                    showSection("Points Table", TournamentViewFragment.newInstance());
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tournament_id = getIntent().getStringExtra("tournament_id");
        setContentView(R.layout.activity_sections);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.sectionNavigation);
        navigation.inflateMenu(R.menu.navigation_local_tournament);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.tournamentSchedule);
        }
    }

    private void showSection(String title, Fragment fragment) {
        getSupportActionBar().setTitle(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sectionContainer, fragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_tournament_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.tournamentProfile:
                startActivity(new Intent(this, TournamentProfileActivity.class).putExtra("tournament_id", tournament_id));
                return true;
            case R.id.organiseTournament:
                startActivity(new Intent(this, TournamentDetailsActivity.class).putExtra("tournament_id", tournament_id));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
