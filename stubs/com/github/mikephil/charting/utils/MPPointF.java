/*
 * Stand-in for MPAndroidChart's MPPointF (the chart library is not served by any registry here), with only the members that the app calls. A point, used as a label anchor.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;
}
