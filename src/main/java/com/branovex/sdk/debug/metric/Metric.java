package com.branovex.sdk.debug.metric;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for a chart line whose samples are stored with wall-clock times and converted to seconds
 * before now each time the chart is drawn.
 */
public abstract class Metric {

    private float lastValue;
    private boolean extendedRightEdge;

    private static class DataSample {

        float value;
        long timestamp;

        DataSample(long ts, float val) {
            value = val;
            timestamp = ts;
        }

    }

    /**
     * Holds one sample per entry in the same order, so indexes in data and entries must stay
     * aligned.
     */
    private final List<DataSample> data = new LinkedList<>();
    private final List<Entry> entries = new LinkedList<>();

    private final boolean extendToRightEdge;
    private final boolean keepLastDroppedValue;
    private final boolean replicateLastValue;
    /**
     * A hook for the plotter
     */
    private Plotter plotter;
    protected PlayerController playerController;

    /**
     * The pre-configured data set which will be displayed
     */
    protected final LineDataSet dataSet;

    /**
     * A simple plotter interface which will be notified by the metric
     * once new data is available
     */
    public interface Plotter {
        long getMaximumDataAgeMs();

        void requestPlot(Metric source);
    }

    public Metric(int color, YAxis.AxisDependency axisDependency) {
        // getLabel runs during the superclass constructor, so overrides must not depend on
        // subclass fields.
        dataSet = new LineDataSet(entries, getLabel());

        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(1f);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);

        dataSet.setAxisDependency(axisDependency);

        // The option hooks are read once here; their results cannot change later.
        extendToRightEdge = extendToRightEdge();
        keepLastDroppedValue = keepLastDroppedValue();
        replicateLastValue = replicateLastValue();
    }


    /**
     * Records a value stamped with the current time; the x of 0 is a placeholder replaced in
     * getDataSet.
     */
    protected void addTimedDataPoint(float val) {
        long t = System.currentTimeMillis();

        // Repeating the previous value at the same time draws a vertical step instead of a slope
        // between values.
        if (replicateLastValue) {
            data.add(new DataSample(t, lastValue));
            dataSet.addEntry(new Entry(0, lastValue));
        }
        lastValue = val;
        data.add(new DataSample(t, lastValue));
        dataSet.addEntry(new Entry(0, lastValue));
    }

    /**
     * Prepares the data set for display
     *
     * @return the data set
     */
    public LineDataSet getDataSet() {
        final long t = System.currentTimeMillis();

        // Samples older than the plotter's maximum age are removed from both lists, oldest first,
        // keeping the newest removed one.
        final long minDataTimestamp = t - plotter.getMaximumDataAgeMs();
        DataSample lastDataPoint = null;
        for (Iterator<DataSample> iterator = data.iterator(); iterator.hasNext(); ) {
            DataSample sample = iterator.next();
            if (sample.timestamp >= minDataTimestamp) {
                break;
            }
            iterator.remove();
            dataSet.removeFirst();
            lastDataPoint = sample;
        }

        // The first entry is replaced with a freshly ordered one, which also drops any left edge
        // point added on the previous call.
        if (data.size() > 0) {
            dataSet.removeFirst();
            DataSample sample = data.get(0);
            dataSet.addEntryOrdered(new Entry(((sample.timestamp - t) / 1000f), sample.value));
        }

        // The right edge point from the previous call is removed before entries are realigned with
        // data.
        if (extendedRightEdge) {
            dataSet.removeLast();
            extendedRightEdge = false;
        }

        // Rewrites x as seconds relative to now, e.g. a sample 3000 ms old gets x = -3.
        for (int i = 0; i < data.size(); i++) {
            Entry entry = entries.get(i);
            DataSample originalData = data.get(i);
            entry.setX((originalData.timestamp - t) / 1000f);
            entry.setY(originalData.value);
        }

        // Extend left side
        if (keepLastDroppedValue && lastDataPoint != null) {
            // The last dropped value is pinned at the left chart edge so the line does not start
            // mid-chart.
            data.add(0, new DataSample(t - plotter.getMaximumDataAgeMs(), lastDataPoint.value));
            dataSet.addEntryOrdered(new Entry(-plotter.getMaximumDataAgeMs() / 1000f, lastDataPoint.value));
        }

        // A point at x = 0 holding the newest value carries the line to now; the flag makes the
        // next call remove it.
        if (data.size() > 0 && extendToRightEdge) {
            dataSet.addEntry(new Entry(0, data.get(data.size() - 1).value));
            extendedRightEdge = true;
        }

        return dataSet;
    }

    /**
     * Asks the plotter to redraw this metric
     */
    protected void invalidate() {
        plotter.requestPlot(this);
    }

    /**
     * Configures the metric and registers it with the given player.
     *
     * @param plotter the plotter which configures the chart
     * @param playerController player where listeners are registered
     */
    public void attach(@NonNull Plotter plotter, PlayerController playerController) {
        // Attaching again first detaches from the previous player so its listeners and polls are
        // removed.
        if (this.playerController != null) {
            detach();
        }
        this.plotter = plotter;
        this.playerController = playerController;
        // The value -1 is what the first replicated point shows after attaching.
        lastValue = -1;
        register(playerController);
    }

    /**
     * Calls unregister with the current controller, so it expects a prior attach.
     */
    public void detach() {
        unregister(playerController);
        playerController = null;
        plotter = null;
    }

    /**
     * Should be implemented by metrics that need to register for new data.
     * Called when the metric is attached.
     *
     * @param playerController player where other listeners are registered
     **/
    protected abstract void register(@NonNull PlayerController playerController);

    /**
     * Should be implemented by metrics that need to unregister from updates.
     * Called when the metric is detached.
     *
     * @param playerController player where other listeners are registered
     */
    protected abstract void unregister(@NonNull PlayerController playerController);

    /**
     * Label of the metric in the chart data set
     *
     * @return a label to display in the plot
     */
    protected abstract String getLabel();

    /**
     * Should be overridden if the metric should be continued to be plotted
     * even if no new points are logged. When returning {@code true} a data point
     * with the current timestamp will be added before plotting.
     *
     * @return {@code true} if the value should be extended up to now
     */
    protected boolean extendToRightEdge() {
        return false;
    }

    /**
     * Override if you want to keep dropped values
     *
     * @return {@code true} if we want to keep dropped values
     */
    protected boolean keepLastDroppedValue() {
        return false;
    }

    /**
     * Override if you want metric to replicate the last value to generate sharp traces
     *
     * @return {@code true} if we want to replicate last value
     */
    protected boolean replicateLastValue() {
        return false;
    }

}
