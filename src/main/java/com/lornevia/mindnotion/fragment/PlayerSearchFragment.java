/*
 * Searches players by a typed keyword and lists the matches; tapping a row opens
 * PlayerDetailsActivity for that player's user id. The search icon checks that the keyword is not
 * empty, then starts FetchPlayersAsyncTask. That task clears the list and shows a loading overlay,
 * then runs searchPlayers on a background thread. searchPlayers posts the keyword and the user id
 * form-encoded over HttpsURLConnection and reads back a gzip body. The JSON array is parsed into
 * TeamPlayerModel rows, with phone numbers masked, and added to playerList, which the adapter
 * displays.
 */
package com.lornevia.mindnotion.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.PlayerDetailsActivity;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.adapter.TeamPlayerAdapter;
import com.lornevia.mindnotion.constant.Constants;
import com.lornevia.mindnotion.model.TeamPlayerModel;
import com.lornevia.mindnotion.util.RecyclerTouchListener;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerSearchFragment extends Fragment
{
    private View rootView;
    private RecyclerView recyclerViewSelectTeam,recyclerViewTeamSelection;
    private TeamPlayerAdapter tAdapter;
    /**
     * The adapter is built on this list, so it is cleared and refilled in place and then notified.
     */
    private List<TeamPlayerModel> playerList = new ArrayList<TeamPlayerModel>();
    private RelativeLayout tsRL,stfRL;
    private EditText keywordET;
    private String teamName = new String();
    private String teamID = new String("0");
    private String teamLogo = new String();
    private ImageView searchTeam;
    private PopupWindow pw;
    private LoadingView loadingView;
    private SharedPreferences pref;
    private AlertDialog.Builder builder;

    public PlayerSearchFragment() {}

    public static PlayerSearchFragment newInstance()
    {
        return new PlayerSearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which needs the host activity attached; searchPlayers takes USER_ID
        // from it.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_search_team, container, false);

        recyclerViewSelectTeam = (RecyclerView) rootView.findViewById(R.id.recyclerViewSearchTeam);
        tAdapter = new TeamPlayerAdapter(playerList,getActivity());
        stfRL = (RelativeLayout) rootView.findViewById(R.id.stfRL);
        keywordET = (EditText) rootView.findViewById(R.id.keywordET);
        searchTeam = (ImageView) rootView.findViewById(R.id.searchTeam);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewSelectTeam.setLayoutManager(mLayoutManager);
        recyclerViewSelectTeam.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSelectTeam.setAdapter(tAdapter);
        recyclerViewSelectTeam.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                recyclerViewSelectTeam, new RecyclerTouchListener.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // The position indexes playerList, the list the adapter shows. Only the user id
                // goes to the detail screen.
                TeamPlayerModel player = playerList.get(position);
                Intent intent = new Intent(getActivity(), PlayerDetailsActivity.class);
                intent.putExtra("player_id",player.getUserID());
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The overlay is attached to stfRL. It is shown in onPreExecute and hidden in
        // onPostExecute once the activity is still present.
        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(stfRL);
        searchTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // EditText.length() is the length of the typed text, so an empty box shows the
                // toast and moves focus back to the box instead of searching.
                if (keywordET.length() == 0) {
                    FancyToast.makeText(getActivity(), "Please enter team name", Toast.LENGTH_LONG, FancyToast.INFO, false).show();
                    keywordET.requestFocus();
                } else
                {
                    if (Constants.isNetworkAvailable(getActivity()))
                    {
                        new FetchPlayersAsyncTask().execute();
                    }
                    else
                    {
                        Constants.internetAlert(getActivity());
                    }
                }
            }
        });
        return rootView;
    }
    /**
     * Converts density-independent pixels to pixels, rounded to the nearest whole pixel; at a
     * display density of 2.0, 16 dp gives 32 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
    }
    /**
     * Returns the raw response body for HTTP 200 and null for any other status or any exception.
     * It blocks, so it is called from doInBackground.
     */
    public String searchPlayers()
    {
        InputStream stream = null;
        GZIPInputStream gstream = null;
        BufferedReader reader = null;
        String inputString = "";
        int responseCode;

        try {
            URL url = new URL(Constants.BASE_URL+"api/SearchPlayerFromDB.php");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            // Passing null key and trust managers selects the platform defaults, so only the
            // socket factory is set explicitly.
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, new SecureRandom());
            conn.setSSLSocketFactory(sslcontext.getSocketFactory());

            // On Android, once Accept-Encoding is set by hand, HttpURLConnection no longer
            // decompresses the response itself. That is why the body is wrapped in GZIPInputStream
            // below, and an uncompressed body would throw there and give null.
            conn.setRequestProperty ( "Accept-Encoding", "gzip" );
            // These three headers ask intermediaries and the server not to return a cached result.
            conn.setRequestProperty ( "Pragma", "no-cache" );
            conn.setRequestProperty ( "Cache-Control", "no-cache" );
            conn.setRequestProperty ( "Expires", "-1" );
            // The same Constants.timeOut, in milliseconds, bounds both the connect and each read.
            conn.setReadTimeout(Constants.timeOut /* milliseconds */);
            conn.setConnectTimeout(Constants.timeOut /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Uri.Builder is used only to percent-encode the form body. For a keyword "a b" and
            // user id 42, getEncodedQuery yields "keyword=a%20b&id=42".
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("keyword", keywordET.getText().toString())
                    .appendQueryParameter("id", pref.getString(Constants.USER_ID, "0"));
            String query = builder.build().getEncodedQuery();

            // getOutputStream opens the connection, so the later connect() call has no further
            // effect; the body is fully written and closed before the status is read.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            // Reading the status sends the request and waits for the response headers.
            responseCode=conn.getResponseCode();

            System.out.println("responseCode "+responseCode);
            if(responseCode == HttpsURLConnection.HTTP_OK)
            {
                // The response body is gzip-compressed
                stream = conn.getInputStream();
                gstream = new GZIPInputStream(stream);
                reader = new BufferedReader(new InputStreamReader(gstream));
                String line;
                // readLine drops line breaks, so lines are joined with no separator; JSON stays
                // parseable because line breaks there are only whitespace.
                while ((line=reader.readLine()) != null)
                    inputString += line;
                System.out.println("##response "+ inputString);
                return inputString;

            }
            else
            {
                return null;
            }
        } catch (Exception e) {
            System.out.println("Exception "+e.toString());
            return null;
        }
    }

    /**
     * Wraps searchPlayers: list clearing and overlay work happen on the main thread around the
     * background call.
     */
    class FetchPlayersAsyncTask extends AsyncTask<Void, Void, String>
    {

        public FetchPlayersAsyncTask() {
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingView.show();
            // The old results are cleared before the request, so a failed search leaves the list
            // empty.
            playerList.clear();
            tAdapter.notifyDataSetChanged();
        }
        @Override
        protected String doInBackground(Void... params) {
            return searchPlayers();
        }
        @Override
        protected void onPostExecute(String result1)
        {
            super.onPostExecute(result1);
            // A screen left meanwhile has no activity for the toasts.
            if (getActivity() == null) return;
            loadingView.hide();
            if(result1!=null)
            {
                try
                {

                    JSONArray jsonArray = new JSONArray(result1);

                    // An empty array adds no rows, and the notify below then shows the empty list.
                    if (jsonArray.length() > 0)
                    {

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            TeamPlayerModel data = new TeamPlayerModel();
                            JSONObject object = jsonArray.getJSONObject(i);
                            String phn = object.getString("telephone");
                            // A number longer than four characters keeps all but its last four
                            // characters and gets "****" appended, so "9876543210" becomes
                            // "987654****". A number of four characters or fewer is shown as just
                            // "****".
                            String phone="****";
                            // Mask the last four digits of the phone number
                            if (phn.length() > 4)
                            {
                                StringBuilder myPhnStrBuilder = new StringBuilder();
                                myPhnStrBuilder.append(phn.substring(0, phn.length() - 4)).append("****");
                                phone = myPhnStrBuilder.toString();
                            }
                            String userID = object.getString("user_profile_id");
                            data.setUserID(userID);
                            data.setTelephone(phone);
                            String fName = object.getString("first_name");
                            String lName = object.getString("last_name");
                            // First and last name are joined with one space; an empty last name
                            // leaves a trailing space.
                            data.setName(fName + " " + lName);
                            String logo = object.getString("image_path");
                            data.setImagePath(logo);
                            String phoneVerified = object.getString("phone_verified");
                            data.setIsPhoneVerfied(phoneVerified);

                            playerList.add(data);
                       }
                    }
                    // The notify runs after the loop, so a parse error thrown partway through
                    // skips it, though rows added before the error stay in playerList.
                    tAdapter.notifyDataSetChanged();

                } catch (Exception e)
                {
                    FancyToast.makeText(getActivity(),"Something went wrong. Please try again", Toast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }
        else
            {
                FancyToast.makeText(getActivity(),"Something went wrong. Please try again!", Toast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }
    }
}
