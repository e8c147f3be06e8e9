/*
 * Drives a debug panel that picks a recorded bitrate trace from the app's "traces" assets,
 * summarises and plots it, and replays it against a rate limiter. The constructor wraps the given
 * RateLimiter so each setLimit call also redraws the position marker on an optional runtime chart.
 * init() then wires the spinner and buttons and loads the current selection. Every selection
 * change goes through updateSelectedTrace(), which replaces the tracer, refreshes both charts and
 * starts the new tracer if start() has set running. stop() detaches the runtime chart and clears
 * running, and restart() reattaches the same chart after a stop/start cycle.
 */
package com.branovex.sdk.debug.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.sdk.debug.R;
import com.branovex.sdk.debug.RateLimitTracer;
import com.branovex.sdk.debug.RateLimiter;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RateLimitTraces {
    private static final String TAG = "RateLimitTraces";
    // Service
    private final View parent;
    /**
     * Wrapper built in the constructor and handed to each RateLimitTracer, so any limit set
     * through it reaches the caller's limiter and also moves the runtime chart indicator.
     */
    private RateLimiter rateLimiter;
    private RateLimitTracer rateTracer;

    /**
     * Set by start() and cleared by stop(); updateSelectedTrace() reads it to decide whether the
     * old tracer must be stopped and the new one started.
     */
    private boolean running;

    // Views
    private TextView durationField;
    private TextView bitrateField;
    private LineChart plot;
    /**
     * Chart passed to start(); kept so trace changes and limit updates can redraw it, and set back
     * to null by stop().
     */
    private LineChart runtimeChart;
    private Spinner tracesSpinner;
    /**
     * File names under the "traces" asset folder, in the order the spinner shows them; empty if
     * listing failed.
     */
    private String[] traceAssets;


    public RateLimitTraces(View parent, final RateLimiter finalRateLimiter) {
        this.parent = parent;
        // Delegates both calls to finalRateLimiter; the only added behaviour is moving the runtime
        // chart's position line after each limit change.
        this.rateLimiter = new RateLimiter() {
            @Override
            public void setLimit(long limit) {
                finalRateLimiter.setLimit(limit);
                // Apply the changes on the graph
                updateRuntimeChartPositionIndicator();
            }

            @Override
            public long getLimit() {
                return finalRateLimiter.getLimit();
            }
        };
        init();
    }

    private void init() {
        traceAssets = loadTracesFromAssets();
        tracesSpinner = parent.findViewById(R.id.tracesSpinner);
        tracesSpinner.setAdapter(new ArrayAdapter<>(parent.getContext(), android.R.layout.simple_spinner_item, traceAssets));
        durationField = parent.findViewById(R.id.traceDuration);
        bitrateField = parent.findViewById(R.id.bitrates);
        plot = parent.findViewById(R.id.traceChart);
        plot.getAxisRight().setEnabled(false);
        plot.getAxisLeft().setAxisMinimum(0f);
        // Chart values are stored divided by 1000 in createLineData(), so the label multiplies
        // back before formatting; a y of 2500 is labelled as stringForBitrate(2500000).
        plot.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return StringUtils.stringForBitrate((long) (value * 1000f));
            }
        });
        // X values are trace start and end times in milliseconds, so they are formatted as time
        // labels.
        plot.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return StringUtils.stringForTimeMs((long)value, false, false);
            }
        });

        plot.getLegend().setEnabled(false);
        plot.getDescription().setEnabled(false);

        parent.findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = tracesSpinner.getSelectedItemPosition();
                // Moves to the next trace and wraps from the last index back to 0.
                if (i < traceAssets.length - 1) {
                    tracesSpinner.setSelection(++i);
                } else {
                    tracesSpinner.setSelection(0);
                }
            }
        });
        parent.findViewById(R.id.prevBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = tracesSpinner.getSelectedItemPosition();
                // Moves to the previous trace and wraps from index 0 to the last one.
                if (i >= 1) {
                    tracesSpinner.setSelection(--i);
                } else {
                    tracesSpinner.setSelection(traceAssets.length - 1);
                }
            }
        });

        tracesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSelectedTrace();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads whatever the spinner has selected now; with no trace assets the position is
        // negative and the call returns without loading.
        updateSelectedTrace();
    }

    /**
     * Replaces the active tracer with one read from the selected asset. The old tracer is stopped
     * only while running, and since running itself is left unchanged, the new tracer is started
     * further down to keep playback going. If opening the asset or creating the tracer throws
     * IOException, the error is logged and rateTracer keeps the previous instance, which by then
     * may already be stopped.
     */
    private void updateSelectedTrace() {
        int position = tracesSpinner.getSelectedItemPosition();
        if (position < 0) {
            return;
        }
        try {
            if (this.rateTracer != null && running) {
                this.rateTracer.stop();
            }

            this.rateTracer = RateLimitTracer.create(rateLimiter, parent.getResources().getAssets().open("traces/" + traceAssets[position]));
            durationField.setText(StringUtils.stringForTimeMs(rateTracer.getTraceDurationMs(), false, true));
            long min = rateTracer.getMinBitrate();
            long max = rateTracer.getMaxBitrate();
            long avg = rateTracer.getAvgBitrate();
            bitrateField.setText(String.format(Locale.ENGLISH, "Min %s | Max %s | Avg %s", StringUtils.stringForBitrate(min), StringUtils.stringForBitrate(max), StringUtils.stringForBitrate(avg)));
            // notifyDataSetChanged and invalidate make the chart recompute its ranges for the new
            // data and redraw.
            LineData data = createLineData();
            plot.setData(data);
            plot.notifyDataSetChanged();
            plot.invalidate();
            if (running) {
                rateTracer.start();
            }

            // runtimeChart is only set after start() was given a chart, so the runtime view
            // follows trace changes during playback.
            if (runtimeChart != null) {
                updateRuntimeChart(runtimeChart);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while loading trace: " + e.getMessage(), e);
        }
    }

    @NonNull
    private LineData createLineData() {
        List<Entry> entries = new ArrayList<>();
        List<RateLimitTracer.Trace> traces = this.rateTracer.getTraces();
        for (RateLimitTracer.Trace trace : traces) {
            long timeMs = this.rateTracer.getTraceStartTime(trace);
            entries.add(new Entry(timeMs, trace.bitrate / 1000f));
        }

        if (traces.size() > 1) {
            RateLimitTracer.Trace lastTrace = traces.get(traces.size() - 1);
            long endTime = this.rateTracer.getTraceEndTime(lastTrace);
            entries.add(new Entry(endTime, lastTrace.bitrate / 1000f));
        }

        LineDataSet dataSet = new LineDataSet(entries, "Traces");
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.STEPPED);
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(128);
        LineData data = new LineData(dataSet);
        data.setHighlightEnabled(false);
        return data;
    }

    /**
     * Returns the asset names under "traces", or an empty array when listing throws, which leaves
     * the spinner with no items.
     */
    private String[] loadTracesFromAssets() {
        try {
            return parent.getResources().getAssets().list("traces");
        } catch (IOException e) {
            Log.e(TAG, "Unable to load traces from assets!", e);
        }
        return new String[]{};
    }

    /**
     * Does nothing until a trace has loaded; the chart argument may be null to replay without a
     * runtime view.
     */
    public void start(@Nullable LineChart runtimeChart) {
        if (rateTracer != null) {
            rateTracer.start();
            running = true;

            if (runtimeChart != null) {
                updateRuntimeChart(runtimeChart);
            }
        }
    }

    /**
     * Keeps the chart for later refreshes, hides its axis labels, lines, grid, legend and
     * description, fills it with the same data as the main plot and then draws the current
     * position line.
     */
    private void updateRuntimeChart(LineChart runtimeChart) {
        this.runtimeChart = runtimeChart;
        runtimeChart.getAxisRight().setEnabled(false);
        runtimeChart.getAxisLeft().setEnabled(false);
        runtimeChart.getXAxis().setDrawLabels(false);
        runtimeChart.getXAxis().setDrawAxisLine(false);
        runtimeChart.getXAxis().setDrawGridLines(false);
        runtimeChart.getXAxis().setEnabled(true);
        runtimeChart.getLegend().setEnabled(false);
        runtimeChart.getDescription().setEnabled(false);

        LineData data = createLineData();
        runtimeChart.setData(data);
        runtimeChart.notifyDataSetChanged();
        runtimeChart.invalidate();
        updateRuntimeChartPositionIndicator();
    }

    /**
     * Replaces any previous limit line with one at the tracer's current time in trace, so the
     * chart shows a single marker; skipped when no runtime chart is attached or no trace is
     * loaded.
     */
    private void updateRuntimeChartPositionIndicator() {
        if (runtimeChart != null) {
            if (this.rateTracer != null) {
                // Update the position indicator
                LimitLine limitLine = new LimitLine(this.rateTracer.getTimeInTrace());
                this.runtimeChart.getXAxis().removeAllLimitLines();
                this.runtimeChart.getXAxis().addLimitLine(limitLine);
                this.runtimeChart.invalidate();
            }
        }
    }

    public void stop() {
        if (rateTracer != null) {
            // Clearing the chart first means later limit changes no longer redraw a chart that
            // start() will not be refreshing.
            runtimeChart = null;
            rateTracer.stop();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only acts while running; the chart is captured before stop() clears the field so start() can
     * reattach it.
     */
    public void restart() {
        if (running) {
            LineChart chart = runtimeChart;
            stop();
            start(chart);
        }
    }
}
