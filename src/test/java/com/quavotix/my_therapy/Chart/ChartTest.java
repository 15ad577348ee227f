/*
 * Robolectric tests for the app's chart value formatters and axis renderers, driven without a
 * chart view. A ViewPortHandler and Transformer are set up by hand, and axis entries are written
 * straight into the axis fields. A Canvas subclass records what drawText receives instead of
 * drawing it, and the assertions pin each label's text, x position and colour.
 */
package com.quavotix.my_therapy.Chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /** Keeps each text drawn on it as "text@x", and its colour. */
    static class TextCanvas extends Canvas {
        /**
         * Each entry is the text plus x rounded to whole pixels; y is not kept, so the tests
         * compare only horizontal placement.
         */
        final List<String> drawn = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text + "@" + Math.round(x));
            colors.add(paint.getColor());
        }
    }

    /**
     * The cast truncates toward zero, so 35.9 would print as 35; the y tests use whole entries
     * only.
     */
    private static final ValueFormatter WHOLE_NUMBERS = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            return String.valueOf((int) value);
        }
    };

    private static ArrayList<String> days() {
        return new ArrayList<>(Arrays.asList("Mon", "Tue", "Wed"));
    }

    @Test
    public void xValueFormattersGiveTheLabelAtTheIndex() {
        XValueFormatter formatter = new XValueFormatter(days());
        // 1.9 yields "Tue", the label at index 1, so the index is truncated rather than rounded.
        // Index 3 is past the three days and gives a single space.
        assertEquals("Tue", formatter.getAxisLabel(1.9f, null));
        assertEquals(" ", formatter.getAxisLabel(3f, null));

        XValueFormatterToday today = new XValueFormatterToday(days());
        // Five identical calls all give "Mon", so repeated lookups of one index don't change the
        // result.
        for (int call = 0; call < 5; call++) {
            assertEquals("Mon", today.getAxisLabel(0f, null));
        }
        assertEquals("Wed", today.getAxisLabel(2f, null));
        // Past the end this formatter gives an empty string, unlike the plain formatter's space.
        assertEquals("", today.getAxisLabel(3f, null));
    }

    @Test
    public void xAxisRendererTodayDrawsTheEntryIndexAtEachPosition() {
        ViewPortHandler viewPort = new ViewPortHandler();
        viewPort.setChartDimens(300, 100);
        Transformer transformer = new Transformer(viewPort);
        // Maps x values 0 to 2 across the 300-pixel width, 150 pixels per unit, so entries 0, 1
        // and 2 land at x 0, 150 and 300.
        transformer.prepareMatrixValuePx(0, 2, 100, 0);
        XAxis axis = new XAxis();
        // Entries and count are set directly instead of being computed from a data range, so the
        // renderer sees exactly these three values.
        axis.mEntries = new float[]{0, 1, 2};
        axis.mEntryCount = 3;
        axis.setValueFormatter(new XValueFormatterToday(days()));
        TextCanvas canvas = new TextCanvas();

        new XAxisRendererToday(viewPort, axis, transformer).drawLabels(canvas, 90, new MPPointF());
        // Every position gets two labels: first the formatter's day name, then the bare entry
        // index in a second pass.
        assertEquals(Arrays.asList("Mon@0", "Tue@150", "Wed@300",
                "0@0", "1@150", "2@300"), canvas.drawn);

        // With first/last clipping avoidance on, the index labels at the two ends move inward by
        // half their width; for a label w pixels wide, the first is drawn at w/2 and the last at
        // 300 - w/2, while the middle one stays at 150.
        axis.setAvoidFirstLastClipping(true);
        canvas.drawn.clear();
        new XAxisRendererToday(viewPort, axis, transformer).drawLabels(canvas, 90, new MPPointF());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The expected offset comes from an anti-aliased default Paint's text width, truncated to
        // whole pixels before halving.
        int first = Math.round((int) paint.measureText("0") / 2f);
        int last = Math.round(300 - (int) paint.measureText("2") / 2f);
        // Only the second pass, items 3 to 5, is checked here.
        assertEquals(Arrays.asList("0@" + first + "", "1@150", "2@" + last + ""),
                canvas.drawn.subList(3, 6));
    }

    @Test
    public void yAxisRenderersDrawOnlyTheirListedLabels() {
        ViewPortHandler viewPort = new ViewPortHandler();
        Transformer transformer = new Transformer(viewPort);
        YAxis axis = new YAxis();
        axis.setValueFormatter(WHOLE_NUMBERS);
        // Room for an x/y pair for up to five entries. The values stay zero, so only the fixed x
        // of 10 appears in the output.
        float[] positions = new float[10];

        // Five candidate values, of which the left renderer draws only the ones it knows.
        axis.mEntries = new float[]{35, 36, 97, 98, 100};
        axis.mEntryCount = 5;
        TextCanvas canvas = new TextCanvas();
        new YAxisLeftRenderer(viewPort, axis, transformer, RuntimeEnvironment.getApplication())
                .drawYLabels(canvas, 10, positions, 0);
        // 97 is absent. 35 and 36 get a Celsius unit and 98 and 100 a Fahrenheit unit, all in the
        // same drawing call.
        assertEquals(Arrays.asList("35 ºC@10", "36 ºC@10", "98 ºF@10", "100 ºF@10"), canvas.drawn);
        // Each drawn value gets its own colour, and 36 and 98 share one.
        assertEquals(Arrays.asList(Color.parseColor("#3DA4DD"), Color.parseColor("#15aa15"),
                Color.parseColor("#15aa15"), Color.parseColor("#CE2525")), canvas.colors);

        axis.mEntries = new float[]{0, 10, 25, 100};
        axis.mEntryCount = 4;
        canvas.drawn.clear();
        // The SPL renderer drops 10 and draws 0, 25 and 100 with a dB unit.
        new YAxisLeftRendererForSPL(viewPort, axis, transformer).drawYLabels(canvas, 10, positions, 0);
        assertEquals(Arrays.asList("0 dB@10", "25 dB@10", "100 dB@10"), canvas.drawn);
    }
}
