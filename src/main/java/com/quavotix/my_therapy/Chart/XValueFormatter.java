/*
 * Turns an axis value into a label by truncating it to an index into the given list, so 2.7 reads
 * entry 2; an index at or beyond the list size gives a single space.
 */
package com.quavotix.my_therapy.Chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;

public class XValueFormatter extends IndexAxisValueFormatter {
    private String TAG = "XValueFormatter";
    private ArrayList<String> mValues;

    public XValueFormatter(ArrayList<String> values) {
        this.mValues = values;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int index = (int) value;
        if(index >= mValues.size()){
            return " ";
        }
        return mValues.get(index);
    }
}
