/*
 * Lets the user pick a field position on a local HTML page and returns it to the caller as the
 * "hit_position" extra with result code 3. The page calls onButtonClick through the "MyFunction"
 * JavaScript bridge, which stores the id and finishes at once. The up arrow and the back key also
 * finish with code 3, carrying whatever hit_position holds, which is " " if nothing was picked. A
 * transparent DrawingSurface sits on top of the page and takes its own touches, and it is paused
 * and resumed with the activity.
 */
package com.lornevia.mindnotion.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.rw.loadingdialog.LoadingView;
import com.lornevia.mindnotion.util.DrawingSurface;
import com.shashank.sony.fancytoastlib.FancyToast;

public class WagonWheelDialogActivity extends AppCompatActivity {
    WebView wv;
    LoadingView loadingView;
    RelativeLayout tsRL;
    /**
     * The value sent back when the user leaves without picking. It is a single space, not empty
     * and not null.
     */
    String hit_position=" ";
    DrawingSurface drawingSurface;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_test);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Wagon Wheel");
        tsRL = (RelativeLayout) findViewById(R.id.tsRL);
        loadingView = new LoadingView.Builder(this)
                .setProgressColorResource(R.color.colorAccent)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setProgressStyle(LoadingView.ProgressStyle.CYCLIC)
                .attachTo(tsRL);
        wv = (WebView)findViewById(R.id.MyWebView);
        ButtonClickJavascriptInterface bcji = new ButtonClickJavascriptInterface(this);
        // Page scripts reach onButtonClick as MyFunction.onButtonClick(id). JavaScript is enabled
        // on the next line, which the bridge needs in order to be called.
        wv.addJavascriptInterface(bcji, "MyFunction");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
        wv.loadUrl("file:///android_asset/field_position.html");
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.hide();
            }
            // Returning true cancels every navigation the page starts, so the WebView stays on
            // field_position.html.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        wv.setHorizontalScrollBarEnabled(false);
        //disabling long click event on webview
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        wv.setLongClickable(false);
        drawingSurface = (DrawingSurface) findViewById(R.id.surfaceView);
        // Drawing the surface above the window and giving it a transparent pixel format lets the
        // web page stay visible underneath whatever DrawingSurface draws.
        drawingSurface.setZOrderOnTop(true);
        SurfaceHolder sfhTrackHolder = drawingSurface.getHolder();
        sfhTrackHolder.setFormat(PixelFormat.TRANSPARENT);
        // The surface handles its own touch events as its listener.
        drawingSurface.setOnTouchListener(drawingSurface);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("hit_position", hit_position);
            // Result code 3 is used on every exit path here, so the caller tells picked from
            // unpicked only by the extra's value.
            setResult(3, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ButtonClickJavascriptInterface {
        Context mContext;
        ButtonClickJavascriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Runs when the page's script calls MyFunction.onButtonClick. The id is shown as a toast,
         * kept in hit_position, returned as the extra, and the activity closes.
         */
        @JavascriptInterface
        public void onButtonClick(String buttonId) {
            FancyToast.makeText(WagonWheelDialogActivity.this, buttonId, FancyToast.LENGTH_LONG,
                    FancyToast.SUCCESS, false).show();
            hit_position = buttonId;
            Intent intent = new Intent();
            intent.putExtra("hit_position", buttonId);
            setResult(3, intent);
            finish();
        }
    }
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called. The result is set and finish is called directly, so
        // the caller still receives code 3.
        Intent intent = new Intent();
        intent.putExtra("hit_position", hit_position);
        setResult(3, intent);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Keeps the drawing surface's work in step with the activity lifecycle: it resumes here
        // and pauses in onPause.
        drawingSurface.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        drawingSurface.pause();
    }
}
