/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T> {
    protected final List<T> dataSets;
    protected boolean highlightEnabled = true;

    @SafeVarargs
    protected ChartData(T... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public List<T> getDataSets() { return dataSets; }
    public void addDataSet(T set) { dataSets.add(set); }
    public boolean removeDataSet(int index) { if (index < 0 || index >= dataSets.size()) return false; dataSets.remove(index); return true; }
    /**
     * Does nothing in this stub; MPAndroidChart's ChartData recalculates its minimum and maximum
     * values here.
     */
    public void notifyDataChanged() { }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
}
