/*
 * Polls the player every pollInterval milliseconds and charts how much back buffer lies behind the
 * playback position, divided by one million. register starts the self-reposting Handler loop, and
 * unregister stops it by removing the pending callback.
 */
package com.branovex.sdk.debug.metric;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.github.mikephil.charting.components.YAxis;

public class BufferBehindMetric extends Metric {

    private Handler handler = new Handler();
    private long pollInterval = 100;

    public BufferBehindMetric(int color, YAxis.AxisDependency axisDependency) {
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
        return "Buffer behind";
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // With position 9,000,000 and back-buffer time 6,000,000, the point is 3.0.
            addTimedDataPoint((playerController.getPosition() - playerController.getBackBufferTime()) / (1000f * 1000f));
            handler.postDelayed(this, pollInterval);
        }
    };
}
