/*
 * Stand-in for MPAndroidChart's Entry (the chart library is not served by any registry here), with only the members that the app calls. The app only keeps a list of them.
 */
package com.github.mikephil.charting.data;

public class Entry {
}
