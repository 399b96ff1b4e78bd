/*
 * Shows live commentary for one match by loading the server's commentary page into a WebView.
 * newInstance stores the match id in the arguments, onCreate reads it back, and onCreateView
 * builds the WebView, ties a loading overlay to page start and finish, blocks long presses, and
 * reloads the page on a pull-to-refresh gesture.
 */
package com.lornevia.mindnotion.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.activity.R;
import com.lornevia.mindnotion.constant.Constants;

/**
 * Fragment Class
 */
public class CommentaryFragment extends Fragment {


    /**
     * Argument key under which newInstance stores the match id.
     */
    private static final String ARG_PARAM1 = "param1";

    private String matchId;

    private View rootView;
    private WebView webView;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private LoadingView loadingView;
    private FrameLayout fragFL;

    public static CommentaryFragment newInstance(String param1) {
        CommentaryFragment fragment = new CommentaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments matchId stays null, and string concatenation then puts the text
            // "null" into the page URL.
            matchId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_commentary, container, false);

        //Initializing views and variables
        fragFL = (FrameLayout)rootView.findViewById(R.id.fragFL);

        loadingView = new LoadingView.Builder(getActivity())
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(fragFL);

        // Referencing views
        webView = (WebView) rootView.findViewById(R.id.webView);

        // Enabling Java Script in the WebView
        webView.getSettings().setJavaScriptEnabled(true);

        // Setting a Web Chrome Client
        webView.setWebChromeClient(new WebChromeClient());

        // Setting the User Agent of the WebView
        webView.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");

        // Keeps link navigation inside this WebView; returning false lets the WebView load the URL
        // itself rather than passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            // The overlay follows every page load, including those started by a refresh, so it
            // serves as the progress display.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.hide();
            }
        });

        // Loading the Url and setting horizontal scroll bar to false
        webView.loadUrl(Constants.BASE_URL + "commentary.php?id=" + matchId);
        webView.setHorizontalScrollBarEnabled(false);


        // Consuming the long press here, together with setLongClickable(false), suppresses the
        // WebView's own long-press handling such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);

        mySwipeRefreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The loadUrl after reload requests the commentary page by its URL, so a
                        // refresh returns there even after a link was followed.
                        webView.reload();
                        webView.loadUrl(Constants.BASE_URL + "commentary.php?id=" + matchId);

                        // The swipe indicator is dismissed at once; loading progress then shows
                        // through the overlay from onPageStarted.
                        mySwipeRefreshLayout.setRefreshing(false);

                    }
                }
        );

        return rootView;
    }
}
