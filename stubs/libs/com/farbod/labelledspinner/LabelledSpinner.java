package com.farbod.labelledspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Stand-in for the LabelledSpinner library (not served here), with only the members the app
 * calls: a label (the layout's android:text) above a Spinner.
 */
public class LabelledSpinner extends LinearLayout {
    private final Spinner spinner;

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        spinner = new Spinner(context);
        addView(label);
        addView(spinner);
    }

    public void setCustomAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public Spinner getSpinner() {
        return spinner;
    }
}
