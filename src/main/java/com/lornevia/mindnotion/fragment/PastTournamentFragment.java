/*
 * Shows a paged list of past tournaments loaded from the server, and lets the user swap it for
 * keyword search results. onResume resets the offset and list and fetches the first page.
 * Scrolling to the last fully visible row advances pageCounter and fetches the next page.
 * Submitting a search replaces the list with the keyword results, and the search close button
 * restarts paging from zero. Both background tasks post form data through OkHttp, parse a JSON
 * array into MyTournamentModel rows and append them to tournamentList, which the adapter renders.
 * isLoading gates the scroll fetches: it is set before every request and is cleared only by a page
 * that has rows.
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
import android.widget.Toast;

import com.lornevia.mindnotion.activity.LocalTournamentDetailActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.TournamentAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.MyTournamentModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

public class PastTournamentFragment extends Fragment
{
    /**
     * The adapter is built on this same list object, so it is cleared and appended in place; the
     * adapter shows a change only after notifyDataSetChanged.
     */
    private List<MyTournamentModel> tournamentList = new ArrayList<MyTournamentModel>();
    private RecyclerView recyclerViewMyTournament;
    private TournamentAdapter tAdapter;
    private RelativeLayout myTournamentrl,nodatafoundRL;
    private View rootView;
    SharedPreferences pref;
    SearchView searchView;
    EditText searchEditText;
    /**
     * Offset sent to the server as pageCount. It goes 0, N, 2N, and so on, where N is
     * Constants.NUMBER_OF_ITEMS. Because it is static, one value is shared by every instance of
     * this class.
     */
    private static int pageCounter;
    /**
     * True while a request is running or after a keyword search or an empty page; while it is
     * true, scrolling starts no fetch.
     */
    private boolean isLoading = false;

    public PastTournamentFragment() {}

    public static PastTournamentFragment newInstance()
    {
        return new PastTournamentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_past_tournament, container, false);
        // Supplies the USER_ID sent with each request and receives the TOURNAMENT_ID when a row is
        // tapped.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME,getActivity().MODE_PRIVATE);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Log.v("search ","### search keyword");
                // An empty submit leaves the list as it is; returning false leaves the submit to
                // the SearchView's own handling.
                if(query.length()==0)
                {
                    return false;
                }
                else
                {
                    // Offset and list are reset so the keyword results replace what is shown
                    // instead of following it. They come whole, so scrolling loads no further
                    // page until the search is closed.
                    pageCounter = 0;
                    tournamentList.clear();
                    tAdapter.notifyDataSetChanged();
                    if (Constants.isNetworkAvailable(getActivity()))
                    {
                        isLoading = true;
                        new MyKeywordTournamentAsyncTask(getActivity(), query).execute();
                    }
                    else
                    {
                        Constants.internetAlert(getActivity());
                    }
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });

        // SearchView has no public accessor for its text field, so the platform id is resolved by
        // name to recolor the text and the hint.
        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (EditText)searchView.findViewById(searchSrcTextId);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));

        // The close button is found the same way, so it can be tinted and given the listener
        // below.
        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView)searchView.findViewById(closeButtonId);
        closeButtonImage.setColorFilter(getResources().getColor(R.color.white));

        // Setting this listener replaces the SearchView's own handling of the button, so the text
        // is cleared here by hand. Paging then restarts from offset zero, as in onResume.
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                Log.v("Tournament list ","### Tournament list");
                pageCounter = 0;
                tournamentList.clear();
                tAdapter.notifyDataSetChanged();
                if(Constants.isNetworkAvailable(getActivity()))
                {
                    isLoading = true;
                    new FetchTournamentsAsyncTask(getActivity()).execute();
                }
                else
                {
                    Constants.internetAlert(getActivity());
                }
            }
        });

        myTournamentrl = (RelativeLayout) rootView.findViewById(R.id.mmaRL);

        nodatafoundRL = (RelativeLayout) rootView.findViewById(R.id.nodatafoundRL);
        // The empty-state layout starts hidden.
        nodatafoundRL.setVisibility(View.GONE);

        recyclerViewMyTournament = (RecyclerView) rootView.findViewById(R.id.recyclerViewTournament);
        // The adapter keeps a reference to tournamentList, so the tasks' appends show up after
        // each notify.
        tAdapter = new TournamentAdapter(tournamentList,getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity().getApplicationContext());
        recyclerViewMyTournament.setLayoutManager(mLayoutManager);
        recyclerViewMyTournament.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMyTournament.setAdapter(tAdapter);
        recyclerViewMyTournament.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerViewMyTournament, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes tournamentList directly, which holds the same rows the
                // adapter shows.
                MyTournamentModel tData = tournamentList.get(position);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(Constants.TOURNAMENT_ID, tData.getTournament_id());
                // commit writes synchronously, so the stored id is in place before the detail
                // activity starts. The id is also passed as the "tournament_id" extra.
                editor.commit();
                System.out.println("Tournament id "+tData.getTournament_id());
                String tournamentID = tData.getTournament_id();
                Intent intent = new Intent(getActivity(),LocalTournamentDetailActivity.class);
                intent.putExtra("tournament_id",tournamentID);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Drives infinite scroll: each time the list bottoms out, one page fetch starts unless
        // isLoading blocks it.
        recyclerViewMyTournament.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load the next page once the last item is fully visible
                if (!isLoading) {
                    // On an empty adapter both sides are -1 (no visible item, and a count of zero
                    // minus one), so this branch can fire then too; a load in flight has set
                    // isLoading first.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == tAdapter.getItemCount()-1) {
                        if(Constants.isNetworkAvailable(getActivity()))
                        {
                            // The offset is advanced before the task starts because doInBackground
                            // reads pageCounter when it runs. With N rows per page, the first
                            // scroll request asks for offset N.
                            pageCounter += Constants.NUMBER_OF_ITEMS;
                            // Scroll loading stays off until a non-empty page arrives.
                            isLoading = true;
                            new FetchTournamentsAsyncTask(getActivity()).execute();
                        }
                        else
                        {
                            Constants.internetAlert(getActivity());
                        }
                    }
                }

            }

        });
        return rootView;
    }
    /**
     * Posts the user id and the search keyword to the keyword endpoint and appends the matching
     * tournaments to the list.
     */
    class MyKeywordTournamentAsyncTask extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog dialog;
        OkHttpClient client;
        String key;

        public MyKeywordTournamentAsyncTask(Activity activity, String key) {
            // The dialog is bound to the activity that was current at creation, so onPostExecute
            // can check that same activity before dismissing.
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            this.key = key;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog.setMessage("Fetching more tournaments...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // The connection is limited to TLS 1.2 and these three AES-GCM suites. A server that
            // accepts none of them fails the handshake, the call throws, and the task returns
            // null. A new client is built for each task.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("keyword", key)
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/SearchTournamentByKeyword.php")
                    .post(formBody)
                    .build();
            try
            {
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status. A non-JSON error body therefore fails
                // the parse in onPostExecute and shows the toast without "!".
                return response.body().string();
            } catch (Exception e)
            {
                e.printStackTrace();
                // A null result tells onPostExecute the call failed, and it shows the toast ending
                // in "!".
                return null;
            }
        }
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            // Dismissed first so the dialog closes on every outcome below. A section replaced
            // meanwhile leaves the host activity, and the dialog on it, standing; one rotated or
            // closed has taken the dialog with it.
            if (!dialog.getOwnerActivity().isDestroyed()) dialog.dismiss();
            // A screen left or rotated meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            System.out.println("GetLiveTournament Response "+response);
            if(response!=null)
            {
                try
                {

                    // The body must be a top-level JSON array. An element missing any of the seven
                    // keys throws from getString, which skips the notify below; rows parsed before
                    // it stay in tournamentList.
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array adds no row and leaves isLoading as it was.
                    if(jsonArray.length()!=0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            MyTournamentModel data = new MyTournamentModel();
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each element is copied field by field into a new MyTournamentModel;
                            // image_path becomes the logo path and ground_address the ground
                            // address.
                            String tournamentID = object.getString("tournament_id");
                            String title = object.getString("title");
                            String logo = object.getString("image_path");
                            String city = object.getString("city");
                            String address = object.getString("ground_address");
                            String startDate = object.getString("start_date");
                            String endDate = object.getString("end_date");

                            data.setTournament_id(tournamentID);
                            data.setTitle(title);
                            data.setLogoPath(logo);
                            data.setCity(city);
                            data.setGroundAddress(address);
                            data.setStartDate(startDate);
                            data.setEndDate(endDate);
                            tournamentList.add(data);
                        }
                        // Scrolling stays off: the keyword results came whole.
                        isLoading = true;
                    }
                    // The notify runs even for an empty array, so the list cleared at submit shows
                    // as empty.
                    tAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    FancyToast.makeText(getActivity(),"Something went wrong. Please try again", Toast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }
            else
            {
                FancyToast.makeText(getActivity(),"Something went wrong. Please try again!", Toast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }
    /**
     * Fetches one page of past tournaments at offset pageCounter and appends it to the list.
     */
    class FetchTournamentsAsyncTask extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog dialog;
        OkHttpClient client;

        public FetchTournamentsAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog shows for the first page as well as for later ones.
            dialog.setMessage("Fetching more tournaments...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(spec))
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("id", pref.getString(Constants.USER_ID, "0"))
                    .add("pageCount", String.valueOf(pageCounter))
                    .build();

            Request request = new Request.Builder()
                    .url(Constants.BASE_URL + "api/GetPastTournament.php")
                    .post(formBody)
                    .build();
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
            // The dialog is dismissed and the activity checked here for the same reasons as in the
            // keyword task.
            if (!dialog.getOwnerActivity().isDestroyed()) dialog.dismiss();
            if (getActivity() == null) return;
            System.out.println("Response "+response);
            if(response!=null)
            {
                try
                {

                    JSONArray jsonArray = new JSONArray(response);
                    // An empty page adds nothing and skips the notify. It also leaves isLoading
                    // true, which marks the end of paging.
                    if(jsonArray.length()!=0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            MyTournamentModel data = new MyTournamentModel();
                            JSONObject object = jsonArray.getJSONObject(i);
                            String tournamentID = object.getString("tournament_id");
                            String title = object.getString("title");
                            String logo = object.getString("image_path");
                            String city = object.getString("city");
                            String address = object.getString("ground_address");
                            String startDate = object.getString("start_date");
                            String endDate = object.getString("end_date");

                            data.setTournament_id(tournamentID);
                            data.setTitle(title);
                            data.setLogoPath(logo);
                            data.setCity(city);
                            data.setGroundAddress(address);
                            data.setStartDate(startDate);
                            data.setEndDate(endDate);
                            tournamentList.add(data);
                        }
                        // Rows are appended after those already shown, so pages accumulate in
                        // order: offset 0, then N, then 2N.
                        tAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // On a parse failure, rows parsed before the bad element stay in the list but
                    // are not notified, and isLoading stays true.
                    FancyToast.makeText(getActivity(),"Something went wrong. Please try again", Toast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }
            else
            {
                FancyToast.makeText(getActivity(),"Something went wrong. Please try again!", Toast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }

    /**
     * Each resume, including the return from the detail screen, discards loaded pages and any
     * search results and fetches offset zero again. Text left in the search box stays there.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        pageCounter = 0;
        tournamentList.clear();
        tAdapter.notifyDataSetChanged();
        if(Constants.isNetworkAvailable(getActivity()))
        {
            isLoading = true;
            new FetchTournamentsAsyncTask(getActivity()).execute();
        }
        else
        {
            Constants.internetAlert(getActivity());
        }
    }
}
