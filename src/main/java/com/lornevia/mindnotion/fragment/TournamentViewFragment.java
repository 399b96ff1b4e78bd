/*
 * Shows a tournament chart in a WebView. onCreate caches the preferences, and onCreateView loads
 * spaceTreeChart.html from the server base URL, passing the saved tournament id (or "0" if none is
 * saved) as the tournament_id query parameter, with JavaScript turned on for the page.
 */
package com.lornevia.mindnotion.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;

public class TournamentViewFragment extends Fragment {

    private View rootView;
    private SharedPreferences pref;
    private WebView webView;

    public static TournamentViewFragment newInstance() {
        return new TournamentViewFragment();
    }

    public TournamentViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because onCreateView reads the tournament id from it.
        pref = getActivity().getSharedPreferences(Constants.PREFS_NAME, getActivity().MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tournament_view, container, false);

        webView=(WebView)rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A saved id of "7" gives BASE_URL + "spaceTreeChart.html?tournament_id=7". The id is
        // added to the URL as stored, without encoding.
        webView.loadUrl(Constants.BASE_URL+"spaceTreeChart.html?tournament_id="+pref.getString(Constants.TOURNAMENT_ID,"0"));
        webView.setHorizontalScrollBarEnabled(false);
        return rootView;
    }
}
