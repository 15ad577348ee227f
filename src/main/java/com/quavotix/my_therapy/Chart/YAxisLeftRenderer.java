/*
 * Draws left y-axis labels for a temperature chart, but only for tick labels in a fixed set: 35 to
 * 40 get a " ºC" suffix, and 95, 96, 98, 100, 102 and 104 get " ºF". The label text picks one of
 * three colors: 35 and 95 use the first, 36, 37, 96 and 98 the second, and 38 to 40 and 100 to 104
 * the third. Any other label is not drawn at all, so the axis range and granularity must produce
 * these exact values.
 */
package com.quavotix.my_therapy.Chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.quavotix.my_therapy.R;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisLeftRenderer extends YAxisRenderer {
    /**
     * Used only to load the label font from app resources.
     */
    Context context;

    public YAxisLeftRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, Context context) {
        super(viewPortHandler, yAxis, trans);
        this.context = context;
    }

    @Override
    protected void drawYLabels(Canvas c, float fixedPosition, float[] positions, float offset) {
        // The bottom and top entries are skipped unless they are enabled; with 6 entries and both
        // off, i runs from 1 to 4.
        final int from = mYAxis.isDrawBottomYLabelEntryEnabled() ? 0 : 1;
        final int to = mYAxis.isDrawTopYLabelEntryEnabled()
                ? mYAxis.mEntryCount
                : (mYAxis.mEntryCount - 1);
        for (int i = from; i < to; i++) {
            String text = mYAxis.getFormattedLabel(i);
            // These settings stay on the shared label paint after this method returns, so they
            // also affect later drawing that uses it.
            mAxisLabelPaint.setStrokeWidth(10);
            Typeface font = ResourcesCompat.getFont(context, R.font.notosans_cjk_kr_medium);
            mAxisLabelPaint.setTypeface(font);
            // Matches the exact formatted text, so a label such as "35.0" hits no case and is
            // skipped.
            switch (text) {
                case "35":
                    mAxisLabelPaint.setColor(Color.parseColor("#3DA4DD"));
                    // positions holds x,y pairs in pixels, so entry i's y is at index i*2+1, and
                    // offset is added to it.
                    c.drawText(text + " ºC", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "95":
                    mAxisLabelPaint.setColor(Color.parseColor("#3DA4DD"));
                    c.drawText(text + " ºF", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "36":
                    mAxisLabelPaint.setColor(Color.parseColor("#15aa15"));
                    c.drawText(text + " ºC", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "96":
                    mAxisLabelPaint.setColor(Color.parseColor("#15aa15"));
                    c.drawText(text + " ºF", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "37":
                    mAxisLabelPaint.setColor(Color.parseColor("#15aa15"));
                    c.drawText(text + " ºC", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "98":
                    mAxisLabelPaint.setColor(Color.parseColor("#15aa15"));
                    c.drawText(text + " ºF", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "38":
                    mAxisLabelPaint.setColor(Color.parseColor("#CE2525"));
                    c.drawText(text + " ºC", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "100":
                    mAxisLabelPaint.setColor(Color.parseColor("#CE2525"));
                    c.drawText(text + " ºF", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "39":
                    mAxisLabelPaint.setColor(Color.parseColor("#CE2525"));
                    c.drawText(text + " ºC", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "102":
                    mAxisLabelPaint.setColor(Color.parseColor("#CE2525"));
                    c.drawText(text + " ºF", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "40":
                    mAxisLabelPaint.setColor(Color.parseColor("#CE2525"));
                    c.drawText(text + " ºC", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
                case "104":
                    mAxisLabelPaint.setColor(Color.parseColor("#CE2525"));
                    c.drawText(text + " ºF", fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint);
                    break;
            }
        }
    }
}
