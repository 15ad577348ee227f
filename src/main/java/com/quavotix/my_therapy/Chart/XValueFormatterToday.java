/*
 * Gives axis labels from a list the same way, truncating the value to an index so that 2.7 reads
 * entry 2, but returns an empty string for an index at or beyond the list size. Each call also
 * appends one entry to temp.
 */
package com.quavotix.my_therapy.Chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;

public class XValueFormatterToday extends IndexAxisValueFormatter {
    private String TAG = "XValueFormatter";
    private ArrayList<String> mValues;
    private String returnstr;
    private ArrayList<String> temp = new ArrayList<String>();

    public XValueFormatterToday(ArrayList<String> values) {
        temp.clear();
        returnstr = "";
        this.mValues = values;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        int index = (int) value;
        temp.add("");
        if(index >= mValues.size()){
            return "";
        }

        return mValues.get(index);
    }
}
