/*
 * Holds one leaderboard player's figures, set and read through plain accessors.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One player in a batting or bowling leaderboard: runs, balls, matches and wickets, all as text.
 */
public class TournamentLeaderboardModel implements Serializable {
    /**
     * The figures are text, so sorting them as strings puts "9" after "10". They must be parsed to
     * numbers before any ranking or arithmetic.
     */
    private String userId, name, runs, balls, matches, imagePath, wickets;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuns() {
        return runs;
    }

    public void setRuns(String runs) {
        this.runs = runs;
    }

    public String getBalls() {
        return balls;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public String getMatches() {
        return matches;
    }

    public void setMatches(String matches) {
        this.matches = matches;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getWickets() {
        return wickets;
    }

    public void setWickets(String wickets) {
        this.wickets = wickets;
    }
}
