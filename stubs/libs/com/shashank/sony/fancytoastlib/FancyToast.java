package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the FancyToast library (no build of it is served for the support libraries here),
 * with only the members the app calls: a plain Toast whose background is coloured by its type.
 */
public class FancyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;

    public static Toast makeText(Context context, String message, int duration, int type, boolean androidIcon) {
        // Toast knows only its two lengths; any other value (the app also passes 2000 ms) is long.
        Toast toast = Toast.makeText(context, message, duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(colorOf(type), PorterDuff.Mode.SRC_IN);
        }
        return toast;
    }

    private static int colorOf(int type) {
        switch (type) {
            case SUCCESS:
                return Color.rgb(46, 125, 50);
            case WARNING:
                return Color.rgb(239, 108, 0);
            case ERROR:
                return Color.rgb(198, 40, 40);
            default:
                return Color.rgb(21, 101, 192);
        }
    }
}
