/*
 * Plays a list of PlayerConfigs through a single player by joining one media source per item into
 * a ConcatenatingMediaSource. open parses Bundles or PlayerConfigs into playerConfigs and opens
 * the first item; createMediaSource then builds the concatenation from every config and attaches
 * the event listener. The code relies on one invariant: position i in playerConfigs and child i of
 * mainMediaSource describe the same item, and configsBySources maps each child source back to its
 * config. addItem, removeItem and swap update all three structures together. The listener reports
 * item changes, steps to the neighbouring item at trick-play edges, and pre-acquires DRM licenses
 * when a period is prepared.
 */
package com.branovex.android.player;

import static com.branovex.android.player.TrackRendererPlugin.Type.Audio;
import static com.branovex.android.player.TrackRendererPlugin.Type.Subtitle;
import static com.branovex.android.player.TrackRendererPlugin.Type.Video;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.player.TrackRendererPlugin.Type;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MaskingMediaPeriod;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class SingleControllerPlaylist extends PlayerController implements Playlist {

    private static final String TAG = "ConcatenatingPlayerCtl";

    /**
     * Last player window index seen by maybeReportWindowChange; INDEX_UNSET before the first
     * report and after release, which makes the next report count as an item change.
     */
    private int currentWindowIndex;
    @Nullable
    private ConcatenatingMediaSource mainMediaSource;
    @NonNull
    private final AtomicReference<List<PlayerConfig>> playerConfigs;
    @NonNull
    private final AtomicReference<Map<MediaSource, PlayerConfig>> configsBySources;
    /**
     * Child source at currentWindowIndex; handlePeriodPrepared uses it as the key into
     * configsBySources to find the playing item's DRM configuration.
     */
    @NonNull
    private AtomicReference<MediaSource> currentMediaSource;
    @Nullable
    private final PlaylistListener playlistListener;
    @NonNull
    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The window change is reported before the trick-play check, so currentWindowIndex and
            // currentMediaSource are up to date first.
            maybeReportWindowChange();
            maybeTransitionItem();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Only automatic transitions into the next window are reported here; other
            // discontinuity reasons are ignored in this callback.
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                maybeReportWindowChange();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        public void onFullyBuffered() {
        }

        public void onPeriodPrepared(MediaPeriod mediaPeriod, TrackSelectionArray trackSelections) {
            handlePeriodPrepared(mediaPeriod, trackSelections);
        }
    };

    public SingleControllerPlaylist(@NonNull Context context, @Nullable PlaylistListener playlistListener) {
        super(context);
        this.playerConfigs = new AtomicReference<>(new ArrayList<PlayerConfig>());
        this.configsBySources = new AtomicReference<>(new HashMap<MediaSource, PlayerConfig>());
        this.currentMediaSource = new AtomicReference<>();
        this.playlistListener = playlistListener;
        this.currentWindowIndex = C.INDEX_UNSET;
    }

    /**
     * Moves between items at the edges during trick play. For example, at speed -2 and position 0
     * it steps to the previous item. At speed 4 in SEEK speedup mode, with the position at or past
     * the duration, it steps to the next item and restarts it at 0. If there is no next item,
     * nothing changes.
     */
    private void maybeTransitionItem() {
        long pos = getPosition();
        if (getSpeed() < 0 && pos <= 0) {
            previousItem();
        } else if (getSpeed() > 1.f &&
                getTrickplayConfiguration().speedupMode == TrickplayConfiguration.SpeedupMode.SEEK &&
                pos >= getDuration()) {
            if (nextItem() != null) {
                setPosition(0);
            }
        }
    }

    /**
     * Fires onItemChange only when the index differs and the child source at that index is a
     * different object. If an item is inserted before the current one, the player index moves from
     * 2 to 3 but the source stays the same, so the index is updated silently with no callback.
     */
    private void maybeReportWindowChange() {
        ExoPlayer player = getPlayer();
        if (player != null) {
            int playerIndex = player.getCurrentWindowIndex();
            if (playerIndex != currentWindowIndex) {
                boolean changed = maybeUpdateCurrentMediaSource(playerIndex);
                currentWindowIndex = playerIndex;
                if (changed) {
                    // Reads playerConfigs by the player's window index, which is valid only while
                    // the list and the concatenation stay aligned.
                    PlayerConfig playerConfig = playerConfigs.get().get(playerIndex);
                    Log.d(TAG, "onItemChange: " + playerConfig.contentUrl);
                    if (playlistListener != null) {
                        playlistListener.onItemChange(playerConfig);
                    }
                }
            }
        }
    }

    private boolean maybeUpdateCurrentMediaSource(int playerIndex) {
        // On the first report after open or release, the change is always true so the starting
        // item is announced.
        if (currentWindowIndex == C.INDEX_UNSET && mainMediaSource != null) {
            currentMediaSource.set(mainMediaSource.getMediaSource(playerIndex));
            return true;
        }
        MediaSource curr = currentMediaSource.get();
        MediaSource source = null;
        if (mainMediaSource != null) {
            source = mainMediaSource.getMediaSource(playerIndex);
        }
        currentMediaSource.set(source);
        // Reference comparison: a change counts only when a different MediaSource object now sits
        // at that index.
        return curr != source;
    }

    @Override
    public void open(@NonNull Parcelable... parcelables) {
        // A null or empty argument is rejected; otherwise the items are opened as a list.
        if (parcelables != null && parcelables.length > 0) {
            open(Arrays.asList(parcelables));
        } else {
            throw new IllegalArgumentException("Parcelable list must not be null or empty");
        }
    }

    @Override
    public void open(@NonNull Bundle bundle) {
        open(Collections.<Parcelable>singletonList(bundle));
    }

    @Override
    public void open(@Nullable PlayerConfig playerConfig) {
        // A null config becomes a one-element list holding null, which fails both instanceof
        // checks in open(List) and throws IllegalArgumentException.
        open(Collections.<Parcelable>singletonList(playerConfig));
    }

    @Override
    public void addItem(@NonNull PlayerConfig playerConfig) {
        // Appends at getSize(), which is 0 until the concatenation exists; in that state addItem
        // does nothing anyway.
        addItem(getSize(), playerConfig);
    }

    @Override
    public synchronized void addItem(int i, @NonNull PlayerConfig playerConfig) {
        // Adding is a no-op until createMediaSource has built the concatenation; items added
        // earlier are not queued.
        if (mainMediaSource != null) {
            PlayerPlugin ctx = getPlayerPlugin(playerConfig);
            if (ctx == null) {
                Log.e(TAG, "Cannot find a Player Plugin for " + playerConfig);
                return;
            }
            MediaSource ms = createContentMediaSource(playerConfig, ctx);
            // The map, the list and the concatenation are all updated at index i, which keeps the
            // index alignment that window lookups rely on.
            configsBySources.get().put(ms, playerConfig);
            playerConfigs.get().add(i, playerConfig);
            mainMediaSource.addMediaSource(i, ms);
        }
    }

    @Override
    public synchronized void removeItem(@NonNull PlayerConfig playerConfig) {
        if (mainMediaSource != null) {
            // indexOf returns -1 when the item is missing, the same value as C.INDEX_UNSET.
            int i = playerConfigs.get().indexOf(playerConfig);
            if (i != C.INDEX_UNSET) {
                // The child source is fetched before removal so its map entry can be deleted
                // afterwards.
                MediaSource mediaSource = mainMediaSource.getMediaSource(i);
                mainMediaSource.removeMediaSource(i);
                configsBySources.get().remove(mediaSource);
                playerConfigs.get().remove(i);
            } else {
                Log.e(TAG, "Cannot remove item which is not in the Playlist: " + playerConfig.contentUrl);
            }
        }
    }

    @Override
    public synchronized void swap(@NonNull PlayerConfig a, @NonNull PlayerConfig b) {
        if (mainMediaSource != null) {
            int ai = playerConfigs.get().indexOf(a);
            int bi = playerConfigs.get().indexOf(b);
            if (ai != C.INDEX_UNSET && bi != C.INDEX_UNSET) {

                MediaSource bSource = mainMediaSource.getMediaSource(bi);
                mainMediaSource.removeMediaSource(bi);
                // Swap
                if (ai < bi) {
                    mainMediaSource.moveMediaSource(ai, bi - 1);
                } else if (ai > bi) {
                    mainMediaSource.moveMediaSource(ai - 1, bi);
                }
                mainMediaSource.addMediaSource(ai, bSource);

                playerConfigs.get().remove(bi);
                playerConfigs.get().add(bi, a);

                playerConfigs.get().remove(ai);
                playerConfigs.get().add(ai, b);
            } else {
                Log.e(TAG, "Both PlayerConfigs must exist in the Playlist");
            }
        }
    }


    @Override
    @Nullable
    public PlayerConfig getCurrentItem() {
        // Returns the config at the last reported window index, or null before the first report.
        if (currentWindowIndex != C.INDEX_UNSET) {
            return playerConfigs.get().get(currentWindowIndex);
        }
        return null;
    }

    @Override
    public List<PlayerConfig> getPlaylist() {
        // A read-only view of the live list, so later add, remove or swap calls show through it.
        return Collections.unmodifiableList(playerConfigs.get());
    }

    @Override
    public void open(List<? extends Parcelable> list) {
        // Clears and refills the existing list object, so views returned earlier by getPlaylist
        // see the new contents. The type of the first element decides how every element is read.
        if (list != null && list.size() > 0) {
            List<PlayerConfig> parsedPlayerConfigs = playerConfigs.get();
            parsedPlayerConfigs.clear();
            Parcelable parcelable = list.get(0);
            if (parcelable instanceof Bundle) {
                for (Parcelable p : list) {
                    parsedPlayerConfigs.add(new PlayerConfig.Builder((Bundle) p).get());
                }
            } else if (parcelable instanceof PlayerConfig) {
                for (Parcelable p : list) {
                    parsedPlayerConfigs.add((PlayerConfig) p);
                }
            } else {
                // The first element being neither a Bundle nor a PlayerConfig aborts the open
                // after the old list has already been cleared.
                throw new IllegalArgumentException("Expected a List of either Bundles or PlayerConfigs");
            }
            // Open with the first item
            super.open(parsedPlayerConfigs.get(0));
        } else {
            throw new IllegalArgumentException("Open list must not be null or empty");
        }
    }


    @Nullable
    @Override
    public PlayerConfig nextItem() {
        ExoPlayer player = getPlayer();
        if (player != null) {
            // The player decides the next window, taking repeat and shuffle modes into account; it
            // is INDEX_UNSET at the end of the list.
            int wi = player.getNextWindowIndex();
            if (wi != C.INDEX_UNSET) {
                // C.TIME_UNSET makes the player start the target window at its default position.
                if (playItem(player, wi, C.TIME_UNSET)) {
                    return playerConfigs.get().get(wi);
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public PlayerConfig previousItem() {
        ExoPlayer player = getPlayer();
        if (player != null) {
            // Same as nextItem but toward the previous window; null is returned when there is none
            // or the timeline is empty.
            int wi = player.getPreviousWindowIndex();
            if (wi != C.INDEX_UNSET) {
                if (playItem(player, wi, C.TIME_UNSET)) {
                    return playerConfigs.get().get(wi);
                }
            }
        }
        return null;
    }

    @Override
    int requiredConcurrentSessions() {
        // Tells the base class to allow two DRM sessions at once.
        return 2;
    }

    @Override
    public void seekWith(long delta) {
        ExoPlayer player = getPlayer();
        if (player != null) {
            // the target position is the current position + the delta
            long position = getPosition();
            // targetPos is in microseconds, matching getDuration; window durations are in
            // milliseconds, hence the usToMs conversions below.
            long targetPos = position + delta;
            // in microseconds
            long duration = getDuration();

            long localTargetPosition;
            // A negative target carries into the previous item. For example, position 2,000,000 µs
            // with delta -5,000,000 gives -3,000,000 µs. Against a previous window of 60,000 ms,
            // it seeks to 60,000 - 3,000 = 57,000 ms there.
            if (targetPos < 0) {
                // Try to go back to the previous clip, first check if we have to
                int prevIndex = player.getPreviousWindowIndex();
                Timeline timeline = player.getCurrentTimeline();
                // We can only skip to another clip IF we have a previous index to skip to and we have a timeline.
                if (prevIndex != C.INDEX_UNSET && !timeline.isEmpty()) {
                    Timeline.Window window = new Timeline.Window();
                    timeline.getWindow(prevIndex, window);
                    // localTargetPosition is the position from the beginning of the window.
                    // since targetPos is negative -> subtract it, so we get: <duration> - <diff>
                    localTargetPosition = window.getDurationMs() + C.usToMs(targetPos);
                    player.seekTo(prevIndex, localTargetPosition);
                } else {
                    // Seek internally
                    super.seekWith(delta);
                }
            } else if (duration > 0 && targetPos > duration) {
                // Try to go forward to the next clip, first check if we have to.
                int nextIndex = player.getNextWindowIndex();
                Timeline timeline = player.getCurrentTimeline();
                // We can only skip to another clip IF we have a next index to skip to and we have a timeline.
                if (nextIndex != C.INDEX_UNSET && !timeline.isEmpty()) {
                    Timeline.Window window = new Timeline.Window();
                    timeline.getWindow(nextIndex, window);
                    // localTargetPosition is the excess time.
                    localTargetPosition = targetPos - duration;
                    player.seekTo(nextIndex, C.usToMs(localTargetPosition));
                } else {
                    // Seek internally
                    super.seekWith(delta);
                }
            } else {
                // Seek internally
                super.seekWith(delta);
            }
        }
    }

    @Override
    public synchronized void release() {
        ExoPlayer player = getPlayer();
        if (player != null) {
            player.removeListener(eventListener);
        }
        // After the base release, every playlist structure is emptied and mainMediaSource is
        // cleared, so add, remove and swap become no-ops until createMediaSource runs again.
        super.release();
        mainMediaSource = null;
        currentWindowIndex = C.INDEX_UNSET;
        currentMediaSource.set(null);
        configsBySources.get().clear();
        playerConfigs.get().clear();
    }

    @Override
    protected MediaSource createMediaSource(@NonNull PlayerPlugin player) {
        // A new concatenation replaces any earlier one; it is built from the current playerConfigs
        // and keeps their order.
        mainMediaSource = new ConcatenatingMediaSource();
        // An ad request is only reported as an error through the player listeners; the playlist is
        // still built and plays without ads.
        if (originalPlayerConfig.get().adRequest != null) {
            // Don't support Ad playback
            Log.e(TAG, "Ignoring adRequest, incompatible with SingleControllerPlaylist");
            playerListeners.fireError(
                    new BranovexPlayerException(
                            1,
                            31,
                            "Unsupported Ad Request while using SingleControllerPlaylist", null));
        }
        // The source map is rebuilt because every call creates new source objects for all configs.
        configsBySources.get().clear();
        for (PlayerConfig pc : playerConfigs.get()) {
            MediaSource ms = createContentMediaSource(pc, player);
            configsBySources.get().put(ms, pc);
            mainMediaSource.addMediaSource(ms);
        }
        // The listener is attached only if a player already exists when this runs.
        ExoPlayer p = getPlayer();
        if (p != null) {
            p.addListener(eventListener);
        }
        return mainMediaSource;
    }

    @Override
    public synchronized int getSize() {
        if (mainMediaSource != null) {
            return mainMediaSource.getSize();
        }
        return 0;
    }

    /*

        DRM Handling

     */

    /**
     * Attempts to perform a session pre-acquire if we have a prepared MediaPeriod and the correct
     * MediaSource and correct DrmConfiguration
     *
     * @param mediaPeriod     The {@link MediaPeriod} that just became primed.
     * @param trackSelections The enabled {@link TrackSelection}s for each renderer.
     */
    protected void handlePeriodPrepared(MediaPeriod mediaPeriod, TrackSelectionArray trackSelections) {
        // First check if this is the MediaPeriod we are waiting for and extract a DrmConfiguration
        // from the PlayerConfig
        DrmConfiguration drmConfiguration = null;
        // Only masking periods are handled; any other MediaPeriod type leads to no pre-acquire.
        if (mediaPeriod instanceof MaskingMediaPeriod) {
            // 2.14's masking period keeps its source private: the playing item's source is used
            MediaSource mediaSource = currentMediaSource.get();
            // When currentMediaSource is still null or not in the map, no config is found and
            // nothing is pre-acquired.
            PlayerConfig playerConfig = configsBySources.get().get(mediaSource);
            if (playerConfig != null) {
                drmConfiguration = playerConfig.drmConfiguration;
            }
            if (drmConfiguration != null) {
                // Now we check for all tracks if we have init data
                HashMap<Type, BranovexDrmSessionManager> drmSessionManagerMap = new HashMap<>();
                // Every BranovexDrmSessionManager receives the item's DRM configuration first and
                // is then indexed by track type. A later manager with the same type replaces an
                // earlier one in the map.
                for (DrmLicenseManager manager : drmLicenseManagers) {
                    if (manager instanceof BranovexDrmSessionManager) {
                        BranovexDrmSessionManager csm = (BranovexDrmSessionManager) manager;
                        csm.updateConfig(drmConfiguration);
                        drmSessionManagerMap.put(csm.getTrackType(), csm);
                    } else {
                        Log.e(TAG, "Unexpected DrmLicenseManager: " + manager);
                    }
                }
                // Iterate over all track selections and figure out the correct type
                for (int i = 0; i < trackSelections.length; i++) {
                    TrackSelection ts = trackSelections.get(i);
                    if (ts != null) {
                        // Get the mime type
                        Format f = ((ExoTrackSelection) ts).getSelectedFormat();
                        // Tracks whose selected format has no DRM init data, such as clear tracks,
                        // are skipped individually; the remaining tracks are still handled.
                        if (f.drmInitData == null) {
                            Log.w(TAG, "Cannot acquire session because no drmInitData is available: " + playerConfig.contentUrl);
                            continue;
                        }
                        // Classified by container MIME type; a format that is not audio, video or
                        // text stays Other.
                        Type type = Type.Other;
                        if (MimeTypes.isAudio(f.containerMimeType)) {
                            type = Audio;
                        } else if (MimeTypes.isVideo(f.containerMimeType)) {
                            type = Video;
                        } else if (MimeTypes.isText(f.containerMimeType)) {
                            type = Subtitle;
                        }
                        // If no manager is registered for the detected type, the manager
                        // registered as Other is used instead.
                        BranovexDrmSessionManager manager = drmSessionManagerMap.get(type);
                        if (manager == null) {
                            // IF there was no manager found -> try type other
                            manager = drmSessionManagerMap.get(Type.Other);
                        }
                        if (manager != null) {
                            if (manager.canAcquireSession(f.drmInitData)) {
                                Log.i(TAG, "Pre-acquiring DRM session for " + playerConfig.contentUrl);
                                // The license fetch is bound to the looper of the thread
                                // delivering this callback.
                                manager.fetchLicence(Looper.myLooper(), f.drmInitData);
                            } else {
                                Log.e(TAG, "Cannot acquire DRM session. DRM Manager can't acquire init data." );
                            }
                        } else {
                            Log.e(TAG, "Cannot acquire DRM session. DRM Manager not found.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Seeks the player to window i at the given position and reports whether it did. No seek
     * happens when the index is unset or the timeline is empty.
     */
    private boolean playItem(@NonNull ExoPlayer player, int i, long localTargetPositionUs) {
        // Check if it will be necessary to transition items.
        Timeline timeline = player.getCurrentTimeline();
        if (i != C.INDEX_UNSET && !timeline.isEmpty()) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(i, window);
            player.seekTo(i, localTargetPositionUs);
            return true;
        }
        return false;
    }

    /**
     * Receives the new item's config from maybeReportWindowChange each time the playing source
     * changes, including the first item after open.
     */
    public interface PlaylistListener {

        void onItemChange(@NonNull PlayerConfig playerConfig);
    }
}
