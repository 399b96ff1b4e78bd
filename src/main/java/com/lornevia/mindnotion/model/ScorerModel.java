/*
 * Serializable holder for a match as seen by a scorer, carrying the same display strings as the
 * match models plus identifiers for the tournament and both teams, a start date and the toss
 * winner's id. Every field is a String with a plain getter and setter, so ids, dates and flags are
 * stored exactly as given with no parsing or checks. Nothing here ties toss_winner_id to teamAId
 * or teamBId; any such rule belongs to the code that fills or reads the object. Serializable lets
 * an instance be placed in an Intent extra or a Bundle.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

public class  ScorerModel implements Serializable {
    /**
     * Ids and the start date are kept as strings, so comparisons between them are text comparisons
     * unless callers convert them.
     */
    private String tournamentDetails, matchId, tournamentId,teamAId, teamBId, teamAName, teamBName, startDate, toss_winner_id, teamASummary, teamBSummary, isMatchEnd, winngSummary;

    /**
     * Over summaries for each team, separate from the score summaries above.
     */
    private String overASummary,overBSummary;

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
     * The getter precedes the field declaration, which Java permits anywhere in the class body.
     */
    public String getMatchOvers() {
        return matchOvers;
    }

    public void setMatchOvers(String matchOvers) {
        this.matchOvers = matchOvers;
    }


    /**
     * Overs, live flag and ground are declared here, after the methods that use them.
     */
    private String matchOvers,is_live,ground_address;


    public String getGround_address() {
        return ground_address;
    }

    public void setGround_address(String ground_address) {
        this.ground_address = ground_address;
    }

    /**
     * Returns the live flag as raw text; callers decide which values mean live.
     */
    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }





    public String getTournamentDetails() {
        return tournamentDetails;
    }

    public void setTournamentDetails(String tournamentDetails) {
        this.tournamentDetails = tournamentDetails;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * Tournament id is distinct from the free-text tournament details held in the other field.
     */
    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    /**
     * Team ids accompany the team names so a caller can match a toss winner id against either
     * side.
     */
    public String getTeamAId() {
        return teamAId;
    }

    public void setTeamAId(String teamAId) {
        this.teamAId = teamAId;
    }

    public String getTeamBId() {
        return teamBId;
    }

    public void setTeamBId(String teamBId) {
        this.teamBId = teamBId;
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

    /**
     * The start date is stored as given, with no format enforced here.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * Holds the id of the team that won the toss; no check here requires it to equal either team
     * id.
     */
    public String getToss_winner_id() {
        return toss_winner_id;
    }

    public void setToss_winner_id(String toss_winner_id) {
        this.toss_winner_id = toss_winner_id;
    }

}
