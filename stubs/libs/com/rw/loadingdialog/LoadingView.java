/*
 * Builder only stores the two colour resources, and attachTo reads them once to build the overlay,
 * so they must be set before it; show and hide then toggle that one overlay, and setProgressStyle
 * ignores its argument.
 */
package com.rw.loadingdialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the LoadingView library (com.rw.loadingdialog, not served here), with only the
 * members the app calls: a progress overlay laid over the given layout, shown and hidden.
 */
public class LoadingView {
    public enum ProgressStyle { CYCLIC }

    private final FrameLayout overlay;

    private LoadingView(FrameLayout overlay) {
        this.overlay = overlay;
    }

    public void show() {
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
    }

    public static class Builder {
        private final Context context;
        private int progressColorRes;
        private int backgroundColorRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setProgressColorResource(int colorRes) {
            progressColorRes = colorRes;
            return this;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder setProgressStyle(ProgressStyle style) {
            return this;
        }

        public LoadingView attachTo(ViewGroup parent) {
            FrameLayout overlay = new FrameLayout(context);
            // Half-transparent, so the screen stays readable under the spinner; it takes the taps.
            int background = ContextCompat.getColor(context, backgroundColorRes);
            overlay.setBackgroundColor(Color.argb(128, Color.red(background), Color.green(background), Color.blue(background)));
            overlay.setClickable(true);
            overlay.setVisibility(View.GONE);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, progressColorRes)));
            overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new LoadingView(overlay);
        }
    }
}
