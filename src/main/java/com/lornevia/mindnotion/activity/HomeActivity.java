package com.lornevia.mindnotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lornevia.mindnotion.fragment.BestBatsmenFragment;
import com.lornevia.mindnotion.fragment.BestBowlerFragment;
import com.lornevia.mindnotion.fragment.MyMatchesFragment;
import com.lornevia.mindnotion.fragment.PastMatchesFragment;
import com.lornevia.mindnotion.fragment.PastTournamentFragment;
import com.lornevia.mindnotion.fragment.PlayerSearchFragment;
import com.lornevia.mindnotion.fragment.TeamSearchFragment;
import com.lornevia.mindnotion.fragment.TopRankerFragment;

/**
 * The hub after sign-in or as a guest: the sections in one container, switched from the bottom
 * navigation, and an options menu with the other sections and the screens that start from here.
 */
public class HomeActivity extends SectionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpSections(R.menu.navigation_home, savedInstanceState);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.myMatches:
                showSection("My Matches", MyMatchesFragment.newInstance());
                return true;
            case R.id.pastMatches:
                showSection("Past Matches", PastMatchesFragment.newInstance());
                return true;
            case R.id.tournaments:
                showSection("Tournaments", PastTournamentFragment.newInstance());
                return true;
            case R.id.rankers:
                showSection("Top Points Ranker", TopRankerFragment.newInstance());
                return true;
            case R.id.searchPlayers:
                showSection("Search Players", PlayerSearchFragment.newInstance());
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bestBatsmen:
                showSection("Best Batsmen", BestBatsmenFragment.newInstance());
                return true;
            case R.id.bestBowlers:
                showSection("Best Bowlers", BestBowlerFragment.newInstance());
                return true;
            case R.id.searchTeams:
                showSection("Search Teams", TeamSearchFragment.newInstance());
                return true;
            case R.id.startMatch:
                startActivity(new Intent(this, StartMatchActivity.class));
                return true;
            case R.id.scorer:
                startActivity(new Intent(this, ScorerActivity.class));
                return true;
            case R.id.alerts:
                startActivity(new Intent(this, AlertActivity.class));
                return true;
            case R.id.quiz:
                startActivity(new Intent(this, QuizActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
