/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setTextColor(int color) { textColor = color; }
}
