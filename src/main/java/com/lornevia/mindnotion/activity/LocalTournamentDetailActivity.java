package com.lornevia.mindnotion.activity;

import android.content.Intent;
import android.os.Bundle;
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
public class LocalTournamentDetailActivity extends SectionsActivity {
    private String tournament_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tournament_id = getIntent().getStringExtra("tournament_id");
        setUpSections(R.menu.navigation_local_tournament, savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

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
