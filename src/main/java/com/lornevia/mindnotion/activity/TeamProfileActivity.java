package com.lornevia.mindnotion.activity;

/**
 * A team's public profile page, with pull-to-refresh and follow in the options menu. The team
 * id comes as the "team_id" extra. It is the tournament profile screen with the team's page
 * and follow call.
 */
public class TeamProfileActivity extends TournamentProfileActivity {

    public TeamProfileActivity() {
        idExtra = "team_id";
        pagePath = "team_profile.php?id=";
        followPath = "api/FollowTeam.php";
        title = "Team Profile";
    }
}
