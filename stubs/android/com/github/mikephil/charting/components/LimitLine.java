/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    private final float limit;
    private final String label;
    private int lineColor = 0xFFED5B5B;
    private float lineWidth = 2f;

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }
    public String getLabel() { return label; }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { lineColor = color; }
    /**
     * Kept as given in this stub; MPAndroidChart clamps it to 0.2–12 dp and converts it to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }
}
