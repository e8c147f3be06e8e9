/*
 * Lists each manifest or media load the player reports, newest first. Each row shows the track,
 * resolution and bitrate, the media time range, the attempts, the size and the speed, and canceled
 * loads are marked. A streaming event listener is added to the player controller in onStart and
 * removed in onStop. It turns each completed or canceled load into a Download record, inserts it
 * at position 0 of the shared data list and notifies the adapter. DownloadViewHolder renders a
 * record and reads the player config and duration at bind time to shift times by the clipping
 * start and place the segment in a MediaSegmentView. Records build up until the base class's
 * onReload clears them.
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

import com.branovex.android.player.AbstractStreamingEventListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerConfig;
import com.branovex.sdk.debug.R;
import com.branovex.sdk.debug.Utils;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.Locale;

public class DownloadsFragment extends AbstractSingleListFragment<DownloadsFragment.Download> {
    private IPlayerView playerView;
    /**
     * Both callbacks build the same record and insert it at the top; they differ only in marking
     * the record as canceled.
     */
    private AbstractStreamingEventListener listener = new AbstractStreamingEventListener() {
        @Override
        public void onLoadCompleted(@NonNull DataSpec dataSpec, int type, int trackId, int mediaSegment,
                                    @Nullable Format format, long mediaStartTimeMs, long mediaEndTimeMs, long loadStartTimeMs,
                                    long bytesLoaded, long loadDurationMs, int currentAttempt, int maxAttempts) {
            Download download = new Download(dataSpec, type, trackId, format, mediaStartTimeMs,
                    mediaEndTimeMs, bytesLoaded, loadDurationMs, currentAttempt, maxAttempts);
            // Inserting at 0 keeps the newest load first, and notifyItemInserted(0) matches that
            // single insertion.
            data.add(0, download);
            recyclerViewAdapter.notifyItemInserted(0);
            // The list scrolls back to the top only if its first row was fully visible, so a user
            // who has scrolled down to older loads is not pulled away from them.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public void onLoadCanceled(@NonNull DataSpec dataSpec, int type, int trackId, int mediaSegment,
                                   @Nullable Format format, long mediaStartTimeMs, long mediaEndTimeMs, long loadStartTimeMs,
                                   long bytesLoaded, long loadDurationMs, int currentAttempt, int maxAttempts) {

            Download download = new Download(dataSpec, type, trackId, format, mediaStartTimeMs,
                    mediaEndTimeMs, bytesLoaded, loadDurationMs, currentAttempt, maxAttempts);
            // The flag makes bind prefix the label with "Aborted" and tint the row red.
            download.setCanceled(true);
            data.add(0, download);
            recyclerViewAdapter.notifyItemInserted(0);
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    };

    @Override
    @NonNull
    DataViewHolder<Download> createHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.cl_downloads_list_item, parent, false);
        return new DownloadViewHolder(inflate);
    }

    @Override
    public void onStart() {
        // The base onStart registers this fragment for reload events, and onReload clears the
        // list.
        super.onStart();
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ExtendedPlayerViewProvider)) {
            throw new RuntimeException("Hosting activity must implement PlayerViewActivity!");
        }
        // Kept so that onStop can remove the listener and bind can read the player config and
        // duration.
        this.playerView = ((ExtendedPlayerViewProvider) activity).getPlayerView();
        this.playerView.getPlayerController().addStreamingEventListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener stops rows being inserted while the fragment is stopped; it is
        // added again on the next onStart.
        playerView.getPlayerController().removeStreamingEventListener(listener);
    }

    @Override
    String getTitle() {
        return "Downloads";
    }

    /**
     * Holds the values from one load callback unchanged, plus a canceled flag that is set after
     * construction.
     */
    static class Download {
        private boolean canceled;

        /**
         * trackId 0, 1 and 2 give Video, Audio and Text, and any other value gives Unknown. Speed
         * is bits per second: 250000 bytes in 500 ms gives 250000 * 8 * 1000 / 500 = 4000000. A
         * null format gives the Manifest form without resolution or bitrate.
         */
        public String format() {
            String trackName = "Unknown";
            switch (trackId) {
                case 0:
                    trackName = "Video";
                    break;
                case 1:
                    trackName = "Audio";
                    break;
                case 2:
                    trackName = "Text";
                    break;
                default:
                    break;
            }
            if (format != null) {
                return String.format(Locale.ENGLISH, "%s %dx%d@%s Times: %s-%s Attempt: %d/%d Speed: %s",
                        trackName,
                        format.width,
                        format.height,
                        StringUtils.stringForBitrate(format.bitrate),
                        StringUtils.stringForTimeMs(mediaStartTimeMs, false, true),
                        StringUtils.stringForTimeMs(mediaEndTimeMs, false, true),
                        currentAttempt,
                        maxAttempts,
                        StringUtils.stringForBitrate(bytesLoaded * 8 * 1000 / loadDurationMs));
            } else {
                return String.format(Locale.ENGLISH, "%s Manifest Times: %s-%s Attempt: %d/%d Speed: %s",
                        trackName,
                        StringUtils.stringForTimeMs(mediaStartTimeMs, false, true),
                        StringUtils.stringForTimeMs(mediaEndTimeMs, false, true),
                        currentAttempt,
                        maxAttempts,
                        StringUtils.stringForBitrate(bytesLoaded * 8 * 1000 / loadDurationMs));

            }
        }

        /**
         * Formats the load's duration, not its media times.
         */
        public String time() {
            return StringUtils.stringForTimeMs(loadDurationMs, false, true);
        }

        final DataSpec dataSpec;
        /**
         * bind treats type 2 as an initialization segment.
         */
        final int type;
        final int trackId;
        /**
         * Null for a manifest load, as bind shows.
         */
        final Format format;
        final long mediaStartTimeMs;
        final long mediaEndTimeMs;
        final long bytesLoaded;
        final long loadDurationMs;
        final int currentAttempt;
        final int maxAttempts;


        Download(DataSpec dataSpec,
                 int type,
                 int trackId,
                 Format format,
                 long mediaStartTimeMs,
                 long mediaEndTimeMs,
                 long bytesLoaded,
                 long loadDurationMs,
                 int currentAttempt,
                 int maxAttempts) {
            this.dataSpec = dataSpec;
            this.type = type;
            this.trackId = trackId;
            this.format = format;
            this.mediaStartTimeMs = mediaStartTimeMs;
            this.mediaEndTimeMs = mediaEndTimeMs;
            this.bytesLoaded = bytesLoaded;
            this.loadDurationMs = loadDurationMs;
            this.currentAttempt = currentAttempt;
            this.maxAttempts = maxAttempts;
        }

        void setCanceled(boolean val) {
            canceled = val;
        }

        boolean getCanceled() {
            return canceled;
        }
    }

    /**
     * Not static, so it can reach the fragment's playerView and getResources.
     */
    class DownloadViewHolder extends DataViewHolder<Download> {

        private final TextView type;
        private final TextView time;
        private final TextView mediaTimes;
        private final TextView attempts;
        private final TextView speed;
        private final View colorizer;
        private final MediaSegmentView mediaSegmentView;

        DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            this.type = itemView.findViewById(R.id.type);
            this.time = itemView.findViewById(R.id.time);
            this.mediaTimes = itemView.findViewById(R.id.mediaTimes);
            this.attempts = itemView.findViewById(R.id.attempts);
            this.speed = itemView.findViewById(R.id.speed);
            this.colorizer = itemView.findViewById(R.id.colorizer);
            this.mediaSegmentView = itemView.findViewById(R.id.mediaSegment);
        }

        @Override
        void bind(Download download) {
            // Uses the same trackId-to-name mapping as Download.format.
            String trackName = "Unknown";
            switch (download.trackId) {
                case 0:
                    trackName = "Video";
                    break;
                case 1:
                    trackName = "Audio";
                    break;
                case 2:
                    trackName = "Text";
                    break;
                default:
                    break;
            }

            time.setText(StringUtils.stringForTimeMs(download.loadDurationMs, false, true));
            // A null format is shown as a manifest load with the manifest color.
            if (download.format == null) {
                type.setText("Manifest");
                colorizer.setBackgroundColor(getResources().getColor(R.color.cl_debug_downloads_list_manifest));
            } else {
                // A positive width is shown with resolution and bitrate and colored by
                // Utils.format2Color. Otherwise only the track name is shown.
                if (download.format.width > 0) {
                    type.setText(String.format(Locale.ENGLISH, "%s %dx%d@%s",
                            trackName,
                            download.format.width,
                            download.format.height,
                            StringUtils.stringForBitrate(download.format.bitrate)));
                    colorizer.setBackgroundColor(Utils.format2Color(download.format));
                } else {
                    // type 2 is an initialization segment
                    if (download.type == 2) {
                        type.setText(String.format(Locale.ENGLISH, "%s Init", trackName));
                    } else {
                        type.setText(String.format(Locale.ENGLISH, "%s", trackName));
                    }
                    // Only trackId 0 gets the video color, so audio, text and unknown tracks all
                    // get the audio color.
                    if (download.trackId == 0) {
                        colorizer.setBackgroundColor(getResources().getColor(R.color.cl_debug_downloads_list_video));
                    } else {
                        colorizer.setBackgroundColor(getResources().getColor(R.color.cl_debug_downloads_list_audio));
                    }
                }
            }

            long start = download.mediaStartTimeMs;
            long end = download.mediaEndTimeMs;
            // Shift media times by the configured clipping start
            PlayerConfig config = playerView.getPlayerController().getPlayerConfig();

            // A null config leaves the times unshifted.
            if (config != null) {
                // clippingStartUs is in microseconds, so dividing by 1000 gives milliseconds.
                long clippedStartMs = config.clippingStartUs / 1000L;
                // Both times are shifted only when the clip start and both times are positive.
                // With a clip start of 10000 ms, a load of 12000-16000 ms is shown as 2000-6000
                // ms.
                if (clippedStartMs > 0 && start > 0 && end > 0) {
                    start = start - clippedStartMs;
                    end = end - clippedStartMs;
                }
            }

            // A negative start, for example one that came before the clip start, is shown as "-".
            if (start >= 0) {
                mediaTimes.setText(String.format("Media Times: %s-%s",
                        StringUtils.stringForTimeMs(start, false, true),
                        StringUtils.stringForTimeMs(end, false, true)));
            } else {
                mediaTimes.setText("Media Times: -");
            }

            // The bar is drawn only when both times are non-negative and the player reports a
            // positive duration. That duration is converted with us2ms before it is passed as the
            // total length.
            if (start >= 0 && end >= 0 && playerView.getPlayerController().getDuration() > 0) {
                mediaSegmentView.setVisibility(View.VISIBLE);
                mediaSegmentView.setTimes(start, end, TimeUtils.us2ms(playerView.getPlayerController().getDuration()),
                        getResources().getColor(R.color.cl_debug_downloads_list_video));
            } else {
                mediaSegmentView.setVisibility(View.GONE);
            }

            attempts.setText(String.format(Locale.ENGLISH, "Attempts: %d/%d",
                    download.currentAttempt,
                    download.maxAttempts));

            // Math.max(1L, ...) keeps a zero load duration from dividing by zero; 1000 bytes in 0
            // ms is computed as 1000 * 8 * 1000 / 1 = 8000000.
            speed.setText(String.format(Locale.ENGLISH, "Size: %s Speed: %s",
                    StringUtils.stringForComputerSize(download.bytesLoaded),
                    StringUtils.stringForBitrate(download.bytesLoaded * 8 * 1000 / Math.max(1L, download.loadDurationMs))));

            // Rows are recycled, so the else branch resets the background; without it a reused row
            // would keep a previous load's red tint.
            if (download.getCanceled()) {
                // Reads the label set earlier in this method, so it must stay after all the
                // branches that set type.
                type.setText("Aborted " + type.getText());
                itemView.setBackgroundColor(Color.argb(128, 255, 0, 0));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
