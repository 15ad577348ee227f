/*
 * Draws left y-axis labels for a sound-level chart only when the tick label is 0, 25, 50, 75 or
 * 100. Each is written with a " dB" suffix in one dark color with stroke width 1. Other tick
 * values are left blank, so the axis range and granularity must land on these exact steps.
 */
package com.quavotix.my_therapy.Chart;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisLeftRendererForSPL extends YAxisRenderer {
    String TAG = "spl chart y renderer";

    public YAxisLeftRendererForSPL(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        // Bottom and top entries are skipped unless they are enabled; with 5 entries and both on,
        // entries 0 to 4 are all drawn.
        final int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = mYAxis.isDrawTopYLabelEntryEnabled()
                ? mYAxis.mEntryCount
                : (mYAxis.mEntryCount - 1);
        for (int i = from; i < to; i++) {
            String text = mYAxis.getFormattedLabel(i);
            // Compares exact strings, so a label of "25.0" or "30" draws nothing.
            switch (text) {
                case "0":
                    mAxisLabelPaint.setColor(Color.parseColor("#2B2B2B"));
                    mAxisLabelPaint.setStrokeWidth(1);
                    // positions holds x,y pairs in pixels; entry i's y is at index i*2+1, plus
                    // offset.
                    c.drawText( "0 dB", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "25":
                    mAxisLabelPaint.setColor(Color.parseColor("#2B2B2B"));
                    mAxisLabelPaint.setStrokeWidth(1);
                    c.drawText( "25 dB", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "50":
                    mAxisLabelPaint.setColor(Color.parseColor("#2B2B2B"));
                    mAxisLabelPaint.setStrokeWidth(1);
                    c.drawText( "50 dB", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "75":
                    mAxisLabelPaint.setColor(Color.parseColor("#2B2B2B"));
                    mAxisLabelPaint.setStrokeWidth(1);
                    c.drawText( "75 dB", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "100":
                    mAxisLabelPaint.setColor(Color.parseColor("#2B2B2B"));
                    mAxisLabelPaint.setStrokeWidth(1);
                    c.drawText( "100 dB", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
            }
        }
    }
}
