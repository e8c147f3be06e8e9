/*
 * Charts how long each completed chunk load took, counting only video or only audio chunks
 * according to the mode given at construction. register adds a streaming listener and unregister
 * removes it. Every matching load adds a point and asks the plotter to redraw at once, since no
 * polling loop triggers redraws here.
 */
package com.branovex.sdk.debug.metric;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AbstractStreamingEventListener;
import com.branovex.android.player.PlayerController;
import com.github.mikephil.charting.components.YAxis;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public class ChunkDownloadTimeMetric extends Metric {

    public static final int MODE_VIDEO = 1;
    public static final int MODE_AUDIO = 2;

    /**
     * Any value other than MODE_VIDEO or MODE_AUDIO matches no chunks, so nothing is recorded.
     */
    private final int mode;

    private StreamingEventListener streamingEventListener;

    public ChunkDownloadTimeMetric(int color, YAxis.AxisDependency axisDependency, int mode) {
        super(color, axisDependency);
        this.mode = mode;
    }

    @Override
    protected void register(@NonNull PlayerController playerController) {
        streamingEventListener = new StreamingEventListener();
        playerController.addStreamingEventListener(streamingEventListener);
    }

    @Override
    protected void unregister(@NonNull PlayerController playerController){
        playerController.removeStreamingEventListener(streamingEventListener);
        streamingEventListener = null;
    }

    @Override
    protected String getLabel() {
        return "Chunk dl. time " + (mode == MODE_VIDEO ? "(V)" : "(A)");
    }

    private class StreamingEventListener extends AbstractStreamingEventListener {
        @Override
        public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format format, long loadStartTimeMs, long loadEndTimeMs, long mediaStartTimeMs, long mediaEndTime, long loadDurationMs, int bytesLoaded, int responseCode) {
            // Loads without a format or sample MIME type cannot be classed as video or audio, so
            // they are skipped.
            if (format == null || format.sampleMimeType == null) {
                return;
            }

            // This is a substring test, so a MIME type such as video/avc counts as video.
            if ((mode == MODE_VIDEO && format.sampleMimeType.contains("video") || (mode == MODE_AUDIO && format.sampleMimeType.contains("audio")))) {
                final long duration = loadDurationMs;
                // A loadDurationMs of 1500 is plotted as 1.5.
                addTimedDataPoint(duration / 1000f);
                invalidate();
            }
        }
    }
}
