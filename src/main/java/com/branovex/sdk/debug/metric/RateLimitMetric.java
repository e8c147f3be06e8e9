/*
 * Charts the limit reported by the debug plugin's RateLimiter, divided by one million, sampled by
 * a Handler loop every pollInterval milliseconds. register looks the limiter up through PlayerSDK
 * and starts polling only if one is found. unregister cancels the pending poll.
 */
package com.branovex.sdk.debug.metric;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerController;
import com.branovex.sdk.debug.DebugPlugin;
import com.branovex.sdk.debug.RateLimiter;
import com.github.mikephil.charting.components.YAxis;

public class RateLimitMetric extends Metric {

    private Handler handler = new Handler();
    private long pollInterval = 100;

    private RateLimiter rateLimiter;

    public RateLimitMetric(int color, YAxis.AxisDependency axisDependency) {
        super(color, axisDependency);
    }

    @Override
    protected void register(@NonNull PlayerController playerController) {
        DebugPlugin debugPlugin = PlayerSDK.getPlugin(DebugPlugin.class);
        if (debugPlugin != null) {
            rateLimiter = debugPlugin.getRateLimiter();
        }

        // If no limiter has been obtained, no loop starts and the metric stays empty.
        if (rateLimiter != null) {
            if (pollInterval != -1) {
                handler.postDelayed(pollRunnable, pollInterval);
            }
        }
    }

    @Override
    protected void unregister(@NonNull PlayerController playerController){
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected String getLabel() {
        return "Rate Limit";
    }

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling itself once the limiter reference is null.
            if (rateLimiter != null) {
                addTimedDataPoint(rateLimiter.getLimit() / (1000 * 1000f));
                handler.postDelayed(this, pollInterval);
            }
        }
    };
}
