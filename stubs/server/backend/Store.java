// Stand-in for the app's PHP backend (not the real server): the in-memory data, loaded from the
// seed file, with the lookups and JSON rows the endpoints share.
package backend;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String GUEST = "1";

    static final class User {
        String id, first_name = "", last_name = "", telephone = "", email = "", image_path = "";
        String phone_verified = "1";
        Set<String> followPlayers = new LinkedHashSet<>(), followTeams = new LinkedHashSet<>(),
                followTournaments = new LinkedHashSet<>();
        Map<String, Integer> quizPoints = new LinkedHashMap<>();
        String quizCurrent;

        String name() { return (first_name + " " + last_name).trim(); }

        int points() {
            int sum = 0;
            for (int p : quizPoints.values()) sum += p;
            return sum;
        }
    }

    static final class Team {
        String id, title, image_path = "", owner;
        List<String> players = new ArrayList<>();
    }

    static final class Tournament {
        String id, title, image_path = "", city = "", ground_address = "", start_date, end_date, organiser;
        int ball_type, match_type;
        List<String> teams = new ArrayList<>();
    }

    static final class Question {
        String id, question, right_ans, points_type, points;
        List<String> options = new ArrayList<>();
    }

    static final class Note {
        String title, description, image_path = "";
    }

    static final class Schedule {
        String id, tournament, teamA, teamB, round, group, date, matchId;
    }

    static final class Player {
        String id;
        boolean captain, vice, keeper;
    }

    static final class Ball {
        int innings, runs, extra;
        String batsman, bowler, hit;
        boolean wicket;
    }

    static final class Match {
        String id, tournament = "0", schedule = "0", teamA, teamB, ground, date, owner;
        String tossWinner = "0", batBowl = "0";
        int overs, ballType, matchType;
        List<Player> squadA = new ArrayList<>(), squadB = new ArrayList<>();
        List<String> scorers = new ArrayList<>();
        List<Ball> balls = new ArrayList<>();

        List<Player> squad(String team) { return team.equals(teamA) ? squadA : squadB; }

        LocalDateTime when() { return LocalDateTime.parse(date, DATE_TIME); }
    }

    /** The seed file's layout. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Team> teams = new ArrayList<>();
        List<Tournament> tournaments = new ArrayList<>();
        List<Question> quiz = new ArrayList<>();
        List<Note> notifications = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Tournament> tournaments = new LinkedHashMap<>();
    final Map<String, Question> quiz = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Schedule> schedules = new LinkedHashMap<>();
    final Map<String, Match> matches = new LinkedHashMap<>();
    final Map<String, String> otps = new LinkedHashMap<>();
    final Path images;

    Store(Path seedFile) throws Exception {
        Seed seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        for (User u : seed.users) users.put(u.id, u);
        for (Team t : seed.teams) teams.put(t.id, t);
        for (Tournament t : seed.tournaments) tournaments.put(t.id, t);
        for (Question q : seed.quiz) quiz.put(q.id, q);
        notes.addAll(seed.notifications);
        Path dir = seedFile.toAbsolutePath().getParent();
        images = dir.resolve("images");
    }

    static String nextId(Map<String, ?> map, int first) {
        int max = first - 1;
        for (String k : map.keySet()) max = Math.max(max, Integer.parseInt(k));
        return String.valueOf(max + 1);
    }

    /** The last ten digits of a phone number, or "" when it has fewer. */
    static String phone(String raw) {
        String d = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return d.length() < 10 ? "" : d.substring(d.length() - 10);
    }

    User userByPhone(String digits) {
        for (User u : users.values()) if (u.telephone.equals(digits)) return u;
        return null;
    }

    User newUser(String first, String last, String digits, String verified) {
        User u = new User();
        u.id = nextId(users, 2);
        u.first_name = first;
        u.last_name = last;
        u.telephone = digits;
        u.phone_verified = verified;
        users.put(u.id, u);
        return u;
    }

    String userName(String id) {
        User u = users.get(id);
        return u == null ? "Player " + id : u.name();
    }

    String teamName(String id) {
        Team t = teams.get(id);
        return t == null ? "Team " + id : t.title;
    }

    String teamLogo(String id) {
        Team t = teams.get(id);
        return t == null ? "" : t.image_path;
    }

    static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    static String today() { return LocalDate.now().toString(); }

    /** The six keys of a player row (GetTeamPlayerById, searches, GetMatchScorer). */
    static Map<String, Object> playerRow(User u) {
        return Api.obj("user_profile_id", u.id, "telephone", u.telephone, "first_name", u.first_name,
                "last_name", u.last_name, "image_path", u.image_path, "phone_verified", u.phone_verified);
    }

    static Map<String, Object> tournamentRow(Tournament t) {
        return Api.obj("tournament_id", t.id, "title", t.title, "image_path", t.image_path, "city", t.city,
                "ground_address", t.ground_address, "start_date", t.start_date, "end_date", t.end_date);
    }

    /** Matches newest first (date, then id). */
    List<Match> newestFirst() {
        List<Match> list = new ArrayList<>(matches.values());
        Collections.sort(list, (a, b) -> {
            int c = b.date.compareTo(a.date);
            return c != 0 ? c : Integer.parseInt(b.id) - Integer.parseInt(a.id);
        });
        return list;
    }

    static boolean inSquad(List<Player> squad, String id) {
        for (Player p : squad) if (p.id.equals(id)) return true;
        return false;
    }

    static boolean plays(Match m, String userId) {
        return inSquad(m.squadA, userId) || inSquad(m.squadB, userId);
    }
}
