/*
 * Stand-in for MPAndroidChart's Utils (the chart library is not served by any registry here), with only the members that the app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Paint;

public abstract class Utils {
    public static int calcTextWidth(Paint paint, String demoText) {
        return (int) paint.measureText(demoText);
    }
}
