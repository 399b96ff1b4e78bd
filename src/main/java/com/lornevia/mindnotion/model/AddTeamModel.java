package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One team in a list: its id, name, logo path (relative to the server) and owner. The owner's name
 * is not sent by any list, so it stays null.
 */
public class AddTeamModel implements Serializable {
    private String title, logoPath, team_id, owner_id, ownerName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
