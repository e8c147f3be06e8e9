/*
 * Charts the bitrate of the video format being played, divided by one million, as a stepped line
 * held to both chart edges. register adds a format-change listener, and unregister removes it and
 * drops the reference. Each video format change with a known bitrate adds one point, while audio
 * format changes are ignored.
 */
package com.branovex.sdk.debug.metric;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.FormatChangeListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.VideoTrackQuality;
import com.github.mikephil.charting.components.YAxis;
import com.google.android.exoplayer2.Format;

public class PlayingQualityMetric extends Metric {
    private FormatChangeListener formatChangeListener;

    public PlayingQualityMetric(int color, YAxis.AxisDependency axisDependency) {
        super(color, axisDependency);
        // Highlight crosshairs are turned off on the shared data set, after the base constructor
        // has built it.
        dataSet.setDrawHighlightIndicators(false);
    }

    @Override
    protected void register(@NonNull PlayerController playerController) {
        formatChangeListener = new StreamingEventListener();
        playerController.addFormatChangeListener(formatChangeListener);
    }

    @Override
    protected void unregister(@NonNull PlayerController playerController){
        playerController.removeFormatChangeListener(formatChangeListener);
        formatChangeListener = null;
    }

    @Override
    protected String getLabel() {
        return "Playing quality";
    }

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

    private final class StreamingEventListener implements FormatChangeListener {

        @Override
        public void onVideoFormatChange(@NonNull Format format, int trackSelectionReason, long eventTimestamp, @Nullable VideoTrackQuality quality) {
            // Negative bitrates, such as ExoPlayer's -1 for an unknown value, are not plotted; a
            // bitrate of 3,000,000 becomes 3.0.
            if (format.bitrate >= 0) {
                addTimedDataPoint(format.bitrate / (1000 * 1000f));
            }
        }

        @Override
        public void onAudioFormatChange(@NonNull Format format, int trackSelectionReason, long eventTimestamp) {
        }
    }
}
