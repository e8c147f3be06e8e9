/*
 * Polls the player every pollInterval milliseconds and charts how far the pre-buffered time lies
 * ahead of the playback position, divided by one million. The Handler loop starts in register and
 * keeps reposting itself until unregister removes the callback.
 */
package com.branovex.sdk.debug.metric;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.github.mikephil.charting.components.YAxis;

public class BufferAheadMetric extends Metric {

    private Handler handler = new Handler();
    private long pollInterval = 100;

    public BufferAheadMetric(int color, YAxis.AxisDependency axisDependency) {
        super(color, axisDependency);
    }

    @Override
    protected void register(@NonNull PlayerController playerController) {
        if (pollInterval != -1) {
            handler.postDelayed(pollRunnable, pollInterval);
        }
    }

    @Override
    protected void unregister(@NonNull PlayerController playerController){
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected String getLabel() {
        return "Buffer ahead";
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // If getPreBufferTime is 7,000,000 and getPosition is 2,000,000, the point is 5.0.
            addTimedDataPoint((playerController.getPreBufferTime() - playerController.getPosition()) / (1000f * 1000f));
            handler.postDelayed(this, pollInterval);
        }
    };
}
