package com.branovex.sdk.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.debug.metric.BandwidthMetric;
import com.branovex.sdk.debug.metric.BufferAheadMetric;
import com.branovex.sdk.debug.metric.BufferBehindMetric;
import com.branovex.sdk.debug.metric.ChunkDownloadTimeMetric;
import com.branovex.sdk.debug.metric.Metric;
import com.branovex.sdk.debug.metric.PlayingQualityMetric;
import com.branovex.sdk.debug.metric.RateLimitMetric;
import com.branovex.sdk.debug.metric.SelectedQualityMetric;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A simple chart for metrics
 */
public class PlayerMetricChart extends LineChart implements PlayerChart, Metric.Plotter {
    /**
     * About 30 frames per second.
     */
    public static final long DEFAULT_RENDER_UPDATE_INTERVAL_MS = 33;
    /**
     * Metric type for buffer ahead metric
     */
    public static final int METRIC_BUFFER_AHEAD = 1;
    /**
     * Metric type for buffer behind metric
     */
    public static final int METRIC_BUFFER_BEHIND = 1 << 1;
    /**
     * Metric type for chunk download time metric
     */
    public static final int METRIC_CHUNK_VIDEO_DOWNLOAD_TIME = 1 << 2;
    /**
     * Metric type for chunk download time metric
     */
    public static final int METRIC_CHUNK_AUDIO_DOWNLOAD_TIME = 1 << 3;
    /**
     * Metric type for adaptive bitrate metric for bandwidth estimation
     */
    public static final int METRIC_ABR_BANDWIDTH_ESTIMATION = 1 << 4;
    /**
     * Metric type for adaptive bitrate metric for playing quality level (Y-axis)
     * in combination with {@link #showQualities()}
     */
    public static final int METRIC_ABR_PLAYING_QUALITY = 1 << 5;
    /**
     * Metric type for adaptive bitrate metric for selected quality level
     */
    public static final int METRIC_ABR_SELECTED_QUALITY = 1 << 6;
    /**
     * Metric type for bandwidth rate limiting
     */
    public static final int METRIC_RATE_LIMIT = 1 << 7;

    /**
     * Passed to metrics through getMaximumDataAgeMs(); 30 * 1000 keeps thirty seconds of history.
     */
    public static final long DEFAULT_MAXIMUM_DATA_AGE_MS = 30 * 1000;
    private long maximumDataAgeMs = DEFAULT_MAXIMUM_DATA_AGE_MS;

    private QualitiesAxisSetter qualitiesSetter;
    private LineData lineData;
    private long renderUpdateInterval = DEFAULT_RENDER_UPDATE_INTERVAL_MS;
    /**
     * Bit mask of METRIC_* flags; read only when a controller is set.
     */
    private @MetricType int enabledMetrics = 0;

    private YAxis.AxisDependency showQualities = null;

    private List<Metric> metricList = new ArrayList<>();
    private final List<Metric> customMetrics = new ArrayList<>();
    private Handler handler = new Handler();

    private final Runnable renderUpdate = new Runnable() {
        @Override
        public void run() {
            // dataSets is the live list from lineData, so data sets added in this loop are seen by
            // the cleanup loop below.
            List<ILineDataSet> dataSets = lineData.getDataSets();
            for (Metric metric : metricList) {
                LineDataSet dataSet = metric.getDataSet();
                boolean dataSetVisible = dataSets.contains(dataSet);
                // A metric's data set joins the chart only once it has entries, so metrics that
                // never report add nothing to the legend.
                if (!dataSetVisible && dataSet.getEntryCount() > 0) {
                    lineData.addDataSet(dataSet);
                }
            }
            // Cleanup data sets without entries
            for (int i = 0; i < lineData.getDataSets().size(); i++) {
                // The loop bound is re-read each pass because removeDataSet shrinks the list; the
                // entry that slides into slot i is not checked until the next render pass.
                ILineDataSet dataSet = dataSets.get(i);
                int count = dataSet.getEntryCount();
                if (count == 0) {
                    lineData.removeDataSet(i);
                }
            }

            // The chart caches min, max and entry counts, so both the data and the chart must be
            // told of changes before invalidate() draws.
            lineData.notifyDataChanged();
            notifyDataSetChanged();
            invalidate();

            // Reschedules itself, so rendering continues until unsetPlayerController() removes the
            // callback.
            handler.postDelayed(this, renderUpdateInterval);
        }
    };


    public PlayerMetricChart(Context context) {
        super(context);
        setup();
    }

    public PlayerMetricChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PlayerMetricChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setBackgroundColor(Color.parseColor("#88000000"));
        getAxisLeft().setTextColor(Color.GRAY);
        getAxisRight().setTextColor(Color.GRAY);
        getXAxis().setTextColor(Color.GRAY);
        getLegend().setTextColor(Color.WHITE);
        setDescription(null);
    }

    /**
     * Enables metrics to be shows, e.g. <code>chart.enableMetrics(PlayerMetricChart.METRIC_ABR_PLAYING_QUALITY | PlayerMetricChart.METRIC_BUFFER_BEHIND);</code>
     */
    public void enableMetrics(@MetricType int metric) {
        // Replaces the whole mask rather than adding to it, and takes effect at the next
        // setPlayerController() call.
        this.enabledMetrics = metric;
    }

    /**
     * @return True if the given metric type is currently enabled
     */
    public boolean isMetricEnabled(int metricType) {
        // All bits of metricType must be set, so a combined mask is true only when every metric in
        // it is enabled.
        return (enabledMetrics & metricType) == metricType;
    }

    /**
     * Updates the rendering speed of the chart. Reducing this to less than 33ms is not advices.
     *
     * @param interval Interval in milliseconds
     */
    public void setRenderUpdateInterval(int interval) {
        // Applies from the next scheduled render pass.
        this.renderUpdateInterval = interval;
    }

    /**
     * Renders the bitrates of the video quality levels as limit lines on the left Y axis
     */
    public void showQualities() {
        showQualitiesAxis(YAxis.AxisDependency.LEFT);
    }

    /**
     * Renders the bitrates of the video quality levels as limit lines on the given Y axis
     *
     * @param axisDependency The y axis to set the qualities on
     */
    public void showQualitiesAxis(@Nullable YAxis.AxisDependency axisDependency) {
        // Null turns the quality lines off for the next controller; the current one is not
        // changed.
        this.showQualities = axisDependency;
    }

    /**
     * Enables a custom {@link Metric}
     */
    public void addMetric(Metric metric) {
        // Custom metrics are attached at each following setPlayerController() and, like built-in
        // ones, detached by unsetPlayerController().
        if (metric != null) {
            customMetrics.add(metric);
        }
    }

    @Override
    public void setPlayerController(@NonNull PlayerController controller) {
        // Detaches metrics and clears metricList first, so calling this again does not attach
        // duplicates; custom metrics added earlier are then put back.
        unsetPlayerController();
        metricList.addAll(customMetrics);

        if (showQualities != null) {
            this.qualitiesSetter = new QualitiesAxisSetter(showQualities == YAxis.AxisDependency.LEFT ? getAxisLeft() : getAxisRight());
            qualitiesSetter.attach(controller);
        }

        if (isMetricEnabled(METRIC_BUFFER_AHEAD)) {
            this.metricList.add(new BufferAheadMetric(Color.BLUE, YAxis.AxisDependency.RIGHT));
        }
        if (isMetricEnabled(METRIC_BUFFER_BEHIND)) {
            this.metricList.add(new BufferBehindMetric(Color.RED, YAxis.AxisDependency.RIGHT));
        }
        if (isMetricEnabled(METRIC_CHUNK_VIDEO_DOWNLOAD_TIME)) {
            // The last argument tells the video download metric apart from the audio one below,
            // which passes 2.
            this.metricList.add(new ChunkDownloadTimeMetric(Color.GREEN, YAxis.AxisDependency.RIGHT, 1));
        }
        if (isMetricEnabled(METRIC_CHUNK_AUDIO_DOWNLOAD_TIME)) {
            this.metricList.add(new ChunkDownloadTimeMetric(Color.MAGENTA, YAxis.AxisDependency.RIGHT, 2));
        }
        if (isMetricEnabled(METRIC_ABR_BANDWIDTH_ESTIMATION)) {
            this.metricList.add(new BandwidthMetric(Color.YELLOW, YAxis.AxisDependency.LEFT));
        }
        if (isMetricEnabled(METRIC_RATE_LIMIT)) {
            this.metricList.add(new RateLimitMetric(Color.RED, YAxis.AxisDependency.LEFT));
        }
        if (isMetricEnabled(METRIC_ABR_PLAYING_QUALITY)) {
            this.metricList.add(new PlayingQualityMetric(Color.CYAN, YAxis.AxisDependency.LEFT));
        }
        if (isMetricEnabled(METRIC_ABR_SELECTED_QUALITY)) {
            this.metricList.add(new SelectedQualityMetric(Color.parseColor("#FFB347"), YAxis.AxisDependency.LEFT));
        }

        // Metrics are attached before lineData exists; the render loop only reads their data sets
        // once it runs after the posted delay.
        for (Metric metric : metricList) {
            metric.attach(this, controller);
        }

        // A fresh LineData drops data sets from a previous controller.
        this.lineData = new LineData();
        setData(lineData);
        handler.postDelayed(renderUpdate, renderUpdateInterval);
    }

    @Override
    public void unsetPlayerController() {
        handler.removeCallbacks(renderUpdate);
        // The setter is not cleared, so a later controller without qualities detaches it once
        // more.
        QualitiesAxisSetter qualitiesSetter = this.qualitiesSetter;
        if (qualitiesSetter != null) {
            qualitiesSetter.detach();
        }

        for (Metric metric : metricList) {
            metric.detach();
        }
        metricList.clear();
    }

    @Override
    public void requestPlot(Metric metric) {
        // Only redraws; new data sets are picked up by the periodic render pass.
        invalidate();
    }

    public @interface MetricType {
    }

    @Override
    public long getMaximumDataAgeMs() {
        return maximumDataAgeMs;
    }

    public void setMaximumDataAgeMs(long maximumDataAgeMs) {
        this.maximumDataAgeMs = maximumDataAgeMs;
    }

    private class QualitiesAxisSetter extends AbstractPlayerListener {
        private PlayerController playerController;
        private final int LINE_COLOR = Color.parseColor("#ff6961");
        private final YAxis yAxis;
        private List<LimitLine> limitLines;

        QualitiesAxisSetter(YAxis axis) {
            this.yAxis = axis;
            this.limitLines = new LinkedList<>();
        }

        /**
         * Old limit lines are forgotten here but stay on the axis until the next
         * onPlayerModelChanged() removes the ones it tracks.
         */
        void attach(@NonNull PlayerController controller) {
            if (playerController != null) {
                detach();
            }
            this.playerController = controller;
            limitLines.clear();
            controller.addPlayerListener(this);
        }

        void detach() {
            playerController.removePlayerListener(this);
        }

        @Override
        public void onPlayerModelChanged() {
            // Removes only the lines this setter added, leaving other limit lines on the axis
            // alone.
            for (LimitLine line : limitLines) {
                yAxis.removeLimitLine(line);
            }
            limitLines.clear();

            List<VideoTrackQuality> qualities = playerController.getVideoQualities();
            float maxMbps = 0;
            for (VideoTrackQuality q : qualities) {
                // Bitrate in bits per second becomes Mbps, for example 2500000 gives 2.50Mbps;
                // Locale.US keeps the dot as decimal separator.
                float mbps = (float) q.getBitrate() / 1_000_000F;
                maxMbps = Math.max(maxMbps, mbps);
                LimitLine line = new LimitLine(mbps, String.format(Locale.US, "%.2fMbps", mbps));
                line.setTextColor(Color.WHITE);
                line.setLineColor(LINE_COLOR);
                line.setLineWidth(0.4f);
                limitLines.add(line);
                yAxis.addLimitLine(line);
            }
        }
    }
}
