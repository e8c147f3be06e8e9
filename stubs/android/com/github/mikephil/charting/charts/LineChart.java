/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected List<float[][]> series(List<Integer> colors) {
        // Joins the entries in order with plain segments. The library also draws circles, values
        // and fills.
        List<float[][]> out = new ArrayList<>();
        if (data == null) return out;
        for (ILineDataSet set : data.getDataSets()) {
            float[][] points = new float[set.getEntryCount()][];
            for (int i = 0; i < points.length; i++) points[i] = new float[]{set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY()};
            out.add(points);
            colors.add(set.getColor());
        }
        return out;
    }
}
