// Stand-in for the app's PHP backend (not the real server): everything computed from a match's
// stored balls (innings, result, the match list summaries, the score board, player statistics).
package backend;

import backend.Store.Ball;
import backend.Store.Match;
import backend.Store.Player;
import backend.Store.Schedule;
import backend.Store.Tournament;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Score {
    static final class Innings {
        String bat, bowl;
        int runs, wickets, legal;
        boolean done, started;
        List<Ball> balls = new ArrayList<>();
        Set<String> out = new LinkedHashSet<>();
    }

    /** The state of a match, replayed from its balls. */
    static final class State {
        final Match m;
        final Innings[] inn = new Innings[2];
        int current;
        boolean ended;
        String result = "";

        State(Match m) {
            this.m = m;
            String first = battingFirst(m), second = first.equals(m.teamA) ? m.teamB : m.teamA;
            inn[0] = innings(first, second);
            inn[1] = innings(second, first);
            for (Ball b : m.balls) {
                Innings i = inn[b.innings - 1];
                i.balls.add(b);
                i.runs += b.runs + (b.extra > 0 ? 1 : 0);
                if (b.extra == 0) i.legal++;
                if (b.wicket) {
                    i.wickets++;
                    i.out.add(b.batsman);
                }
            }
            Innings a = inn[0], b = inn[1];
            a.done = a.legal >= m.overs * 6 || a.wickets >= maxWickets(a.bat);
            a.started = !a.balls.isEmpty();
            b.started = a.done;
            b.done = a.done && (b.runs > a.runs || b.legal >= m.overs * 6 || b.wickets >= maxWickets(b.bat));
            current = a.done ? 1 : 0;
            ended = b.done;
            if (!ended) return;
            if (b.runs > a.runs) {
                int w = maxWickets(b.bat) - b.wickets;
                result = name(b.bat) + " won by " + w + (w == 1 ? " wicket" : " wickets");
            } else if (a.runs > b.runs) {
                int r = a.runs - b.runs;
                result = name(a.bat) + " won by " + r + (r == 1 ? " run" : " runs");
            } else {
                result = "Match tied";
            }
        }

        private Innings innings(String bat, String bowl) {
            Innings i = new Innings();
            i.bat = bat;
            i.bowl = bowl;
            return i;
        }

        int maxWickets(String team) { return Math.max(1, m.squad(team).size() - 1); }

        String name(String team) { return Backend.store.teamName(team); }

        Innings of(String team) { return inn[0].bat.equals(team) ? inn[0] : inn[1]; }

        /** A team's score, e.g. "Lions 45/3", or "Lions yet to bat". */
        String summary(String team) {
            Innings i = of(team);
            return name(team) + (i.started ? " " + i.runs + "/" + i.wickets : " yet to bat");
        }

        String overSummary(String team) {
            Innings i = of(team);
            return i.started ? "(" + overs(i.legal) + " ov)" : "";
        }

        String live() { return !m.balls.isEmpty() && !ended ? "1" : "0"; }

        /** The winner of a finished match, or null for a tie or a running match. */
        String winner() {
            if (!ended || inn[0].runs == inn[1].runs) return null;
            return inn[1].runs > inn[0].runs ? inn[1].bat : inn[0].bat;
        }
    }

    static String battingFirst(Match m) {
        if (m.tossWinner.equals("0")) return m.teamA;
        String other = m.tossWinner.equals(m.teamA) ? m.teamB : m.teamA;
        return m.batBowl.equals("2") ? m.tossWinner : other;
    }

    static String overs(int legal) { return legal / 6 + "." + legal % 6; }

    /** The MatchItem row of the match lists (fragments.md A5) plus the scorer list's keys. */
    static Map<String, Object> matchRow(Match m) {
        Store s = Backend.store;
        State st = new State(m);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("match_id", m.id);
        r.put("tournament_id", m.tournament);
        r.put("start_date", m.date.substring(0, 10));
        r.put("team_a_id", m.teamA);
        r.put("team_b_id", m.teamB);
        r.put("teamA", s.teamName(m.teamA));
        r.put("teamB", s.teamName(m.teamB));
        r.put("toss_winner_id", m.tossWinner);
        r.put("first_inning_summary", st.summary(m.teamA));
        r.put("second_inning_summary", st.summary(m.teamB));
        r.put("overASummary", st.overSummary(m.teamA));
        // The one over line the lists show for a running match: the overs of the innings in play.
        r.put("overBSummary", st.overSummary(st.inn[st.current].bat));
        r.put("winningSummary", st.result);
        r.put("isMatchEnd", st.ended ? "1" : "0");
        r.put("matchOvers", String.valueOf(m.overs));
        Tournament t = s.tournaments.get(m.tournament);
        r.put("title", t == null ? "Friendly match" : t.title);
        Schedule sc = s.schedules.get(m.schedule);
        r.put("round", sc == null ? "" : sc.round + (sc.group.isEmpty() ? "" : ", " + sc.group));
        r.put("ground_address", m.ground);
        r.put("is_live", st.live());
        return r;
    }

    /** The score board object that GetMatchScoreBoard and UpdateMatchScore reply with. */
    static Map<String, Object> board(Match m, String msg) {
        Store s = Backend.store;
        State st = new State(m);
        Innings i = st.inn[st.current];
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "1");
        r.put("msg", msg);
        r.put("match_id", m.id);
        r.put("teamA", s.teamName(m.teamA));
        r.put("teamB", s.teamName(m.teamB));
        r.put("team_a_id", m.teamA);
        r.put("team_b_id", m.teamB);
        r.put("toss_winner_id", m.tossWinner);
        r.put("batting_team_id", i.bat);
        r.put("batting_team", s.teamName(i.bat));
        r.put("bowling_team", s.teamName(i.bowl));
        r.put("innings", String.valueOf(st.current + 1));
        r.put("runs", String.valueOf(i.runs));
        r.put("wickets", String.valueOf(i.wickets));
        r.put("overs", overs(i.legal));
        r.put("total_overs", String.valueOf(m.overs));
        r.put("target", st.current == 0 ? "0" : String.valueOf(st.inn[0].runs + 1));
        r.put("isMatchEnd", st.ended ? "1" : "0");
        r.put("result", st.result);
        r.put("first_inning_summary", st.summary(m.teamA));
        r.put("second_inning_summary", st.summary(m.teamB));
        r.put("batting_squad", squad(m.squad(i.bat)));
        r.put("bowling_squad", squad(m.squad(i.bowl)));
        r.put("last_balls", lastOver(i));
        return r;
    }

    private static List<Object> squad(List<Player> players) {
        List<Object> list = new ArrayList<>();
        for (Player p : players) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("player_id", p.id);
            e.put("player_name", Backend.store.userName(p.id));
            list.add(e);
        }
        return list;
    }

    /** Labels of the balls of the innings' last over that has a ball. */
    private static List<String> lastOver(Innings i) {
        int[] over = new int[i.balls.size()];
        int legal = 0;
        for (int k = 0; k < over.length; k++) {
            over[k] = legal / 6;
            if (i.balls.get(k).extra == 0) legal++;
        }
        List<String> labels = new ArrayList<>();
        for (int k = 0; k < over.length; k++) {
            if (over[k] == over[over.length - 1]) labels.add(label(i.balls.get(k)));
        }
        return labels;
    }

    static String label(Ball b) {
        String base = b.extra == 1 ? "wd" : b.extra == 2 ? "nb" : b.wicket ? "W" : String.valueOf(b.runs);
        if (b.extra > 0 && b.runs > 0) base += "+" + b.runs;
        else if (b.extra == 0 && b.wicket && b.runs > 0) base += "+" + b.runs;
        if (b.extra > 0 && b.wicket) base += "+W";
        return base;
    }

    /** "Bowler to Batsman, FOUR (cover)". */
    static String describe(Ball b) {
        Store s = Backend.store;
        String what;
        if (b.extra == 1) what = b.runs == 0 ? "wide" : "wide, " + (b.runs + 1) + " runs";
        else if (b.extra == 2) what = b.runs == 0 ? "no ball" : "no ball, " + runs(b.runs) + " off the bat";
        else what = b.runs == 4 ? "FOUR" : b.runs == 6 ? "SIX" : b.runs == 0 ? "no run" : runs(b.runs);
        if (b.wicket) what = b.extra == 0 && b.runs == 0 ? "OUT!" : what + ", OUT!";
        String hit = b.hit == null || b.hit.trim().isEmpty() ? "" : " (" + b.hit.trim() + ")";
        return s.userName(b.bowler) + " to " + s.userName(b.batsman) + ", " + what + hit;
    }

    private static String runs(int r) { return r == 1 ? "1 run" : r + " runs"; }

    /** Batting and bowling figures of each player over some matches. */
    static final class Stat {
        String id;
        Set<String> matches = new LinkedHashSet<>();
        int runs, balls, wickets, conceded, bowled;
        boolean batted, bowledAny;
    }

    static Map<String, Stat> stats(Collection<Match> ms) {
        Map<String, Stat> map = new LinkedHashMap<>();
        for (Match m : ms) {
            for (Player p : m.squadA) stat(map, p.id).matches.add(m.id);
            for (Player p : m.squadB) stat(map, p.id).matches.add(m.id);
            for (Ball b : m.balls) {
                Stat bat = stat(map, b.batsman), bowl = stat(map, b.bowler);
                bat.matches.add(m.id);
                bowl.matches.add(m.id);
                if (b.extra != 1) {
                    bat.runs += b.runs;
                    bat.balls++;
                    bat.batted = true;
                }
                bowl.bowledAny = true;
                bowl.conceded += b.runs + (b.extra > 0 ? 1 : 0);
                if (b.extra == 0) {
                    bowl.bowled++;
                    if (b.wicket) bowl.wickets++;
                }
            }
        }
        return map;
    }

    private static Stat stat(Map<String, Stat> map, String id) {
        Stat s = map.get(id);
        if (s == null) {
            s = new Stat();
            s.id = id;
            map.put(id, s);
        }
        return s;
    }

    /** Batsmen by runs (then fewer balls), or bowlers by wickets (then fewer runs conceded); top 100. */
    static List<Stat> ranking(Map<String, Stat> stats, boolean bowlers) {
        List<Stat> list = new ArrayList<>();
        for (Stat s : stats.values()) if (bowlers ? s.bowledAny : s.batted) list.add(s);
        list.sort((a, b) -> bowlers
                ? (a.wickets != b.wickets ? b.wickets - a.wickets : a.conceded != b.conceded ? a.conceded - b.conceded : b.bowled - a.bowled)
                : (a.runs != b.runs ? b.runs - a.runs : a.balls - b.balls));
        return list.size() > 100 ? list.subList(0, 100) : list;
    }
}
