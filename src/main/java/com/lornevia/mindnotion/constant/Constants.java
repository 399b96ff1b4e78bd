package com.lornevia.mindnotion.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

/**
 * Values shared by every screen: the server address, the shared-preference file and its keys,
 * the network time-out and the page size of the lists, and the network check.
 */
public class Constants {
    /** The backend, on this machine (stubs/server). Paths and image paths are appended to it. */
    public static final String BASE_URL = "https://localhost:8443/";

    public static final String PREFS_NAME = "MindNotionPrefs";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String TELEPHONE = "telephone";
    public static final String IMAGE_PATH = "image_path";
    public static final String LOGIN_RESPONSE = "login_response";
    public static final String TOURNAMENT_ID = "tournament_id";
    public static final String TOUR_SECTION = "tour_section";
    public static final String TEAM1 = "team1";
    public static final String TEAM2 = "team2";
    public static final String MATCH_ID = "match_id";

    /** Connect and read time-out of the HTTP calls, in milliseconds. */
    public static int timeOut = 30000;
    /** Rows in one page of a list; pageCount is a row offset that grows by this much. */
    public static final int NUMBER_OF_ITEMS = 10;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void internetAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
