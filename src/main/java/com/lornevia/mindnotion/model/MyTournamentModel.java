/*
 * Holds one tournament row, set and read through plain accessors.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One tournament in a list, with its place and its dates (yyyy-MM-dd).
 */
public class MyTournamentModel implements Serializable {
    /**
     * Because the dates are zero-padded yyyy-MM-dd text, comparing them as strings gives date
     * order. For example, "2019-02-01" sorts before "2019-11-01".
     */
    private String tournament_id, title, logoPath, city, groundAddress, startDate, endDate;

    public String getTournament_id() {
        return tournament_id;
    }

    public void setTournament_id(String tournament_id) {
        this.tournament_id = tournament_id;
    }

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGroundAddress() {
        return groundAddress;
    }

    public void setGroundAddress(String groundAddress) {
        this.groundAddress = groundAddress;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
