/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike MPAndroidChart, whose Chart is a ViewGroup drawn by renderers, this one is a plain View.
 * Axes, legend, description and these flags are kept but never drawn.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnabled = true;
    private boolean drawBorders;
    private boolean drawGridBackground;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }
    public void setData(T data) { this.data = data; invalidate(); }
    public T getData() { return data; }
    public void notifyDataSetChanged() { invalidate(); }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    /** Each data set as (x, y) points with its colour. */
    protected abstract List<float[][]> series(List<Integer> colors);

    /**
     * Draws only straight segments scaled to the view. The y range always starts at or below 0
     * (values from 2 to 6 span 0 to 6), and nothing is drawn when x or y has no span.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Integer> colors = new ArrayList<>();
        List<float[][]> all = series(colors);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = -Float.MAX_VALUE;
        for (float[][] s : all) for (float[] p : s) {
            minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]); minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
        }
        if (maxX <= minX || maxY <= minY) return;
        float w = getWidth(), h = getHeight();
        paint.setStrokeWidth(2f);
        for (int i = 0; i < all.size(); i++) {
            paint.setColor(colors.get(i));
            float[][] s = all.get(i);
            for (int j = 1; j < s.length; j++) {
                canvas.drawLine((s[j - 1][0] - minX) / (maxX - minX) * w, h - (s[j - 1][1] - minY) / (maxY - minY) * h,
                        (s[j][0] - minX) / (maxX - minX) * w, h - (s[j][1] - minY) / (maxY - minY) * h, paint);
            }
        }
    }
}
