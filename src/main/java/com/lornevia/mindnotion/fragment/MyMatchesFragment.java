/*
 * Shows the signed-in user's matches in a scrolling list, loaded from the server one offset at a
 * time and searchable by keyword. onResume and the search close button reset the offset, clear the
 * list and start FetchMyMatchesAsyncTask. Reaching the last row starts that task again with a
 * larger offset, while submitting a query starts SearchMyMatchesAsyncTask instead. Both tasks post
 * the saved user id over TLS 1.2, parse a JSON array into LocalMatchModel rows, append them to
 * matchList and notify the adapter. isLoading and pageCounter are the shared state: the first
 * blocks scroll loads while a request is out or search results are shown, and the second is the
 * offset sent.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.lornevia.mindnotion.activity.MatchDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.LocalMatchesAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.LocalMatchModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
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

public class MyMatchesFragment extends Fragment {
SearchView searchView;
EditText searchEditText;
    private View rootView;
    /**
     * Handed to the adapter in onCreateView; the tasks append rows here and then call
     * notifyDataSetChanged, and every reset path clears it in place before reloading.
     */
    private ArrayList<LocalMatchModel> matchList = new ArrayList<>();
    private LocalMatchesAdapter msAdapter;
    private SharedPreferences pref;
    /**
     * Set true when any request starts and cleared only by FetchMyMatchesAsyncTask's reply; after
     * search results arrive it is set true again, and while true onScrolled starts no load.
     */
    private boolean isLoading = false;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives each of them;
     * each reset path sets it back to 0 before loading.
     */
    private static int pageCounter = 0;
    private RecyclerView recyclerViewMyMatches;
    private RelativeLayout mmaRL;

    public static MyMatchesFragment newInstance() {
        return new MyMatchesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_my_matches, container, false);
        // Kept in a field because both tasks read the saved user id from it on their background
        // threads.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);

        searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Returning false with no other work means typing alone filters nothing; only a
            // submitted query triggers a search.
            @Override
            public boolean onQueryTextChange(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.v("search ", "### search keyword");
                // An empty submitted query leaves the list and offset untouched.
                if (query.length() == 0) {
                    return false;
                } else {
                    // Reset the offset and empty the list so results replace the current rows
                    // instead of being appended. They come whole, so scrolling loads no further
                    // page until the search is closed.
                    pageCounter = 0;
                    matchList.clear();
                    msAdapter.notifyDataSetChanged();
                    if (Constants.isNetworkAvailable(getActivity())) {
                        isLoading = true;
                        new SearchMyMatchesAsyncTask(getActivity(), query).execute();
                    } else {
                        Constants.internetAlert(getActivity());
                    }
                }
                // Returning false leaves SearchView free to carry out its own default handling of
                // the submit.
                return false;
            }
        });
        // The framework's id for SearchView's inner text field is looked up by name, because the
        // field is not part of this app's layout; the same lookup finds the close button below.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchEditText = searchView.findViewById(id);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));

        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = searchView.findViewById(closeButtonId);
        closeButtonImage.setColorFilter(getResources().getColor(R.color.white));
        // Replaces the close button's own click handling: it clears the query, resets offset and
        // list, and reloads the unfiltered first page, which is what ends search mode once that
        // reply clears isLoading.
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                Log.v("Match list ", "### Match list");
                pageCounter = 0;
                matchList.clear();
                msAdapter.notifyDataSetChanged();
                if (Constants.isNetworkAvailable(getActivity())) {
                    isLoading = true;
                    new FetchMyMatchesAsyncTask(getActivity()).execute();
                } else {
                    Constants.internetAlert(getActivity());
                }
            }
        });
        mmaRL = (RelativeLayout) rootView.findViewById(R.id.mmaRL);
        recyclerViewMyMatches = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyMatches);
        msAdapter = new LocalMatchesAdapter(matchList, getActivity(), getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewMyMatches.setLayoutManager(mLayoutManager);
        recyclerViewMyMatches.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyMatches.setAdapter(msAdapter);
        recyclerViewMyMatches.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerViewMyMatches, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {
                // The tapped position indexes matchList, and that row's id travels to
                // MatchDetailsActivity as the "matchId" extra.
                LocalMatchModel matchModel = matchList.get(position);
                Intent intent = new Intent(getActivity(), MatchDetailsActivity.class);
                intent.putExtra("matchId", matchModel.getMatchId());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        recyclerViewMyMatches.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The empty branch makes scrolling do nothing while a request is out or search
                // results are shown.
                if (isLoading) {

                } else if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == msAdapter.getItemCount() - 1) {

                    // pageCounter is a row offset, not a page number: it grows by NUMBER_OF_ITEMS
                    // per load, so with a step of 10 the requests send 0, 10, 20. The server gets
                    // it as "pageCount".
                    if (Constants.isNetworkAvailable(getActivity())) {
                        pageCounter = pageCounter + Constants.NUMBER_OF_ITEMS;
                        // Cleared in onPostExecute when the reply comes, so only one page request
                        // runs at a time.
                        isLoading = true;
                        new FetchMyMatchesAsyncTask(getActivity()).execute();
                    } else {
                        Constants.internetAlert(getActivity());
                    }

                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first display as well as on every return, including from
        // MatchDetailsActivity, so the list is always rebuilt from offset 0 rather than kept.
        pageCounter = 0;
        matchList.clear();
        msAdapter.notifyDataSetChanged();
        if (Constants.isNetworkAvailable(getActivity())){
            isLoading = true;
            new FetchMyMatchesAsyncTask(getActivity()).execute();
        } else {
            Constants.internetAlert(getActivity());
        }

    }

    /**
     * Inner class, so it reads pageCounter, pref, matchList and msAdapter straight from the
     * enclosing fragment; run it only after onCreateView has built the adapter.
     */
    class FetchMyMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        OkHttpClient client;


        public FetchMyMatchesAsyncTask(Activity activity) {
            // The dialog belongs to the activity passed in, and onPostExecute checks that activity
            // through getOwnerActivity before dismissing.
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Fetching more matches...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // pageCounter is read here, on the background thread, so the offset sent is its value
            // when the task runs, not when it was created.
            System.out.println("### pageCounter "+ pageCounter);

            // Only TLS 1.2 with these three AES-128-GCM suites is offered; a server that supports
            // none of them fails the handshake, the exception is caught below and null is
            // returned.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            // A new client is built for each request, so no connection pool is shared between
            // loads.
            client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
            // When no user id has been saved, "0" is sent as the id.
            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("pageCount", String.valueOf(pageCounter))
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/GetMyMatches.php")
                    .post(formBody)
                    .build();
            try {
                // execute blocks this background thread; an HTTP error status does not throw, so
                // an error body is returned as text and then fails JSON parsing instead.
                Response responses = client.newCall(request).execute();
                return responses.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String con) {
            super.onPostExecute(con);
            // A section replaced meanwhile leaves the host activity, and the dialog on it,
            // standing; one rotated or closed has taken the dialog with it.
            if (!dialog.getOwnerActivity().isDestroyed()) dialog.dismiss();
            // A screen left or rotated meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            // Cleared before parsing and even when con is null, so a later scroll can start
            // another request; pageCounter has already advanced, so after a failed offset of 10
            // the next request sends 20.
            isLoading = false;
            System.out.println("### Response my match"+ con);
            if (con != null) {
                try {
                    // A body that is not a JSON array, or an object missing any key read below,
                    // throws; objects parsed before the failing one stay in matchList, but the
                    // adapter is not notified.
                    JSONArray jsonArray = new JSONArray(con);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LocalMatchModel matchModel = new LocalMatchModel();
                        matchModel.setMatchId(jsonObject.getString("match_id"));
                        matchModel.setTeamAName(jsonObject.getString("teamA"));
                        matchModel.setTeamBName(jsonObject.getString("teamB"));
                        matchModel.setTeamASummary(jsonObject.getString("first_inning_summary"));
                        matchModel.setTeamBSummary(jsonObject.getString("second_inning_summary"));
                        matchModel.setOverASummary(jsonObject.getString("overASummary"));
                        matchModel.setOverBSummary(jsonObject.getString("overBSummary"));
                        matchModel.setWinngSummary(jsonObject.getString("winningSummary"));
                        matchModel.setIsMatchEnd(jsonObject.getString("isMatchEnd"));
                        matchModel.setMatchOvers(jsonObject.getString("matchOvers"));
                        // Title and round are joined by a space, so "Summer Cup" and "Final" give
                        // "Summer Cup Final".
                        matchModel.setTournamentDetails(jsonObject.getString("title") +" "+jsonObject.getString("round"));
                        matchModel.setGround_address(jsonObject.getString("ground_address"));
                        matchModel.setIs_live(jsonObject.getString("is_live"));
                        matchList.add(matchModel);
                    }
                    // An empty array adds nothing, but the last row stays fully visible, so the
                    // next scroll asks for the following offset.
                    msAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

            }
        }
    }

    /**
     * Sends the same user id with the submitted keyword instead of an offset, to a separate
     * endpoint; pageCounter is only logged here, and the results replace whatever was shown.
     */
    class SearchMyMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        OkHttpClient client;
        String key;


        public SearchMyMatchesAsyncTask(Activity activity, String key) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            // The key is the submitted query, which onQueryTextSubmit has already checked is not
            // empty.
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Fetching more matches...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            System.out.println("### pageCounter "+pageCounter);

            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("keyword", key)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/GetMyMatchesByKeyword.php")
                    .post(formBody)
                    .build();
            try {
                Response responses = client.newCall(request).execute();
                return responses.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String con) {
            super.onPostExecute(con);
            // Same dismiss and detached-fragment checks as in FetchMyMatchesAsyncTask.
            if (!dialog.getOwnerActivity().isDestroyed()) dialog.dismiss();
            if (getActivity() == null) return;
            System.out.println("### Response my match" + con);
            // On a null body or a parse failure isLoading keeps the true value set at submit, so
            // scroll loading stays off until the close button or onResume starts a fresh load.
            if (con != null) {
                try {
                    JSONArray jsonArray = new JSONArray(con);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LocalMatchModel matchModel = new LocalMatchModel();
                        matchModel.setMatchId(jsonObject.getString("match_id"));
                        matchModel.setTeamAName(jsonObject.getString("teamA"));
                        matchModel.setTeamBName(jsonObject.getString("teamB"));
                        matchModel.setTeamASummary(jsonObject.getString("first_inning_summary"));
                        matchModel.setTeamBSummary(jsonObject.getString("second_inning_summary"));
                        matchModel.setOverASummary(jsonObject.getString("overASummary"));
                        matchModel.setOverBSummary(jsonObject.getString("overBSummary"));
                        matchModel.setWinngSummary(jsonObject.getString("winningSummary"));
                        matchModel.setIsMatchEnd(jsonObject.getString("isMatchEnd"));
                        matchModel.setMatchOvers(jsonObject.getString("matchOvers"));
                        matchModel.setTournamentDetails(jsonObject.getString("title") + " " + jsonObject.getString("round"));
                        matchModel.setGround_address(jsonObject.getString("ground_address"));
                        matchModel.setIs_live(jsonObject.getString("is_live"));
                        matchList.add(matchModel);
                    }
                    msAdapter.notifyDataSetChanged();
                    // Scrolling stays off: the results came whole.
                    isLoading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

            }
        }
    }
}
