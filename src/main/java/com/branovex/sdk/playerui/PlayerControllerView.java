/*
 * Provides an inflatable playback control bar that drives a bound PlayerController and mirrors its
 * state back onto buttons, time labels and a seek bar. Binding stores weak references to the
 * controller, an optional player view and an optional playlist, registers a player listener and an
 * ad listener, and hooks tap and fling gestures on the player view's root. Player callbacks flow
 * into updateStateAndPosition and updatePlaybackPosition, while clicks, media keys and seek bar
 * drags flow back into controller calls. The trackingSeekBar flag is shared by both directions so
 * player updates do not overwrite the bar during a drag, and a VisibilityController decides when
 * the bar is shown or hidden.
 */
package com.branovex.sdk.playerui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GestureDetectorCompat;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.Playlist;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.sdk.playerui.dialogs.AudioTrackSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.ScalingModeSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.SubtitleSelectionDialogFragment;
import com.branovex.sdk.playerui.dialogs.VideoQualitySelectionDialogFragment;
import com.branovex.utils.Codecs;
import com.branovex.utils.Converter;
import com.branovex.utils.LanguageUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as click and seek bar listener for its own inflated children; those callbacks do nothing
 * until a controller is bound.
 */
public class PlayerControllerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "PlayerControlsView";

    /**
     * Color state list resource applied as tint to every image button in applyColorState, so
     * enabled, disabled and selected states can each resolve their own color.
     */
    @ColorRes
    protected int colorStateList = R.color.presto_controls_button_state_colors;

    /**
     * Each of these is looked up by id after inflation and stays null when the chosen layout lacks
     * that id, which is why every use is null-checked.
     */
    @Nullable
    protected View playPause, rewind, forward, skipForward, skipBackward, next, previous, settingsVideoQuality, settingsAudioTracks, settingsSubtitleTracks, settingsScale;
    @Nullable
    protected TextView currentTime, totalTime, speedTextField;
    @Nullable
    protected SeekBar seekBar;

    @LayoutRes
    private int controllerLayoutId = R.layout.cl_player_controller_view;
    /**
     * Seek range in milliseconds as reported by onSeekRangeChanged, -1 until the first report;
     * used when the duration is negative to place the position inside the range.
     */
    private long seekRangeStartMs = -1;
    private long seekRangeEndMs = -1;
    /**
     * Last state applied by updateStateAndPosition; updatePlaybackPosition reads it to pick the
     * time text, and starting at Idle means a first Buffering state keeps the controls disabled.
     */
    private PlayerController.State currentPlayerState = PlayerController.State.Idle;
    /**
     * Skip distances in milliseconds; seekForward and seekBackward multiply them by 1000 before
     * calling seekWith, so the default 10000 becomes 10,000,000, the same scale as the microsecond
     * positions used elsewhere.
     */
    private int skipIncreaseMs = 10000;
    private int skipDecreaseMs = 10000;
    /**
     * Copy-on-write list: fireVisibilityChangedEvent iterates a snapshot, so a listener may add or
     * remove listeners inside its callback without disturbing the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Cleared while an ad plays so taps and flings on the player view are not passed to the
     * gesture detector.
     */
    private boolean handleTouchEvents = true;

    /**
     * Weak references keep this view from holding the bound objects alive; every use checks get()
     * for null.
     */
    @Nullable
    private WeakReference<PlayerController> controllerRef;
    @Nullable
    private WeakReference<IPlayerView> viewRef;
    @Nullable
    private WeakReference<Playlist> playlistControllerRef;
    @Nullable
    private WeakReference<SeekBarListener> seekBarListener;

    /**
     * Target position in microseconds computed during a drag in onProgressChanged and committed to
     * the controller in onStopTrackingTouch.
     */
    private long seekToPosition;
    /**
     * trackingSeekBar is true between onStartTrackingTouch and onStopTrackingTouch; isLiveStream
     * only adds a "Live " prefix to the total time; enableTouchToggle comes from the
     * toggle_visibility attribute.
     */
    private boolean trackingSeekBar, isLiveStream, showExtendedTrackInfo, animateSubtitleMargins, enableTouchToggle = true;

    /**
     * Receives player callbacks only while registered by bind; unbind removes it from the previous
     * controller.
     */
    private final PlayerListener playerListener = new AbstractPlayerListener() {

        @Override
        public void onStateChanged(@NonNull PlayerController.State state) {
            // While the user drags the seek bar the new state is not applied at all, so
            // currentPlayerState keeps its previous value until a later callback after release.
            if (!trackingSeekBar && controllerRef != null && controllerRef.get() != null) {
                final PlayerController playerController = controllerRef.get();
                updateStateAndPosition(state, playerController);
            }
        }

        @Override
        public void onSeekRangeChanged(long startMs, long endMs) {
            seekRangeStartMs = startMs;
            seekRangeEndMs = endMs;

            PlayerController playerController = null;
            if (controllerRef != null) {
                playerController = controllerRef.get();
            }
            // The live flag is recomputed on every range change; with no bound controller it
            // becomes false.
            isLiveStream = (playerController != null && playerController.isLive());
        }

        @Override
        public void onPlaybackPositionChanged(long position) {
            if (!trackingSeekBar && controllerRef != null && controllerRef.get() != null) {
                final PlayerController playerController = controllerRef.get();
                // Position and duration are both read back from the controller rather than taken
                // from the callback argument, so the labels and the bar use a matching pair.
                updatePlaybackPosition(playerController.getPosition(), playerController.getDuration());
            }
        }

        @Override
        public void onPlayerModelChanged() {
            //Update status, since it might have changed to enabled
            setEnabled(true);
        }
    };
    /**
     * Hides and locks the controls while an ad plays and restores them when it completes.
     */
    private AdInterface.Listener adListener = new AdInterface.Listener() {

        private boolean wasVisible;

        @Override
        public void onAdStarted(@NonNull Ad ad) {
            setEnabled(false);
            // Visibility before the ad is remembered so onAdCompleted shows the bar again only if
            // it was showing when the ad began; hide(false) hides it without animation.
            wasVisible = visibilityController.isVisible();
            handleTouchEvents = false;
            visibilityController.hide(false);
        }

        @Override
        public void onAdCompleted() {
            setEnabled(true);
            handleTouchEvents = true;
            if (wasVisible) {
                // showControlsAndFocus also requests focus on play/pause, so key navigation has a
                // starting point after the ad.
                showControlsAndFocus(false);
            }
        }

        @Override
        public void onAdPlaybackPositionChanged(long positionUs) {
        }
    };
    /**
     * A null track stands for the entry that turns subtitles off. With extended info on, a track
     * labeled "English" with MIME type "text/vtt" is shown as "English, text/vtt".
     */
    private Converter<SubtitleTrack, String> subtitleTrackConverter = new Converter<SubtitleTrack, String>() {
        @Override
        public
        @Nullable
        String convert(@Nullable SubtitleTrack source) {
            if (source == null) {
                return "Disable";
            }

            return showExtendedTrackInfo ? source.getLabel() + ", " + source.getMimeType() : source.getLabel();
        }
    };
    /**
     * A null quality stands for automatic selection. With extended info on and a bitrate of
     * 2,500,000, a "720p" quality becomes "720p @ 2500kbps" through integer division by 1000; a
     * bitrate of zero or less falls back to the plain label.
     */
    private Converter<VideoTrackQuality, String> videoTrackConverter = new Converter<VideoTrackQuality, String>() {
        @Override
        public
        @Nullable
        String convert(@Nullable VideoTrackQuality source) {
            if (source == null) {
                return "Auto";
            }

            return source.getBitrate() > 0 && showExtendedTrackInfo ? source.getLabel() + " @ " + source.getBitrate() / 1000 + "kbps" : source.getLabel();
        }
    };
    /**
     * With extended info on, the label joins whichever parts are present with ", ": name, display
     * language, codec name or else MIME type, then bitrate. For example name "Main", no language,
     * no codecs, MIME "audio/mp4a-latm" and bitrate 128000 give "Main, audio/mp4a-latm, 128000
     * bps". Otherwise only getLabel() is used, and a null track is the entry that turns audio off.
     */
    private Converter<AudioTrack, String> audioTrackConverter = new Converter<AudioTrack, String>() {
        @Override
        public
        @Nullable
        String convert(@Nullable AudioTrack source) {
            if (source == null) {
                return "Disable";
            }

            String label = null;

            if (showExtendedTrackInfo) {
                if (source.getName() != null) {
                    label = source.getName();
                }

                if (source.getLanguage() != null) {
                    // The language string goes through LanguageUtils to a Locale, and
                    // getDisplayLanguage renders it in the device's default locale.
                    final Locale locale = LanguageUtils.fromString(source.getLanguage());
                    label = label != null ? label + ", " + locale.getDisplayLanguage() : locale.getDisplayLanguage();
                }

                // The codec name takes precedence; the MIME type is used only when codecs are null
                // and the type is non-empty.
                if (source.getCodecs() != null) {
                    label = label != null ? label + ", " + Codecs.getCodecName(source.getCodecs()) : Codecs.getCodecName(source.getCodecs());
                } else {
                    String mimeType = source.getMimeType();
                    if (mimeType != null && !mimeType.isEmpty()) {
                        label = label != null ? label + ", " + mimeType : mimeType;
                    }
                }

                if (source.getBitrate() > 0) {
                    label = label != null ? label + ", " + String.valueOf(source.getBitrate()) + " bps" : String.valueOf(source.getBitrate()) + " bps";
                }
            } else {
                label = source.getLabel();
            }
            // Returns null when extended info is on and the track has no name, language, codecs,
            // MIME type or positive bitrate.
            return label;
        }
    };
    /**
     * Default converter for integer scaling modes, taken from the scaling dialog class and
     * replaceable through setScalingModeConverter.
     */
    private Converter<Integer, String> scalingModeConverter = new ScalingModeSelectionDialogFragment.ScalingModeConverter();

    /**
     * Assigned in the constructor before inflation, so later methods call it without a null check.
     */
    @NonNull
    private VisibilityController visibilityController;

    public PlayerControllerView(Context context) {
        this(context, null);
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The styled attributes are read only when attrs is non-null, with defaults of auto-hide on, a
     * 5000 ms delay, 200 ms animation, animation on and bottom position; without attrs the
     * DefaultVisibilityController keeps its own settings. Inflation runs last so it uses the
     * layout id read from the attributes.
     */
    public PlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DefaultVisibilityController defaultVisibilityController = new DefaultVisibilityController(this);
        // Apply custom attributes
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerControllerView, 0, 0);
            controllerLayoutId = a.getResourceId(R.styleable.PlayerControllerView_controller_layout_id, R.layout.cl_player_controller_view);
            enableTouchToggle = a.getBoolean(R.styleable.PlayerControllerView_toggle_visibility, true);
            defaultVisibilityController.setAutoHideEnabled(a.getBoolean(R.styleable.PlayerControllerView_auto_hide, true));
            defaultVisibilityController.setAutoHideDelayMs(a.getInt(R.styleable.PlayerControllerView_auto_hide_delay, 5000));
            defaultVisibilityController.setAnimationDurationMs(a.getInt(R.styleable.PlayerControllerView_animation_duration, 200));
            defaultVisibilityController.setAnimationEnabled(a.getBoolean(R.styleable.PlayerControllerView_animation_enabled, true));
            defaultVisibilityController.setViewPosition(a.getInt(R.styleable.PlayerControllerView_animation_view_position, Gravity.BOTTOM));
        }
        setVisibilityController(defaultVisibilityController);
        initializeViews(context);
    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each event at most
     * once.
     */
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }

        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    protected void fireVisibilityChangedEvent(int newVisibility) {
        for (Listener listener : listeners) {
            listener.onVisibilityChanged(newVisibility);
        }
    }

    /**
     * Listeners are notified only when the visibility value actually changes, so repeated
     * setVisibility(VISIBLE) calls fire nothing.
     */
    @Override
    public void setVisibility(int visibility) {
        final int oldVisibility = getVisibility();
        super.setVisibility(visibility);

        if (oldVisibility != visibility) {
            fireVisibilityChangedEvent(visibility);
        }
    }

    /**
     * Re-inflates at once: all child references are replaced, click and seek bar listeners
     * reattached, and the controls disabled again until the next player state update enables them.
     */
    public void setControllerLayoutId(@LayoutRes int controllerLayoutId) {
        this.controllerLayoutId = controllerLayoutId;
        initializeViews(getContext());
        requestLayout();
    }

    public void setSkipIncreaseMs(int skipIncreaseMs) {
        this.skipIncreaseMs = skipIncreaseMs;
    }

    public void setSkipDecreaseMs(int skipDecreaseMs) {
        this.skipDecreaseMs = skipDecreaseMs;
    }

    /**
     * Converters are read when a dialog is opened, so a replacement applies to the next dialog
     * shown.
     */
    public void setSubtitleTrackConverter(@NonNull Converter<SubtitleTrack, String> subtitleTrackConverter) {
        this.subtitleTrackConverter = subtitleTrackConverter;
    }

    public void setVideoTrackConverter(@NonNull Converter<VideoTrackQuality, String> videoTrackConverter) {
        this.videoTrackConverter = videoTrackConverter;
    }

    public void setAudioTrackConverter(Converter<AudioTrack, String> audioTrackConverter) {
        this.audioTrackConverter = audioTrackConverter;
    }

    public void setScalingModeConverter(Converter<Integer, String> scalingModeConverter) {
        this.scalingModeConverter = scalingModeConverter;
    }

    /**
     * Affects the default converters, which read the flag at conversion time, so no refresh is
     * needed.
     */
    public void showExtendedTrackInfo(boolean showExtendedTrackInfo) {
        this.showExtendedTrackInfo = showExtendedTrackInfo;
    }

    /**
     * When on, setTranslationY also moves the subtitle bottom margin on the bound controller.
     */
    public void setAnimateSubtitleMargins(boolean animateSubtitleMargins) {
        this.animateSubtitleMargins = animateSubtitleMargins;
    }

    public VisibilityController getVisibilityController() {
        return this.visibilityController;
    }

    /**
     * Replacing the controller does not carry over any settings applied to the default one in the
     * constructor.
     */
    public void setVisibilityController(@NonNull VisibilityController visibilityController) {
        this.visibilityController = visibilityController;
    }

    /**
     * Previous children are removed before inflating so a repeated call does not stack two layouts
     * inside this view.
     */
    protected void initializeViews(Context context) {
        removeAllViews();
        inflate(context, controllerLayoutId, this);
        currentTime = findViewById(R.id.presto_current_time);
        totalTime = findViewById(R.id.presto_total_time);
        seekBar = findViewById(R.id.presto_seek_bar);
        rewind = findViewById(R.id.presto_rewind_button);
        forward = findViewById(R.id.presto_fastforward_button);
        skipForward = findViewById(R.id.presto_skip_forward_button);
        skipBackward = findViewById(R.id.presto_skip_back_button);
        playPause = findViewById(R.id.presto_play_pause_button);
        next = findViewById(R.id.presto_next_button);
        previous = findViewById(R.id.presto_previous_button);
        settingsVideoQuality = findViewById(R.id.presto_select_video_button);
        settingsAudioTracks = findViewById(R.id.presto_select_audio_button);
        settingsSubtitleTracks = findViewById(R.id.presto_select_subtitle_button);
        settingsScale = findViewById(R.id.presto_select_scale_button);
        speedTextField = findViewById(R.id.presto_playback_speed_text);

        applyColorState(
                rewind,
                forward,
                skipForward,
                skipBackward,
                playPause,
                next,
                previous,
                settingsAudioTracks,
                settingsVideoQuality,
                settingsSubtitleTracks,
                settingsScale);

        // Time labels and the seek bar are made non-focusable, so key focus moves only among the
        // remaining children.
        if (currentTime != null) {
            currentTime.setFocusable(false);
            currentTime.setFocusableInTouchMode(false);
        }

        if (totalTime != null) {
            totalTime.setFocusable(false);
            totalTime.setFocusableInTouchMode(false);
        }

        if (seekBar != null) {
            seekBar.setFocusable(false);
            seekBar.setFocusableInTouchMode(false);
        }

        // Clicks from these buttons arrive in onClick, which dispatches on view id.
        attachClickListener(playPause, rewind, forward, skipBackward, skipForward, settingsAudioTracks, settingsVideoQuality, settingsSubtitleTracks, settingsScale);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(this);
        }

        // Controls start disabled; updateStateAndPosition or onPlayerModelChanged enables them
        // once a player reports a usable state.
        setEnabled(false);

        // Create dummy OnClickListener which just consumes all events
        // so nothing will pass through to the view behind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Noop by purpose
            }
        });
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly; unbind clears
     * it, so it has to be set again after each bind.
     */
    public void setSeekBarListener(@Nullable SeekBarListener seekBarListener) {
        if (this.seekBarListener != null) {
            this.seekBarListener.clear();
        }
        this.seekBarListener = new WeakReference<>(seekBarListener);
    }

    /**
     * A controller that is itself a Playlist also serves as the playlist, which enables
     * next/previous keys and swipes.
     */
    public void bind(@NonNull IPlayerView playerView) {
        final PlayerController playerController = playerView.getPlayerController();
        bind(playerController, playerView, playerController instanceof Playlist ? (Playlist) playerController : null);
    }

    public void bind(@NonNull IPlayerView playerView, @NonNull Playlist playlist) {
        bind(playerView.getPlayerController(), playerView, playlist);
    }

    public void bind(@NonNull PlayerController playerController) {
        bind(playerController, null, playerController instanceof Playlist ? (Playlist) playerController : null);
    }

    /**
     * unbind runs first so the previous controller stops calling this view's listeners before the
     * references are replaced. The touch listener set on the player view's root replaces any
     * listener that view had. The closing calls sync buttons, times and the speed label with the
     * controller's current state, since no callback arrives for a state that already holds.
     */
    public void bind(@NonNull PlayerController playerController, @Nullable IPlayerView playerView, @Nullable Playlist playlist) {
        unbind();
        controllerRef = new WeakReference<>(playerController);
        controllerRef.get().addPlayerListener(playerListener);

        if (playerView != null) {
            viewRef = new WeakReference<>(playerView);

            final View view = playerView.getRootView();
            final GestureDetectorCompat touchDetector = new GestureDetectorCompat(view.getContext(), new TapGestureListener());
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result lets onDown's true keep the gesture's events
                    // coming; while an ad plays false is returned and nothing reaches the
                    // detector.
                    return handleTouchEvents && touchDetector.onTouchEvent(event);
                }
            });
        }
        playlistControllerRef = new WeakReference<>(playlist);
        playerController.getAdInterface().addAdListener(adListener);
        updateStateAndPosition(playerController.getPlayerState(), playerController);
        showSpeed(playerController.getSpeed());
    }

    /**
     * With nothing bound it only clears whichever references exist; player and ad listeners are
     * removed only while the controller is still reachable.
     */
    public void unbind() {
        if (controllerRef != null && controllerRef.get() != null) {
            controllerRef.get().removePlayerListener(playerListener);
            controllerRef.get().getAdInterface().removeAdListener(adListener);
        }
        if (controllerRef != null) {
            controllerRef.clear();
        }
        if (viewRef != null) {
            viewRef.clear();
        }
        if (playlistControllerRef != null) {
            playlistControllerRef.clear();
        }
        if (seekBarListener != null) {
            seekBarListener.clear();
        }
    }


    /**
     * A context that implements PlayerViewProvider takes precedence over the view passed to bind.
     */
    @Nullable
    protected IPlayerView getPlayerView() {
        if (getContext() instanceof PlayerViewProvider) {
            return ((PlayerViewProvider) getContext()).getPlayerView();
        } else if (viewRef != null) {
            return viewRef.get();
        }

        return null;
    }

    /**
     * Returns null when the context is not an Activity, in which case the dialog methods log an
     * error and show nothing.
     */
    @Nullable
    protected FragmentManager getFragmentManager() {
        try {
            return ((Activity) getContext()).getFragmentManager();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Maps the player state onto the controls. The play/pause button is selected for Pausing and
     * Finished, giving its drawable and tint a state to tell paused from playing. Buffering keeps
     * the controls enabled only after a state other than Buffering, Idle or Preparing, so Playing
     * then Buffering stays enabled while Preparing then Buffering stays disabled. Finished changes
     * only the button.
     */
    private void updateStateAndPosition(@NonNull PlayerController.State state, PlayerController playerController) {
        // Captured before overwriting so the Buffering branch can tell which state came before.
        PlayerController.State previousState = currentPlayerState;
        currentPlayerState = state;
        switch (state) {
            case Playing:
                if (playPause != null) {
                    playPause.setSelected(false);
                }
                updatePlaybackPosition(playerController.getPosition(), playerController.getDuration());
                setEnabled(true);
                break;
            case Pausing:
                if (playPause != null) {
                    playPause.setSelected(true);
                }
                updatePlaybackPosition(playerController.getPosition(), playerController.getDuration());
                break;
            case Idle:
                setEnabled(false);
                break;
            case Preparing:
                setEnabled(false);
                break;
            case Buffering:
                updatePlaybackPosition(playerController.getPosition(), playerController.getDuration());
                setEnabled(previousState != null && previousState != PlayerController.State.Buffering && previousState != PlayerController.State.Idle && previousState != PlayerController.State.Preparing);
                break;
            case Finished:
                if (playPause != null) {
                    playPause.setSelected(true);
                }
                break;
        }
    }

    /**
     * Each ImageView's drawable is wrapped and retinted with the same list; views that are null or
     * not ImageViews are skipped.
     */
    protected void applyColorState(View... views) {
        ColorStateList tintList = getResources().getColorStateList(colorStateList);
        for (View v : views) {
            if (v != null && v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                Drawable wrappedDrawable = DrawableCompat.wrap(iv.getDrawable());
                DrawableCompat.setTintList(wrappedDrawable, tintList);
                iv.setImageDrawable(wrappedDrawable);
            }
        }
    }

    protected void attachClickListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Each control's enabled and focusable flags follow the argument. Track-selection buttons also
     * need at least one track of their kind on the bound controller, so true with zero subtitle
     * tracks leaves the subtitle button disabled; with no bound controller only the argument
     * counts.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        PlayerController controller = null;
        if (controllerRef != null) {
            controller = controllerRef.get();
        }
        if (playPause != null) {
            playPause.setEnabled(enabled);
            playPause.setFocusable(enabled);
        }
        if (rewind != null) {
            rewind.setEnabled(enabled);
            rewind.setFocusable(enabled);
        }
        if (forward != null) {
            forward.setEnabled(enabled);
            forward.setFocusable(enabled);
        }
        if (skipBackward != null) {
            skipBackward.setEnabled(enabled);
            skipBackward.setFocusable(enabled);
        }
        if (skipForward != null) {
            skipForward.setEnabled(enabled);
            skipForward.setFocusable(enabled);
        }
        if (settingsAudioTracks != null) {
            settingsAudioTracks.setEnabled(enabled & (controller == null || controller.getAudioTracks().size() > 0));
            settingsAudioTracks.setFocusable(enabled & (controller == null || controller.getAudioTracks().size() > 0));
        }
        if (settingsVideoQuality != null) {
            settingsVideoQuality.setEnabled(enabled & (controller == null || controller.getVideoQualities().size() > 0));
            settingsVideoQuality.setFocusable(enabled & (controller == null || controller.getVideoQualities().size() > 0));
        }
        if (settingsSubtitleTracks != null) {
            settingsSubtitleTracks.setEnabled(enabled & (controller == null || controller.getSubtitleTracks().size() > 0));
            settingsSubtitleTracks.setFocusable(enabled & (controller == null || controller.getSubtitleTracks().size() > 0));
        }
        if (settingsScale != null) {
            settingsScale.setEnabled(enabled);
            settingsScale.setFocusable(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    /**
     * Media keys are tried first and other keys go through normal dispatch. Any consumed key shows
     * the bar with animation, and the whole handling is bracketed by interactionStarted and
     * interactionStopped on the visibility controller.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        visibilityController.interactionStarted();
        boolean result = dispatchMediaKeyEvent(event)
                || super.dispatchKeyEvent(event);

        if (result) {
            visibilityController.show(true);
        }
        visibilityController.interactionStopped();
        return result;
    }

    /**
     * Acts only on ACTION_DOWN with a bound controller; everything else returns false.
     * Previous/next keys and L1/R1 are consumed even with no playlist bound. D-pad up and down are
     * consumed only while the bar is hidden, where they show it and focus play/pause; while it is
     * visible they return false so normal focus navigation proceeds.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (controllerRef != null && controllerRef.get() != null) {
            final int keyCode = event.getKeyCode();
            final PlayerController controller = controllerRef.get();
            final Playlist playlist = playlistControllerRef != null ? playlistControllerRef.get() : null;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        //Increase speed
                        increaseSpeed(controller);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        controller.play();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        controller.pause();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        togglePlayPause(controller);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    case KeyEvent.KEYCODE_BUTTON_L1:
                        if (playlist != null) {
                            playlist.previousItem();
                        }
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_BUTTON_R1:
                        if (playlist != null) {
                            playlist.nextItem();
                        }
                        return true;
                    case KeyEvent.KEYCODE_CAPTIONS:
                        showSubtitleSelection();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                        showAudioSelection();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        //Decrease speed
                        decreaseSpeed(controller);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (!visibilityController.isVisible()) {
                            showControlsAndFocus(true);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing while unbound; button handling is bracketed by interactionStarted and
     * interactionStopped like key events.
     */
    @Override
    public void onClick(View v) {
        if (controllerRef != null && controllerRef.get() != null) {
            visibilityController.interactionStarted();
            PlayerController controller = controllerRef.get();
            int viewId = v.getId();
            if (viewId == R.id.presto_play_pause_button) {
                togglePlayPause(controller);
            } else if (viewId == R.id.presto_skip_back_button) {
                seekBackward(controller);
            } else if (viewId == R.id.presto_skip_forward_button) {
                seekForward(controller);
            } else if (viewId == R.id.presto_fastforward_button) {
                increaseSpeed(controller);
            } else if (viewId == R.id.presto_rewind_button) {
                decreaseSpeed(controller);
            } else if (viewId == R.id.presto_select_video_button) {
                showVideoQualitySelection();
            } else if (viewId == R.id.presto_select_audio_button) {
                showAudioSelection();
            } else if (viewId == R.id.presto_select_subtitle_button) {
                showSubtitleSelection();
            } else if (viewId == R.id.presto_select_scale_button) {
                showScaleSelection();
            }
            visibilityController.interactionStopped();
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        // If enabled, the bottom margin of the subtitles follows the translation of this view
        if (animateSubtitleMargins) {
            if (controllerRef != null) {
                final PlayerController playerController = controllerRef.get();
                if (playerController != null) {
                    final SubtitlesStyle style = playerController.getSubtitlesStyle();
                    if (style != null) {
                        // With height 200 and translation 0 the margin is -(300)/2 = -150; with
                        // translation 200 it is -(100)/2 = -50; integer division truncates toward
                        // zero, so translation 99 gives -(201)/2 = -100. Only the margin changes
                        // in the rebuilt style, and the super call runs in every case.
                        int bottomMargin = -(getHeight() + 100 - (int) translationY) / 2;
                        playerController.setSubtitlesStyle(SubtitlesStyle.Builder.create(style).bottomMargin(bottomMargin).get());
                    }
                }
            }
        }
        super.setTranslationY(translationY);
    }

    /**
     * All four dialog methods first resolve a player view and a FragmentManager, logging and
     * returning when either is missing.
     */
    public void showSubtitleSelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }

        SubtitleSelectionDialogFragment trackSelectionDialogFragment = SubtitleSelectionDialogFragment.newInstance
                (
                        playerView,
                        getResources().getString(R.string.presto_controls_subtitle_selection_dialog_title),
                        true,
                        subtitleTrackConverter
                );
        trackSelectionDialogFragment.show(fragmentManager, "select_subtitle");
    }

    public void showVideoQualitySelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }

        // With no current video track nothing is shown and nothing is logged.
        if (playerView.getPlayerController().getVideoTrack() != null) {
            VideoQualitySelectionDialogFragment trackSelectionDialogFragment = VideoQualitySelectionDialogFragment.newInstance
                    (
                            playerView,
                            getResources().getString(R.string.presto_controls_quality_selection_dialog_title),
                            true,
                            videoTrackConverter
                    );
            trackSelectionDialogFragment.show(fragmentManager, "qualities");
        }
    }

    public void showAudioSelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }

        // Any exception while building or showing this dialog is logged instead of propagated.
        try {
            AudioTrackSelectionDialogFragment trackSelectionDialogFragment = AudioTrackSelectionDialogFragment.newInstance
                    (
                            playerView,
                            getResources().getString(R.string.presto_controls_language_selection_dialog_title),
                            true,
                            true,
                            audioTrackConverter
                    );
            trackSelectionDialogFragment.show(fragmentManager, "select_audio");
        } catch (Exception e) {
            Log.e(TAG, "Error while preparing audio selection dialog: " + e.getMessage(), e);
        }
    }

    public void showScaleSelection() {
        IPlayerView playerView = getPlayerView();
        if (playerView == null) {
            Log.e(TAG, "Unable to resolve the Player View. Default dialogs can not be used!");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "Unable to get fragment manager! Please provide a FragmentManager explicitly to show dialogs!");
            return;
        }

        ScalingModeSelectionDialogFragment trackSelectionDialogFragment = ScalingModeSelectionDialogFragment.newInstance
                (
                        playerView,
                        getResources().getString(R.string.presto_controls_scaling_selection_dialog_title),
                        scalingModeConverter
                );
        trackSelectionDialogFragment.show(fragmentManager, "select_scale");
    }

    /**
     * The skip distance times 1000 is passed to seekWith; seekBackward passes the negated value,
     * e.g. -10000 * 1000 = -10,000,000.
     */
    private void seekForward(PlayerController controller) {
        if (controller != null) {
            controller.seekWith(skipIncreaseMs * 1000);
        }
    }

    private void seekBackward(PlayerController controller) {
        if (controller != null) {
            controller.seekWith(-skipDecreaseMs * 1000);
        }
    }

    /**
     * -1 marks the step just below normal speed, so from -1 the next step is 1 rather than 0;
     * otherwise speed rises by 1, e.g. 1 → 2 → 3. The label is refreshed from getSpeed() after
     * setting, so it shows what the controller holds.
     */
    private void increaseSpeed(PlayerController controller) {
        if (controller != null) {
            float speed = controller.getSpeed();
            controller.setSpeed(speed != -1.f ? speed + 1.f : 1.f);
            showSpeed(controller.getSpeed());
        }
    }

    /**
     * Mirror of increaseSpeed: 1 jumps straight to -1 so 0 is skipped, and other values drop by 1,
     * e.g. 3 → 2 → 1 → -1 → -2.
     */
    private void decreaseSpeed(PlayerController controller) {
        if (controller != null) {
            float speed = controller.getSpeed();
            controller.setSpeed(speed == 1.0f ? -1.0f : speed - 1.f);
            showSpeed(controller.getSpeed());
        }
    }

    /**
     * Normal speed 1 hides the label but keeps its space; any other value is printed without
     * decimals, e.g. 2 → "2x", -1 → "-1x", and 1.5 → "2x" since %.0f rounds half up.
     */
    private void showSpeed(float speed) {
        if (speedTextField != null) {
            if (speed == 1.f) {
                speedTextField.setText("");
                speedTextField.setVisibility(INVISIBLE);
            } else {
                speedTextField.setVisibility(VISIBLE);
                speedTextField.setText(String.format(Locale.ENGLISH, "%.0fx", speed));
            }
        }
    }

    /**
     * A finished item is rewound to 0 before play, so the button restarts it instead of staying at
     * the end.
     */
    private void togglePlayPause(PlayerController controller) {
        //Pause if playing
        if (controller.isPlaying()) {
            controller.pause();
        } else {
            //Start from beginning if finished
            if (controller.getPlayerState() == PlayerController.State.Finished) {
                controller.setPosition(0);
            }

            controller.play();
        }
    }

    /**
     * Positions arrive in microseconds and are truncated to whole seconds, so 59,999,999 shows as
     * 59 s. Text is set for Playing, Pausing and Finished, replaced by the unknown-time string for
     * Preparing and Idle, and left unchanged for Buffering; the bar is updated in every state
     * unless a drag is in progress.
     */
    @SuppressLint("SetTextI18n")
    private void updatePlaybackPosition(long positionUs, long durationUs) {
        if (currentPlayerState == PlayerController.State.Playing
                || currentPlayerState == PlayerController.State.Pausing
                || currentPlayerState == PlayerController.State.Finished) {
            long durationSeconds = TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS);
            long positionSeconds = TimeUnit.SECONDS.convert(positionUs, TimeUnit.MICROSECONDS);

            if (currentTime != null) {
                currentTime.setText(StringUtils.stringForTime((int) positionSeconds, true));
            }
            if (totalTime != null) {
                totalTime.setText((isLiveStream ? "Live " : "") + StringUtils.stringForTime((int) durationSeconds, true));
            }
        } else if (currentPlayerState == PlayerController.State.Preparing || currentPlayerState == PlayerController.State.Idle) {
            String unknownTime = getResources().getString(R.string.presto_controls_text_unknown_time);
            if (totalTime != null) {
                totalTime.setText(unknownTime);
            }
            if (currentTime != null) {
                currentTime.setText(unknownTime);
            }
        }

        if (seekBar != null) {
            if (!trackingSeekBar) {
                // With max 1000: position 30,000,000 of duration 120,000,000 gives 0.25 → 250, and
                // a pre-buffered time of 60,000,000 sets secondary progress 500. With a negative
                // duration and a range of 0–60,000 ms, position 45,000,000 gives 45,000,000 /
                // 60,000,000 = 0.75 → 750.
                if (durationUs > 0 || seekRangeEndMs > 0) {
                    float progress;
                    if (durationUs >= 0) {
                        progress = (float) positionUs / durationUs;
                        if (controllerRef != null) {
                            long preBuffered = controllerRef.get().getPreBufferTime();
                            if (preBuffered > 0) {
                                float bufferPosition = (float) preBuffered / durationUs;
                                int bufferProgress = (int) (seekBar.getMax() * bufferPosition);
                                seekBar.setSecondaryProgress(bufferProgress);
                            }
                        }
                    } else {
                        // Negative duration: the progress is relative to the seek range
                        progress = (float) (positionUs - seekRangeStartMs * 1000) / ((seekRangeEndMs - seekRangeStartMs) * 1000);
                    }
                    // Math.ceil rounds up, so 250.1 becomes 251.
                    seekBar.setProgress((int) Math.ceil(seekBar.getMax() * progress));
                }
            }
        }
    }

    /**
     * Only user-driven changes are handled, mapping the thumb back to a position: 500 of 1000 on a
     * 120,000,000 µs item gives 60,000,000; with a negative duration and range 10,000–70,000 ms it
     * gives (10,000 + 30,000) × 1000 = 40,000,000. The time labels preview the target while
     * trackingSeekBar keeps the bar itself untouched, and the seek bar listener gets the position
     * and fraction.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (controllerRef != null && controllerRef.get() != null) {
            if (fromUser) { // This is needed to fetch values while scrolling
                final long durationUs = controllerRef.get().getDuration();

                if (durationUs > 0 || seekRangeEndMs > 0) {
                    double scrubProgress = progress;
                    double fraction = scrubProgress / seekBar.getMax();
                    if (durationUs >= 0) {
                        seekToPosition = (long) (fraction * durationUs);
                    } else {
                        seekToPosition = (seekRangeStartMs + (long) (fraction * (seekRangeEndMs - seekRangeStartMs))) * 1000;
                    }
                    updatePlaybackPosition(seekToPosition, durationUs);
                    if (seekBarListener != null && seekBarListener.get() != null) {
                        seekBarListener.get().onSeekbarScrubbed(seekToPosition, scrubProgress / seekBar.getMax());
                    }
                }
            }
        }
    }

    /**
     * Set as the drag begins so player callbacks stop overwriting the bar and labels.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        trackingSeekBar = true;
        visibilityController.interactionStarted();
    }

    /**
     * The seek is applied once on release with the last position from onProgressChanged, then the
     * seek bar listener is told the drag ended.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        trackingSeekBar = false;
        if (controllerRef != null && controllerRef.get() != null) {
            controllerRef.get().setPosition(seekToPosition);
        }

        visibilityController.interactionStopped();

        if (seekBarListener != null && seekBarListener.get() != null) {
            seekBarListener.get().onSeekbarReleased();
        }
    }

    /**
     * Gives callers access by id to views of a custom controller layout.
     */
    public View find(int id) {
        return findViewById(id);
    }

    /**
     * With touch toggling off a tap only shows the bar; otherwise it flips between shown and
     * hidden, both animated.
     */
    private void toggleVisibility() {
        if (!enableTouchToggle) {
            getVisibilityController().show(true);
        } else {
            if (getVisibilityController().isVisible()) {
                getVisibilityController().hide(true);
            } else {
                getVisibilityController().show(true);
            }
        }
    }

    /**
     * Focus goes to play/pause so key input has a starting point.
     */
    public void showControlsAndFocus(boolean animate) {
        visibilityController.show(animate);
        if (playPause != null) {
            playPause.requestFocus();
        }
    }

    public interface Listener {

        void onVisibilityChanged(int visibility);

    }

    /**
     * seekedUs is the scrub target in microseconds and progress the thumb fraction from 0 to 1.
     */
    public interface SeekBarListener {
        void onSeekbarScrubbed(long seekedUs, double progress);

        void onSeekbarReleased();
    }

    /**
     * Installed on the player view's root by bind; taps toggle the bar and horizontal flings
     * change playlist items.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true for the down event makes the touch listener consume it, so the later
         * events of the gesture keep reaching the detector.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A confirmed single tap excludes the first tap of a double tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleVisibility();
            return true;
        }

        /**
         * A fling counts as a swipe only when mostly horizontal and both distance and horizontal
         * speed exceed 100; swiping right by 150 px at 300 px/s goes to the previous item,
         * leftward to the next. Any other fling, or any fling without a playlist, toggles the bar,
         * and the event is consumed either way.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            if (playlistControllerRef != null && playlistControllerRef.get() != null) {
                final float diffY = e2.getY() - e1.getY();
                final float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            playlistControllerRef.get().previousItem();
                        } else {
                            playlistControllerRef.get().nextItem();
                        }
                        result = true;
                    }
                }
            }
            if (!result) {
                toggleVisibility();
            }
            return true;
        }
    }
}
