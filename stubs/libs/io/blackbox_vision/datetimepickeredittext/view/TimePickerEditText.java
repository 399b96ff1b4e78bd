/*
 * Opens the platform time picker in 24-hour mode on tap, starting from the field's hour:minute
 * text or 12:00, and writes back HH:mm.
 */
package io.blackbox_vision.datetimepickeredittext.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Stand-in for the datetimepickeredittext library (not served here): an EditText that opens the
 * platform time picker on tap and writes the time as HH:mm.
 */
public class TimePickerEditText extends AppCompatEditText {

    public TimePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = 12;
                int minute = 0;
                String[] parts = getText().toString().split(":");
                if (parts.length == 2 && parts[0].matches("\\d{1,2}") && parts[1].matches("\\d{1,2}")) {
                    hour = Integer.parseInt(parts[0]);
                    minute = Integer.parseInt(parts[1]);
                }
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                    }
                }, hour, minute, true).show();
            }
        });
    }
}
