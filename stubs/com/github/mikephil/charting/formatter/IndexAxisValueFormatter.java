/*
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter (the chart library is not served by any registry here), with only the members that the app calls. The app's subclasses keep their own labels.
 */
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
}
