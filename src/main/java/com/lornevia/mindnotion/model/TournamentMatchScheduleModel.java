/*
 * Filled from the schedule list reply by ScheduleMatchFragment.showSchedule. It is read when a
 * match is started, and by EditRoundGroupFragment when a round or group is edited.
 */
package com.lornevia.mindnotion.model;

import java.io.Serializable;

/**
 * One scheduled match of a tournament: its id, both teams, round, group and start date
 * (yyyy-MM-dd).
 */
public class TournamentMatchScheduleModel implements Serializable {
    /**
     * These fields map to the reply keys tournament_match_schedule_id, team_a_id, team_b_id,
     * teamA, teamB, round, match_group and start_date.
     */
    private String tournament_match_schedule_id, teamAId, teamBId, teamAName, teamBName, round, match_group, startDate;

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

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public String getMatch_group() {
        return match_group;
    }

    public void setMatch_group(String match_group) {
        this.match_group = match_group;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * The same id goes into the start-match intent and into the round and group update post, and
     * the server uses it to find the match.
     */
    public String getTournament_match_schedule_id() {
        return tournament_match_schedule_id;
    }

    public void setTournament_match_schedule_id(String tournament_match_schedule_id) {
        this.tournament_match_schedule_id = tournament_match_schedule_id;
    }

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
}
