// Stand-in for the app's PHP backend (not the real server): the plain HTML pages the app's
// WebViews load, built from the stored data and balls.
package backend;

import backend.Score.Innings;
import backend.Score.Stat;
import backend.Store.Ball;
import backend.Store.Match;
import backend.Store.Schedule;
import backend.Store.Team;
import backend.Store.Tournament;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Pages {
    private final Store s;

    Pages(Store s) { this.s = s; }

    /** The page at path (e.g. "commentary.php"), or null if there is none. */
    String page(String path, Map<String, String> p) {
        switch (path) {
            case "commentary.php": return commentary(Api.v(p, "id"));
            case "tournament_profile.php": return tournament(Api.v(p, "id"));
            case "player_profile.php": return player(Api.v(p, "id"));
            case "team_profile.php": return team(Api.v(p, "id"));
            case "spaceTreeChart.html": return pointsTable(Api.v(p, "tournament_id"));
            default: return null;
        }
    }

    static String esc(String x) {
        if (x == null) return "";
        return x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:12px;color:#222}h1{font-size:20px}h2{font-size:16px;margin-top:18px}"
                + "table{border-collapse:collapse;width:100%}td,th{border-bottom:1px solid #ddd;padding:6px;text-align:left}"
                + "li{margin:4px 0}.muted{color:#777}</style></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) b.append("<td>").append(esc(c)).append("</td>");
        return b.append("</tr>").toString();
    }

    private static String notFound(String what) { return html(what + " not found", "<p class=\"muted\">Nothing to show.</p>"); }

    private String commentary(String id) {
        Match m = s.matches.get(id);
        if (m == null) return notFound("Match");
        Score.State st = new Score.State(m);
        Tournament t = s.tournaments.get(m.tournament);
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc((t == null ? "Friendly match" : t.title) + ", " + m.ground + ", " + m.date.substring(0, 16)
                + ", " + m.overs + (m.overs == 1 ? " over" : " overs"))).append("</p>");
        if (!m.tossWinner.equals("0")) {
            b.append("<p>").append(esc(s.teamName(m.tossWinner) + " won the toss and chose to " + (m.batBowl.equals("2") ? "bat" : "bowl")))
                    .append("</p>");
        }
        b.append("<table>");
        for (Innings in : st.inn) {
            b.append(row(st.summary(in.bat), in.started ? Score.overs(in.legal) + " ov" : ""));
        }
        b.append("</table><p><b>").append(esc(st.ended ? st.result : st.live().equals("1") ? "Live" : "Not started")).append("</b></p>");
        for (int k = 1; k >= 0; k--) {
            Innings in = st.inn[k];
            if (in.balls.isEmpty()) continue;
            b.append("<h2>").append(esc((k == 0 ? "1st" : "2nd") + " innings: " + st.summary(in.bat))).append("</h2><ul>");
            List<String> lines = new ArrayList<>();
            int legal = 0;
            for (Ball ball : in.balls) {
                lines.add(legal / 6 + "." + (legal % 6 + 1) + " " + Score.describe(ball));
                if (ball.extra == 0) legal++;
            }
            Collections.reverse(lines);
            for (String l : lines) b.append("<li>").append(esc(l)).append("</li>");
            b.append("</ul>");
        }
        if (m.balls.isEmpty()) b.append("<p class=\"muted\">No balls bowled yet.</p>");
        return html(s.teamName(m.teamA) + " vs " + s.teamName(m.teamB), b.toString());
    }

    private String tournament(String id) {
        Tournament t = s.tournaments.get(id);
        if (t == null) return notFound("Tournament");
        StringBuilder b = new StringBuilder("<table>");
        b.append(row("Organiser", s.userName(t.organiser)));
        b.append(row("City", t.city));
        b.append(row("Ground", t.ground_address));
        b.append(row("Dates", t.start_date + " to " + t.end_date));
        b.append(row("Ball", t.ball_type == 1 ? "Leather" : "Tennis"));
        b.append(row("Match type", t.match_type == 1 ? "Overarm" : "Box"));
        int played = 0;
        for (Match m : s.matches.values()) if (m.tournament.equals(t.id)) played++;
        b.append(row("Matches", String.valueOf(played)));
        b.append("</table><h2>Teams</h2><ul>");
        for (String team : t.teams) b.append("<li>").append(esc(s.teamName(team))).append("</li>");
        if (t.teams.isEmpty()) b.append("<li class=\"muted\">No teams yet</li>");
        b.append("</ul><h2>Schedule</h2><ul>");
        boolean any = false;
        for (Schedule sc : s.schedules.values()) {
            if (!sc.tournament.equals(t.id)) continue;
            any = true;
            b.append("<li>").append(esc(sc.date + ": " + s.teamName(sc.teamA) + " vs " + s.teamName(sc.teamB) + " (" + sc.round + ", " + sc.group + ")"))
                    .append("</li>");
        }
        if (!any) b.append("<li class=\"muted\">No matches scheduled</li>");
        return html(t.title, b.append("</ul>").toString());
    }

    private String player(String id) {
        User u = s.users.get(id);
        if (u == null || id.equals(Store.GUEST)) return notFound("Player");
        Stat st = Score.stats(s.matches.values()).get(id);
        StringBuilder b = new StringBuilder("<p>").append(esc(u.phone_verified.equals("1") ? "Verified player" : "Not verified yet"))
                .append("</p><h2>Teams</h2><ul>");
        boolean any = false;
        for (Team t : s.teams.values()) {
            if (!t.players.contains(id)) continue;
            any = true;
            b.append("<li>").append(esc(t.title + (t.owner.equals(id) ? " (owner)" : ""))).append("</li>");
        }
        if (!any) b.append("<li class=\"muted\">No teams</li>");
        b.append("</ul><h2>Statistics</h2><table>");
        b.append(row("Matches", String.valueOf(st == null ? 0 : st.matches.size())));
        b.append(row("Runs", String.valueOf(st == null ? 0 : st.runs)));
        b.append(row("Balls faced", String.valueOf(st == null ? 0 : st.balls)));
        b.append(row("Wickets", String.valueOf(st == null ? 0 : st.wickets)));
        b.append(row("Balls bowled", String.valueOf(st == null ? 0 : st.bowled)));
        b.append(row("Runs conceded", String.valueOf(st == null ? 0 : st.conceded)));
        b.append(row("Quiz points", String.valueOf(u.points())));
        return html(u.name(), b.append("</table>").toString());
    }

    private String team(String id) {
        Team t = s.teams.get(id);
        if (t == null) return notFound("Team");
        int played = 0, won = 0;
        for (Match m : s.matches.values()) {
            Score.State st = new Score.State(m);
            if (!st.ended || (!m.teamA.equals(id) && !m.teamB.equals(id))) continue;
            played++;
            if (id.equals(st.winner())) won++;
        }
        StringBuilder b = new StringBuilder("<table>");
        b.append(row("Owner", s.userName(t.owner)));
        b.append(row("Players", String.valueOf(t.players.size())));
        b.append(row("Matches played", String.valueOf(played)));
        b.append(row("Matches won", String.valueOf(won)));
        b.append("</table><h2>Players</h2><ul>");
        for (String p : t.players) b.append("<li>").append(esc(s.userName(p))).append("</li>");
        if (t.players.isEmpty()) b.append("<li class=\"muted\">No players yet</li>");
        return html(t.title, b.append("</ul>").toString());
    }

    private String pointsTable(String id) {
        Tournament t = s.tournaments.get(id);
        if (t == null) return notFound("Tournament");
        Map<String, int[]> table = new LinkedHashMap<>();
        for (String team : t.teams) table.put(team, new int[5]);
        for (Match m : s.matches.values()) {
            Score.State st = new Score.State(m);
            if (!m.tournament.equals(t.id) || !st.ended) continue;
            String w = st.winner();
            for (String team : new String[]{m.teamA, m.teamB}) {
                int[] r = table.computeIfAbsent(team, k -> new int[5]);
                r[0]++;
                if (w == null) r[3]++;
                else if (w.equals(team)) r[1]++;
                else r[2]++;
                r[4] = 2 * r[1] + r[3];
            }
        }
        List<Map.Entry<String, int[]>> rows = new ArrayList<>(table.entrySet());
        rows.sort((a, b) -> a.getValue()[4] != b.getValue()[4] ? b.getValue()[4] - a.getValue()[4] : b.getValue()[1] - a.getValue()[1]);
        StringBuilder b = new StringBuilder("<table><tr><th>Team</th><th>Played</th><th>Won</th><th>Lost</th><th>Tied</th><th>Points</th></tr>");
        for (Map.Entry<String, int[]> e : rows) {
            int[] r = e.getValue();
            b.append(row(s.teamName(e.getKey()), "" + r[0], "" + r[1], "" + r[2], "" + r[3], "" + r[4]));
        }
        b.append("</table><p class=\"muted\">A win gives 2 points, a tie 1.</p>");
        return html(t.title + " - Points Table", b.toString());
    }
}
