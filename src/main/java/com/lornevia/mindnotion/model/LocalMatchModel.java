/*
 * Serializable holder of one local match's display data, matching the international model field
 * for field except that it carries tournament details instead of a match description. Every field
 * is a String with a plain getter and setter and no validation, so flags and numbers stay as
 * whatever text is set. Serializable lets an instance be passed in an Intent extra or a Bundle.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

public class LocalMatchModel implements Serializable {
    /**
     * Every field is null until its setter runs; team A and team B summaries are separate strings,
     * not a parsed score.
     */
    private String tournamentDetails, teamAName, teamBName, teamASummary, teamBSummary, isMatchEnd, winngSummary,matchId;

    private String overASummary,overBSummary;

    /**
     * Java allows the getter to appear before the field it returns, which is declared further
     * down.
     */
    public String getGround_address() {
        return ground_address;
    }

    public void setGround_address(String ground_address) {
        this.ground_address = ground_address;
    }

    /**
     * Overs, live flag and ground share one declaration and, like the rest, are plain strings.
     */
    private String matchOvers,is_live,ground_address;

    public String getMatchOvers() {
        return matchOvers;
    }

    public void setMatchOvers(String matchOvers) {
        this.matchOvers = matchOvers;
    }


    /**
     * Returns the live flag exactly as set; which values count as live is decided by callers.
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

    /**
     * End-of-match state is text rather than a boolean, so callers must compare its value
     * themselves.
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

    /**
     * Holds the tournament text that this model has in place of the international model's match
     * description.
     */
    public String getTournamentDetails() {
        return tournamentDetails;
    }

    public void setTournamentDetails(String tournamentDetails) {
        this.tournamentDetails = tournamentDetails;
    }
}
