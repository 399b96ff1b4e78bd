/*
 * Lists the logged-in scorer's matches in a RecyclerView and loads them from the server a page at
 * a time. onResume empties the list and restarts at offset 0. The scroll listener asks for the
 * next page when the last row is fully visible, each time adding Constants.NUMBER_OF_ITEMS to the
 * offset. isLoading is set before FetchScorerMatchesAsyncTask starts and cleared when the task
 * ends, and the scroll listener starts no request while it is set. The task turns each element of
 * the returned JSON array into a ScorerModel and appends it to matchList, which the adapter
 * displays.
 */
package com.lornevia.mindnotion.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lornevia.mindnotion.adapter.MatchesScorerAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.ScorerModel;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScorerActivity extends AppCompatActivity {
    private SharedPreferences pref;
    private RelativeLayout saRL;
    private MatchesScorerAdapter msAdapter;
    private ArrayList<ScorerModel> matchList = new ArrayList<>();
    private RecyclerView recyclerViewScorer;
    /**
     * Offset sent as pageCount. Because it is static, all instances of this activity share it, and
     * onResume sets it back to 0.
     */
    private static int pageCounter = 0;
    /**
     * True while a page request started by this screen is running; it stops the scroll listener
     * from starting another.
     */
    private boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorer);
        pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Scorer");
        saRL = (RelativeLayout)findViewById(R.id.saRL);
        recyclerViewScorer = (RecyclerView) findViewById(R.id.recyclerViewScorer);
        // The adapter gets matchList itself, so models appended later appear after
        // notifyDataSetChanged.
        msAdapter = new MatchesScorerAdapter(matchList, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewScorer.setLayoutManager(mLayoutManager);
        recyclerViewScorer.setItemAnimator(new DefaultItemAnimator());
        recyclerViewScorer.setAdapter(msAdapter);
        recyclerViewScorer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // Load the next page once the last item is fully visible
                if(!isLoading) {
                    // With 10 rows, this fires when position 9 is fully visible. With an empty
                    // list, both sides are -1 (RecyclerView.NO_POSITION), so a scroll callback
                    // also asks for a page.
                    if ( layoutManager!= null && layoutManager.findLastCompletelyVisibleItemPosition() == msAdapter.getItemCount() - 1) {
                        if(Constants.isNetworkAvailable(ScorerActivity.this)){
                            // The offset is advanced before the request. The first
                            // scroll-triggered page sends NUMBER_OF_ITEMS, the next one twice
                            // that, and so on.
                            pageCounter = pageCounter + Constants.NUMBER_OF_ITEMS;
                            isLoading = true;
                            new FetchScorerMatchesAsyncTask(ScorerActivity.this).execute();
                        }else{
                            Constants.internetAlert(ScorerActivity.this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so the list is always rebuilt
        // from the first page.
        pageCounter = 0;
        matchList.clear();
        msAdapter.notifyDataSetChanged();
        if(Constants.isNetworkAvailable(ScorerActivity.this)){
            isLoading = true;
            new FetchScorerMatchesAsyncTask(ScorerActivity.this).execute();
        }else{
            Constants.internetAlert(ScorerActivity.this);
        }
    }

    class FetchScorerMatchesAsyncTask extends AsyncTask<Void,Void,String> {
        OkHttpClient client;
        /**
         * Each task makes its own dialog for the activity passed in; it is shown before the
         * request and dismissed when the request finishes.
         */
        private ProgressDialog dialog;

        public FetchScorerMatchesAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Fetching more matches...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
            // Sends the current offset and the stored user id, or "0" if none is stored.
            RequestBody requestBody = new FormBody.Builder()
                    .add("pageCount",String.valueOf(pageCounter))
                    .add("id",pref.getString(Constants.USER_ID,"0"))
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL+"api/GetMatchesOfScorer.php")
                    .post(requestBody)
                    .build();
            // The body is returned for any HTTP status; only a thrown exception, such as a network
            // or TLS failure, gives null.
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A screen that was left or rotated meanwhile has taken its dialog with it.
            if (isDestroyed()) return;
            dialog.dismiss();
            // Cleared on success and failure alike, so the next scroll to the bottom can start
            // another request.
            isLoading = false;
            System.out.println("Response "+response);
            if (response != null) {
                try {
                    // Expects a top-level JSON array. A missing key throws, and models added
                    // before the failing element stay in matchList.
                    JSONArray jArray = new JSONArray(response);
                    for(int i=0; i<jArray.length(); i++) {
                        JSONObject jobj = jArray.getJSONObject(i);
                        ScorerModel model = new ScorerModel();
                        model.setMatchId(jobj.getString("match_id"));
                        model.setTournamentId(jobj.getString("tournament_id"));
                        model.setStartDate(jobj.getString("start_date"));
                        model.setTeamAId(jobj.getString("team_a_id"));
                        model.setTeamBId(jobj.getString("team_b_id"));
                        model.setTeamAName(jobj.getString("teamA"));
                        model.setTeamBName(jobj.getString("teamB"));
                        model.setToss_winner_id(jobj.getString("toss_winner_id"));
                        model.setTeamASummary(jobj.getString("first_inning_summary"));
                        model.setTeamBSummary(jobj.getString("second_inning_summary"));
                        model.setOverASummary(jobj.getString("overASummary"));
                        model.setOverBSummary(jobj.getString("overBSummary"));
                        model.setWinngSummary(jobj.getString("winningSummary"));
                        model.setIsMatchEnd(jobj.getString("isMatchEnd"));
                        model.setMatchOvers(jobj.getString("matchOvers"));
                        // Joins title and round with a space: "Cup" and "Final" become "Cup
                        // Final".
                        model.setTournamentDetails(jobj.getString("title")+" "+jobj.getString("round"));
                        model.setGround_address(jobj.getString("ground_address"));
                        model.setIs_live(jobj.getString("is_live"));
                        matchList.add(model);
                    }
                    msAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(ScorerActivity.this, "Something went wrong. Please try again", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }else{
                FancyToast.makeText(ScorerActivity.this, "Something went wrong. Please try again!", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

}
