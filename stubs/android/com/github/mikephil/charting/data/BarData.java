/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... sets) {
        super(sets);
    }
}
