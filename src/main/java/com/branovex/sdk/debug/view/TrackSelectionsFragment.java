/*
 * Lists each video quality selection reported by the player, newest first. onStart gets the player
 * view from the host activity and registers a TrackSelectionListener. Its callback wraps the
 * event's quality, reason, description, buffered duration and bitrate estimate in a TrackSelection
 * and inserts it at index 0, and onStop unregisters the listener. TrackSelectionViewHolder renders
 * each entry, labelling known reason codes and highlighting rows whose code is labelled "Abort".
 */
package com.branovex.sdk.debug.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.TrackSelectionListener;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.sdk.debug.R;
import com.branovex.sdk.debug.Utils;
import com.branovex.utils.StringUtils;

import java.util.Locale;

public class TrackSelectionsFragment extends AbstractSingleListFragment<TrackSelectionsFragment.TrackSelection>{


    private IPlayerView playerView;

    @NonNull
    @Override
    DataViewHolder<TrackSelection> createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.cl_trackselection_list_item, parent, false);
        return new TrackSelectionViewHolder(itemView);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // Any host activity that does not implement ExtendedPlayerViewProvider makes onStart throw
        // RuntimeException.
        if (activity instanceof ExtendedPlayerViewProvider) {
            this.playerView = ((ExtendedPlayerViewProvider)activity).getPlayerView();
        } else {
            throw new RuntimeException("Hosting activity must implement PlayerViewActivity!");
        }

        playerView.getPlayerController().addTrackSelectionListener(trackSelectionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        playerView.getPlayerController().removeTrackSelectionListener(trackSelectionListener);
    }

    @Override
    String getTitle() {
        return "Selections";
    }

    /**
     * Inserts without removing, so the list grows by one entry per callback. It scrolls to the new
     * top row only when the top row was already fully visible, leaving a list scrolled down to
     * older entries where it is.
     */
    private TrackSelectionListener trackSelectionListener = new TrackSelectionListener() {
        @Override
        public void onVideoQualitySelectionChanged(@NonNull VideoTrackQuality videoTrackQuality, int reason, @Nullable String switchReason, long bufferedDurationUs, long bitrateEstimate) {
            TrackSelection trackSelection = new TrackSelection(videoTrackQuality, reason, switchReason, bufferedDurationUs, bitrateEstimate);
            data.add(0, trackSelection);
            recyclerViewAdapter.notifyItemInserted(0);

            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    };

    /**
     * Snapshot of one selection callback; the holder reads its fields directly.
     */
    static class TrackSelection {
        private final VideoTrackQuality videoTrackQuality;
        private final int reason;
        private final String switchDescription;
        /**
         * Buffered duration in microseconds, converted to milliseconds only for display.
         */
        private final long bufferedDurationUs;
        private final long bitrateEstimate;

        TrackSelection(VideoTrackQuality videoTrackQuality, int reason, String switchDescription, long bufferedDurationUs, long bitrateEstimate) {
            this.videoTrackQuality = videoTrackQuality;
            this.reason = reason;
            this.switchDescription = switchDescription;
            this.bufferedDurationUs = bufferedDurationUs;
            this.bitrateEstimate = bitrateEstimate;
        }
    }

    private static class TrackSelectionViewHolder extends DataViewHolder<TrackSelection> {

        private final TextView reason;
        private final TextView format;
        private final TextView bitrate;
        private final TextView description;
        private final TextView buffer;
        private final View colorizer;

        TrackSelectionViewHolder(@NonNull View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.reason);
            format = itemView.findViewById(R.id.format);
            bitrate = itemView.findViewById(R.id.bitrate);
            description = itemView.findViewById(R.id.description);
            buffer = itemView.findViewById(R.id.buffer);
            colorizer = itemView.findViewById(R.id.color);
        }

        @Override
        void bind(TrackSelection item) {
            reason.setText(reasonToString(item.reason));
            String formatString = formatString(item.videoTrackQuality);
            format.setText(formatString);
            bitrate.setText(String.format(Locale.ENGLISH, "Estimate: %s", StringUtils.stringForBitrate(item.bitrateEstimate)));
            buffer.setText(String.format(Locale.ENGLISH, "Buffer: %s", StringUtils.stringForTimeMs(item.bufferedDurationUs / 1000, false, true)));
            description.setText(item.switchDescription);

            // Find the color
            int color = Utils.format2Color(item.videoTrackQuality.getFormat());
            colorizer.setBackgroundColor(color);

            // Aborted selections are highlighted
            if (item.reason == 10100) {
                this.itemView.setBackgroundColor(Color.argb(128,255, 0, 0));
            } else {
                this.itemView.setBackgroundColor(0);
            }
        }



        /**
         * Produces width x height followed by "@" and the formatted bitrate, matching the
         * rendition rows.
         */
        private String formatString(VideoTrackQuality videoTrackQuality) {
            return String.format(Locale.ENGLISH, "%dx%d@%s",
                    videoTrackQuality.getWidth(),
                    videoTrackQuality.getHeight(),
                    StringUtils.stringForBitrate(videoTrackQuality.getBitrate()));
        }

        /**
         * Maps the reason codes this view knows to short labels; any other value, including 0,
         * returns "Unknown".
         */
        private String reasonToString(int reason) {
            switch (reason) {
                case 3:
                    return "ABR";
                case 10100:
                    return "Abort";
                case 2:
                    return "Manual";
                case 1:
                    return "Initial";
                case 4:
                    return "Trickplay";
            }

            return "Unknown";
        }
    }
}
