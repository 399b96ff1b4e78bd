// Stand-in for the app's PHP backend (not the real server): the api/<Name>.php calls, each reply
// computed from the stored data and from what the app has posted.
package backend;

import backend.Score.Stat;
import backend.Store.Ball;
import backend.Store.Match;
import backend.Store.Note;
import backend.Store.Player;
import backend.Store.Question;
import backend.Store.Schedule;
import backend.Store.Team;
import backend.Store.Tournament;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {
    static final int PAGE = 10;
    private final Store s;
    private final SecureRandom random = new SecureRandom();

    Api(Store s) { this.s = s; }

    /** The reply of api/<name>.php: a Map (object) or a List (array), or null for an unknown name. */
    Object call(String name, Map<String, String> p) {
        switch (name) {
            case "ResendOTP": return resendOtp(p);
            case "ValidateOTP": return validateOtp(p);
            case "GetOwnershipTeam": return ownershipTeams(p);
            case "GetTeamPlayerById": return teamPlayers(p);
            case "GetLatestTeamByTeamId": return latestTeam(p);
            case "SearchPlayerFromDB":
            case "SearchScorerFromDB": return searchUsers(p);
            case "SearchTeamByName": return searchTeams(p);
            case "AddPlayerToTeam": return addPlayerToTeam(p);
            case "AddPlayerFromContact": return addPlayerFromContact(p);
            case "DeletePlayerFromTeamById": return deletePlayer(p);
            case "AddMatch": return addMatch(p);
            case "UpdateMatchTossDetails": return toss(p);
            case "AddScorer": return addScorer(p);
            case "DeleteScorerFromMatch": return deleteScorer(p);
            case "GetMatchScorer": return scorers(p);
            case "GetMatchesOfScorer": return matchesOfScorer(p);
            case "GetMyMatches": return page(myMatches(p, ""), p);
            case "GetMyMatchesByKeyword": return myMatches(p, v(p, "keyword"));
            case "GetPastLocalMatches": return page(pastMatches(""), p);
            case "GetMatchesByKeyword": return pastMatches(v(p, "keyword"));
            case "GetMatchScoreBoard": return scoreBoard(p);
            case "UpdateMatchScore": return updateScore(p);
            case "GetPastTournament": return page(tournaments(""), p);
            case "SearchTournamentByKeyword": return tournaments(v(p, "keyword"));
            case "GetTournamentTeams": return tournamentTeams(p);
            case "AddTeamToTournament": return addTeamToTournament(p);
            case "DeleteTeamFromTournament": return deleteTeamFromTournament(p);
            case "AddTournamentMatchSchedule": return addSchedule(p);
            case "GetTournamentMatchSchedule": return schedules(p);
            case "UpdateMatchRoundGroup": return updateRoundGroup(p);
            case "FetchTournamentMatchDetailsById": return scheduleDetails(p);
            case "GetLocalTournamentMatches": return tournamentMatches(p);
            case "TournamentBestBatsman": return tournamentBest(p, false);
            case "TournamentBestBowler": return tournamentBest(p, true);
            case "LearderboardBatsman": return leaderboard(p, false);
            case "LearderboardBowler": return leaderboard(p, true);
            case "GetQuizIds": return quizIds(p);
            case "UpdateFetchQuiz": return updateQuiz(p);
            case "FetchCoinMaster": return coinMaster();
            case "FollowTournament": return follow(p, "tournament_id");
            case "FollowPlayer": return follow(p, "player_id");
            case "FollowTeam": return follow(p, "team_id");
            case "GetNotification": return notifications(p);
            default: return null;
        }
    }

    // ---- helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg) { return obj("status", "1", "msg", msg); }

    static Map<String, Object> no(String msg) { return obj("status", "0", "msg", msg); }

    static String v(Map<String, String> p, String key) {
        String x = p.get(key);
        return x == null ? "" : x.trim();
    }

    static int num(String x, int def) {
        try {
            return Integer.parseInt(x.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The signed-in user who posted, or null for the guest or an unknown id. */
    private User me(Map<String, String> p) {
        String id = v(p, "id");
        return id.equals(Store.GUEST) ? null : s.users.get(id);
    }

    private static List<Object> page(List<?> rows, Map<String, String> p) {
        int from = Math.max(0, num(v(p, "pageCount"), 0));
        List<Object> out = new ArrayList<>();
        for (int i = from; i < rows.size() && i < from + PAGE; i++) out.add(rows.get(i));
        return out;
    }

    private static final String SIGN_IN = "Please sign in first";

    // ---- sign-in

    private Object resendOtp(Map<String, String> p) {
        String raw = p.get("phone") == null ? "" : p.get("phone");
        String phone = Store.phone(raw);
        if (phone.isEmpty()) return no("Please enter a valid 10-digit phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        s.otps.put(phone, code);
        System.setProperty("backend.otp." + raw, code);
        System.out.println("OTP for " + v(p, "countryCode") + " " + phone + ": " + code);
        return ok("OTP sent to " + v(p, "countryCode") + " " + phone);
    }

    private Object validateOtp(Map<String, String> p) {
        String phone = Store.phone(p.get("phone"));
        String code = s.otps.get(phone);
        if (phone.isEmpty()) return no("Please enter a valid 10-digit phone number");
        if (code == null) return no("Please request an OTP first");
        if (!code.equals(v(p, "otp"))) return no("Invalid OTP. Please try again");
        s.otps.remove(phone);
        System.clearProperty("backend.otp." + p.get("phone"));
        User u = s.userByPhone(phone);
        if (u == null) u = s.newUser("Player", phone.substring(6), phone, "1");
        u.phone_verified = "1";
        Map<String, Object> r = ok("Welcome " + u.name());
        r.put("id", u.id);
        r.put("email", u.email);
        r.put("telephone", u.telephone);
        r.put("image_path", u.image_path);
        r.put("name", u.name());
        return r;
    }

    // ---- teams and players

    private Object ownershipTeams(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Team t : s.teams.values()) {
            if (t.owner.equals(v(p, "id"))) {
                out.add(obj("title", t.title, "image_path", t.image_path, "team_id", t.id, "owner_id", t.owner));
            }
        }
        return out;
    }

    private Object teamPlayers(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        Team t = s.teams.get(v(p, "team_id"));
        if (t != null) for (String id : t.players) if (s.users.containsKey(id)) out.add(Store.playerRow(s.users.get(id)));
        return out;
    }

    private Object latestTeam(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        Team t = s.teams.get(v(p, "team_id"));
        if (t == null) return out;
        // The squad of the team's newest match, in its roles; a team that never played gets its
        // roster, with no roles.
        List<Player> squad = null;
        for (Match m : s.newestFirst()) {
            if (m.teamA.equals(t.id) || m.teamB.equals(t.id)) {
                squad = m.squad(t.id);
                break;
            }
        }
        if (squad == null) {
            squad = new ArrayList<>();
            for (String id : t.players) {
                Player x = new Player();
                x.id = id;
                squad.add(x);
            }
        }
        for (Player role : squad) {
            User u = s.users.get(role.id);
            if (u == null) continue;
            Map<String, Object> r = obj("player_id", u.id,
                    "is_captain", role.captain ? "1" : "0",
                    "is_vicecaptain", role.vice ? "1" : "0",
                    "is_keeper", role.keeper ? "1" : "0");
            r.putAll(Store.playerRow(u));
            r.remove("user_profile_id");
            out.add(r);
        }
        return out;
    }

    private Object searchUsers(Map<String, String> p) {
        String k = v(p, "keyword");
        List<Object> out = new ArrayList<>();
        if (k.isEmpty()) return out;
        for (User u : s.users.values()) {
            if (Store.contains(u.name(), k) || u.telephone.contains(k)) out.add(Store.playerRow(u));
        }
        return out;
    }

    private Object searchTeams(Map<String, String> p) {
        String k = v(p, "keyword");
        List<Object> out = new ArrayList<>();
        if (k.isEmpty()) return out;
        for (Team t : s.teams.values()) {
            if (Store.contains(t.title, k)) {
                out.add(obj("title", t.title, "image_path", t.image_path, "team_id", t.id, "owner_id", t.owner));
            }
        }
        return out;
    }

    /** The team if the poster owns it, else null. */
    private Team ownTeam(Map<String, String> p, User me) {
        Team t = s.teams.get(v(p, "team_id"));
        return t != null && me != null && t.owner.equals(me.id) ? t : null;
    }

    private Object addPlayerToTeam(Map<String, String> p) {
        User me = me(p);
        if (me == null) return no(SIGN_IN);
        Team t = ownTeam(p, me);
        if (t == null) return no("Only the team owner can add players");
        User u = s.users.get(v(p, "player_id"));
        if (u == null) return no("Player not found");
        if (t.players.contains(u.id)) return no(u.name() + " is already in " + t.title);
        t.players.add(u.id);
        return ok(u.name() + " added to " + t.title);
    }

    private Object addPlayerFromContact(Map<String, String> p) {
        User me = me(p);
        if (me == null) return no(SIGN_IN);
        Team t = ownTeam(p, me);
        if (t == null) return no("Only the team owner can add players");
        String phone = Store.phone(p.get("telephone"));
        if (phone.isEmpty()) return no("Please enter a valid 10-digit phone number");
        User u = s.userByPhone(phone);
        if (u == null) {
            String name = v(p, "name");
            if (name.isEmpty()) return no("Please enter the player's name");
            int sp = name.indexOf(' ');
            u = sp < 0 ? s.newUser(name, "", phone, "0") : s.newUser(name.substring(0, sp), name.substring(sp + 1).trim(), phone, "0");
        }
        if (t.players.contains(u.id)) return no(u.name() + " is already in " + t.title);
        t.players.add(u.id);
        Map<String, Object> r = ok(u.name() + " added to " + t.title);
        r.put("player_id", u.id);
        r.put("player_name", u.name());
        r.put("player_telephone", u.telephone);
        r.put("player_is_verified", u.phone_verified);
        r.put("player_image_path", u.image_path);
        return r;
    }

    private Object deletePlayer(Map<String, String> p) {
        User me = me(p);
        if (me == null) return no(SIGN_IN);
        Team t = ownTeam(p, me);
        if (t == null) return no("Only the team owner can remove players");
        String id = v(p, "player_id");
        if (!t.players.remove(id)) return no("This player is not in " + t.title);
        return ok(s.userName(id) + " removed from " + t.title);
    }

    // ---- matches

    private List<Player> squad(String json, String[] teamId) {
        List<Player> list = new ArrayList<>();
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        if (teamId[0].isEmpty() && o.has("team_id")) teamId[0] = o.get("team_id").getAsString();
        for (JsonElement e : o.getAsJsonArray("team_details")) {
            JsonObject x = e.getAsJsonObject();
            Player pl = new Player();
            pl.id = x.get("player_id").getAsString();
            pl.captain = flag(x, "is_captain");
            pl.vice = flag(x, "is_vicecaptain");
            pl.keeper = flag(x, "is_keeper");
            if (s.users.containsKey(pl.id) && !Store.inSquad(list, pl.id)) list.add(pl);
        }
        return list;
    }

    private static boolean flag(JsonObject x, String key) {
        return x.has(key) && x.get(key).getAsString().equals("1");
    }

    private Object addMatch(Map<String, String> p) {
        User me = me(p);
        if (me == null) return no(SIGN_IN);
        String[] a = {v(p, "teamAId")}, b = {v(p, "teamBId")};
        Match m = new Match();
        try {
            m.squadA = squad(v(p, "team1"), a);
            m.squadB = squad(v(p, "team2"), b);
        } catch (RuntimeException e) {
            return no("Please select the players of both teams");
        }
        if (!s.teams.containsKey(a[0]) || !s.teams.containsKey(b[0])) return no("Please choose both teams");
        if (a[0].equals(b[0])) return no("Please choose two different teams");
        if (m.squadA.isEmpty() || m.squadB.isEmpty()) return no("Please select the players of both teams");
        m.overs = num(v(p, "no_of_overs"), 0);
        if (m.overs < 1 || m.overs > 50) return no("Please enter the number of overs (1 to 50)");
        String sid = v(p, "tournament_match_schedule_id");
        Schedule sc = s.schedules.get(sid);
        if (!sid.isEmpty() && !sid.equals("0")) {
            if (sc == null) return no("Scheduled match not found");
            if (sc.matchId != null) return no("This match details are already added");
            if (!s.tournaments.get(sc.tournament).organiser.equals(me.id)) return no("Only the tournament organiser can start this match");
            m.schedule = sc.id;
            m.tournament = sc.tournament;
        } else if (s.tournaments.containsKey(v(p, "tournamentID"))) {
            m.tournament = v(p, "tournamentID");
        }
        try {
            m.date = LocalDateTime.parse(v(p, "date_time"), Store.DATE_TIME).format(Store.DATE_TIME);
        } catch (RuntimeException e) {
            m.date = LocalDateTime.now().withNano(0).format(Store.DATE_TIME);
        }
        m.id = Store.nextId(s.matches, 1);
        m.teamA = a[0];
        m.teamB = b[0];
        m.ground = v(p, "grd_address");
        m.ballType = num(v(p, "ball_type"), 0) == 1 ? 1 : 0;
        m.matchType = num(v(p, "match_type"), 0) == 1 ? 1 : 0;
        m.owner = me.id;
        m.scorers.add(me.id);
        s.matches.put(m.id, m);
        if (sc != null) sc.matchId = m.id;
        return obj("status", "1", "msg", "Match created: " + s.teamName(m.teamA) + " vs " + s.teamName(m.teamB), "match_id", m.id);
    }

    private Object toss(Map<String, String> p) {
        Match m = s.matches.get(v(p, "match_id"));
        User me = me(p);
        if (m == null) return no("Match not found");
        if (me == null || !m.scorers.contains(me.id)) return no("Only the match's scorers can record the toss");
        if (!m.balls.isEmpty()) return no("The match has already started");
        String w = v(p, "winning_team_id"), bb = v(p, "bat_bowl");
        if (!w.equals(m.teamA) && !w.equals(m.teamB)) return no("The toss winner must be one of the two teams");
        if (!bb.equals("1") && !bb.equals("2")) return no("Please choose to bat or bowl");
        m.tossWinner = w;
        m.batBowl = bb;
        return ok(s.teamName(w) + " won the toss and chose to " + (bb.equals("2") ? "bat" : "bowl"));
    }

    private Object addScorer(Map<String, String> p) {
        Match m = s.matches.get(v(p, "match_id"));
        User me = me(p);
        if (m == null) return no("Match not found");
        if (me == null || !m.owner.equals(me.id)) return no("Only the match owner can add scorers");
        User u = s.users.get(v(p, "player_id"));
        if (u == null) u = s.userByPhone(Store.phone(p.get("player_phone")));
        if (u == null || u.id.equals(Store.GUEST)) return no("Player not found");
        if (m.scorers.contains(u.id)) return no(u.name() + " is already a scorer of this match");
        m.scorers.add(u.id);
        return ok(u.name() + " can now score this match");
    }

    private Object deleteScorer(Map<String, String> p) {
        Match m = s.matches.get(v(p, "match_id"));
        User me = me(p);
        String id = v(p, "player_id");
        if (m == null) return no("Match not found");
        if (me == null || !m.owner.equals(me.id)) return no("Only the match owner can remove scorers");
        if (id.equals(m.owner)) return no("Match owner cannot be deleted");
        if (!m.scorers.remove(id)) return no("This user is not a scorer of this match");
        return ok(s.userName(id) + " removed from the scorers");
    }

    private Object scorers(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        Match m = s.matches.get(v(p, "match_id"));
        if (m != null) for (String id : m.scorers) if (s.users.containsKey(id)) out.add(Store.playerRow(s.users.get(id)));
        return out;
    }

    private Object matchesOfScorer(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Match m : s.newestFirst()) {
            if (m.scorers.contains(v(p, "id")) && !new Score.State(m).ended) rows.add(Score.matchRow(m));
        }
        return page(rows, p);
    }

    private boolean matches(Match m, String keyword) {
        if (keyword.isEmpty()) return true;
        Tournament t = s.tournaments.get(m.tournament);
        return Store.contains(s.teamName(m.teamA), keyword) || Store.contains(s.teamName(m.teamB), keyword)
                || Store.contains(m.ground, keyword) || (t != null && Store.contains(t.title, keyword));
    }

    private List<Object> myMatches(Map<String, String> p, String keyword) {
        String id = v(p, "id");
        List<Object> rows = new ArrayList<>();
        for (Match m : s.newestFirst()) {
            boolean mine = m.owner.equals(id) || m.scorers.contains(id) || Store.plays(m, id);
            if (mine && matches(m, keyword)) rows.add(Score.matchRow(m));
        }
        return rows;
    }

    private List<Object> pastMatches(String keyword) {
        LocalDateTime now = LocalDateTime.now();
        List<Object> rows = new ArrayList<>();
        for (Match m : s.newestFirst()) {
            if (!m.when().isAfter(now) && matches(m, keyword)) rows.add(Score.matchRow(m));
        }
        return rows;
    }

    private Object scoreBoard(Map<String, String> p) {
        Match m = s.matches.get(v(p, "match_id"));
        if (m == null) return no("Match not found");
        Score.State st = new Score.State(m);
        String msg = st.ended ? st.result : s.teamName(st.inn[st.current].bat) + " batting";
        return Score.board(m, msg);
    }

    private Object updateScore(Map<String, String> p) {
        Match m = s.matches.get(v(p, "match_id"));
        User me = me(p);
        if (m == null) return no("Match not found");
        if (me == null || !m.scorers.contains(me.id)) return no("Only the match's scorers can score this match");
        Score.State st = new Score.State(m);
        if (st.ended) return no("The match has ended: " + st.result);
        Score.Innings in = st.inn[st.current];
        Ball b = new Ball();
        b.innings = st.current + 1;
        b.batsman = v(p, "batsman_id");
        b.bowler = v(p, "bowler_id");
        b.runs = num(v(p, "runs"), -1);
        b.extra = num(v(p, "extra"), -1);
        b.wicket = v(p, "is_wicket").equals("1");
        b.hit = v(p, "hit_position");
        if (!Store.inSquad(m.squad(in.bat), b.batsman)) return no("Please choose a batsman of " + s.teamName(in.bat));
        if (!Store.inSquad(m.squad(in.bowl), b.bowler)) return no("Please choose a bowler of " + s.teamName(in.bowl));
        if (in.out.contains(b.batsman)) return no(s.userName(b.batsman) + " is already out");
        if (b.runs < 0 || b.runs > 7) return no("Runs must be between 0 and 7");
        if (b.extra < 0 || b.extra > 2) return no("Unknown extra");
        int legal = in.legal;
        m.balls.add(b);
        String msg = legal / 6 + "." + (legal % 6 + 1) + " " + Score.describe(b);
        Score.State after = new Score.State(m);
        String sep = msg.endsWith("!") ? " " : ". ";
        if (after.ended) msg += sep + after.result;
        else if (after.current == 1 && st.current == 0) msg += sep + "End of the innings: " + after.summary(in.bat);
        return Score.board(m, msg);
    }

    // ---- tournaments

    private List<Object> tournaments(String keyword) {
        List<Tournament> list = new ArrayList<>(s.tournaments.values());
        list.sort((a, b) -> b.start_date.compareTo(a.start_date));
        List<Object> rows = new ArrayList<>();
        for (Tournament t : list) {
            if (keyword.isEmpty() || Store.contains(t.title, keyword) || Store.contains(t.city, keyword)
                    || Store.contains(t.ground_address, keyword)) rows.add(Store.tournamentRow(t));
        }
        return rows;
    }

    private Object tournamentTeams(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        Tournament t = s.tournaments.get(v(p, "tournament_id"));
        if (t != null) for (String id : t.teams) {
            out.add(obj("team_id", id, "team_name", s.teamName(id), "team_logo", s.teamLogo(id)));
        }
        return out;
    }

    /** The tournament if the poster organises it, else null. */
    private Tournament organised(String tournamentId, Map<String, String> p) {
        Tournament t = s.tournaments.get(tournamentId);
        User me = me(p);
        return t != null && me != null && t.organiser.equals(me.id) ? t : null;
    }

    private Object addTeamToTournament(Map<String, String> p) {
        Tournament t = organised(v(p, "tournament_id"), p);
        if (t == null) return no("Only the tournament organiser can add teams");
        String name = v(p, "team_name");
        if (name.isEmpty()) return no("Please enter the team name");
        for (String id : t.teams) if (s.teamName(id).equalsIgnoreCase(name)) return no(name + " is already in " + t.title);
        Team team = new Team();
        team.id = Store.nextId(s.teams, 1);
        team.title = name;
        team.image_path = "images/team.png";
        team.owner = v(p, "id");
        s.teams.put(team.id, team);
        t.teams.add(team.id);
        return ok(name + " added to " + t.title);
    }

    private Object deleteTeamFromTournament(Map<String, String> p) {
        Tournament t = organised(v(p, "tournament_id"), p);
        if (t == null) return no("Only the tournament organiser can remove teams");
        String id = v(p, "team_id");
        if (!t.teams.contains(id)) return no("This team is not in " + t.title);
        for (Schedule sc : s.schedules.values()) {
            if (sc.tournament.equals(t.id) && (sc.teamA.equals(id) || sc.teamB.equals(id))) {
                return no(s.teamName(id) + " has scheduled matches and cannot be removed");
            }
        }
        t.teams.remove(id);
        return ok(s.teamName(id) + " removed from " + t.title);
    }

    private Object addSchedule(Map<String, String> p) {
        Tournament t = organised(v(p, "tournament_id"), p);
        if (t == null) return no("Only the tournament organiser can schedule matches");
        String a = v(p, "team_id_a"), b = v(p, "team_id_b");
        if (!t.teams.contains(a) || !t.teams.contains(b)) return no("Please choose two teams of " + t.title);
        if (a.equals(b)) return no("Please choose two different teams");
        Schedule sc = new Schedule();
        try {
            sc.date = LocalDate.parse(v(p, "start_date")).toString();
        } catch (RuntimeException e) {
            return no("Please choose the match date");
        }
        sc.id = Store.nextId(s.schedules, 1);
        sc.tournament = t.id;
        sc.teamA = a;
        sc.teamB = b;
        sc.round = v(p, "match_round");
        sc.group = v(p, "match_group");
        s.schedules.put(sc.id, sc);
        return ok("Match scheduled: " + s.teamName(a) + " vs " + s.teamName(b) + " on " + sc.date);
    }

    private Object schedules(Map<String, String> p) {
        List<Schedule> list = new ArrayList<>();
        for (Schedule sc : s.schedules.values()) if (sc.tournament.equals(v(p, "tournament_id"))) list.add(sc);
        list.sort((a, b) -> a.date.equals(b.date) ? Integer.parseInt(a.id) - Integer.parseInt(b.id) : a.date.compareTo(b.date));
        List<Object> out = new ArrayList<>();
        for (Schedule sc : list) {
            out.add(obj("tournament_match_schedule_id", sc.id, "team_a_id", sc.teamA, "team_b_id", sc.teamB,
                    "teamA", s.teamName(sc.teamA), "teamB", s.teamName(sc.teamB), "round", sc.round,
                    "match_group", sc.group, "start_date", sc.date, "is_created", sc.matchId == null ? "0" : "1"));
        }
        return out;
    }

    private Object updateRoundGroup(Map<String, String> p) {
        Schedule sc = s.schedules.get(v(p, "tournament_match_schedule_id"));
        if (sc == null) return no("Scheduled match not found");
        if (organised(sc.tournament, p) == null) return no("Only the tournament organiser can change the round and group");
        sc.round = v(p, "match_round");
        sc.group = v(p, "match_group");
        return ok(s.teamName(sc.teamA) + " vs " + s.teamName(sc.teamB) + " is now in " + sc.round + ", " + sc.group);
    }

    private Object scheduleDetails(Map<String, String> p) {
        Schedule sc = s.schedules.get(v(p, "tournament_match_schedule_id"));
        if (sc == null) return no("Scheduled match not found");
        Tournament t = s.tournaments.get(sc.tournament);
        return obj("status", "1", "msg", s.teamName(sc.teamA) + " vs " + s.teamName(sc.teamB),
                "team_a_logo", s.teamLogo(sc.teamA), "team_b_logo", s.teamLogo(sc.teamB), "tournament_id", t.id,
                "ground_address", t.ground_address, "type_of_match", t.match_type, "type_of_ball", t.ball_type,
                "is_created", sc.matchId == null ? "0" : "1");
    }

    private Object tournamentMatches(Map<String, String> p) {
        Tournament t = s.tournaments.get(v(p, "tournament_id"));
        List<Object> rows = new ArrayList<>();
        if (t == null) return rows;
        for (Match m : s.newestFirst()) {
            if (!m.tournament.equals(t.id)) continue;
            Map<String, Object> r = Score.matchRow(m);
            r.put("image_path", t.image_path);
            r.put("type_of_ball", String.valueOf(t.ball_type));
            r.put("type_of_match", String.valueOf(t.match_type));
            r.put("start_date", t.start_date);
            r.put("end_date", t.end_date);
            rows.add(r);
        }
        return page(rows, p);
    }

    private List<Match> tournamentMatchList(String id) {
        List<Match> list = new ArrayList<>();
        for (Match m : s.matches.values()) if (m.tournament.equals(id)) list.add(m);
        return list;
    }

    private Object tournamentBest(Map<String, String> p, boolean bowlers) {
        List<Object> out = new ArrayList<>();
        for (Stat st : Score.ranking(Score.stats(tournamentMatchList(v(p, "tournament_id"))), bowlers)) {
            User u = s.users.get(st.id);
            Map<String, Object> r = obj("playerId", st.id, "playerName", s.userName(st.id),
                    "playerRuns", String.valueOf(bowlers ? st.conceded : st.runs),
                    "playerBalls", String.valueOf(bowlers ? st.bowled : st.balls),
                    "totalMatch", String.valueOf(st.matches.size()));
            if (bowlers) r.put("totalWickets", String.valueOf(st.wickets));
            r.put("imagePath", u == null ? "" : u.image_path);
            out.add(r);
        }
        return out;
    }

    private Object leaderboard(Map<String, String> p, boolean bowlers) {
        int k = num(v(p, "selectedValue"), 0);
        YearMonth month = k >= 1 && k <= 12 ? YearMonth.now().minusMonths(k - 1) : null;
        List<Match> box = new ArrayList<>(), overarm = new ArrayList<>(), leather = new ArrayList<>();
        for (Match m : s.matches.values()) {
            if (month != null && !YearMonth.from(m.when()).equals(month)) continue;
            (m.ballType == 1 ? leather : m.matchType == 0 ? box : overarm).add(m);
        }
        return obj("tennis_box", board(box, bowlers), "tennis_overarm", board(overarm, bowlers),
                "leather_overarm", board(leather, bowlers));
    }

    private List<Object> board(Collection<Match> ms, boolean bowlers) {
        List<Object> out = new ArrayList<>();
        for (Stat st : Score.ranking(Score.stats(ms), bowlers)) {
            User u = s.users.get(st.id);
            Map<String, Object> r = obj("playerId", st.id, "name", s.userName(st.id),
                    "max_runs", String.valueOf(bowlers ? st.conceded : st.runs),
                    "max_balls", String.valueOf(bowlers ? st.bowled : st.balls),
                    "totalMatch", String.valueOf(st.matches.size()), "imagePath", u == null ? "" : u.image_path);
            if (bowlers) r.put("max_wicket", String.valueOf(st.wickets));
            out.add(r);
        }
        return out;
    }

    // ---- quiz and points

    private Map<String, Object> question(Question q) {
        return obj("quiz_question_id", q.id, "points_type", q.points_type, "points", q.points,
                "right_ans", q.right_ans, "text_description", q.question);
    }

    private Object quizIds(Map<String, String> p) {
        List<String> ids = new ArrayList<>(s.quiz.keySet());
        if (ids.isEmpty()) return obj("quiz_id", ids, "msg", "No quiz available");
        Question q = s.quiz.get(ids.get(0));
        User me = me(p);
        if (me != null) me.quizCurrent = q.id;
        return obj("quiz_id", ids, "question", question(q), "option", q.options);
    }

    private Object updateQuiz(Map<String, String> p) {
        User me = me(p);
        if (me != null && me.quizCurrent != null && s.quiz.containsKey(me.quizCurrent)) {
            Question answered = s.quiz.get(me.quizCurrent);
            me.quizPoints.put(answered.id, v(p, "isAnsRight").equals("1") ? num(answered.points, 0) : 0);
        }
        Question q = s.quiz.get(v(p, "quiz_id"));
        if (me != null) me.quizCurrent = q == null ? null : q.id;
        if (q == null) {
            return obj("quiz_id", new ArrayList<String>(), "msg", "Quiz completed" + (me == null ? "" : ". You have " + me.points() + " points"));
        }
        return obj("quiz_id", new ArrayList<String>(), "question", question(q), "option", q.options);
    }

    private Object coinMaster() {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) if (!u.id.equals(Store.GUEST)) list.add(u);
        list.sort((a, b) -> b.points() - a.points());
        List<Object> out = new ArrayList<>();
        for (User u : list) {
            out.add(obj("first_name", u.first_name, "last_name", u.last_name, "image_path", u.image_path,
                    "user_profile_id", u.id, "TotalPoints", String.valueOf(u.points())));
        }
        return out;
    }

    // ---- follows and alerts

    private Object follow(Map<String, String> p, String key) {
        User me = me(p);
        if (me == null) return no("Please sign in to follow");
        String id = v(p, key), name;
        Set<String> set;
        if (key.equals("tournament_id")) {
            Tournament t = s.tournaments.get(id);
            name = t == null ? null : t.title;
            set = me.followTournaments;
        } else if (key.equals("team_id")) {
            name = s.teams.containsKey(id) ? s.teamName(id) : null;
            set = me.followTeams;
        } else {
            name = s.users.containsKey(id) && !id.equals(Store.GUEST) ? s.userName(id) : null;
            set = me.followPlayers;
        }
        if (name == null) return no("Not found");
        if (set.remove(id)) return ok("You unfollowed " + name);
        set.add(id);
        return ok("You are now following " + name);
    }

    private Object notifications(Map<String, String> p) {
        List<Object> notes = new ArrayList<>(), players = new ArrayList<>(), teams = new ArrayList<>(), tours = new ArrayList<>();
        for (Note n : s.notes) notes.add(obj("title", n.title, "descrpition", n.description, "image_path", n.image_path));
        User me = me(p);
        if (me != null) {
            for (String id : me.followPlayers) {
                User u = s.users.get(id);
                players.add(obj("player_id", id, "first_name", u.first_name, "last_name", u.last_name, "image_path", u.image_path));
            }
            for (String id : me.followTeams) teams.add(obj("team_id", id, "title", s.teamName(id), "image_path", s.teamLogo(id)));
            for (String id : me.followTournaments) {
                Tournament t = s.tournaments.get(id);
                tours.add(obj("tournament_id", id, "title", t.title, "image_path", t.image_path));
            }
        }
        return obj("notification", notes, "player", players, "team", teams, "tournament", tours);
    }
}
