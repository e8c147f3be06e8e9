/*
 * Wraps one PlayerController for a playlist and walks it through DESTROYED, CREATED, LOADED and
 * RELEASED states, where create(), load(), release() and destroy() act only from certain states
 * and quietly do nothing otherwise. load() copies chosen settings from the currently playing
 * controller according to itemChangeFlags, and it stores the track choices, which the player
 * listener reapplies once the new model is ready. swap() trades all per-item state between two
 * holders and moves listeners so that each controller reports to the holder now owning it.
 * Lifecycle events and errors are forwarded to the optional PlaylistListener.
 */
package com.branovex.android.player.playlist;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.AbrConfiguration;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.Iterator;

/**
 * Holds a single player controller for use in playlist.
 */
class ControllerHolder {

    /**
     * Normal order is DESTROYED, then create() to CREATED, load() to LOADED, release() to
     * RELEASED, and destroy() back to DESTROYED; load() also accepts RELEASED, so a holder can be
     * reloaded without recreating its controller.
     */
    static final int STATE_DESTROYED = 0;
    static final int STATE_CREATED = 1;
    static final int STATE_LOADED = 2;
    static final int STATE_RELEASED = 3;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the holder, so
     * error callbacks are delivered on that thread instead of inside the controller's own
     * callback.
     */
    private final Handler callbackHandler = new Handler();
    @Nullable
    private final MultiControllerPlaylist.PlaylistListener listener;
    @NonNull
    private final Context context;
    @Nullable
    private PlayerController controller;
    /**
     * Holds the exact config object passed to load(), not the built or overridden one, because the
     * pool matches holders by reference; null marks the holder as free for reuse.
     */
    @Nullable
    PlayerConfig loadedConfig;
    /**
     * The three previous* fields are filled in load() and consumed once by onPlayerModelChanged,
     * which clears each one whether or not a match was found.
     */
    @Nullable
    private VideoTrackQuality previousVideoQuality;
    @Nullable
    private AudioTrack previousAudioTrack;
    @Nullable
    private SubtitleTrack previousSubtitleTrack;
    /**
     * If true, preloaded controllers start muted; otherwise their autoplay is disabled.
     */
    private final boolean playBackground;
    private int state;
    /**
     * Bit 1 copies the bitrate estimate, 2 the video quality, 4 the audio track, 8 the subtitle
     * track and 16 the trickplay settings from the playing controller during load().
     */
    int itemChangeFlags;
    @NonNull
    private PlayerListener playerListener = new AbstractPlayerListener() {
        @Override
        public void onError(@NonNull BranovexPlayerException error) {
            controllerError(error);
        }

        // Runs once the new content exposes its tracks. Video picks the quality with the nearest
        // bitrate: previous 3000 against 1000, 2500 and 4000 gives deltas 2000, 500 and 1000, so
        // 2500 wins; the strict less-than keeps the first on ties.
        @Override
        public void onPlayerModelChanged() {
            super.onPlayerModelChanged();
            if (previousVideoQuality != null) {
                VideoTrackQuality videoTrackQuality = null;
                long closest = Long.MAX_VALUE;
                for (VideoTrackQuality q : controller.getVideoQualities()) {
                    long delta = Math.abs(q.getBitrate() - previousVideoQuality.getBitrate());
                    if (delta < closest) {
                        videoTrackQuality = q;
                        closest = delta;
                    }
                }
                if (videoTrackQuality != null) {
                    controller.setVideoQuality(videoTrackQuality);
                }
                previousVideoQuality = null;
            }
            // Audio and subtitles are matched by equal language and the first hit wins; a previous
            // track with no language restores nothing.
            if (previousAudioTrack != null) {
                if (previousAudioTrack.getLanguage() != null) {
                    for (AudioTrack a : controller.getAudioTracks()) {
                        if (previousAudioTrack.getLanguage().equals(a.getLanguage())) {
                            controller.setAudioTrack(a);
                            break;
                        }
                    }
                }
                previousAudioTrack = null;
            }
            if (previousSubtitleTrack != null) {
                if (previousSubtitleTrack.getLanguage() != null) {
                    for (SubtitleTrack a : controller.getSubtitleTracks()) {
                        if (previousSubtitleTrack.getLanguage().equals(a.getLanguage())) {
                            controller.setSubtitleTrack(a);
                            break;
                        }
                    }
                }
                previousSubtitleTrack = null;
            }
        }
    };

    /**
     * Starts without a controller; create() must run before load() has any effect.
     */
    ControllerHolder(@NonNull Context context, @Nullable MultiControllerPlaylist.PlaylistListener listener, boolean playBackground) {
        this.context = context;
        this.listener = listener;
        controller = null;
        loadedConfig = null;
        previousVideoQuality = null;
        previousAudioTrack = null;
        previousSubtitleTrack = null;
        this.playBackground = playBackground;
        state = STATE_DESTROYED;
    }

    /**
     * Swaps with other controller holder. Used internally when instances of controllers must be swapped.
     */
    void swap(@NonNull ControllerHolder other) {
        // Each listener reads its own holder's fields, so listeners are detached before the
        // controllers change owners and reattached to the new owner below.
        if (controller != null) {
            controller.removePlayerListener(playerListener);
        }
        if (other.controller != null) {
            other.controller.removePlayerListener(other.playerListener);
        }
        PlayerController tempController = controller;
        controller = other.controller;
        other.controller = tempController;

        int tempState = state;
        state = other.state;
        other.state = tempState;

        PlayerConfig tempConfig = loadedConfig;
        loadedConfig = other.loadedConfig;
        other.loadedConfig = tempConfig;

        VideoTrackQuality tempQuality = previousVideoQuality;
        previousVideoQuality = other.previousVideoQuality;
        other.previousVideoQuality = tempQuality;

        AudioTrack tempAudioTrack = previousAudioTrack;
        previousAudioTrack = other.previousAudioTrack;
        other.previousAudioTrack = tempAudioTrack;

        SubtitleTrack tempSubtitle = previousSubtitleTrack;
        previousSubtitleTrack = other.previousSubtitleTrack;
        other.previousSubtitleTrack = tempSubtitle;

        int tempFlags = itemChangeFlags;
        itemChangeFlags = other.itemChangeFlags;
        other.itemChangeFlags = tempFlags;

        // Only LOADED controllers get a listener, matching load(), which adds it, and release(),
        // which removes it.
        if (state == STATE_LOADED) {
            controller.addPlayerListener(playerListener);
        }
        if (other.state == STATE_LOADED) {
            other.controller.addPlayerListener(other.playerListener);
        }
    }

    void setItemChangeFlags(int flags) {
        this.itemChangeFlags = flags;
    }

    @Nullable
    PlayerController get() {
        return controller;
    }

    int getState() {
        return state;
    }

    /**
     * The existing controller is destroyed first, unless it is a CREATED one that is passed in
     * again. After that the caller owns the consistency between the controller passed in and the
     * state.
     */
    void set(@Nullable PlayerController controller, int state) {
        if (controller != this.controller || this.state != STATE_CREATED) {
            destroy();
        }
        this.controller = controller;
        this.state = state;
    }

    /**
     * Creates new player controller.
     */
    void create() {
        // Calls on a holder that already has a controller are ignored; the listener sees the new
        // controller before any config is loaded.
        if (state == STATE_DESTROYED) {
            controller = createController();
            state = STATE_CREATED;
            loadedConfig = null;

            if (listener != null) {
                listener.onControllerCreate(controller);
            }
        }
    }

    /**
     * Creates new controller.
     * Will be called automatically from {@link #create()}.
     *
     * @return new controller.
     */
    protected PlayerController createController() {
        // Override point for holders that need a custom controller; called only from create().
        return new PlayerController(context);
    }

    /**
     * Loads the config into the created or released controller.
     *
     * @param config     to load.
     * @param controller current playing controller.
     */
    void load(@NonNull PlayerConfig config, @Nullable PlayerController controller) {
        // Ignored when DESTROYED or already LOADED, so a loaded holder must be released before it
        // can take a new config.
        if (state == STATE_CREATED || state == STATE_RELEASED) {
            this.loadedConfig = config;

            PlayerConfig.Builder builder = new PlayerConfig.Builder(config);

            // apply settings from controller to config
            if (controller != null) {
                // A preloaded controller must not be heard: either autoplay is turned off or it
                // starts at volume 0, depending on playBackground.
                if (!playBackground) {
                    builder.autoPlay(false);
                } else {
                    builder.volume(0);
                }

                // The video quality is remembered only when the playing controller reports quality
                // mode -2.
                if ((itemChangeFlags & 2) == 2
                        && controller.getVideoQualityMode() == -2) {
                    previousVideoQuality = controller.getVideoQuality();
                }

                if ((itemChangeFlags & 4) == 4) {
                    previousAudioTrack = controller.getAudioTrack();
                }

                if ((itemChangeFlags & 8) == 8) {
                    previousSubtitleTrack = controller.getSubtitleTrack();
                }

                // Set the max initial bitrate based on controller estimate
                if ((itemChangeFlags & 1) == 1) {
                    // An estimate of zero or less leaves the ABR settings untouched; otherwise
                    // existing ABR settings are kept and only the maximum initial bitrate is
                    // replaced.
                    long bitrate = controller.getBitrateEstimate();
                    if (bitrate > 0) {
                        AbrConfiguration.Builder abrBuilder = (config.abrConfiguration == null
                                ? new AbrConfiguration.Builder()
                                : new AbrConfiguration.Builder(config.abrConfiguration));
                        builder.abrConfiguration(abrBuilder
                                .maxInitialBitrate(bitrate)
                                .get());
                    }
                }

                // change to trickplay mode the same as the previous controller
                if ((itemChangeFlags & 16) == 16) {
                    builder.enableTrickplayMode(controller.isTrickplayMode());
                    builder.trickplayConfiguration(controller.getTrickplayConfiguration());
                }
            }

            // if overridden use overridden config
            PlayerConfig playerConfig = builder.get();
            // A null result from the listener keeps the built config.
            if (listener != null) {
                PlayerConfig overriddenConfig = listener.onControllerLoad(playerConfig, this.controller);
                if (overriddenConfig != null) {
                    playerConfig = overriddenConfig;
                }
            }

            // The listener is attached before open() so that the model change raised by opening
            // reaches the track restore logic.
            this.controller.addPlayerListener(playerListener);
            this.controller.open(playerConfig);
            state = STATE_LOADED;
        }
    }

    /**
     * Releases controller.
     */
    void release() {
        // Only a LOADED holder is released; the listener is told before the controller is
        // released, and clearing loadedConfig makes the pool treat the holder as free.
        if (state == STATE_LOADED) {
            if (listener != null) {
                listener.onControllerRelease(controller);
            }
            loadedConfig = null;
            controller.removePlayerListener(playerListener);
            controller.release();
            state = STATE_RELEASED;
        }
    }

    /**
     * Destroys controller.
     */
    void destroy() {
        // release() first moves a LOADED holder to RELEASED, so that this check covers both LOADED
        // and RELEASED. A CREATED holder is destroyed as well.
        release();
        if (state == STATE_RELEASED || state == STATE_CREATED) {
            if (listener != null) {
                listener.onControllerDestroy(controller);
            }
            controller.destroy();
            // Returning to DESTROYED with a null controller lets a later create() build a fresh
            // one.
            state = STATE_DESTROYED;
            controller = null;
        }
    }

    private void controllerError(@NonNull final BranovexPlayerException error) {
        if (listener != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable reads controller and loadedConfig when it runs, not when it was
                    // posted, so it reports whatever the holder holds at that moment.
                    listener.onControllerError(controller, error, loadedConfig);
                }
            });
        }
    }
}
