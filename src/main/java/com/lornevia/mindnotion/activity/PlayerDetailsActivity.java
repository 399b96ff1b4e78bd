package com.lornevia.mindnotion.activity;

/**
 * A player's public profile page, with pull-to-refresh and follow in the options menu. The player
 * id comes as the "player_id" extra. It is the tournament profile screen with the player's page
 * and follow call.
 */
public class PlayerDetailsActivity extends TournamentProfileActivity {

    public PlayerDetailsActivity() {
        idExtra = "player_id";
        pagePath = "player_profile.php?id=";
        followPath = "api/FollowPlayer.php";
        title = "Player Details";
    }
}
