/*
 * Stand-in for MPAndroidChart 3.0.x (not served), written from the player SDK debug overlay's
 * calls: the charts keep their data and settings and draw each data set as a plain polyline.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> values;
    protected final String label;
    protected final List<Integer> colors = new ArrayList<>();
    protected boolean drawValues = true;
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    protected DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<T>() : values;
        this.label = label;
        colors.add(0xFF8CEAFF);
    }

    public int getEntryCount() { return values.size(); }
    public T getEntryForIndex(int index) { return values.get(index); }
    public String getLabel() { return label; }
    public boolean addEntry(T e) { return values.add(e); }

    /** Inserts the entry at the place its x value belongs. */
    public void addEntryOrdered(T e) {
        int i = values.size();
        while (i > 0 && values.get(i - 1).getX() > e.getX()) i--;
        values.add(i, e);
    }

    public boolean removeFirst() { if (values.isEmpty()) return false; values.remove(0); return true; }
    public boolean removeLast() { if (values.isEmpty()) return false; values.remove(values.size() - 1); return true; }
    public void setColor(int color) { colors.clear(); colors.add(color); }
    public void setColors(List<Integer> colors) { this.colors.clear(); this.colors.addAll(colors); }
    /**
     * An emptied colour list gives black in this stub, where MPAndroidChart's get(0) would throw.
     */
    public int getColor() { return colors.isEmpty() ? 0xFF000000 : colors.get(0); }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
}
