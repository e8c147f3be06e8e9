/*
 * Charts the bitrate of each video quality the player selects, scaled down by one million. The
 * metric is itself the TrackSelectionListener: register adds this instance to the controller and
 * unregister removes it. Each selection change adds one point.
 */
package com.branovex.sdk.debug.metric;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.TrackSelectionListener;
import com.branovex.android.player.models.VideoTrackQuality;
import com.github.mikephil.charting.components.YAxis;

public class SelectedQualityMetric extends Metric implements TrackSelectionListener {

    public SelectedQualityMetric(int color, YAxis.AxisDependency axisDependency) {
        super(color, axisDependency);
        dataSet.setDrawHighlightIndicators(false);
    }

    @Override
    protected void register(@NonNull PlayerController playerController) {
         playerController.addTrackSelectionListener(this);
    }

    @Override
    protected void unregister(@NonNull PlayerController playerController){
        playerController.removeTrackSelectionListener(this);
    }

    @Override
    protected String getLabel() {
        return "Selected quality";
    }

    /**
     * The Metric constructor reads these three flags once. Returning true draws the trace as steps
     * that stay flat out to both chart edges.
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

    @Override
    public void onVideoQualitySelectionChanged(@NonNull VideoTrackQuality track, int trackSelectionReason, @Nullable String trackSelectionData, long startTimeMs, long endTimeMs) {
        // Bitrate of the newly selected quality in Mbit/s
        addTimedDataPoint(track.getBitrate() / (1000 * 1000f));
    }
}
