package com.lornevia.mindnotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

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

    /** Signs a seed user in the way the app stores it after ValidateOTP. */
    public static void signInAs(String userId) {
        prefs().edit().clear().putString(Constants.USER_ID, userId).commit();
    }

    /** Posts a form to the backend, as the app does, and returns the reply. */
    public static String post(String api, String... keysAndValues) {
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
            JSONObject reply = new JSONObject(post("AddMatch", "team1", squad(ownerId, teamA), "team2", squad(ownerId, teamB),
                    "tournamentID", "0", "toss_winner_id", "0", "is_toss_winner_bat_bowl", "0", "date_time", dateTime,
                    "ball_type", ballType, "teamAId", teamA, "teamBId", teamB, "no_of_overs", overs,
                    "grd_address", "Test Ground", "match_type", matchType, "owner_telephone", "0", "id", ownerId));
            return reply.getString("match_id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
        try (InputStream in = new GZIPInputStream(raw)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Draws the activity's window into target/screenshots/<name>.png (tests with native graphics). */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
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
}
