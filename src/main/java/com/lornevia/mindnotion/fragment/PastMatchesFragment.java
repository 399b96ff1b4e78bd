/*
 * Shows past local matches in a scrolling list, loaded page by page from the server, with a
 * keyword search that replaces the list. Each background task posts the stored user id to a PHP
 * endpoint and parses the returned JSON array into LocalMatchModel rows. It appends them to
 * matchList, the same list the adapter renders, and notifies the adapter on the main thread.
 * pageCounter holds the value sent with each page request, and isLoading stops the scroll listener
 * from starting a request while it is true. onResume, the search submit and the close button each
 * clear the list and reset pageCounter before starting a task.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class PastMatchesFragment extends Fragment {
    /**
     * The adapter holds this list by reference, so positions in it match adapter positions, which
     * the row click handler relies on.
     */
    private ArrayList<LocalMatchModel> matchList;
    private RecyclerView recyclerViewMyMatches;
    private LocalMatchesAdapter msAdapter;
    private SharedPreferences pref;
    private RelativeLayout mmaRL;

    private View rootView;
    /**
     * Set true when a task starts and cleared only when a non-empty page arrives; while true,
     * reaching the bottom requests nothing. An empty page, a failed request or a search leaves it
     * true until a reset loads a non-empty page.
     */
    private boolean isLoading;
    /**
     * Sent as pageCount and advanced by Constants.NUMBER_OF_ITEMS per bottom-of-list load: if that
     * constant is 10, successive requests send 0, 10, 20.
     */
    private int pageCounter;
    private RelativeLayout nodatafoundRL;
    SearchView searchView;

    /**
     * Starts with an empty list, pageCounter 0 and no load running; onResume makes the first
     * request.
     */
    public PastMatchesFragment() {
        this.matchList = new ArrayList<>();
        this.isLoading = false;
        this.pageCounter = 0;
    }

    boolean _areLecturesLoaded = false;

    /**
     * Takes no arguments; the fragment gets everything it needs from shared preferences and the
     * server.
     */
    public static PastMatchesFragment newInstance() {
        return new PastMatchesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // pref must be set here because both tasks read the user id from it on their worker
        // threads.
        rootView = inflater.inflate(R.layout.fragment_live_matches, container, false);
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.v("search ", "### search keyword " + s);
                // An empty submission changes nothing: the current list and pageCounter stay.
                if (s.length() == 0) {
                    return false;
                }
                // A search replaces the current list and restarts the offset. Its results come
                // whole, so scrolling loads no further page until the search is closed.
                pageCounter = 0;
                matchList.clear();
                msAdapter.notifyDataSetChanged();
                if (Constants.isNetworkAvailable(getActivity())) {
                    // Set before execute so the scroll listener cannot start a page fetch while
                    // the search runs.
                    isLoading = true;
                    new SearchMatchesAsyncTask(getActivity(), s).execute();
                } else {
                    Constants.internetAlert(getActivity());
                }

                // Returning false leaves SearchView to carry out its own default submit handling
                // as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing alone never searches; only a submit does.
                return false;
            }
        });
        // The SearchView's inner text field and close button are found through their framework id
        // names and recoloured white.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (EditText) searchView.findViewById(searchPlateId);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));


        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
        closeButtonImage.setColorFilter(getResources().getColor(R.color.white));
        // Replaces the default close handling: besides clearing the text, it discards search
        // results and reloads the first page of past matches, which frees scroll loading again
        // once that page is non-empty.
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                Log.v("Match list ", "### Match list");
                pageCounter = 0;
                matchList.clear();
                msAdapter.notifyDataSetChanged();
                if (Constants.isNetworkAvailable(getActivity())) {
                    isLoading = true;
                    new FetchPastMatchesAsyncTask(getActivity()).execute();
                } else {
                    Constants.internetAlert(getActivity());
                }
            }
        });
        mmaRL = (RelativeLayout) rootView.findViewById(R.id.mmaRL);
        nodatafoundRL = (RelativeLayout) rootView.findViewById(R.id.nodatafoundRL);
        recyclerViewMyMatches = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyMatches);

        // The adapter receives matchList itself, so the tasks only add to the list and notify.
        msAdapter = new LocalMatchesAdapter(matchList, getActivity(), getActivity());
        RecyclerView.LayoutManager mLayoutManagerOne = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerViewMyMatches.setLayoutManager(mLayoutManagerOne);
        recyclerViewMyMatches.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyMatches.setAdapter(msAdapter);

        recyclerViewMyMatches.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerViewMyMatches, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes matchList directly; the details screen gets only the match
                // id, under the key matchId.
                LocalMatchModel lModel = matchList.get(position);
                Intent intent = new Intent(getActivity(), MatchDetailsActivity.class);
                intent.putExtra("matchId", lModel.getMatchId());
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
                if (!isLoading) {
                    // Fires when the last row is fully on screen: with 10 rows loaded, when
                    // position 9 is. onScrolled runs many times per gesture, so isLoading is what
                    // limits this to one request.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == msAdapter.getItemCount() - 1) {
                        //bottom of list!
                        if (Constants.isNetworkAvailable(getActivity())) {
                            // pageCounter moves before the task starts because doInBackground
                            // reads it when it runs.
                            pageCounter = pageCounter + Constants.NUMBER_OF_ITEMS;
                            isLoading = true;
                            new FetchPastMatchesAsyncTask(getActivity()).execute();
                        } else {
                            Constants.internetAlert(getActivity());
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from the details screen, starts over at pageCounter 0
        // and drops any search results.
        pageCounter = 0;
        matchList.clear();
        msAdapter.notifyDataSetChanged();

        if (Constants.isNetworkAvailable(getActivity())) {
            isLoading = true;
            new FetchPastMatchesAsyncTask(getActivity()).execute();
        } else {
            Constants.internetAlert(getActivity());
        }
    }


    /**
     * Posts the user id and keyword once and appends every returned match; it never changes
     * pageCounter.
     */
    class SearchMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private ProgressDialog dialog;
        String key;

        public SearchMatchesAsyncTask(Activity activity, String k) {
            // The dialog belongs to the activity passed in, which onPostExecute checks before
            // dismissing it.
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            key = k;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Fetching more matches...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            System.out.println("### key " + key);
            // Limits connections to TLS 1.2 and the three listed AES-128-GCM suites; a server
            // offering none of them fails the handshake, which lands in the catch below.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            // A new client is built on each run, with that single connection spec.
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.<ConnectionSpec>singletonList(cs))
                    .build();
            // A missing stored user id is sent as "0".
            RequestBody requestBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("keyword", key)
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/GetMatchesByKeyword.php")
                    .post(requestBody)
                    .build();
            String resp = null;
            try {
                Response response = client.newCall(request).execute();
                // string() reads the whole body and closes it; an HTTP error status still yields
                // its body here, and that body then fails parsing below unless it is a JSON array.
                resp = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // A section replaced meanwhile leaves the host activity, and the dialog on it,
            // standing; one rotated or closed has taken the dialog with it.
            if (!dialog.getOwnerActivity().isDestroyed()) dialog.dismiss();
            // A screen left or rotated meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            System.out.println("### search match " + r);
            if (r != null) {
                try {
                    // The response must be a top-level JSON array; anything else throws and shows
                    // the first toast.
                    JSONArray jArray = new JSONArray(r);
                    if (jArray.length() != 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = jArray.getJSONObject(i);
                            LocalMatchModel lModel = new LocalMatchModel();
                            // getString throws when a key is absent, ending the loop at that row
                            // and reaching the catch; rows already added stay in matchList.
                            lModel.setMatchId(jObj.getString("match_id"));
                            lModel.setTeamAName(jObj.getString("teamA"));
                            lModel.setTeamBName(jObj.getString("teamB"));
                            lModel.setTeamASummary(jObj.getString("first_inning_summary"));
                            lModel.setTeamBSummary(jObj.getString("second_inning_summary"));
                            lModel.setOverASummary(jObj.getString("overASummary"));
                            lModel.setOverBSummary(jObj.getString("overBSummary"));
                            lModel.setWinngSummary(jObj.getString("winningSummary"));
                            lModel.setIsMatchEnd(jObj.getString("isMatchEnd"));
                            lModel.setMatchOvers(jObj.getString("matchOvers"));
                            // Title and round are joined with one space: "Cup" and "Final" give
                            // "Cup Final".
                            lModel.setTournamentDetails(jObj.getString("title") + " " + jObj.getString("round"));
                            lModel.setGround_address(jObj.getString("ground_address"));
                            lModel.setIs_live(jObj.getString("is_live"));
                            matchList.add(lModel);
                        }
                        // Scrolling stays off: the results came whole.
                        isLoading = true;
                    }
                    // Called even for an empty array, so the list cleared on submit shows as
                    // empty.
                    msAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    FancyToast.makeText(getActivity(), "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // A null result means the request or the body read failed in doInBackground.
                FancyToast.makeText(getActivity(), "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }


    /**
     * Loads the rows at the current pageCounter and appends them after those already shown.
     */
    class FetchPastMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private ProgressDialog dialog;

        public FetchPastMatchesAsyncTask(Activity activity) {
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
        protected String doInBackground(Void... voids) {
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.<ConnectionSpec>singletonList(cs))
                    .build();
            // pageCount carries pageCounter, which grows by NUMBER_OF_ITEMS rather than by one.
            RequestBody requestBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("pageCount", String.valueOf(pageCounter))
                    .build();
            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/GetPastLocalMatches.php")
                    .post(requestBody)
                    .build();
            String resp = null;
            try {
                Response response = client.newCall(request).execute();
                resp = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            if (!dialog.getOwnerActivity().isDestroyed()) dialog.dismiss();
            // Same guards as the search task: the dialog is dismissed first, then nothing more
            // runs without an activity for the toasts.
            if (getActivity() == null) return;
            System.out.println("Response " + r);
            if (r != null) {
                try {
                    JSONArray jArray = new JSONArray(r);
                    // An empty page leaves isLoading true, so scrolling asks for nothing more
                    // until the list is reset.
                    if (jArray.length() != 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = jArray.getJSONObject(i);
                            LocalMatchModel lModel = new LocalMatchModel();
                            lModel.setMatchId(jObj.getString("match_id"));
                            lModel.setTeamAName(jObj.getString("teamA"));
                            lModel.setTeamBName(jObj.getString("teamB"));
                            lModel.setTeamASummary(jObj.getString("first_inning_summary"));
                            lModel.setTeamBSummary(jObj.getString("second_inning_summary"));
                            lModel.setOverASummary(jObj.getString("overASummary"));
                            lModel.setOverBSummary(jObj.getString("overBSummary"));
                            lModel.setWinngSummary(jObj.getString("winningSummary"));
                            lModel.setIsMatchEnd(jObj.getString("isMatchEnd"));
                            lModel.setMatchOvers(jObj.getString("matchOvers"));
                            lModel.setTournamentDetails(jObj.getString("title") + " " + jObj.getString("round"));
                            lModel.setGround_address(jObj.getString("ground_address"));
                            lModel.setIs_live(jObj.getString("is_live"));
                            matchList.add(lModel);
                        }
                        msAdapter.notifyDataSetChanged();
                        // Only a non-empty page turns scroll loading back on, after the adapter
                        // has been told of the new rows.
                        isLoading = false;
                    }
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
     * Set in onCreateView; the close button clears it before reloading.
     */
    EditText searchEditText;


}
