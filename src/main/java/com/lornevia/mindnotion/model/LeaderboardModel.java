/*
 * Holds one leaderboard row, set and read through plain accessors.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One user in the points ranking: name, picture, id and the title line (the points).
 */
public class LeaderboardModel implements Serializable {
    /**
     * title carries the points line as text; ranking by it numerically needs parsing first.
     */
    private String name, imagePath, userId, title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
