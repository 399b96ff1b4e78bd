/*
 * Shows a tournament's matches, loaded from a server in pages of JSON, in a scrolling list under a
 * header describing the tournament. Each time the screen resumes, onResume clears the list and
 * starts a fetch at offset zero. After that, the scroll listener starts a further fetch whenever
 * the last row is fully visible. Both paths run FetchTournamentMatchesAsyncTask, which posts the
 * user id, tournament id and current offset, then appends the parsed rows to matchList, the list
 * the adapter displays. The isLoading flag, shared by the listener and the task, keeps a second
 * fetch from starting while one is in progress, and tapping a row opens MatchDetailsActivity for
 * that match.
 */
package com.lornevia.mindnotion.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.MatchDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.LocalMatchesAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.LocalMatchModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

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

public class MatchScheduleFragment extends Fragment {

    private View rootView;
    /**
     * Read by the background task for the user and tournament ids sent with each request.
     */
    private SharedPreferences pref;
    private RecyclerView recyclerViewMyMatches;
    private NestedScrollView mmaNSV;
    private ImageView profile_img;
    private TextView tournamentTitle;
    private TextView tournamentDetail;
    private TextView tournamentDate;
    private LocalMatchesAdapter msAdapter;

    /**
     * The same instance is handed to the adapter, so rows are added or cleared here and then the
     * adapter is notified; replacing this reference would break that link.
     */
    private ArrayList<LocalMatchModel> matchList = new ArrayList<>();

    /**
     * nodatafoundRL is shown in place of the list only when a response leaves matchList empty.
     */
    private RelativeLayout mmaRL,nodatafoundRL;

    private LoadingView loadingView;

    /**
     * Set to true before each fetch and reset to false only after a page with at least one row has
     * been added; while it is true, scrolling starts no fetch.
     */
    private boolean isLoading = false;

    /**
     * Item offset sent as pageCount; reset to 0 in onResume.
     */
    private int pageCounter = 0;

    /**
     * Takes no arguments; the ids the fragment needs come from shared preferences.
     */
    public static MatchScheduleFragment newInstance() {
        return new MatchScheduleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_match_schedule, container, false);

        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
        mmaNSV = rootView.findViewById(R.id.mmaNSV);

        profile_img = rootView.findViewById(R.id.profile_img);
        tournamentTitle = rootView.findViewById(R.id.tournamentTitle);
        tournamentDetail = rootView.findViewById(R.id.tournamentDetail);
        tournamentDate = rootView.findViewById(R.id.tournamentDate);

        mmaRL = rootView.findViewById(R.id.mmaRL);
        nodatafoundRL = rootView.findViewById(R.id.nodatafoundRL);

        recyclerViewMyMatches = rootView.findViewById(R.id.recyclerViewMyMatches);
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(mmaRL);
        // The adapter receives matchList by reference, so it always shows the current contents of
        // the list.
        msAdapter = new LocalMatchesAdapter(matchList,getActivity(),getActivity());

        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewMyMatches.setLayoutManager(lManager);
        recyclerViewMyMatches.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyMatches.setAdapter(msAdapter);
        // The click position is used directly as an index into matchList, which holds because the
        // adapter is backed by that list.
        recyclerViewMyMatches.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerViewMyMatches, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                LocalMatchModel selectedMatch = matchList.get(position);

                Intent intent = new Intent(getActivity(),MatchDetailsActivity.class);

                // Only the match id is passed to the details screen, under the key "matchId".
                intent.putExtra("matchId",selectedMatch.getMatchId());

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

                // The cast holds because a LinearLayoutManager is installed a few lines above.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {

                    // Load the next page once the last item is fully visible
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == msAdapter.getItemCount() - 1) {

                        if (Constants.isNetworkAvailable(getActivity()))
                        {
                            // pageCounter is an item offset, not a page number. With
                            // NUMBER_OF_ITEMS at 10, successive requests send 0, 10, 20. It
                            // advances before the fetch, and the task reads it when
                            // doInBackground runs. Offline, neither it nor isLoading moves.
                            pageCounter = pageCounter + Constants.NUMBER_OF_ITEMS;
                            isLoading = true;
                            new FetchTournamentMatchesAsyncTask(getActivity()).execute();
                        }
                        else
                        {
                            // Offline, the user is alerted and no request is made.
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

        // Every return to this screen rebuilds the list from offset 0. Clearing and notifying
        // before the fetch keeps old rows from being shown next to the fresh ones.
        pageCounter = 0;

        matchList.clear();
        msAdapter.notifyDataSetChanged();

        if (Constants.isNetworkAvailable(getActivity()))
        {
            // Set before the fetch so that scrolling during the first load does not start a second
            // one.
            isLoading = true;
            new FetchTournamentMatchesAsyncTask(getActivity()).execute();
        }
        else
        {
            Constants.internetAlert(getActivity());
        }
    }



    /**
     * A non-static inner class, so it reads pref, pageCounter, matchList and the fragment's views
     * directly. It is created anew for each fetch.
     */
    class FetchTournamentMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        Activity activity;
        OkHttpClient client;
        public FetchTournamentMatchesAsyncTask(Activity activity) {
            this.activity = activity;
            // The dialog belongs to the activity passed in, which is why onPostExecute checks
            // whether that activity still exists before dismissing it.
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the dialog is up before the background request starts.
            dialog.setMessage("Fetching more matches...");
            dialog.show();
        }
        @Override
        protected String doInBackground(Void... voids) {

            // Limits connections to TLS 1.2 and three AES-128-GCM cipher suites. If the server
            // supports none of them, the handshake fails, the call throws, and the task returns
            // null.
            ConnectionSpec spec = new
                    ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            // A new client is built for every task, so no connection pool is shared between
            // fetches.
            client = new OkHttpClient
                    .Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();
            // A missing preference falls back to "0". pageCount is read here, on the background
            // thread, when the task runs.
            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("pageCount", String.valueOf(pageCounter))
                    .add("tournament_id", pref.getString(Constants.TOURNAMENT_ID, "0"))
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/GetLocalTournamentMatches.php")
                    .post(formBody)
                    .build();
            try {
                // A blocking call is allowed here because doInBackground runs off the main thread.
                // A network failure, or a response with no body, throws into the catch below.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null tells onPostExecute that no response was received.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A section replaced meanwhile leaves the host activity, and the dialog on it,
            // standing; one rotated or closed has taken the dialog with it.
            if (!activity.isDestroyed()) dialog.dismiss();
            // A screen left or rotated meanwhile has taken its views with it.
            if (getActivity() == null) return;
            // Prints the raw response text, or "null", to standard output.
            System.out.println("Response " + s);
            if (s != null) {
                try {
                    // The body must be a JSON array. Any other text throws and reaches the toast
                    // in the catch below.
                    JSONArray jsonArray = new JSONArray(s);

                    // An empty array adds no rows and leaves the views as they are; the size check
                    // below then decides whether the empty panel is shown.
                    if (jsonArray.length() != 0) {
                        nodatafoundRL.setVisibility(View.GONE);
                        recyclerViewMyMatches.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LocalMatchModel liveModel = new LocalMatchModel();
                            // getString throws JSONException if a key is missing. That ends
                            // parsing of this page and leads to the first toast.
                            liveModel.setMatchId(jsonObject.getString("match_id"));
                            liveModel.setTeamAName(jsonObject.getString("teamA"));
                            liveModel.setTeamBName(jsonObject.getString("teamB"));
                            liveModel.setTeamASummary(jsonObject.getString("first_inning_summary"));
                            liveModel.setTeamBSummary(jsonObject.getString("second_inning_summary"));
                            liveModel.setOverASummary(jsonObject.getString("overASummary"));
                            liveModel.setOverBSummary(jsonObject.getString("overBSummary"));
                            liveModel.setWinngSummary(jsonObject.getString("winningSummary"));
                            liveModel.setIsMatchEnd(jsonObject.getString("isMatchEnd"));
                            liveModel.setMatchOvers(jsonObject.getString("matchOvers"));
                            // Stored as the title and the round, joined by one space.
                            liveModel.setTournamentDetails(jsonObject.getString("title") + " " + jsonObject.getString("round"));
                            liveModel.setGround_address(jsonObject.getString("ground_address"));
                            liveModel.setIs_live(jsonObject.getString("is_live"));

                            // The first entry also carries the tournament header data
                            if (i == 0) {

                                // An empty value, or the literal text "null" in any case, counts
                                // as no image, and the bundled logo is shown instead.
                                if (jsonObject.getString("image_path").length() == 0 || jsonObject.getString("image_path").compareToIgnoreCase("null") == 0)
                                {
                                    profile_img.setImageResource(R.mipmap.tournament_logo);
                                }
                                else{
                                    // With the disk and memory caches off, the logo is fetched
                                    // from the server on every load, and the placeholder shows
                                    // until it arrives.
                                    Glide.with(activity)
                                            .asBitmap()
                                            .load(Constants.BASE_URL + jsonObject.getString("image_path"))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .apply(RequestOptions.skipMemoryCacheOf(true))
                                            .apply(RequestOptions.placeholderOf(R.mipmap.tournament_logo))
                                            .into(profile_img);
                                }

                                String ballType = "";
                                String matchType = "";
                                // "0" maps to tennis and any other value to leather. type_of_match
                                // works the same way, with "0" mapping to box and anything else to
                                // over-arm.
                                if (jsonObject.getString("type_of_ball").compareToIgnoreCase("0") == 0) {
                                    ballType = "tennis";
                                } else {
                                    ballType = "leather";
                                }
                                if (jsonObject.getString("type_of_match").compareToIgnoreCase("0") == 0) {
                                    matchType = "box";
                                } else {
                                    matchType = "over-arm";
                                }
                                tournamentTitle.setText(jsonObject.getString("title").trim());
                                // For example, ball type "0" and match type "1" produce "Held at
                                // <address> ( tennis, over-arm match)".
                                tournamentDetail.setText("Held at " + jsonObject.getString("ground_address").trim() + " ( " + ballType + ", " + matchType + " match)");

                                // With no locale given, the device's default locale is used. parse
                                // throws ParseException on text that does not match the pattern,
                                // and the catch below handles it.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                                Date convertedTrournament_startdate = df.parse(jsonObject.getString("start_date"));
                                Date convertedTrournament_enddate = df.parse(jsonObject.getString("end_date"));

                                // The pattern ends in a space, so the header reads the start date,
                                // two spaces, a dash, a space, and then the end date followed by a
                                // space.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy ");
                                String startDate = sdf.format(convertedTrournament_startdate);
                                String endDate = sdf.format(convertedTrournament_enddate);

                                tournamentDate.setText(startDate + " - " + endDate);
                            }
                            matchList.add(liveModel);
                        }
                        // The adapter is notified once, after the whole page has been added.
                        msAdapter.notifyDataSetChanged();

                        isLoading = false;
                    }

                    // Only a response that leaves the list empty, such as an empty first page,
                    // swaps the list for the no-data panel; an empty later page leaves the rows
                    // already loaded.
                    if (matchList.size() == 0) {
                        nodatafoundRL.setVisibility(View.VISIBLE);
                        recyclerViewMyMatches.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Shown when parsing fails. The message without the exclamation mark is this
                    // one; the message with it is shown when no response arrived at all.
                    FancyToast.makeText(activity, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(activity, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }

}
