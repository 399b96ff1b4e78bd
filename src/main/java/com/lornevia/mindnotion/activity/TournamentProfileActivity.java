/*
 * Shows one tournament's web profile page in a WebView and lets the user follow it from the action
 * bar. onCreate reads the id from the launching intent and loads the page URL built from it;
 * swipe-to-refresh reloads the same URL. The follow menu item starts FollowUnfollowAsyncTask,
 * which posts the saved user id and the tournament id and shows the server's "msg" text as a
 * toast. One LoadingView is shared by page loads and the follow request, so each of them shows and
 * hides the same spinner.
 */
package com.lornevia.mindnotion.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.constant.Constants;
import com.shashank.sony.fancytoastlib.FancyToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TournamentProfileActivity extends AppCompatActivity {
    private WebView webView;
    private RelativeLayout pdaRL;
    private SharedPreferences pref;
    private LoadingView loadingView;
    private String tournament_id = new String();
    private SwipeRefreshLayout mySwipeRefreshLayout;
    // The extra, page, follow call and title of this profile. The player and team profiles are
    // this screen with their own.
    String idExtra = "tournament_id", pagePath = "tournament_profile.php?id=",
            followPath = "api/FollowTournament.php", title = "Tournament Details";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_profile);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        pdaRL = (RelativeLayout)findViewById(R.id.pdaRL);
        // The spinner is attached over pdaRL. Both the WebViewClient callbacks and the follow task
        // toggle it.
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(pdaRL);
        // This is null when the intent has no such extra. The page URLs built below
        // would then contain the literal text "null".
        tournament_id = getIntent().getStringExtra(idExtra);
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            // Every page start, including link navigations and refreshes, shows the spinner, and
            // the matching onPageFinished hides it again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                loadingView.show();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                loadingView.hide();
            }
        });
        webView.loadUrl(Constants.BASE_URL+pagePath+tournament_id);
        webView.setHorizontalScrollBarEnabled(false);
        //disabling long click event on webview
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the WebView never starts its own
                // selection or context handling.
                return true;
            }
        });
        webView.setLongClickable(false);
        mySwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeContainer);
        // A pull reloads the profile from the same URL built from tournament_id. The refresh
        // indicator is cleared at once, without waiting for the load, because the LoadingView
        // shows progress through onPageStarted and onPageFinished.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        webView.reload();
                        webView.loadUrl(Constants.BASE_URL+pagePath+tournament_id);
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the follow item, with id R.id.follow, which
        // onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.follow_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen without setting any result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Each tap starts a new task, so repeated taps send repeated follow requests. The method
        // then falls through to super instead of returning true.
        if (item.getItemId() == R.id.follow) {
            new FollowUnfollowAsyncTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one follow request off the main thread and reports the server's reply. doInBackground
     * returns the raw body, or null on failure, and onPostExecute turns that into a toast.
     */
    class FollowUnfollowAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client = new OkHttpClient();
        public FollowUnfollowAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The form carries the saved user id, or "0" when none is stored, and the tournament
            // id under the same key as the intent extra (idExtra).
            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add(idExtra, tournament_id)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + followPath)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Any status code returns its body text. Only exceptions, such as network errors,
                // reach the catch block and make the method return null.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            loadingView.hide();
            System.out.println("Response " + response);
            // Three outcomes exist. A body such as {"msg":"Followed"} shows "Followed". A body
            // that is not JSON, or has no "msg" key, throws and shows the first error toast. A
            // null from a failed call shows the second one, which ends with "!".
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    FancyToast.makeText(TournamentProfileActivity.this, json.getString("msg"),
                            FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(TournamentProfileActivity.this, "Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(TournamentProfileActivity.this, "Something went wrong. Please try again!",
                        FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
