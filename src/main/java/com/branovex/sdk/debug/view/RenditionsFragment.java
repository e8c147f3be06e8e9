/*
 * Shows a newest-first list of the video renditions played and of buffering periods, each with how
 * long it lasted. onStart binds a video renderer listener that adds a row when the input format
 * changes bitrate, and a player listener that adds rows when playback enters or leaves Buffering
 * after it has first reached Playing or Pausing. addEntry() closes the time span of the current
 * top row before inserting the new one at index 0, so only row 0 is open. A main-thread updater
 * refreshes that row every 500 ms so its duration keeps counting, and onStop stops the updater and
 * unbinds both listeners.
 */
package com.branovex.sdk.debug.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.AbstractVideoRendererListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.sdk.debug.R;
import com.branovex.sdk.debug.Utils;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.Format;

import java.util.Locale;

public class RenditionsFragment extends AbstractSingleListFragment<RenditionsFragment.Rendition> {
    private IPlayerView playerView;
    private Handler handler;

    /**
     * Guards the updater so it is posted at most once; the runnable reschedules itself only while
     * this is true.
     */
    private boolean started;
    /**
     * True between entering and leaving Buffering, so each transition adds only one row.
     */
    private boolean isBuffering;
    /**
     * Stays false until the state is Playing or Pausing, so buffering before first playback adds
     * no rows; reset on Finished and in clearData().
     */
    private boolean playbackStarted = false;
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            // Only row 0 lacks an end time, so refreshing it is enough to keep the running
            // duration current.
            if (data.size() > 0) {
                // Items might have been added so update the first one including the formattedTime
                recyclerViewAdapter.notifyItemChanged(0);
            }

            if (started) {
                // Schedule the next tick
                handler.postDelayed(this, 500);
            }
        }
    };
    /**
     * Adds a row for each new video format unless the top row is a non-buffering rendition with
     * the same bitrate. After a buffering row, any format change adds a row, even at an unchanged
     * bitrate, which closes the buffering row's time span.
     */
    private AbstractVideoRendererListener listener = new AbstractVideoRendererListener() {
        @Override
        public void onVideoInputFormatChanged(Format format) {
            Rendition newRendition = new Rendition(format);

            // The latest item in the list is always alive and displays the difference from the
            // current time to its startTime.
            if (data.size() > 0) {
                Rendition currentRendition = data.get(0);
                if (!currentRendition.buffering) {
                    if (currentRendition.format.bitrate == format.bitrate) {
                        // Ignore for now
                        return;
                    }
                }
            }

            // Insert at the correct position
            addEntry(newRendition);
        }
    };

    private PlayerListener playerListener = new AbstractPlayerListener(){
        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            if (state == PlayerController.State.Finished) {
                stopUpdater();
                playbackStarted = false;
            } else {
                startUpdater();

                if (!playbackStarted) {
                    playbackStarted = state == PlayerController.State.Playing || state == PlayerController.State.Pausing;
                }

                if (playbackStarted) {
                    if (state == PlayerController.State.Buffering && !isBuffering) {
                        isBuffering = true;
                        // If we switched to buffering add it to the list of the latest rendition
                        if (data.size() > 0) {
                            Rendition rendition = data.get(0);
                            Rendition bufferingRendition = new Rendition(rendition);
                            bufferingRendition.buffering = true;
                            addEntry(bufferingRendition);
                        }
                    } else if (state != PlayerController.State.Buffering && isBuffering) {
                        isBuffering = false;
                        // If we switched away from buffering
                        if (data.size() > 0) {
                            Rendition rendition = data.get(0);
                            if (rendition.buffering) {
                                Rendition bufferingRendition = new Rendition(rendition);
                                bufferingRendition.buffering = false;
                                addEntry(bufferingRendition);
                            }
                        }
                    }
                }
            }
        }
    };

    @NonNull
    @Override
    DataViewHolder<Rendition> createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.cl_rendition_list_item, parent, false);
        return new RenditionViewHolder(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // The host activity must provide the player view; any other host raises RuntimeException
        // here.
        if (activity instanceof ExtendedPlayerViewProvider) {
            this.playerView = ((ExtendedPlayerViewProvider)activity).getPlayerView();
        } else {
            throw new RuntimeException("Hosting activity must implement PlayerViewActivity!");
        }

        playerView.getPlayerController().addVideoRendererListener(listener);
        playerView.getPlayerController().addPlayerListener(playerListener);
        // Created before startUpdater() because posting needs it; every tick runs on the main
        // looper, where views must be updated.
        handler = new Handler(Looper.getMainLooper());
        startUpdater();
    }

    @Override
    protected void clearData() {
        super.clearData();
        isBuffering = false;
        playbackStarted = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopUpdater();
        playerView.getPlayerController().removeVideoRendererListener(listener);
        playerView.getPlayerController().removePlayerListener(playerListener);
    }

    private void stopUpdater() {
        if (started) {
            started  = false;
            handler.removeCallbacks(updater);
        }
    }

    private void startUpdater() {
        if (!started) {
            started = true;
            handler.postDelayed(updater, 500);
        }
    }

    /**
     * Stamps the current top row's end time, inserts the new row at index 0, and scrolls to it
     * only when the top row was fully visible, so a list scrolled down to older rows is left where
     * it is.
     */
    private void addEntry(Rendition rendition) {
        // Update the top most if we have one
        if (this.data.size() > 0) {
            // Close the time span of the previous entry
            RenditionsFragment.Rendition previousRendition = this.data.get(0);
            previousRendition.endTimeMs = SystemClock.elapsedRealtime();
            this.recyclerViewAdapter.notifyItemChanged(0);
        }

        // Insert at the correct position
        this.data.add(0, rendition);
        this.recyclerViewAdapter.notifyItemInserted(0);
        if (this.layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            this.recyclerView.scrollToPosition(0);
        }
    }

    @Override
    String getTitle() {
        return "Renditions";
    }

    /**
     * Start time comes from elapsedRealtime at construction; endTimeMs stays -1 while the row is
     * the open top row.
     */
    static class Rendition {
        Format format;
        long startTimeMs;
        long endTimeMs;
        boolean buffering;

        Rendition(Format format) {
            this.format = format;
            this.startTimeMs = SystemClock.elapsedRealtime();
            this.endTimeMs = -1;
        }

        /**
         * Copies only the format; the time span starts anew and buffering starts false, so callers
         * set buffering themselves.
         */
        Rendition(Rendition rendition) {
            this.format = rendition.format;
            this.startTimeMs = SystemClock.elapsedRealtime();
            this.endTimeMs = -1;
        }

        /**
         * Uses the end time once set, otherwise the current time; for example, a row started at
         * 10000 ms with no end, read at 13500 ms, shows 3500 ms.
         */
        public String time() {
            long referenceTime = endTimeMs > 0 ? endTimeMs : SystemClock.elapsedRealtime();
            return StringUtils.stringForTimeMs(referenceTime - startTimeMs, false, true);
        }

        public String format() {
            return String.format(Locale.ENGLISH, "%dx%d@%s", format.width, format.height, StringUtils.stringForBitrate(format.bitrate));
        }
    }

    static class RenditionViewHolder extends DataViewHolder<Rendition> {
        private final TextView format;
        private final TextView time;
        private final View color;

        RenditionViewHolder(@NonNull View itemView) {
            super(itemView);
            this.format = itemView.findViewById(R.id.format);
            this.time = itemView.findViewById(R.id.time);
            this.color = itemView.findViewById(R.id.color);
        }

        @Override
        void bind(Rendition item) {
            String format = item.format();
            this.format.setText(format);
            this.time.setText(item.time());
            int formatColor = Utils.format2Color(item.format);
            this.color.setBackgroundColor(formatColor);

            if (item.buffering) {
                this.format.setText("Buffering");
                this.itemView.setBackgroundColor(Color.argb(128,255, 0, 0));
            } else {
                this.itemView.setBackgroundColor(0);
            }
        }
    }
}
