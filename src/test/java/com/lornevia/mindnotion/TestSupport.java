package com.lornevia.mindnotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

import com.lornevia.mindnotion.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: the replacement backend, waiting for replies, screenshots. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; the app's network calls run on real threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(40);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs a seed user in the way the app stores it after ValidateOTP. Glide starts afresh: its
     * one instance outlives each test's app, and a load that an earlier test left unfinished
     * would hold every later load of the same image.
     */
    public static void signInAs(String userId) {
        Glide.tearDown();
        prefs().edit().clear().putString(Constants.USER_ID, userId).commit();
    }

    /** Posts a form to the backend, as the app does, and returns the reply. */
    public static String post(String api, String... keysAndValues) {
        Backend.ensureStarted();
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpsURLConnection connection = (HttpsURLConnection) new URL(Constants.BASE_URL + "api/" + api + ".php").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return read(connection.getInputStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates a friendly match between two seed teams, as their owner would, with every player of
     * each team in its squad (the first one captain and keeper), and returns its id.
     */
    public static String createMatch(String ownerId, String teamA, String teamB, String overs,
                                     String ballType, String matchType, String dateTime) {
        try {
            return createMatchOfSquads(ownerId, squad(ownerId, teamA), squad(ownerId, teamB), overs, ballType, matchType, dateTime);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates a friendly match between the two squads, given as the app stores them in TEAM1 and TEAM2. */
    public static String createMatchOfSquads(String ownerId, String squadA, String squadB, String overs,
                                             String ballType, String matchType, String dateTime) throws Exception {
        JSONObject reply = new JSONObject(post("AddMatch", "team1", squadA, "team2", squadB,
                "tournamentID", "0", "toss_winner_id", "0", "is_toss_winner_bat_bowl", "0", "date_time", dateTime,
                "ball_type", ballType, "teamAId", new JSONObject(squadA).getString("team_id"),
                "teamBId", new JSONObject(squadB).getString("team_id"), "no_of_overs", overs,
                "grd_address", "Test Ground", "match_type", matchType, "owner_telephone", "0", "id", ownerId));
        return reply.getString("match_id");
    }

    /** The squad JSON the app stores in TEAM1/TEAM2, with all of a team's players. */
    public static String squad(String userId, String teamId) throws Exception {
        JSONArray players = new JSONArray(post("GetTeamPlayerById", "team_id", teamId, "id", userId));
        JSONArray details = new JSONArray();
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            details.put(new JSONObject().put("player_id", player.getString("user_profile_id"))
                    .put("player_name", player.getString("first_name") + " " + player.getString("last_name"))
                    .put("player_pic", player.getString("image_path"))
                    .put("is_captain", i == 0 ? "1" : "0").put("is_vicecaptain", "0").put("is_keeper", i == 0 ? "1" : "0"));
        }
        return new JSONObject().put("team_id", teamId).put("team_details", details).toString();
    }

    /** Records one ball as a scorer would and returns the score board the backend answers. */
    public static JSONObject ball(String scorerId, String matchId, String batsmanId, String bowlerId,
                                  String runs, String extra, String isWicket) {
        try {
            return new JSONObject(post("UpdateMatchScore", "id", scorerId, "match_id", matchId, "batsman_id", batsmanId,
                    "bowler_id", bowlerId, "runs", runs, "extra", extra, "is_wicket", isWicket, "hit_position", ""));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Fetches a page of the backend (commentary, profiles, points table). */
    public static String page(String path) {
        try {
            return read(new URL(Constants.BASE_URL + path).openConnection().getInputStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String read(InputStream raw) throws Exception {
        try (InputStream in = raw) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Draws the activity's window into target/screenshots/<name>.png (tests with native graphics),
     * once the images that Glide loads into it are in.
     */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        waitForImages(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitForImages(View view) {
        if (view.getTag() instanceof Request) {
            Request image = (Request) view.getTag();
            waitFor(() -> image.isComplete() || image.isFailed());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            waitForImages(((ViewGroup) view).getChildAt(i));
        }
    }
}
