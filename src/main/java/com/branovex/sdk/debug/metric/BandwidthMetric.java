/*
 * Charts the player's bitrate estimate, divided by one million, as a stepped line. While attached,
 * points arrive from two sources: a Handler loop that reads the estimate every pollInterval
 * milliseconds, and a streaming listener that adds one on each completed load. unregister removes
 * the listener and cancels the pending poll; without it the loop would keep rescheduling itself.
 */
package com.branovex.sdk.debug.metric;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AbstractStreamingEventListener;
import com.branovex.android.player.PlayerController;
import com.github.mikephil.charting.components.YAxis;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public class BandwidthMetric extends Metric {

    private Handler handler = new Handler();
    private long pollInterval = 100;
    private StreamingEventListener streaminEventListener;

    public BandwidthMetric(int color, YAxis.AxisDependency axisDependency) {
        super(color, axisDependency);
    }

    @Override
    protected void register(@NonNull PlayerController playerController) {
        streaminEventListener = new StreamingEventListener();
        playerController.addStreamingEventListener(streaminEventListener);
        // A pollInterval of -1 disables polling, leaving only load-completion samples.
        if (pollInterval != -1) {
            handler.postDelayed(pollRunnable, pollInterval);
        }
    }

    @Override
    protected void unregister(@NonNull PlayerController playerController) {
        playerController.removeStreamingEventListener(streaminEventListener);
        streaminEventListener = null;
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected String getLabel() {
        return "Bandwidth est.";
    }

    /**
     * The Metric constructor reads these three flags before subclass fields are set, so they must
     * return constants. Together they give a stepped trace held flat to both chart edges.
     */
    @Override
    protected boolean extendToRightEdge() {
        return true;
    }

    @Override
    protected boolean keepLastDroppedValue() {
        return true;
    }

    @Override
    protected boolean replicateLastValue() {
        return true;
    }

    private class StreamingEventListener extends AbstractStreamingEventListener {
        @Override
        public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format format, long loadStartTimeMs, long loadEndTimeMs, long mediaStartTimeMs, long mediaEndTime, long loadDurationMs, int bytesLoaded, int responseCode) {
            // Skips load events that arrive after detach has cleared the controller.
            if (playerController != null) {
                addTimedDataPoint(playerController.getBitrateEstimate() / (1000 * 1000f));
            }
        }
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            addTimedDataPoint(playerController.getBitrateEstimate() / (1000 * 1000f));
            // Reposting keeps the loop running until removeCallbacks cancels it.
            handler.postDelayed(this, pollInterval);
        }
    };
}
