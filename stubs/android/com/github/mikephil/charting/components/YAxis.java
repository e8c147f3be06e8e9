/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private boolean drawZeroLine;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() { return dependency; }
    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }
}
