/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBarChart extends Chart<BarData> {
    private boolean drawValueAboveBar;

    public HorizontalBarChart(Context context) { super(context); }
    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }

    /** Each stacked bar's segments as a polyline from 0 to its running total. */
    @Override
    protected List<float[][]> series(List<Integer> colors) {
        // Each entry becomes its own line instead of a filled bar. For example, the stack [2, 3]
        // at x 4 gives the points (0,4), (2,5) and (5,5).
        List<float[][]> out = new ArrayList<>();
        if (data == null) return out;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] vals = e.getYVals() == null ? new float[0] : e.getYVals();
                float[][] points = new float[vals.length + 1][];
                float total = 0;
                points[0] = new float[]{0, e.getX()};
                for (int j = 0; j < vals.length; j++) {
                    total += vals[j];
                    points[j + 1] = new float[]{total, e.getX() + 1};
                }
                out.add(points);
                colors.add(set.getColor());
            }
        }
        return out;
    }
}
