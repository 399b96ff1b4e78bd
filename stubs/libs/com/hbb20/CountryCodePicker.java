package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Stand-in for the CountryCodePicker library (com.hbb20:ccp is served only for AndroidX), with
 * only the member the app calls: a spinner of countries that gives the chosen dialling code.
 */
public class CountryCodePicker extends Spinner {
    private static final String[] COUNTRIES = {"IN", "AU", "BD", "GB", "LK", "NZ", "PK", "US", "ZA"};
    private static final String[] CODES = {"91", "61", "880", "44", "94", "64", "92", "1", "27"};

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            labels[i] = COUNTRIES[i] + " +" + CODES[i];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + CODES[getSelectedItemPosition()];
    }
}
