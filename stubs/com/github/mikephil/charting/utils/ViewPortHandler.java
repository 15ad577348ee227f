/*
 * Stand-in for MPAndroidChart's ViewPortHandler (the chart library is not served by any registry here), with only the members that the app calls.
 * The chart's size and its content area, which here fills the whole chart.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mContentRect.set(0, 0, width, height);
    }

    public boolean isInBoundsX(float x) {
        return x >= mContentRect.left && x <= mContentRect.right;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
