/*
 * Draws x-axis labels that show each visible entry's position number (0, 1, 2, ...) instead of
 * formatter text, as a second pass after the base renderer has drawn its own labels. Entry values
 * are packed into the x slots of an x,y array and converted to pixels by the chart transformer.
 * Labels outside the viewport's horizontal bounds are skipped. The first and last labels may be
 * nudged inward before drawing.
 */
package com.quavotix.my_therapy.Chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRendererToday extends XAxisRenderer {
    public XAxisRendererToday(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        super.drawLabels(c, pos, anchor);

        final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();
        boolean centeringEnabled = mXAxis.isCenterAxisLabelsEnabled();

        // Two floats per entry, with x at even indexes; the odd y slots stay 0 because only x is
        // used. With 3 entries the array has 6 floats and the entries go to 0, 2 and 4.
        float[] positions = new float[mXAxis.mEntryCount * 2];

        for (int i = 0; i < positions.length; i += 2) {
            if (centeringEnabled) {
                positions[i] = mXAxis.mCenteredEntries[i / 2];
            } else {
                positions[i] = mXAxis.mEntries[i / 2];
            }
        }

        // Converts the values to screen pixels in place.
        mTrans.pointValuesToPixel(positions);

        for (int i = 0; i < positions.length; i += 2) {

            float x = positions[i];

            if (mViewPortHandler.isInBoundsX(x)) {
                ValueFormatter formatter = mXAxis.getValueFormatter();
                formatter.getAxisLabel(mXAxis.mEntries[i/2], mXAxis);
                // the entry index is drawn as the label
                String label = "" + (i / 2);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {

                    // avoid clipping of the last
                    if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);

                        // The last label moves left by half its width only when it is wider than
                        // twice the right offset and would also run past the chart width.
                        if (width > mViewPortHandler.offsetRight() * 2
                                && x + width > mViewPortHandler.getChartWidth())
                            x -= width / 2;

                        // avoid clipping of the first
                    } else if (i == 0) {

                        float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                        // Moves the first label right by half its width, so a 20 px label at x=5
                        // is drawn at 15.
                        x += width / 2;
                    }
                }

                drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees);
            }
        }
    }
}
