/*
 * Serializable holder of one international match's display data: team names, per-team score and
 * over summaries, result text, description, id, overs, live flag and ground address. Every field
 * is a String with a plain getter and setter, with no validation or conversion, so flag-like
 * values such as is_live and isMatchEnd hold whatever text the caller sets. Implementing
 * Serializable lets an instance be put into an Intent extra or a Bundle.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

public class InternationalMatchModel implements Serializable {
    /**
     * All fields start as null until a setter runs; summaries for team A and team B are kept as
     * separate strings rather than a parsed score.
     */
    private String teamAName, teamBName, teamASummary, teamBSummary, isMatchEnd, winngSummary, matchDescription,matchId;

    /**
     * Overs, live state and ground are strings, so any number or flag must be parsed by whoever
     * reads them.
     */
    private String overASummary,overBSummary,matchOvers,is_live,ground_address;


    public String getMatchOvers() {
        return matchOvers;
    }

    public void setMatchOvers(String matchOvers) {
        this.matchOvers = matchOvers;
    }

    public String getGround_address() {
        return ground_address;
    }

    public void setGround_address(String ground_address) {
        this.ground_address = ground_address;
    }

    /**
     * Returns the raw live flag text; callers decide which values mean live.
     */
    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }


    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }


    public String getTeamAName() {
        return teamAName;
    }

    public void setTeamAName(String teamAName) {
        this.teamAName = teamAName;
    }

    public String getTeamBName() {
        return teamBName;
    }

    public void setTeamBName(String teamBName) {
        this.teamBName = teamBName;
    }

    public String getTeamASummary() {
        return teamASummary;
    }

    public void setTeamASummary(String teamASummary) {
        this.teamASummary = teamASummary;
    }

    public String getTeamBSummary() {
        return teamBSummary;
    }

    public void setTeamBSummary(String teamBSummary) {
        this.teamBSummary = teamBSummary;
    }


    /**
     * Holds end-of-match state as text, not a boolean, so comparison rules sit with the caller.
     */
    public String getIsMatchEnd() {
        return isMatchEnd;
    }

    public void setIsMatchEnd(String isMatchEnd) {
        this.isMatchEnd = isMatchEnd;
    }

    public String getWinngSummary() {
        return winngSummary;
    }

    public void setWinngSummary(String winngSummary) {
        this.winngSummary = winngSummary;
    }

    public String getMatchDescription() {
        return matchDescription;
    }

    public void setMatchDescription(String matchDescription) {
        this.matchDescription = matchDescription;
    }


    public String getOverASummary() {
        return overASummary;
    }

    public void setOverASummary(String overASummary) {
        this.overASummary = overASummary;
    }

    public String getOverBSummary() {
        return overBSummary;
    }

    public void setOverBSummary(String overBSummary) {
        this.overBSummary = overBSummary;
    }
}
