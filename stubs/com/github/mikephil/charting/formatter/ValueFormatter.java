/*
 * Stand-in for MPAndroidChart's ValueFormatter (the chart library is not served by any registry here), with only the members that the app calls.
 * Turns an axis value into its label: the plain number unless a subclass says otherwise.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public class ValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
