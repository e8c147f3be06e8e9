/*
 * Drives one playback pipeline around an ExoPlayer instance. open stores a PlayerConfig,
 * preparePlayer picks the first PlayerPlugin that supports the content, and an AsyncTask waits for
 * SDK initialization. onRenderers then builds the track selector, the player and the media source,
 * which may be merged with sideloaded subtitles, clipped and wrapped for ads. ExoPlayer callbacks
 * are turned into the controller's own State machine and forwarded through PlayerListeners, along
 * with ad, period, analytics and error events. play, pause and seeks go through a swappable
 * delegate so trickplay can use decoder speed or repeated seeks; release tears the pipeline down,
 * and destroy also detaches plugins and listeners.
 */
package com.branovex.android.player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodec;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.LicenseLoader;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.analytics.AnalyticsSessionProxy;
import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdClientInterface;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.adverts.AdLoader;
import com.branovex.android.adverts.AdRequest;
import com.branovex.android.adverts.Adverts;
import com.branovex.android.downloader.DownloadInfo;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmEventListener;
import com.branovex.android.drm.DrmLicenseManager;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.network.DefaultDataSourceFactory;
import com.branovex.android.network.ModifierDataSourceFactory;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.ResponseModifier;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.exceptions.FilterException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.Track;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.ExoSubtitlesStyleObserver;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.subtitles.SubtitlesStyleObserver;
import com.branovex.android.utils.SelectorUtils;
import com.branovex.utils.Codecs;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedMediaCrypto;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ManifestFallbackException;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * This class is the central entry point for developers of this SDK.
 */
public class PlayerController {
    private static final String TAG = "PlayerController";

    /**
     * Type of the track renderer
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackType {
    }

    /**
     * Renderer slot numbers, labelled by trackTypeToString. setRenderersEnabled compares whatever
     * number it is given with Renderer.getTrackType(), which returns the library's C.TRACK_TYPE_*
     * values, so passing one of these constants there affects whichever renderers report that same
     * number.
     */
    public static final int VIDEO_RENDERER = 0;
    public static final int AUDIO_RENDERER = 1;
    public static final int TEXT_RENDERER = 2;
    public static final int METADATA_RENDERER = 3;
    public static final int DTS_RENDERER = 4;

    /**
     * Returns a readable name for the given track type
     */
    static public String trackTypeToString(int i) {
        // Every input yields a label, never null; an unknown value such as 7 produces
        // "Unknown-Track-7".
        switch (i) {
            case VIDEO_RENDERER:
                return "Video-Track";
            case AUDIO_RENDERER:
                return "Audio-Track";
            case  TEXT_RENDERER:
                return "Text-Track";
            case  METADATA_RENDERER:
                return "Metadata-Track";
            case DTS_RENDERER:
                return "DTS-Track";
            default:
                return "Unknown-Track-" + i;
        }
    }


    /**
     * Both delays drive mainHandler.postDelayed loops. Content and ad positions are re-reported
     * every 1000 ms while playing, and the live catchup check re-runs every 500 ms while a live
     * catchup type is configured.
     */
    private static final long PLAYBACK_POSITION_POLLING_INTERVAL_MS = 1000L;
    private static final long CATCHUP_POLLING_DELAY_MS = 500L;

    @NonNull
    private final Context context;
    /**
     * Handler on the main looper. Position polling, live catchup checks, the deferred clearing of
     * listeners and the licence-check errors are all posted here, so those run on the UI thread
     * whatever thread triggered them.
     */
    @NonNull
    private final Handler mainHandler;
    @NonNull
    protected final PlayerListeners playerListeners;
    /**
     * One instance for the controller's lifetime. onRenderers adds it to each new player and
     * release removes it again, so the same object must be used for both calls.
     */
    private final ExoPlayerEventListener exoPlayerEventListener = new ExoPlayerEventListener();

    /**
     * Set in onRenderers when a player is built and cleared in release. The track, quality and
     * background setters do nothing while it is null, so calls made before the player exists are
     * dropped rather than queued.
     */
    @NonNull
    private AtomicReference<ExtendedTrackSelector> trackSelector;
    /**
     * Only maybeChangePlayerState writes this, and only for transitions that
     * isValidPlayerStateTransition accepts.
     */
    @NonNull
    private State playerState = State.Idle;
    /**
     * Filled by onRenderers from the plugin's containers and cleared in release. setVolume and
     * setSurface iterate it, and setRenderersEnabled uses positions in it as renderer indices, so
     * its order must match the array handed to ExoPlayer.Builder.
     */
    @NonNull
    private List<Renderer> renderers;
    /**
     * Replaced on every non-ad track selection by migrateFromPlayerModel and reset to an empty
     * model in release. Sideloaded subtitles added by open live here until the selector delivers
     * its first model.
     */
    @NonNull
    private PlayerModel playerModel;
    @NonNull
    private AtomicReference<DataSourceFactory> dataSourceFactory;
    @NonNull
    private AtomicReference<AdLoader> adLoader;
    @NonNull
    private AtomicReference<AnalyticsSession> analyticsSession;
    /**
     * Set when setPosition reports seekStart and cleared when the next Playing or Pausing state
     * reports seekEnd, so each reported seek start is paired with exactly one end.
     */
    private boolean analyticsSeekRequested;
    /**
     * When true, analytics components are skipped on open, on destroy and when collecting
     * sessions, and no session proxy is created.
     */
    private boolean disableAnalytics;
    @Nullable
    private AnalyticsMetaData analyticsMetaData;

    @Nullable
    private IPlayerView playerView;

    private boolean backgrounded;


    @Nullable
    private SourceSelector sourceSelector;

    private int hdContentFilter = PlayerSDK.PLAYBACK_HD_CONTENT;
    @NonNull
    private final AtomicReference<BranovexLoadControl> loadControl;
    /**
     * Kept so a volume set before the player exists is applied after building. open overwrites it
     * from the config and destroy resets it to 1.
     */
    private float volume = 1.0f;

    /**
     * Mode passed to DisplayHelper.secondaryDisplayAllowed when display information changes; it is
     * initialised from the SDK default and can be overridden by the bundle passed to open.
     */
    private int secondaryDisplay = 1;

    /**
     * With 0, preparePlayer and setPosition start analytics right away. With 1 the start waits
     * until DefaultAPI.play switches it back to 0. The value is written into getPlayerConfig so a
     * restored playback keeps the deferral.
     */
    private int analyticsSessionType = 0;
    @NonNull
    private final AtomicReference<AbrConfiguration> abrConfiguration;
    /**
     * playbackSpeed records the trickplay speed and is only written through setPlaybackSpeed.
     * catchupSpeed records the live catchup speed applied on its own by maybeDoLiveCatchup, which
     * only acts while playbackSpeed is 1.
     */
    private float playbackSpeed = 1f;
    private float catchupSpeed = 1f;
    /**
     * -1 means no period has been announced. maybeChangePeriod compares the player's index against
     * it, and release and the Finished state reset it to -1.
     */
    private int currentPeriodIndex = -1;
    /**
     * Mirrors of the latest selection: updated by the track selector's callback and, immediately,
     * by the manual setters.
     */
    @Nullable
    private AudioTrack selectedAudioTrack;
    @Nullable
    private VideoTrack selectedVideoTrack;
    @Nullable
    private SubtitleTrack selectedSubtitleTrack;
    /**
     * Normal tracks remembered while trickplay switches video to a trick track or disables audio.
     * getPlayerConfig prefers them so a saved config names the normal tracks, and
     * restoreTracksBeforeSpeedChange puts them back.
     */
    @Nullable
    private VideoTrack selectedVideoTrackBeforeSpeedChange;
    @Nullable
    private AudioTrack selectedAudioTrackBeforeSpeedChange;

    @NonNull
    private AtomicReference<ExoPlayer> player;

    /**
     * Assigned after the player is built and before prepare; getLiveEdgeUs treats null as "not
     * live".
     */
    protected MediaSource mediaSource;

    @NonNull
    private final BufferConfiguration bufferConfiguration = new BufferConfiguration();
    @NonNull
    private final LiveConfiguration liveConfiguration = new LiveConfiguration();

    @NonNull
    private NetworkConfiguration networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;

    /**
     * AtomicReference since PlayerController can be used by multiple threads
     */
    @NonNull
    protected AtomicReference<PlayerConfig> originalPlayerConfig;
    /**
     * Registered through registerDrmSession without duplicates, closed and cleared in release.
     * They serve DRM sessions, licence fetch and removal, and their recorded errors take
     * precedence in onPlayerError.
     */
    @NonNull
    protected final List<DrmLicenseManager> drmLicenseManagers;
    /**
     * When true, reaching Finished seeks back to 0 through checkLoopingAfterStateChange.
     */
    private boolean loopingEnabled;
    /**
     * Last surface given to setSurface; release keeps it as pendingSurface when the config asks to
     * preserve the view surface.
     */
    private Surface surface;
    private boolean trickplayMode;

    /**
     * Starts true and only preparePlayer sets it false, once a plugin is found. release sets it
     * before anything else, and both the async loader and onRenderers check it, so a release
     * during SDK initialization stops the build.
     */
    private boolean released = true;

    /**
     * Filled once in the constructor from the registered plugins; the open, destroy and view
     * methods iterate it in that order.
     */
    private final List<PlayerControllerPlugin.Component> playerControllerComponents;
    /**
     * CopyOnWriteArrayList, so adding or removing modifiers while a data source iterates the list
     * on a loading thread does not throw ConcurrentModificationException.
     */
    @NonNull
    private final List<RequestModifier> requestModifiers;
    @NonNull
    private final List<ResponseModifier> responseModifiers;
    @Nullable
    private DefaultMediaCodecSelector mediaCodecSelector;

    /**
     * We save the old state if we switch to secondary displays.
     */
    @Nullable
    private Bundle secondaryDisplayPlayerConfig;
    /**
     * Registered by the async loader the first time a player is prepared and removed only in
     * destroy, so it stays across release and re-open.
     */
    @Nullable
    private DisplayHelper.MediaRouterCallback mediaRouterCallback;

    @NonNull
    private final AdInterfaceImpl adInterfaceImpl;
    @NonNull
    private final AdHelper adHelper;
    @NonNull
    private final AdClientInterfaceImpl adClientInterfaceImpl;
    /**
     * Created once in maybeCreateAdsMediaSource from adHelper, whose frame is added to the player
     * view's root; release sets it back to null when the view surface is not preserved.
     */
    private AdViewProviderImpl adViewProvider;

    /**
     * View id to view map filled by setComponentView and scanComponentViews; onRenderers looks up
     * the SubtitleView of text renderers here.
     */
    private SparseArray<View> componentViews;

    /**
     * False until the first non-ad track selection callback. Before it, getPlayerConfig keeps the
     * configured indices; afterwards an unselected track is saved as -1.
     */
    private boolean firstTrackSelectionCompleted;
    /**
     * At most one is registered: setUpRequestModifier removes the previous instance before adding
     * the one for the new config.
     */
    private BaseRequestModifier baseRequestModifier;
    /**
     * Found in onRenderers and dropped in release; setSubtitlesStyle pushes style changes to it
     * while it exists.
     */
    @Nullable
    private SubtitlesStyleObserver subtitlesStyleObserver;
    @Nullable
    private SubtitlesStyle subtitlesStyle;
    /**
     * Passed to ExoPlayer.Builder as the bandwidth meter; release clears its delegate.
     */
    @NonNull
    private final BandwidthMeterWrapper bandwidthMeterWrapper;
    /**
     * Strategy through which play, pause, setPosition and trickplay are routed: DefaultAPI
     * normally, DecoderMode or SeekMode in trickplay. updateTrickplayMode swaps it with detach and
     * attach; open replaces it without either.
     */
    @NonNull
    private ControllerAPIDelegate apiDelegate;

    @NonNull
    private TrickplayConfiguration trickplayConfiguration = new TrickplayConfiguration();

    /**
     * maybeReportContentPosition reschedules this only while the state is Playing, so the loop
     * ends at the first tick that sees any other state.
     */
    @NonNull
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            maybeReportContentPosition(getPlayerState());
        }
    };
    @Nullable
    private DashCallbackListener dashCallbackListener;
    /**
     * Prevents a second catchup loop when the timeline changes repeatedly; release resets it.
     */
    private boolean catchupActionPosted = false;
    @Nullable
    private PeriodAdListener periodAdListener;
    @Nullable
    private Surface pendingSurface;
    /**
     * Set when ExoPlayer reports ENDED while an ad plays. While true, onPlayerStateChanged does
     * not translate states, so listeners do not see Finished until the content itself has ended.
     */
    private boolean waitingForContentFinished;
    /**
     * Makes the seek to the end of the content happen once per wait.
     */
    private boolean seekToEndRequested;
    /**
     * True from setPosition until maybeChangePlayerState reaches any state other than Buffering;
     * release also clears it.
     */
    private boolean seeking;
    /**
     * Null until play or pause is called, in which case isPlayWhenReady falls back to the config's
     * autoPlay; release resets it to null.
     */
    private Boolean playWhenReady;
    @NonNull
    private final Runnable catchupLiveEdgeAction = new Runnable() {
        @Override
        public void run() {
            maybeDoLiveCatchup();
        }
    };
    @NonNull
    private Point videoSizeFilter = PlayerSDK.VIDEO_SIZE_FILTER;

    /**
     * Create a new player instance.
     *
     * @param context A context from which the stream webView/assets can be accessed.
     */
    public PlayerController(@NonNull Context context) {
        // Holds the application context so a long-lived controller does not keep an Activity that
        // was passed in.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        playerListeners = new PlayerListeners(mainHandler);
        trackSelector = new AtomicReference<>();
        renderers = new ArrayList<>();
        playerModel = new PlayerModel();
        dataSourceFactory = new AtomicReference<>();
        adLoader = new AtomicReference<>();
        analyticsSession = new AtomicReference<>();
        loadControl = new AtomicReference<>();
        abrConfiguration = new AtomicReference<>();
        player = new AtomicReference<>();
        originalPlayerConfig = new AtomicReference<>();
        secondaryDisplay = PlayerSDK.SECONDARY_DISPLAY;
        drmLicenseManagers = new ArrayList<>();
        released = true;
        playerControllerComponents = new ArrayList<>();
        requestModifiers = new CopyOnWriteArrayList<>();
        responseModifiers = new CopyOnWriteArrayList<>();
        adInterfaceImpl = new AdInterfaceImpl();
        adHelper = new AdHelper();
        adClientInterfaceImpl = new AdClientInterfaceImpl();
        componentViews = new SparseArray<>();
        apiDelegate = new DefaultAPI();
        // Each registered plugin may contribute one component bound to this controller. A null
        // component is only logged, and a plugin that throws is logged and skipped, so one failing
        // plugin does not stop construction.
        for (PlayerControllerPlugin plugin : PlayerSDK.getPlayerControllerPlugins()) {
            try {
                PlayerControllerPlugin.Component component = plugin.create(this);
                if (component == null) {
                    Log.i(TAG, "Component is null: " + plugin.getClass().getSimpleName());
                } else {
                    playerControllerComponents.add(component);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while creating player controller component for " + plugin.getClass() + ": " + e.getMessage(), e);
            }
        }
        bandwidthMeterWrapper = new BandwidthMeterWrapper(mainHandler);
    }

    @Nullable
    public <T> T getComponent(Class<T> type) {
        // Matches on the class that the component reports from id(), not on its runtime type, and
        // returns the first match. The unchecked cast relies on id() naming the component's own
        // type, otherwise a ClassCastException surfaces at the caller.
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component.id().equals(type)) {
                return (T) component;
            }
        }
        return null;
    }

    /**
     * Add a player listener
     *
     * @param listener the listener to add
     */
    public void addPlayerListener(@NonNull PlayerListener listener) {
        // Every add/remove pair below delegates to the shared PlayerListeners registry. Listeners
        // outlive release; only destroy or movePlayerListeners drops them.
        playerListeners.addListener(listener);
    }

    /**
     * Remove the player listener
     *
     * @param listener the listener to remove
     */
    public void removePlayerListener(@NonNull PlayerListener listener) {
        playerListeners.removeListener(listener);
    }


    /**
     * Add a DrmEventListener
     *
     * @param listener the listener to add
     */
    public void addDrmEventListener(@NonNull DrmEventListener listener) {
        playerListeners.addListener(listener);
    }

    /**
     * Remove the DrmEventListener
     *
     * @param listener the listener to remove
     */
    public void removeDrmEventListener(@NonNull DrmEventListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * Add a StreamingEventListener
     *
     * @param listener the listener to add
     */
    public void addStreamingEventListener(@NonNull StreamingEventListener listener) {
        playerListeners.addListener(listener);
    }

    /**
     * Remove the StreamingEventListener
     *
     * @param listener the listener to remove
     */
    public void removeStreamingEventListener(@NonNull StreamingEventListener listener) {
        playerListeners.removeListener(listener);
    }

   /**
     * Add a FormatChangeListener
     *
     * @param listener the listener to add
     */
    public void addFormatChangeListener(@NonNull FormatChangeListener listener) {
        playerListeners.addListener(listener);
    }

    /**
     * Remove the FormatChangeListener
     *
     * @param listener the listener to remove
     */
    public void removeFormatChangeListener(@NonNull FormatChangeListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * Add a MetadataListener
     *
     * @param listener the listener to add
     */
    public void addMetadataListener(@NonNull MetadataListener listener) {
        playerListeners.addListener(listener);
    }

    public void addTimelineListener(@NonNull TimelineListener listener) {
        playerListeners.addListener(listener);
    }

    public void addTrackSelectionListener(@NonNull TrackSelectionListener listener) {
        playerListeners.addListener(listener);
    }


    /**
     * Remove a MetadataListener
     *
     * @param listener the listener to remove
     */
    public void removeMetadataListener(@NonNull MetadataListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * Remove a TimelineListener
     *
     * @param listener the listener to remove
     */
    public void removeTimelineListener(@NonNull TimelineListener listener) {
        playerListeners.removeListener(listener);
    }


    /**
     * Add a PlayerControllerListener
     *
     * @param listener the listener to add
     */
    public void addPlayerControllerListener(@NonNull PlayerControllerListener listener) {
        playerListeners.addListener(listener);
    }


    /**
     * Remove a PlayerControllerListener
     *
     * @param listener the listener to remove
     */
    public void removePlayerControllerListener(@NonNull PlayerControllerListener listener) {
        playerListeners.removeListener(listener);
    }


    /**
     * Remove a TrackSelectionListener
     *
     * @param listener the listener to remove
     */
    public void removeTrackSelectionListener(@NonNull TrackSelectionListener listener) {
        playerListeners.removeListener(listener);
    }

    /**
     * Add a VideoRendererListener
     *
     * @param listener the listener to add
     */
    public void addVideoRendererListener(@NonNull VideoRendererListener listener) {
        playerListeners.addListener(listener);
    }

    public void removeVideoRendererListener(@NonNull VideoRendererListener listener) {
        playerListeners.removeListener(listener);
    }


    /**
     * Add a RequestModifier
     *
     * @param listener the modifier to add
     */
    public void addRequestModifier(@NonNull RequestModifier listener) {
        // The same modifier is not checked for, so adding it twice lists it twice; modifiers are
        // consulted by every ModifierDataSourceFactory created through
        // getModifierDataSourceFactory.
        requestModifiers.add(listener);
    }

    /**
     * Removes a previously added RequestModifier
     *
     * @param listener the modifier to remove
     */
    public void removeRequestModifier(@NonNull RequestModifier listener) {
        requestModifiers.remove(listener);
    }

    public List<RequestModifier> getRequestModifiers() {
        // A read-only view over the live list, so it reflects modifiers added or removed later.
        return Collections.unmodifiableList(requestModifiers);
    }

    /**
     * Add a ResponseModifier
     *
     * @param listener the modifier to add
     */
    public void addResponseModifier(@NonNull ResponseModifier listener) {
        responseModifiers.add(listener);
    }

    /**
     * Removes a previously added ResponseModifier
     *
     * @param listener the modifier to remove
     */
    public void removeResponseModifier(@NonNull ResponseModifier listener) {
        responseModifiers.remove(listener);
    }


    public List<ResponseModifier> getResponseModifiers() {
        return Collections.unmodifiableList(responseModifiers);
    }

    /**
     * Returns the secondary screen used for playback.
     */
    public int getSecondaryDisplay() {
        return secondaryDisplay;
    }

    /**
     * Set the secondary screen used for playback.
     *
     * @param secondaryDisplay the secondary display mode
     */
    public void setSecondaryDisplay(int secondaryDisplay) {
        this.secondaryDisplay = secondaryDisplay;
    }

    /**
     * Returns the DataSourceFactory associated with this Player. If none is set yet, a default
     * implementation is created and stored.
     */
    @NonNull
    public DataSourceFactory getDataSourceFactory() {
        // Lazily creates the default factory whose transfer listener forwards start, byte count
        // and end events to PlayerListeners; the initializing callback is ignored. The factory is
        // stored so later calls and saveState see the same instance.
        DataSourceFactory stored = dataSourceFactory.get();
        if (stored == null) {
            stored = new DefaultDataSourceFactory(getContext(), new TransferListener() {
                @Override
                public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                }

                @Override
                public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    playerListeners.fireOnTransferStart(source, dataSpec, isNetwork);

                }

                @Override
                public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                    playerListeners.fireOnBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);

                }

                @Override
                public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                    playerListeners.fireOnTransferEnd(source, dataSpec, isNetwork);

                }
            }, this);
            dataSourceFactory.set(stored);
        }
        return stored;
    }

    /**
     * Replace the DataSourceFactory used by this Player. This can be used to replace the internally used
     * DefaultDataSourceFactory for caching or other custom data sources.
     *
     * @param dataSourceFactory set the datasource factory to use or null to use the default one
     */
    public void setDataSourceFactory(@Nullable DataSourceFactory dataSourceFactory) {
        // Null clears the stored factory, so the next getDataSourceFactory call creates a new
        // default one; destroy does the same.
        this.dataSourceFactory.set(dataSourceFactory);
    }


    @NonNull
    public BandwidthMeterWrapper getBandwidthMeterWrapper() {
        return bandwidthMeterWrapper;
    }


    /**
     * Set a source selector
     *
     * @param sourceSelector
     */
    public void setSourceSelector(@Nullable SourceSelector sourceSelector) {
        this.sourceSelector = sourceSelector;
    }


    @Nullable
    SourceSelector getSourceSelector() {
        return sourceSelector;
    }

    /**
     * Set the period info provider, or null to remove it
     *
     * @param adProvider
     */
    public void setPeriodInfoProvider(@Nullable PeriodInfoProvider adProvider) {
        // A new provider first removes the previous PeriodAdListener, so at most one is
        // registered; null removes it without replacement.
        if (adProvider != null) {
            if (periodAdListener != null) {
                playerListeners.removeListener(periodAdListener);
            }
            periodAdListener = new PeriodAdListener(adInterfaceImpl, adProvider);
            playerListeners.addListener(periodAdListener);

        } else {
            if (periodAdListener != null) {
                playerListeners.removeListener(periodAdListener);
                periodAdListener = null;
            }
        }
    }


    @Nullable
    AdLoader getAdLoader() {
        return adLoader.get();
    }

    void setAdLoader(@Nullable AdLoader adLoader) {
        this.adLoader.set(adLoader);
    }

    @NonNull
    public AdInterface getAdInterface() {
        return adInterfaceImpl;
    }

    @NonNull
    public AdClientInterface getAdClientInterface() {
        return adClientInterfaceImpl;
    }

    /**
     * Builds a new factory on each call that wraps the current base factory with the request
     * modifiers and the network configuration. dataSourceId labels the requests; sideloaded
     * subtitles use 1.
     */
    @NonNull
    DataSourceFactory getModifierDataSourceFactory(int dataSourceId) {
        return new ModifierDataSourceFactory(getDataSourceFactory(), dataSourceId, requestModifiers, getNetworkConfiguration());
    }

    public void setDisableAnalytics(boolean disableAnalytics) {
        this.disableAnalytics = disableAnalytics;
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    /**
     * Change the backgrounded status, this causes that the video renderers and the video drawing get disabled
     *
     * @param backgrounded set to true if the App is backgrounded and we want only sound
     */
    public void setBackgrounded(boolean backgrounded) {
        // Nothing changes while no track selector exists, and the flag itself is only updated
        // inside that check, so a call before the player is built is lost and the next call
        // compares against the old value.
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (this.backgrounded != backgrounded) {
            if (trackSelector != null) {
                this.backgrounded = backgrounded;
                if (backgrounded) {
                    // TEXT_RENDERER is 2, and setRenderersEnabled matches it against
                    // Renderer.getTrackType(). In the library's C constants 2 is the video track
                    // type, which fits the documented disabling of video.
                    setRenderersEnabled(trackSelector, renderers, PlayerController.TEXT_RENDERER, false);
                    setSurface(null);
                    // A placeholder video format with an empty id and unknown size is reported
                    // with trigger 2 at the current position, telling format listeners that no
                    // video is shown.
                    Format dummyFormat = Format.createVideoSampleFormat("", "video/mp4", null, -1, -1, -1, -1, -1, null, null);
                    playerListeners.fireVideoFormatChanged(dummyFormat, 2, TimeUtils.us2ms(getPosition()), null);
                } else {
                    setRenderersEnabled(trackSelector, renderers, PlayerController.TEXT_RENDERER, true);
                    // Posted to the main thread so that, once video is back, listeners get the
                    // duration, seek range and current state again.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ExoPlayer exoPlayer = player.get();
                            if (exoPlayer != null) {
                                Timeline timeline = exoPlayer.getCurrentTimeline();
                                if (!timeline.isEmpty()) {
                                    Timeline.Window window = new Timeline.Window();
                                    long windowDurationUs = timeline.getWindow(exoPlayer.getCurrentWindowIndex(), window).getDurationUs();
                                    if (windowDurationUs >= 0L) {
                                        playerListeners.fireDurationChanged(windowDurationUs);
                                    }
                                    playerListeners.fireSeekRangeChanged(0, window.getDurationMs());
                                }
                            }
                            playerListeners.fireStateChanged(getPlayerState());
                        }
                    });
                }
            }
        }
    }

    @NonNull
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * windowStartTimeMs is converted to microseconds, e.g. 1,000 ms gives 1,000,000. The method
     * returns -1 without a player, with an empty timeline or when the start time is unset.
     */
    public long getLiveStartTime() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer != null) {
            Timeline timeline = exoPlayer.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);
                if (window.windowStartTimeMs != C.TIME_UNSET)
                    return window.windowStartTimeMs * 1000L;
            }
        }
        return -1L;
    }

    /**
     * Returned unchanged in microseconds, or -1 for no player, an empty timeline or an unset
     * offset.
     */
    public long getWindowPositionInFirstPeriod() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer != null) {
            Timeline timeline = exoPlayer.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(exoPlayer.getCurrentWindowIndex(), window);
                if (window.positionInFirstPeriodUs != C.TIME_UNSET)
                    return window.positionInFirstPeriodUs;
            }
        }
        return -1L;
    }

    /**
     * Gets the current playback position in microseconds.
     */
    public long getPosition() {
        // ExoPlayer reports milliseconds; multiplying by 1000 gives microseconds, e.g. 1,500 ms
        // becomes 1,500,000. A negative position is clamped to 0.
        ExoPlayer player = this.player.get();
        if (player == null) {
            // without a player the start position of the configuration is returned, or 0
            PlayerConfig playerConfig = originalPlayerConfig.get();
            return playerConfig != null ? playerConfig.positionUs : 0;
        } else {
            // the content position, which excludes playing ads
            long position = player.getContentPosition() * 1000;
            return position >= 0 ? position : 0;
        }
    }

    /**
     * Gets the current playback position in the period in microseconds.
     */
    public long getPositionInPeriod() {
        // Uses getCurrentPosition, which while an ad plays is the ad's position; getPosition uses
        // the content position instead.
        ExoPlayer player = this.player.get();

        if (player == null) {
            // without a player the start position of the configuration is returned, or 0
            PlayerConfig playerConfig = originalPlayerConfig.get();

            return playerConfig != null ? playerConfig.positionUs : 0;

        } else {
            long periodPosition = player.getCurrentPosition() * 1000; // 2.14 reports the window position
            return periodPosition >= 0 ? periodPosition : 0;
        }
    }
    /**
     *
     * @param us microseconds
     */
    public void setPositionInPeriod(long us) {
        // Turns a period-relative target into a content seek by shifting the content position by
        // the difference. Example: period position 10 s, content position 70 s, target 25 s gives
        // a delta of 15 s and a seek to 85 s.
        long deltaPosition = us - getPositionInPeriod();
        setPosition(getPosition() + deltaPosition);
    }

    /**
     * Seeks to the given position in microseconds and reports the seek to the
     * {@link #getAnalyticsSession()}. Use {@link #setPosition(long, boolean)} to disable the
     * analytics reporting.
     *
     * @param us the target position in microseconds
     */
    public void setPosition(long us) {
        setPosition(us, true);
    }

    /**
     * Seeks to the given position in microseconds and lets you turn off the analytics seek.
     *
     * @param us the target position in microseconds
     * @param updateAnalytics false if you want to disable the analytics seek
     */
    public void setPosition(long us, boolean updateAnalytics) {
        // Without a player the seek is dropped. A start position must go through
        // PlayerConfig.positionUs, which onRenderers applies after prepare.
        ExoPlayer player = this.player.get();

        if (player == null) {
            return;
        }

        Log.i(TAG, "Seek to position " + us);

        AnalyticsSession analyticsSession = this.analyticsSession.get();

        // Cleared by maybeChangePlayerState once a state other than Buffering is reached.
        seeking = true;

        playerListeners.fireSeekTo(us);
        if (updateAnalytics && analyticsSession != null) {
            analyticsSession.seekStart(us);
            analyticsSeekRequested = true;

        }

        // Cleared so that, after a postroll wait, seeking back into the content lets state events
        // flow again.
        waitingForContentFinished = false;
        // The delegate performs the actual seek; SeekMode also resets its stepping base to the new
        // position.
        apiDelegate.setPosition(us);
        // A seek while playback is requested starts analytics straight away; a seek while paused
        // defers the start to the next play.
        if (player.getPlayWhenReady()) {
            analyticsSessionType = 0;
            maybeStartAnalyticsSessions();
        } else {
            analyticsSessionType = 1;
        }

    }

    /**
     * Seeks relative to the current position. The target is clamped to 0 and, if known, to
     * the duration.
     *
     * @param offsetUs the offset in microseconds
     */
    public void seekWith(long offsetUs) {
        // Example: position 5 s with offset -10 s is clamped to 0. Duration 60 s, position 55 s
        // and offset 10 s is clamped to 60 s. An unknown duration (-1) removes the upper clamp.
        long seekPosition = this.getPosition() + offsetUs;
        long currentDuration = this.getDuration();
        if (seekPosition < 0L) {
            seekPosition = 0L;
        } else if (currentDuration >= 0L && seekPosition > currentDuration) {
            seekPosition = currentDuration;
        }
        this.setPosition(seekPosition);
    }

    @NonNull
    public TrickplayConfiguration getTrickplayConfiguration() {
        return trickplayConfiguration;
    }

    public void setTrickplayConfiguration(@NonNull TrickplayConfiguration trickplayConfiguration) {
        // Null is ignored, but updateTrickplayMode still reapplies the current configuration.
        if (trickplayConfiguration != null) {
            this.trickplayConfiguration = trickplayConfiguration;
        }
        updateTrickplayMode();
    }

    public boolean isTrickplayMode() {
        return trickplayMode;
    }

    /**
     * Enables or disables the trickplay mode. When enabled, the speedup mode of the current
     * TrickplayConfiguration is used.
     *
     * @param enabled true to enable the trickplay mode
     */
    public void enableTrickplayMode(boolean enabled) {
        trickplayMode = enabled;
        updateTrickplayMode();
    }

    /**
     * Chooses the delegate class for the current flag and speedup mode, swapping only when the
     * class differs so an active mode keeps its state. The old delegate is detached before the new
     * one is attached. The configuration is reapplied every time, so speed changes reach an
     * unchanged mode; a speedup mode other than DECODER or SEEK keeps the current delegate.
     */
    private void updateTrickplayMode() {
        ControllerAPIDelegate newDelegate = null;
        if (trickplayMode) {
            switch (trickplayConfiguration.speedupMode) {
                case DECODER:
                    if (!(apiDelegate instanceof DecoderMode)) {
                        // The current delegate is passed in so a trick track already in use
                        // carries over when switching between trickplay modes.
                        newDelegate = new DecoderMode(apiDelegate);
                    }
                    break;
                case SEEK:
                    if (!(apiDelegate instanceof SeekMode)) {
                        newDelegate = new SeekMode(apiDelegate);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (!(apiDelegate instanceof DefaultAPI)) {
                newDelegate = new DefaultAPI();
            }
        }
        if (newDelegate != null) {
            apiDelegate.detach(this);
            apiDelegate = newDelegate;
            apiDelegate.attach(this);
        }
        apiDelegate.applyTrickPlayConfig(trickplayConfiguration);
    }

    public float getSpeed() {
        return playbackSpeed;
    }

    /**
     * Set the maximum video size filter for playback.
     *
     * @param videoSizefilter the maximum size, or null for the SDK default
     */
    public void setMaxVideoSizeFilter(@Nullable Point videoSizefilter) {
        // Null falls back to the SDK default. The filter is pushed to an existing selector at
        // once; otherwise it is stored and applied when onRenderers builds the selector.
        if (videoSizefilter == null) {
            videoSizefilter = PlayerSDK.VIDEO_SIZE_FILTER;
        }
        this.videoSizeFilter = videoSizefilter;
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null) {
            trackSelector.setVideoMaxResolution(videoSizefilter.x, videoSizefilter.y);
        }
    }

    /**
     * Changes the playback speed. Any speed other than 1.0f enables the trickplay mode.
     *
     * @param speed the speed or 1.0f for default and start playback in normal-speed
     */
    public void setSpeed(float speed) {
        // Stores the speed in the current trickplay configuration and toggles trickplay on any
        // value other than exactly 1.0f. For example, 4f with speedup mode DECODER installs
        // DecoderMode, which sets 4x playback parameters; 1f goes back to DefaultAPI.
        trickplayConfiguration.speed = speed;
        enableTrickplayMode(speed != 1.0f);
    }

    /**
     * Adds a new subtitle track to the PlayerController
     *
     * @param url      the media url
     * @param mimeType the mime type
     * @param lang     the 2-3 character long ISO code
     * @param label    a human readable label for the track
     */
    public void addSubtitleTrack(@NonNull String url, @NonNull String mimeType, @Nullable String lang, @Nullable String label) {
        // Builds a sideloaded track from the arguments. createContentMediaSource reads the
        // sideloaded subtitles only when the media source is built, so tracks added after that
        // point appear in the model but are not merged into playback.
        SubtitleTrack subtitleTrack = new SubtitleTrack();
        subtitleTrack.setUrl(url);
        subtitleTrack.setMimeType(mimeType);
        subtitleTrack.setLanguage(lang);
        subtitleTrack.setName(label);
        addSubtitleTrack(subtitleTrack);
    }

    private void addSubtitleTrack(@NonNull SubtitleTrack subtitleTrack) {
        // The sideloaded flag puts the track into getSideloadedSubtitleTracks, which feeds the
        // merged media source, the downloader preselection and saveState.
        subtitleTrack.setSideloaded(true);
        playerModel.addSubtitleTrack(subtitleTrack);
    }

    public void addThumbnailTrack(ThumbnailDataTrack thumbnailDataTrack) {
        playerModel.addThumbnailTrack(thumbnailDataTrack);
    }

    /**
     * Gets a list of all available subtitle tracks
     */
    @NonNull
    public List<SubtitleTrack> getSubtitleTracks() {
        return playerModel.getSubtitleTracks();
    }

    /**
     * Gets the currently selected subtitle track or null if no subtitle track is selected
     */
    @Nullable
    public SubtitleTrack getSubtitleTrack() {
        return selectedSubtitleTrack;
    }

    /**
     * Sets the subtitle track or null to disable subtitles
     */
    public void setSubtitleTrack(@Nullable SubtitleTrack subtitleTrack) {
        // Ignored while no selector exists or an ad plays. The current model is handed to the
        // selector together with the override, and the field is updated at once, before the
        // selector's callback reports the resulting selection.
        ExtendedTrackSelector ets = trackSelector.get();
        if (ets != null && !adInterfaceImpl.isPlaying()) {
            ets.setOldModel(playerModel);
            ets.setSubtitleTrackOverride(subtitleTrack);
            selectedSubtitleTrack = subtitleTrack;
        }
    }

    /**
     * Sets the subtitle style used for rendering
     */
    public void setSubtitlesStyle(@Nullable SubtitlesStyle subtitlesStyle) {
        // Stored so onRenderers can reapply the style to the observer of the next player; pushed
        // now if an observer exists.
        this.subtitlesStyle = subtitlesStyle;
        SubtitlesStyleObserver subtitlesStyleObserver = this.subtitlesStyleObserver;
        if (subtitlesStyleObserver != null) {
            subtitlesStyleObserver.onStyleChange(subtitlesStyle);
        }
    }

    /**
     * Gets the subtitle style currently used for rendering
     */
    @Nullable
    public SubtitlesStyle getSubtitlesStyle() {
        return subtitlesStyle;
    }


    /**
     * Returns the current audio track
     */
    @Nullable
    public AudioTrack getAudioTrack() {
        return selectedAudioTrack;
    }

    /**
     * Sets the audio track
     */
    public void setAudioTrack(@Nullable AudioTrack audioTrack) {
        ExtendedTrackSelector ets = trackSelector.get();
        if (ets != null && !adInterfaceImpl.isPlaying()) {
            ets.setOldModel(playerModel);
            ets.setAudioTrackOverride(audioTrack);
            selectedAudioTrack = audioTrack;
        }
    }

    /**
     * Gets all available audio tracks
     *
     * @return a list of audio tracks
     */
    @NonNull
    public List<AudioTrack> getAudioTracks() {
        return playerModel.getAudioTracks();
    }

    /**
     * Gets all available thumbnails tracks
     *
     * @return a list of thumbnail tracks
     */
    @NonNull
    public List<ThumbnailDataTrack> getThumbnailTracks() {
        return playerModel.getThumbnailDataTracks();
    }


    /**
     * Gets the currently active video track
     */
    @Nullable
    public VideoTrack getVideoTrack() {
        return selectedVideoTrack;
    }

    /**
     * Manually selects a video track
     *
     * @param videoTrack the track to be selected
     */
    public void setVideoTrack(@Nullable VideoTrack videoTrack) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null && !adInterfaceImpl.isPlaying()) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setVideoTrackOverride(videoTrack);

            selectedVideoTrack = videoTrack;
        }
    }

    /**
     * Selects a video track and a quality.
     *
     * @param videoTrack   the track to select
     * @param videoQuality the quality to select
     */
    public void setVideoTrack(@Nullable VideoTrack videoTrack, @Nullable VideoTrackQuality videoQuality) {
        setVideoTrack(videoTrack, videoQuality, false);
    }

    /**
     * Only content type 0 with the flag set gets the listener; any other open removes one left
     * from a previous playback.
     */
    private void setupDashCallback(@NonNull PlayerConfig playerConfig) {
        // DASH event callbacks are only used for DASH content
        if (playerConfig.enableDashEventCallback && playerConfig.contentType == 0) {
            if (dashCallbackListener == null) {
                dashCallbackListener = new DashCallbackListener();
                addMetadataListener(dashCallbackListener);
            }
        } else {
            if (dashCallbackListener != null) {
                removeMetadataListener(dashCallbackListener);
                dashCallbackListener = null;
            }
        }
    }

    /**
     * Updates the ABR configuration before overriding the track. In trick mode the quality only
     * seeds the initial selection by its index in the track, e.g. the third quality gives
     * initialTrackSelection(2, false), and ABR keeps running. Otherwise the quality's format
     * becomes a manual selection, and a null quality clears it back to ABR.
     */
    private void setVideoTrack(@Nullable VideoTrack videoTrack, @Nullable VideoTrackQuality videoQuality, boolean trickMode) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null && !adInterfaceImpl.isPlaying()) {
            AbrConfiguration.Builder abrConfigurationBuilder = getAbrConfiguration()
                    .update();
            // in trick mode the quality is only the initial selection, otherwise it is a manual selection
            if (trickMode) {
                int index = videoTrack.getQualities().indexOf(videoQuality);
                abrConfigurationBuilder.initialTrackSelection(index == -1 ? -1 : index, false);
            } else {
                abrConfigurationBuilder.manualSelection(videoQuality == null ? null : videoQuality.getFormat());
            }
            setAbrConfiguration(abrConfigurationBuilder.get());
            trackSelector.setOldModel(playerModel);
            trackSelector.setVideoTrackOverride(videoTrack);
            selectedVideoTrack = videoTrack;
        }
    }

    /**
     * Get a list of all available video tracks
     *
     * @return
     */
    @NonNull
    public List<VideoTrack> getVideoTracks() {
        return playerModel.getVideoTracks();
    }

    /**
     * Gets a list of all available video qualities
     */
    @NonNull
    public List<VideoTrackQuality> getVideoQualities() {
        // Empty while no video track is selected.
        VideoTrack track = getVideoTrack();
        if (track == null) {
            return Collections.emptyList();
        }
        return track.getQualities();
    }

    /**
     * Gets the current video quality
     *
     * @return the currently active video quality or null
     */
    @Nullable
    public VideoTrackQuality getVideoQuality() {
        return playerModel.getCurrentVideoQuality();
    }

    /**
     * Manually selects a video quality
     *
     * @param videoTrackQuality the quality to select, or null to disable the manual selection
     */
    public void setVideoQuality(@Nullable VideoTrackQuality videoTrackQuality) {
        // Stores the manual format (or clears it for null) in the ABR configuration, then refresh
        // makes the selector apply it without changing the track override. Ignored while no
        // selector exists or an ad plays.
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector != null && !adInterfaceImpl.isPlaying()) {
            setAbrConfiguration(getAbrConfiguration()
                    .update()
                    .manualSelection(videoTrackQuality == null ? null : videoTrackQuality.getFormat())
                    .get());
            // We refresh to enforce the new selection
            trackSelector.setOldModel(playerModel);
            trackSelector.refresh();
        }
    }

    /**
     * Gets the current video quality mode
     *
     * @return -2 for a manual selection, -1 for ABR
     */
    public int getVideoQualityMode() {
        // since the selected quality could un-match after adaptation set changes,
        // we simply iterate over all available qualities and test whether manual selection matches one
        AbrConfiguration abrConfiguration = getAbrConfiguration();
        // Returns -2 only if the manual format still matches a quality of the selected track. A
        // stale manual selection left from another track reads as ABR (-1).
        Format manualSelection = abrConfiguration.manualSelection;
        if (manualSelection != null) {
            for (VideoTrackQuality track : getVideoQualities()) {
                if (VideoTrackSelection.matches(manualSelection, track.getFormat())) {
                    return -2;
                }
            }
        }
        return -1;
    }

    /**
     * Gets the current abr configuration which is used for video track selection
     *
     * @return the abr configuration
     */
    @NonNull
    public AbrConfiguration getAbrConfiguration() {
        // Creates and stores a default configuration when none is set, so
        // setAbrConfiguration(null) restores defaults at the next read.
        AbrConfiguration abrConfiguration = this.abrConfiguration.get();
        if (abrConfiguration == null) {
            abrConfiguration = new AbrConfiguration.Builder().get();
            this.abrConfiguration.set(abrConfiguration);
        }
        return abrConfiguration;
    }

    @NonNull
    public Point getVideoSizeFilter() {
        return videoSizeFilter;
    }

    /**
     * Sets {@link AbrConfiguration} used for video-quality selection
     *
     * @param abrConfiguration which might be null to restore default behaviour
     */
    public void setAbrConfiguration(@Nullable AbrConfiguration abrConfiguration) {
        this.abrConfiguration.set(abrConfiguration);
    }


    @NonNull
    public MediaCodecSelector getMediaCodecSelector() {
        // Lazily created and kept until destroy clears it; setVideoCodec configures it from the
        // PlayerConfig when the player is built.
        DefaultMediaCodecSelector selector = this.mediaCodecSelector;
        if (selector == null) {
            selector = new DefaultMediaCodecSelector();
            this.mediaCodecSelector = selector;
        }
        return selector;
    }

    /**
     * Three cases: a selected track gives its original group index; after the first selection, no
     * track gives -1; before any selection the configured index is kept. A config saved before
     * selection finished therefore round-trips unchanged.
     */
    private int getSelectedGroupIndex(Track currentSelectedTrack, int playerConfigGroupIndex) {
        if (currentSelectedTrack != null) {
            return currentSelectedTrack.getOriginalGroupIndex();
        } else if (firstTrackSelectionCompleted) {
            return -1;
        } else {
            return playerConfigGroupIndex;
        }
    }

    private int getSelectedTrackIndex(Track currentSelectedTrack, int playerConfigTrackIndex) {
        if (currentSelectedTrack != null) {
            return currentSelectedTrack.getOriginalTrackIndex();
        } else if (firstTrackSelectionCompleted) {
            return -1;
        } else {
            return playerConfigTrackIndex;
        }
    }

    /**
     * Gets the PlayerConfig used to restart the player
     *
     * @return null for illegal state
     */
    @Nullable
    public PlayerConfig getPlayerConfig() {
        // Returns null after release, since release clears the stored config; otherwise a snapshot
        // of the opening config updated with the live position, tracks, volume and configurations.
        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (playerConfig == null) {
            return null;
        }

        // The tracks from before a speed change take precedence, so a saved config names the
        // normal tracks rather than a trick track or disabled audio.
        AudioTrack audioTrack = selectedAudioTrack;
        if (selectedAudioTrackBeforeSpeedChange != null) {
            audioTrack = selectedAudioTrackBeforeSpeedChange;
        }

        Track videoTrack = selectedVideoTrack;
        if (selectedVideoTrackBeforeSpeedChange != null) {
            videoTrack = selectedVideoTrackBeforeSpeedChange;
        }

        int videoTrackGroupIndex = getSelectedGroupIndex(videoTrack, playerConfig.videoTrackGroupIndex);
        // Only the video group index is carried over; the chosen video quality travels inside the
        // ABR configuration. autoPlay reflects whether playback is currently running.
        return playerConfig
                .buildUpon()
                .positionUs(getPosition())
                .audioTrackGroupIndex(getSelectedGroupIndex(audioTrack, playerConfig.audioTrackGroupIndex))
                .audioTrackIndex(getSelectedTrackIndex(audioTrack, playerConfig.audioTrackIndex))
                .subtitlesTrackGroupIndex(getSelectedGroupIndex(selectedSubtitleTrack, playerConfig.subtitlesTrackGroupIndex))
                .subtitlesTrackIndex(getSelectedTrackIndex(selectedSubtitleTrack, playerConfig.subtitlesTrackIndex))
                .autoPlay(isPlaying())
                .volume(getVolume())
                .videoTrackGroupIndex(videoTrackGroupIndex)
                .videoSizeFilter(getVideoSizeFilter())
                .analyticsSessionType(analyticsSessionType)
                .abrConfiguration(getAbrConfiguration())
                .bufferConfiguration(getBufferConfiguration())
                .liveConfiguration(getLiveConfiguration())
                .networkConfiguration(getNetworkConfiguration())
                .get();
    }

    public boolean isTunnelingEnabled() {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        return playerConfig != null && playerConfig.enableTunneling;
    }

    public long getPreBufferTime() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer == null) {
            return 0;
        }
        // Absolute buffered position in microseconds, not the amount ahead of the playhead; 0
        // without a player.
        return exoPlayer.getBufferedPosition() * 1000L;
    }

    public int getBufferSizeBytes() {
        BranovexLoadControl loadControl = this.loadControl.get();
        // -1 when no load control or allocator exists yet.
        if (loadControl != null && loadControl.getAllocator() != null) {
            return loadControl.getAllocator().getTotalBytesAllocated();
        } else {
            return -1;
        }
    }

    public long getBufferSizeTime() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer == null) {
            return 0;
        }
        // Buffered position minus content position, e.g. buffered to 30,000 ms at position 25 s
        // gives 5,000,000 µs.
        return (exoPlayer.getBufferedPosition() * 1000L) - getPosition();
    }

    public int getMaxBufferSizeBytes() {
        BranovexLoadControl loadControl = this.loadControl.get();
        if (loadControl != null && loadControl.getAllocator() != null) {
            return loadControl.getTargetBufferSize();
        } else {
            return -1;
        }
    }

    public long getBackBufferTime() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer == null) {
            return 0;
        }
        // ExoPlayer 2.14 does not report the back buffer
        return 0;
    }

    /**
     * @return true if playback has started.
     */
    public boolean isPlaying() {
        // Also true while buffering with playback requested, and while an ad plays; false once the
        // player has ended.
        ExoPlayer player = this.player.get();
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * @return true if player is seeking.
     */
    public boolean isSeeking() {
        return seeking;
    }

    /**
     * @return true if we will play automatically when the player is ready or we have started playing
     */
    public boolean isPlayWhenReady() {
        // An explicit play or pause wins over the config's autoPlay; with neither, false.
        PlayerConfig playerConfig = originalPlayerConfig.get();
        if (playWhenReady != null) {
            return playWhenReady;
        } else if (playerConfig != null) {
            return playerConfig.autoPlay;
        } else {
            return false;
        }
    }


    /**
     * Gets the content's duration in microseconds.
     * @return The duration in microseconds, or -1 if the duration is not known.
     */
    public long getDuration() {
        ExoPlayer player = this.player.get();
        if (player == null) {
            return -1L;
        } else {
            // An unknown duration is C.TIME_UNSET, which is negative, so it maps to -1; otherwise
            // milliseconds are turned into microseconds.
            long duration = player.getContentDuration();
            return duration >= 0 ? duration * 1000 : -1L;
        }
    }

    /**
     * Gets the end of the seek range, the duration of the current window in milliseconds.
     */
    public long getSeekRangeEndUs() {
        // Returns the window duration in milliseconds from getDurationMs. Without a player or
        // timeline it returns C.TIME_UNSET, as it does for an unknown window duration.
        ExoPlayer player = this.player.get();
        if (player != null) {
            Timeline currentTimeline = player.getCurrentTimeline();
            if (!currentTimeline.isEmpty()) {
                Timeline.Window window = new Timeline.Window();
                currentTimeline.getWindow(player.getCurrentWindowIndex(), window);
                long windowEndMs = window.getDurationMs();
                return windowEndMs;
            }
        }
        return C.TIME_UNSET;
    }

    /**
     * Gets the current playback volume.
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Updates the playback volume.
     *
     * @param volume The new volume, with 0 being silence and 1 being unity gain.
     */
    public void setVolume(float volume) {
        // Stored first so a volume set before preparation is applied once renderers exist. Each
        // audio renderer receives a message of type 2 carrying the float; the messages are sent
        // without waiting for delivery.
        this.volume = volume;
        ExoPlayer player = this.player.get();
        if (player != null) {
            for (Renderer renderer : renderers) {
                if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                    player.createMessage(renderer).setType(2).setPayload(volume).send();
                }
            }
        }
    }

    /**
     * Gets the content URL of the current playback.
     *
     * @return The content URL, or null if nothing is opened.
     */
    @Nullable
    public String getPath() {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        return playerConfig == null ? null : playerConfig.contentUrl;
    }

    /**
     * Gets the current state of playback
     *
     * @return The current state (idle, preparing, buffering, pausing, playing, finished).
     */
    @NonNull
    public State getPlayerState() {
        return playerState;
    }

    /**
     * Returns the ExoPlayer instance used by this PlayerController. If ExoPlayer isn't setup yet
     * it returns null.
     *
     * @return
     */
    @Nullable
    public ExoPlayer getPlayer() {
        return this.player.get();
    }


    public boolean isLoopingEnabled() {
        return loopingEnabled;
    }

    public void setLoopingEnabled(boolean loopingEnabled) {
        this.loopingEnabled = loopingEnabled;
    }

    /**
     * @return the current Analytics Session which is valid after the opening of a stream
     */
    @Nullable
    public AnalyticsSession getAnalyticsSession() {
        return analyticsSession.get();
    }

    /**
     * Sets the analytics session, null values are ignored
     *
     * @param analyticsSession
     */
    public void setAnalyticsSession(@Nullable AnalyticsSession analyticsSession) {
        // Null is ignored; release is what clears the session.
        if (analyticsSession != null)
            this.analyticsSession.set(analyticsSession);
    }


    @Nullable
    public AnalyticsMetaData getAnalyticsMetaData() {
        return analyticsMetaData;
    }

    public void setAnalyticsMetaData(@NonNull AnalyticsMetaData analyticsMetaData) {
        this.analyticsMetaData = analyticsMetaData;
    }

    /**
     * Open a new stream based on a Bundle. The bundle is first passed to the player controller
     * components, then the stream is opened with the configuration read from it.
     *
     * @param bundle a bundle which describes the stream source and how to open a new stream
     * @throws Exception if an opening error occurs
     */
    public void open(@NonNull Bundle bundle) throws Exception {
        // Components see the bundle before PlayerConfig is built from it. Analytics components are
        // skipped when analytics is disabled, and an exception from one component is logged
        // without stopping the others.
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }
            try {
                component.onOpenBundle(this, bundle);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating open bundle to player controller component for " + component.getClass() + ": " + e.getMessage(), e);
            }
        }

        PlayerConfig playerConfig = new PlayerConfig.Builder(bundle).get();
        // Settings kept outside PlayerConfig are read with the current values or false as
        // defaults.
        setSecondaryDisplay(bundle.getInt("INTENT_SECONDARY_DISPLAY", getSecondaryDisplay()));
        setHdPlaybackEnabled(bundle.getInt("INTENT_HD_CONTENT_FILTER", hdContentFilter));
        setLoopingEnabled(bundle.getBoolean("INTENT_ENABLE_LOOPING", false));
        open(playerConfig);
    }

    /**
     * Open a new stream
     *
     * @param playerConfig the start configuration of this stream
     */
    public void open(@Nullable PlayerConfig playerConfig) {
        // A null config or empty URL returns without any event. A running player is not released
        // here: preparePlayer returns early while a player exists, so calling open twice without
        // release only updates settings.
        if (playerConfig == null || playerConfig.contentUrl.isEmpty()) {
            return;
        }

        this.originalPlayerConfig.set(playerConfig);

        // The SeekMode listener is removed by hand because the delegate is replaced without
        // detach.
        if (this.apiDelegate instanceof SeekMode) {
            ((SeekMode) this.apiDelegate).maybeRemoveListener();
        }
        this.apiDelegate = new DefaultAPI();
        setUpRequestModifier(playerConfig);
        loadSideloadedSubtitles(playerConfig);

        this.waitingForContentFinished = false;
        // Speed and catchup state restart at normal speed for each opened stream.
        this.setPlaybackSpeed(1f);
        this.catchupSpeed = 1f;
        this.volume = playerConfig.volume;
        firstTrackSelectionCompleted = false;

        // Crash log keys describe the stream and its DRM setup so a later crash report carries
        // them.
        Crashlog.set("CL-Playback-URL", playerConfig.contentUrl);
        if (playerConfig.drmConfiguration != null) {
            Crashlog.set("CL-DRM-URL", playerConfig.drmConfiguration.url);
            Crashlog.set("CL-DRM-Offline-Id", playerConfig.drmConfiguration.offlineId);

            if (playerConfig.drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration drmTodayConfiguration = (DrmTodayConfiguration) playerConfig.drmConfiguration;
                Crashlog.set("CL-DRM-RequestID", drmTodayConfiguration.requestId);
                Crashlog.set("CL-DRM-AssetID", drmTodayConfiguration.assetId);
                Crashlog.set("CL-DRM-VariantID", drmTodayConfiguration.variantId);
                Crashlog.set("CL-DRM-Type", drmTodayConfiguration.drm.toString());
                Crashlog.set("CL-DRM-Audio-Type", drmTodayConfiguration.audioDrm.toString());
                Crashlog.set("CL-DRM-Device-Level", drmTodayConfiguration.getSecurityLevel().toString());
            }
        }

        if (playerConfig.analyticsMetaData != null) {
            setAnalyticsMetaData(playerConfig.analyticsMetaData);
        }

        // Built only when no session exists. release clears the session, so each open after a
        // release builds a new proxy over the current analytics components; onOpenState is
        // delivered to components only in this branch.
        if (analyticsSession.get() == null) {
            List<AnalyticsSession> analyticsSessions = new ArrayList<>();
            for (PlayerControllerPlugin.Component component : playerControllerComponents) {
                boolean isSessionComponent = component instanceof AnalyticsSession;
                // Analytics components are both left out of the proxy and skipped for onOpenState
                // when analytics is disabled.
                if (isSessionComponent && !disableAnalytics) {
                    analyticsSessions.add((AnalyticsSession) component);
                }
                if (isSessionComponent && disableAnalytics) {
                    continue;
                }
                try {
                    component.onOpenState(this, playerConfig);
                } catch (Exception e) {
                    Log.e(TAG, "Error while delegating open state to player controller component for " + component.getClass() + ": " + e.getMessage(), e);
                }
            }
            analyticsSeekRequested = false;
            if (!disableAnalytics) {
                AnalyticsSessionProxy session = new AnalyticsSessionProxy(analyticsSessions);
                analyticsSession.set(session);
            }
        }

        // Configurations from the new PlayerConfig replace the current ones; null values fall back
        // to SDK defaults inside the setters.
        this.analyticsSessionType = playerConfig.analyticsSessionType;
        this.videoSizeFilter = playerConfig.videoSizeFilter;
        setAbrConfiguration(playerConfig.abrConfiguration);
        setBufferConfiguration(playerConfig.bufferConfiguration);
        setLiveConfiguration(playerConfig.liveConfiguration);
        setNetworkConfiguration(playerConfig.networkConfiguration);
        // The flag is set directly so setTrickplayConfiguration, through updateTrickplayMode,
        // installs the matching delegate on top of the DefaultAPI assigned above.
        this.trickplayMode = playerConfig.enableTrickplayMode;
        setTrickplayConfiguration(playerConfig.trickplayConfiguration);
        setupDashCallback(playerConfig);
        this.preparePlayer();
    }

    /**
     * Starts the playback.
     */
    public void play() {
        apiDelegate.play();
    }


    /**
     * Pause the playback.
     */
    public void pause() {
        apiDelegate.pause();
    }


    /**
     * Release the player and destroy all renderer and source instances.
     * You might call open again to start a fresh playback.
     */
    public synchronized void destroy() {
        // release runs first, so the player is torn down before plugins see onDestroy.
        release();

        Log.i(TAG, "Destroying controller");
        componentViews.clear();
        notifyVisualComponents();

        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof AnalyticsSession && disableAnalytics) {
                continue;
            }
            try {
                component.onDestroy(this);
            } catch (Exception e) {
                Log.e(TAG, "Error while delegating onDestroy to player controller component: " + component.getClass() + ": " + e.getMessage(), e);
            }
        }
        this.dataSourceFactory.set(null);
        this.mediaCodecSelector = null;
        this.volume = 1f;
        // The media router callback is removed here rather than in release, so it survives
        // re-opening.
        DisplayHelper.removeCallback(context.getApplicationContext(), mediaRouterCallback);
        this.mediaRouterCallback = null;

        this.sourceSelector = null;

        playerListeners.fireOnDestroy(this);
        // The view is only detached when it still points to this controller, leaving a view that
        // was already handed to another controller alone.
        if (playerView != null && playerView.tryPlayerController() == this) {
            playerView.setPlayerController(null);
        }


        // the listeners are cleared on the main thread, after the events
        // that are already posted there
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                playerListeners.clear();
            }
        });
    }


    /**
     * Stop the current playback and release all renderers and source instances.
     */
    public synchronized void release() {
        // released is set before the null check, so an in-flight async loader stops even when no
        // player has been built yet.
        released = true;
        ExoPlayer player = this.player.get();

        if (player == null) {
            return;
        } else {
            Log.i(TAG, "Releasing player");
        }

        PlayerConfig playerConfig = originalPlayerConfig.get();
        // With no config the surface is preserved.
        boolean preserveSurface = playerConfig == null || playerConfig.preservePlayerViewSurface;

        // Clearing the config makes getPlayerConfig return null and isPlayWhenReady fall back to
        // false afterwards.
        this.originalPlayerConfig.set(null);
        this.mediaSource = null;
        this.waitingForContentFinished = false;
        this.seeking=false;
        selectedVideoTrackBeforeSpeedChange = null;
        selectedAudioTrackBeforeSpeedChange = null;
        bandwidthMeterWrapper.setDelegate(null);

        AnalyticsSession analyticsSession = this.analyticsSession.get();
        if (analyticsSession != null) {
            // The analytics session is stopped and dropped, so the next open builds a new one.
            analyticsSession.stop();
            this.analyticsSession.set(null);
        }
        this.analyticsSessionType = 0;

        mainHandler.removeCallbacks(updateProgressAction);

        // isLive is evaluated while the player still exists; the posted flag is reset in any case.
        if (isLive() && getLiveConfiguration().catchupConfiguration.type != CatchupConfiguration.Type.NONE) {
            mainHandler.removeCallbacks(catchupLiveEdgeAction);
        }
        catchupActionPosted = false;

        // The listener is removed before release, so no further callbacks arrive from this
        // instance.
        player.removeListener(exoPlayerEventListener);
        player.release();
        this.player.set(null);

        adLoader.set(null);

        renderers.clear();
        subtitlesStyleObserver = null;

        // When the surface is not preserved, the ad frame is removed from the view root and the
        // surface is released. Otherwise the current surface becomes pending for the next player.
        if (playerView != null) {
            if (!preserveSurface) {
                if (adHelper.adViewProvider != null) {
                    ViewGroup rootView = playerView.getRootView();
                    rootView.removeView(adHelper.adViewProvider.frameLayout);
                    adViewProvider = null;
                }
                playerView.removeSurface();
                this.surface = null;
            } else {
                if (surface != null) {
                    Log.d(TAG, "Preserving player view surface");
                    this.pendingSurface = surface;
                }
            }
        }


        // A new, empty model with a change event lets track lists in the UI clear.
        playerModel = new PlayerModel();
        playerListeners.firePlayerModelChanged();
        trackSelector.set(null);
        playWhenReady = null;
        // A null period is only announced if one had been announced and timeline listeners exist.
        if (currentPeriodIndex != -1) {
            currentPeriodIndex = -1;
            if (!playerListeners.getTimelineListeners().isEmpty()) {
                playerListeners.firePeriodChanged(null);
            }
        }
        for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
            drmLicenseManager.close();
        }
        drmLicenseManagers.clear();
        // finally update state and fire events
        maybeChangePlayerState(State.Idle);

        // The next build creates a new load control from the buffer configuration current at that
        // time.
        loadControl.set(null);
        if (dashCallbackListener != null) {
            removeMetadataListener(dashCallbackListener);
            dashCallbackListener = null;
        }
        playerListeners.fireOnRelease(this);

    }


	/*
     * DRM specific API
	 */

    /**
     * The {@link KeyStore} which is used to store DRM 'offline' identifiers
     *
     * @return the configured {@link KeyStore} or null if not set
     */
    @Nullable
    public static KeyStore getKeyStore() {
        return PlayerSDK.DEFAULT_KEY_STORE;
    }

    public boolean isHdPlaybackEnabled() {
        PlayerConfig playerConfig = originalPlayerConfig.get();
        // False without a config; otherwise decided from the HD filter and the config's DRM
        // configuration.
        return playerConfig != null && SelectorUtils.isHdPlaybackEnabled(hdContentFilter, playerConfig.drmConfiguration);
    }

    /**
     * Sets the HD content filter used to decide whether HD playback is enabled.
     *
     * @param hdFilter the HD content filter
     */
    public void setHdPlaybackEnabled(int hdFilter) {
        this.hdContentFilter = hdFilter;
    }

    @NonNull
    public BufferConfiguration getBufferConfiguration() {
        return bufferConfiguration;
    }


    @NonNull
    public LiveConfiguration getLiveConfiguration() {
        return liveConfiguration;
    }

    /**
     * Sets the {@link BufferConfiguration} for this stream and applies it to an existing load
     * control. If null gets passed, then the default is used.
     *
     * @param bufferConfiguration or null to use the default instance
     */
    public void setBufferConfiguration(@Nullable BufferConfiguration bufferConfiguration) {
        // Values are copied into the held instance, so the object returned by
        // getBufferConfiguration stays current; a live load control gets the new values as well.
        if (bufferConfiguration == null) {
            bufferConfiguration = SdkConsts.DEFAULT_BUFFER_CONFIGURATION;
        }
        this.bufferConfiguration.apply(bufferConfiguration);
        BranovexLoadControl loadControl = this.loadControl.get();
        if (loadControl != null) {
            loadControl.updateBudderConfiguration(bufferConfiguration);
        }
    }

    /**
     * Sets the {@link LiveConfiguration} for this stream. If null gets passed, then the default
     * is used.
     *
     * @param liveConfiguration or null to use the default instance
     */
    public void setLiveConfiguration(@Nullable LiveConfiguration liveConfiguration) {
        // Values are copied into the held instance like the buffer configuration.
        if (liveConfiguration == null) {
            liveConfiguration = SdkConsts.DEFAULT_LIVE_CONFIGURATION;
        }
        this.liveConfiguration.apply(liveConfiguration);
    }

    @NonNull
    public NetworkConfiguration getNetworkConfiguration() {
        if (this.networkConfiguration == null) {
            networkConfiguration = SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
        }
        return networkConfiguration;
    }

    void setNetworkConfiguration(@Nullable NetworkConfiguration networkConfiguration) {
        this.networkConfiguration = networkConfiguration != null ? networkConfiguration : SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION;
    }

    /**
     * Live means the current window is dynamic; false without a player.
     */
    public boolean isLive() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer != null) {
            Object manifest = exoPlayer.getCurrentManifest();
            boolean joinedManifest = false; // 2.14 manifests are never joined
            return exoPlayer.isCurrentWindowDynamic() && !joinedManifest;
        } else {
            return false;
        }
    }

    /**
     * Priority: a configured latency other than -1, then the DASH manifest's suggested
     * presentation delay if set, else 30,000 ms. Example: no configured latency and a delay of
     * 12,000 ms gives 12000.
     */
    public int getLiveEdgeLatency() {
        int liveEdgeLatency = 30000;
        if (isLiveEdgeLatencySet()) {
            liveEdgeLatency = getLiveConfiguration().liveEdgeLatencyMs;
        } else {
            ExoPlayer exoPlayer = player.get();
            if (exoPlayer != null) {
                Object manifest = exoPlayer.getCurrentManifest();
                if (manifest instanceof DashManifest) {
                    long liveLatency = ((DashManifest) manifest).suggestedPresentationDelayMs;
                    if (liveLatency != C.TIME_UNSET) {
                        liveEdgeLatency = (int) liveLatency;
                    }
                }
            }
        }
        return liveEdgeLatency;
    }

    /**
     * Saved the current state and player configuration into a bundle
     *
     * @param savedInstanceState the bundle to save the state into
     * @return true if we saved a value
     */
    public boolean saveState(@NonNull Bundle savedInstanceState) {
        // Returns false after release, when no config exists. Query and header parameters are
        // written only if non-empty; reading them may create the default data source factory as a
        // side effect.
        PlayerConfig playerConfig = getPlayerConfig();
        if (playerConfig != null) {
            playerConfig.save(savedInstanceState);
            savedInstanceState.putInt("INTENT_HD_CONTENT_FILTER", hdContentFilter);
            savedInstanceState.putInt("INTENT_SECONDARY_DISPLAY", secondaryDisplay);
            savedInstanceState.putBoolean("INTENT_ENABLE_LOOPING", isLoopingEnabled());
            savedInstanceState.putParcelable("INTENT_BUFFER_CONFIGURATION", getBufferConfiguration());
            savedInstanceState.putParcelable("INTENT_LIVE_CONFIGURATION", getLiveConfiguration());
            DataSourceFactory dsf = getDataSourceFactory();
            Map<String, String> queryParameter = dsf.getQueryParameter();
            if (queryParameter.size() > 0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : queryParameter.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                savedInstanceState.putBundle("INTENT_QUERY_PARAMS_BUNDLE", bundle);
            }
            Map<String, String> headerParameter = dsf.getHeaderParameter();
            if (headerParameter.size() > 0) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : headerParameter.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                savedInstanceState.putBundle("INTENT_HEADER_PARAMS_BUNDLE", bundle);
            }
            saveSideloadedSubtitleTracks(savedInstanceState, playerModel.getSideloadedSubtitleTracks());

            savedInstanceState.putParcelable("INTENT_ABR_CONFIGURATION", getAbrConfiguration());

            AnalyticsMetaData analyticsMetaData = getAnalyticsMetaData();
            if (analyticsMetaData != null) {
                savedInstanceState.putParcelable("INTENT_ANALYTICS_DATA", analyticsMetaData);
            }
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public PlayerListeners getPlayerListeners() {
        return playerListeners;
    }

    /**
     * Set a Surface which is used to display video content
     *
     * @param surface
     */
    public void setSurface(@Nullable Surface surface) {
        // Stores the surface and, with a player, sends it to every video renderer as a message of
        // type 1. When clearing, it blocks until each message is delivered, so the renderers have
        // dropped the old surface before the caller tears it down. An interrupt restores the
        // thread's flag. Without a player the surface becomes pending.
        ExoPlayer player = this.player.get();
        this.surface = surface;
        if (player != null) {
            List<PlayerMessage> messages = new ArrayList<>();
            for (Renderer renderer : renderers) {
                if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                    messages.add(player.createMessage(renderer).setType(1).setPayload(surface).send());
                }
            }
            if (surface == null) {
                try {
                    for (PlayerMessage message : messages) {
                        message.blockUntilDelivered();
                    }
                } catch (InterruptedException ignore) {
                    Thread.currentThread().interrupt();
                }
            }
            this.pendingSurface = null;
        } else {
            this.pendingSurface = surface;
        }
    }

    /**
     * Determines whether the specified audio codec is supported.
     *
     * @param codec The mime type of the codec.
     * @return True if the audio codec is supported.
     */
    public static boolean isSupportedAudioCodec(String codec) {
        // A null codec counts as supported.
        return codec == null || !Codecs.UNSUPPORTED_AUDIO_CODECS.contains(codec);
    }

    public void registerDrmSession(@NonNull DrmLicenseManager drmLicenseManager) {
        if (!drmLicenseManagers.contains(drmLicenseManager)) {
            drmLicenseManagers.add(drmLicenseManager);
        }
    }

    /**
     * ExoPlayer 2.14 takes the DRM sessions from the media source, not the renderers: the
     * registered licence manager of each format's track type (audio, else video) serves it.
     */
    @NonNull
    DrmSessionManager getDrmSessionManager() {
        // Returns a new routing manager on each call that looks up the registered managers when
        // asked, so managers registered after the media source was built are still found.
        // forFormat picks the first manager of the SDK's session-manager type whose track type
        // matches the format, where an audio MIME type means Audio and everything else Video,
        // falling back to the first registered manager. With none registered, acquireSession
        // returns null and encrypted formats report UnsupportedMediaCrypto.
        return new DrmSessionManager() {
            @Nullable
            private DrmSessionManager forFormat(Format format) {
                TrackRendererPlugin.Type type = MimeTypes.isAudio(format.sampleMimeType) ? TrackRendererPlugin.Type.Audio : TrackRendererPlugin.Type.Video;
                DrmSessionManager any = null;
                for (DrmLicenseManager manager : drmLicenseManagers) {
                    if (manager instanceof BranovexDrmSessionManager && ((BranovexDrmSessionManager) manager).getTrackType() == type) {
                        return manager;
                    }
                    if (any == null) {
                        any = manager;
                    }
                }
                return any;
            }

            @Nullable
            @Override
            public DrmSession acquireSession(Looper playbackLooper, @Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
                DrmSessionManager manager = forFormat(format);
                return manager == null ? null : manager.acquireSession(playbackLooper, eventDispatcher, format);
            }

            @Nullable
            @Override
            public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
                DrmSessionManager manager = forFormat(format);
                if (manager == null) {
                    return format.drmInitData == null ? null : UnsupportedMediaCrypto.class;
                }
                return manager.getExoMediaCryptoType(format);
            }
        };
    }

    @NonNull
    BranovexLoadControl getLoadControl() {
        BranovexLoadControl loadControl = this.loadControl.get();
        if (loadControl == null) {
            loadControl = new BranovexLoadControl(
                    getBufferConfiguration());
            this.loadControl.set(loadControl);
        }
        return loadControl;
    }

    boolean isLiveEdgeLatencySet() {
        // -1 marks an unset latency.
        return getLiveConfiguration() != null &&
                getLiveConfiguration().liveEdgeLatencyMs != -1;
    }

    void setUpRequestModifier(@NonNull PlayerConfig playerConfig) {
        if (this.baseRequestModifier != null) {
            removeRequestModifier(baseRequestModifier);
        }
        this.baseRequestModifier = new BaseRequestModifier(playerConfig);
        addRequestModifier(baseRequestModifier);
    }

    public long getLiveEdgeUs() {
        return getLiveEdgeUs(true);
    }

    /**
     * When live with a media source: true returns the window duration in microseconds, false the
     * window's default start position. Otherwise C.TIME_UNSET. The SEEK catchup passes the live
     * edge to setPositionInPeriod.
     */
    public long getLiveEdgeUs(boolean liveEdge) {
        if (mediaSource != null && isLive()) {
            // ExoPlayer 2.14: the live edge is the end of the live window, else its default position
            Timeline.Window window = player.get().getCurrentTimeline().getWindow(player.get().getCurrentWindowIndex(), new Timeline.Window());
            return liveEdge ? window.getDurationUs() : window.getDefaultPositionUs();
        }
        return C.TIME_UNSET;
    }

    /**
     * The view is stored under its id and visual components are told about the change.
     */
    public void setComponentView(@IdRes int resId, View view) {
        componentViews.append(resId, view);
        notifyVisualComponents();
    }

    public void unsetComponentView(@IdRes int resId) {
        componentViews.remove(resId);
        notifyVisualComponents();
    }

    public void unsetComponentViews() {
        componentViews.clear();
        notifyVisualComponents();
    }

    /**
     * Scans the root view for components views and allows them to register.
     *
     * @param rootView
     */
    public void scanComponentViews(@NonNull ViewGroup rootView) {
        // Each visual component reports its own views; a null collection is skipped and a repeated
        // id overwrites the earlier view.
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof PlayerControllerPlugin.VisualComponent) {
                PlayerControllerPlugin.VisualComponent visualComponent = (PlayerControllerPlugin.VisualComponent) component;
                Collection<Pair<Integer, View>> views = visualComponent.scanComponentViews(rootView);
                if (views != null) {
                    for (Pair<Integer, View> view : views) {
                        componentViews.put(view.first, view.second);
                    }
                }
            }
        }
        notifyVisualComponents();
    }

    @Nullable
    public View getComponentView(@IdRes int resId) {
        return componentViews.get(resId);
    }

    private void notifyVisualComponents() {
        for (PlayerControllerPlugin.Component component : playerControllerComponents) {
            if (component instanceof PlayerControllerPlugin.VisualComponent) {
                PlayerControllerPlugin.VisualComponent visualComponent = (PlayerControllerPlugin.VisualComponent) component;
                visualComponent.onComponentViewsChanged(this);
            }
        }
    }


    /**
     * Called on the main thread by the async loader after the state moved to Preparing, and
     * synchronized with release and destroy. Steps run in a fixed order: collect renderers, build
     * and configure the track selector, prepare the view surface, build the player, create and
     * prepare the media source, then apply the pending surface, start position, volume and
     * autoplay.
     */
    private synchronized void onRenderers(@NonNull PlayerPlugin playerPlugin, @NonNull List<TrackRendererPlugin.TrackRendererContainer> rendererContainers) {
        if (!released) {
            BaseRenderer videoRenderer = null;
            // A text renderer that is itself a style observer is used directly; otherwise the
            // SubtitleView registered under its view id is wrapped. The last matching text
            // renderer wins, and the last video renderer is handed to the track selection factory.
            for (int i = 0; i < rendererContainers.size(); i++) {
                renderers.add(rendererContainers.get(i).renderer);
                if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_TEXT) {
                    TrackRendererPlugin.TrackRendererContainer rendererContainer = rendererContainers.get(i);
                    if (rendererContainer.renderer instanceof SubtitlesStyleObserver) {
                        subtitlesStyleObserver = (SubtitlesStyleObserver) rendererContainer.renderer;
                    } else {
                        if (rendererContainer.viewId != null) {
                            View view = getComponentView(rendererContainer.viewId);
                            if (view instanceof SubtitleView) {
                                subtitlesStyleObserver = new ExoSubtitlesStyleObserver((SubtitleView) view);
                            }
                        }
                    }
                }
                if (rendererContainers.get(i).renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                    videoRenderer = rendererContainers.get(i).renderer;
                }
            }

            // Reapplies the stored style to the newly found observer.
            setSubtitlesStyle(subtitlesStyle);

            PlayerConfig originalPlayerConfig = this.originalPlayerConfig.get();
            if (originalPlayerConfig != null) {
                VideoTrackSelection.Factory factory = new VideoTrackSelection.Factory(this, videoRenderer);
                ExtendedTrackSelector trickTrackSelector = new ExtendedTrackSelector(factory
                        , new ExtendedTrackSelector.ManifestProvider() {
                    @Override
                    @Nullable
                    public Object getManifest() {
                        ExoPlayer exoPlayer = player.get();
                        return exoPlayer != null ? exoPlayer.getCurrentManifest() : null;
                    }

                    @Override
                    public int getCurrentPeriodIndex() {
                        ExoPlayer exoPlayer = player.get();
                        return exoPlayer != null ? exoPlayer.getCurrentPeriodIndex() : C.INDEX_UNSET;
                    }
                }, new ExtendedTrackSelector.EventListener() {

                    @Override
                    public void onTrackSelectionChanged(@NonNull ExtendedTrackSelector.ModelSelection ms) {
                        // Ad selections are ignored so ad tracks never replace the content model
                        // or the selected tracks.
                        if (!ms.isAd) {
                            firstTrackSelectionCompleted = true;
                            // Compared before migrateFromPlayerModel replaces the model.
                            boolean modelChanged = !playerModel.equals(ms.playerModel);
                            migrateFromPlayerModel(ms.playerModel);

                            selectedVideoTrack = ms.selectedVideoTrack;
                            selectedAudioTrack = ms.selectedAudioTrack;
                            selectedSubtitleTrack = ms.selectedSubtitleTrack;

                            // Rerun after every selection because the trick-track lookup depends
                            // on the selected video track and the model.
                            updateTrickplayMode();
                            if (modelChanged) {
                                playerListeners.firePlayerModelChanged();
                            }
                        }
                    }

                    @Override
                    public void onUnsupportedContent(int trackType, int reason) {
                        playerListeners.fireError(FilterException.create(trackType, reason,
                                SdkConsts.filterReasonToString(reason)));
                    }

                    @Override
                    public void onNoRendererFound(int trackType) {
                        playerListeners.fireError(new BranovexPlayerException(1,
                                9,
                                "No renderer found for content type: " + SdkConsts.mediaTypeToString(trackType),
                                null, "FilterException"));
                    }
                }, isTunnelingEnabled());

                // Stored before configuration because setVideoFilterForDefaultDisplay reads the
                // selector through this.trackSelector; all preselections are in place before the
                // player is built.
                this.trackSelector.set(trickTrackSelector);
                setDownloaderPreselectedTracks(trickTrackSelector, originalPlayerConfig);
                setVideoHdEnabled(trickTrackSelector, isHdPlaybackEnabled());
                setInitialVideoTrack(trickTrackSelector, originalPlayerConfig);
                setVideoFilterForDefaultDisplay();
                setVideoCodec(trickTrackSelector, getMediaCodecSelector(), originalPlayerConfig);
                setAudioPreferredTrack(trickTrackSelector, originalPlayerConfig);
                setSubtitlePreferredTrack(trickTrackSelector, originalPlayerConfig);

                if (playerView != null) {
                    playerView.prepareSurface();
                }

                // ExoPlayer 2.14 builds the player; it always uses the renderers' media clock
                ExoPlayer player = new ExoPlayer.Builder(context, renderers.toArray(new Renderer[renderers.size()])).setTrackSelector(
                        trickTrackSelector).setLoadControl(getLoadControl()).setBandwidthMeter(bandwidthMeterWrapper).setLooper(Util.getCurrentOrMainLooper()).build();
                // Stored before the media source, seek and volume steps, which read it through
                // this.player.
                this.player.set(player);

                // Building the media source may create the ad loader, which is why it is handed
                // the player afterwards.
                this.mediaSource = createMediaSource(playerPlugin);

                player.addListener(exoPlayerEventListener);

                AdLoader adLoader = this.adLoader.get();
                if (adLoader != null) {
                    adLoader.setPlayer(player);
                }
                player.prepare(mediaSource);
                if (pendingSurface != null) {
                    setSurface(pendingSurface);
                    pendingSurface = null;
                }

                // Only a positive start position seeks, without reporting to analytics; 0 keeps
                // the player's default start, which for live content is the default window
                // position.
                if (originalPlayerConfig.positionUs > 0) {
                    setPosition(originalPlayerConfig.positionUs, false);
                }

                if (volume != 1f) {
                    setVolume(volume);
                }
                // Plays when play was called before, or when neither play nor pause was called and
                // the config has autoPlay set.
                if (isPlayWhenReady()) {
                    play();
                }
            }
        } else {
            // A release that happened while the renderers were being created ends the build here.
            Log.w(TAG, "Ignoring preparation of already disposed player!");
        }
    }

    /**
     * Content first, then the ads wrapper when the config carries an ad request.
     */
    protected MediaSource createMediaSource(@NonNull PlayerPlugin playerPlugin) {
        MediaSource mediaSource;
        PlayerConfig playerConfig = originalPlayerConfig.get();
        mediaSource = createContentMediaSource(playerConfig, playerPlugin);
        // Connect ads
        if (playerConfig.adRequest != null) {
            mediaSource = maybeCreateAdsMediaSource(mediaSource, playerConfig.adRequest);
        }
        return mediaSource;
    }

    /**
     * Only sideloaded thumbnail tracks are copied from the old model; everything else comes from
     * the selector's model.
     */
    private void migrateFromPlayerModel(@NonNull PlayerModel model) {
        for (ThumbnailDataTrack thumbnailDataTrack : playerModel.getThumbnailDataTracks()) {
            if (thumbnailDataTrack.isSideloaded()) {
                model.addThumbnailTrack(thumbnailDataTrack);
            }
        }
        playerModel = model;
    }

    /**
     * Preselections come from the stored download information for the content URL. For content
     * type 3 an empty audio list becomes null, as the existing comment states.
     */
    private void setDownloaderPreselectedTracks(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        DownloadInfo downloadInfo = DownloadInfo.load(playerConfig.contentUrl);
        trackSelector.setPreselectedVideoQualities(downloadInfo.videoTracks);
        List<TrackIndexOverride> audioTracks = downloadInfo.getAudioTracks();
        // an empty audio selection for content type 3 falls back to the default audio tracks
        trackSelector.setPreselectedAudio((audioTracks != null && audioTracks.size() == 0 && playerConfig.contentType == 3) ? null : audioTracks);
        trackSelector.setPreselectedSubtitle(downloadInfo.getSubtitleTracks());
        trackSelector.setPreselectedSideloadedTracks(playerModel.getSideloadedSubtitleTracks());
    }

    private void setVideoHdEnabled(@NonNull ExtendedTrackSelector trackSelector, boolean videoHdEnabled) {
        trackSelector.setVideoHdEnabled(videoHdEnabled);
    }

    private void setInitialVideoTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        trackSelector.setInitialVideoTrackGroupIndex(playerConfig.videoTrackGroupIndex);
    }

    /**
     * The auto sentinel is replaced by the current display mode size. Because
     * setMaxVideoSizeFilter stores its argument, the resolved size replaces the sentinel, and
     * getPlayerConfig saves the resolved size.
     */
    private void setVideoFilterForDefaultDisplay() {
        Point videoSizeFilter = this.videoSizeFilter.equals(SdkConsts.VIDEO_SIZE_FILTER_AUTO)
                ? Util.getCurrentDisplayModeSize(context) : this.videoSizeFilter;
        setMaxVideoSizeFilter(videoSizeFilter);
    }

    /**
     * Only the default codec selector receives the codec filter and preferred codecs; the track
     * selector gets the filter in every case.
     */
    private void setVideoCodec(@NonNull ExtendedTrackSelector trickSelector, @NonNull MediaCodecSelector mediaCodecSelector, @NonNull PlayerConfig playerConfig) {
        if (mediaCodecSelector instanceof DefaultMediaCodecSelector) {
            ((DefaultMediaCodecSelector) mediaCodecSelector).setVideoCodecFilter(playerConfig.videoCodecFilter);
            ((DefaultMediaCodecSelector) mediaCodecSelector).setPreferredCodecInfos(playerConfig.preferredCodecInfos);
        }
        trickSelector.setVideoCodecFilter(playerConfig.videoCodecFilter);
    }

    /**
     * Values below -2 leave the selector's audio settings untouched.
     */
    private void setAudioPreferredTrack(@NonNull ExtendedTrackSelector trickSelector, @NonNull PlayerConfig playerConfig) {
        // Group index -2 means select by preferred language. From 0 an index override is set, and
        // -1 clears it.
        if (playerConfig.audioTrackGroupIndex != -2) {
            if (playerConfig.audioTrackGroupIndex >= 0) {
                TrackIndexOverride trackIndexOverride = new TrackIndexOverride(playerConfig.audioTrackGroupIndex, playerConfig.audioTrackIndex);
                trickSelector.setAudioTrackIndexOverride(trackIndexOverride);
            } else if (playerConfig.audioTrackGroupIndex == -1) {
                trickSelector.setAudioTrackIndexOverride(null);
            }
        } else {
            trickSelector.setPreferredAudioLanguage(playerConfig.preferredAudioLanguage);
        }
    }

    /**
     * Group -2 selects by language when one is configured and clears the override otherwise; every
     * other negative value clears it, and a group from 0 sets an index override.
     */
    private void setSubtitlePreferredTrack(@NonNull ExtendedTrackSelector trackSelector, @NonNull PlayerConfig playerConfig) {
        if (playerConfig.subtitlesTrackGroupIndex != -2) {
            if (playerConfig.subtitlesTrackGroupIndex >= 0) {
                TrackIndexOverride trackIndexOverride = new TrackIndexOverride(playerConfig.subtitlesTrackGroupIndex, playerConfig.subtitlesTrackIndex);
                trackSelector.setSubtitleTrackIndexOverride(trackIndexOverride);

            } else {
                trackSelector.setSubtitleTrackIndexOverride(null);
            }
        } else if (playerConfig.preferredTextLanguage != null) {
            trackSelector.setPreferredSubtitleLanguage(playerConfig.preferredTextLanguage);
        } else {
            trackSelector.setSubtitleTrackIndexOverride(null);
        }
    }

    /**
     * Enabling passes null instead of a list. Disabling passes the positions in the renderer list
     * of every renderer of the type, e.g. renderers [video, audio, text] with the audio type give
     * [1].
     */
    private void setRenderersEnabled(@NonNull ExtendedTrackSelector trickTrackSelector, @NonNull List<Renderer> renderers, int trackType, boolean enabled) {
        List<Integer> disabledRendererIndexes = null;
        if (!enabled) {
            disabledRendererIndexes = new ArrayList<>();
            for (int i = 0; i < renderers.size(); i++) {
                if (renderers.get(i).getTrackType() == trackType) {
                    disabledRendererIndexes.add(i);
                }
            }
        }
        trickTrackSelector.setOldModel(playerModel);
        trickTrackSelector.setDisabledRendererIndices(disabledRendererIndexes);
    }

    /**
     * Only matters once an ad loader exists. The ad frame is added to the new view's root only if
     * it has no parent yet, so switching directly between two views leaves it in its current
     * parent; a null view removes it from the previous view.
     */
    public void setPlayerView(@Nullable IPlayerView playerView) {
        if (adLoader.get() != null) {
            // we have ads loaded, we need to manage their visibility
            FrameLayout adsFrameLayout = adHelper.getAdViewProvider().frameLayout;
            if (playerView != null) {
                if (adsFrameLayout.getParent() == null) {
                    // only add if not already attached
                    playerView.getRootView().addView(adsFrameLayout);
                }
            } else {
                // remove the view from the previous player view, if any
                if (this.playerView != null)
                    this.playerView.getRootView().removeView(adsFrameLayout);
            }
        }
        this.playerView = playerView;
    }

    @Nullable
    public IPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Moves all listeners of this PlayerController to the given PlayerController
     *
     * @param controller the controller which receives the listeners
     */
    public void movePlayerListeners(@Nullable PlayerController controller) {
        // Each listener category is moved one by one. Timeline listeners are not among them, so
        // the final clear drops them instead of moving them.
        if (controller != null) {
            PlayerListeners oldPlayerListeners = getPlayerListeners();
            PlayerListeners playerListeners = controller.getPlayerListeners();
            for (PlayerListener listener : oldPlayerListeners.getPlayerListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (StreamingEventListener listener : oldPlayerListeners.getStreamingEventListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (DrmEventListener listener : oldPlayerListeners.getDrmEventListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (MetadataListener listener : oldPlayerListeners.getMetadataListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (PlayerControllerListener listener : oldPlayerListeners.getPlayerControllerListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (AdInterface.Listener listener : oldPlayerListeners.getAdsListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (TrackSelectionListener listener : oldPlayerListeners.getTrackSelectionListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (FormatChangeListener listener : oldPlayerListeners.getFormatChangeListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (TransferListener listener : oldPlayerListeners.getTransferListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }
            for (VideoRendererListener listener : oldPlayerListeners.getVideoRendererListeners()) {
                oldPlayerListeners.removeListener(listener);
                playerListeners.addListener(listener);
            }

            oldPlayerListeners.clear();
        }
    }

    /**
     * The model updates its current quality from the format and returns the matching quality,
     * which is forwarded to listeners; the trigger number is only turned into text for the log.
     */
    void videoFormatChange(@NonNull Format format, int trigger, long position) {
        String triggerStr = SdkConsts.selectionReasonToString(trigger);

        Log.i(TAG, "Video format change triggered: " + triggerStr
                + ". New format:" + format.codecs + " " + format.width
                + "x" + format.height + " " + format.bitrate);
        VideoTrackQuality quality = playerModel.videoTrackChanged(format);
        playerListeners.fireVideoFormatChanged(format, trigger, position, quality);
    }

    void audioFormatChange(@NonNull Format format, int trigger, long position) {
        String triggerStr = SdkConsts.selectionReasonToString(trigger);
        Log.i(TAG, "Audio format changed triggered: " + triggerStr + ". New format:"
                + format.codecs + " " + format.language
                + " " + format.sampleRate + " " + format.bitrate);
        playerListeners.fireAudioFormatChanged(format, trigger, position);
    }

    /**
     * When the display is not permitted, the state is saved once into a bundle, the view is hidden
     * and playback is paused and released, followed by the display and error events. When allowed
     * again, the saved bundle reopens playback and is cleared only after open succeeds.
     */
    void onDisplayInfoChanged(@NonNull DisplayInfo displayInfo) {
        Log.i(TAG, "Display information changed: " + displayInfo.toString());

        PlayerConfig playerConfig = this.originalPlayerConfig.get();
        if (!DisplayHelper.secondaryDisplayAllowed(displayInfo, getSecondaryDisplay(), playerConfig != null ? playerConfig.drmConfiguration : null)) {
            Log.w(TAG, "Secondary display not permitted");
            if (this.secondaryDisplayPlayerConfig == null) {
                // we need to save the config and stop the playback
                Log.d(TAG, "Saving secondary display state");
                this.secondaryDisplayPlayerConfig = new Bundle();
                saveState(secondaryDisplayPlayerConfig);
            }
            IPlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.setVisible(false);
            }
            pause();
            release();
            playerListeners.fireDisplayChanged(displayInfo, false);
            playerListeners.fireError(new BranovexPlayerException(2, 17, "Secondary display not permitted", null));
        } else {
            playerListeners.fireDisplayChanged(displayInfo, true);
            IPlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.setVisible(true);
            }
            if (this.secondaryDisplayPlayerConfig != null) {
                try {
                    Log.i(TAG, "Display state changed, resuming playback");
                    open(this.secondaryDisplayPlayerConfig);
                    this.secondaryDisplayPlayerConfig = null;
                } catch (Exception e) {
                    Log.e(TAG, "Error while resuming playback: " + e.getMessage(), e);
                }
            }
        }
    }


    /**
     * Loads the licenses for the given init data with all registered license managers.
     *
     * @param videoInit initialization data for video
     * @param audioInit initialization data for audio
     * @throws BranovexPlayerException if no init data is given or loading fails
     */
    void fetchLicenses(@Nullable DrmInitData videoInit, @Nullable DrmInitData audioInit) throws BranovexPlayerException {
        // At least one init data is required. Managers are called in registration order, and the
        // first failure aborts the rest with code 19.
        if (videoInit == null && audioInit == null) {
            throw new BranovexPlayerException(2, 19, "No DRM init data found!", null);
        }
        for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
            try {
                drmLicenseManager.load(videoInit, audioInit);
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19, "Error while fetching licenses: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Removes the licenses of all registered license managers.
     *
     * @throws BranovexPlayerException if removing fails
     */
    void removeLicense() throws BranovexPlayerException {
        // The first failing manager aborts the rest with code 19.
        for (DrmLicenseManager drmLicenseManager : drmLicenseManagers) {
            try {
                drmLicenseManager.remove();
            } catch (Exception e) {
                throw new BranovexPlayerException(2, 19, "Error while removing licenses: " + e.getMessage(), e);
            }
        }
    }


    /**
     * Adds subtitles from the config's sideloaded tracks of type SUBTITLE and from the stored
     * download information for the URL.
     */
    private void loadSideloadedSubtitles(@NonNull PlayerConfig playerConfig) {
        for (SideloadedTrack item : playerConfig.sideloadedTracks) {
            if (item.trackType == SideloadedTrack.Type.SUBTITLE) {
                addSubtitleTrack(item.url, item.mimeType, item.language, item.label);
            }
        }
        DownloadInfo downloadInfo = DownloadInfo.load(playerConfig.contentUrl);
        List<Track> sideloadedTracks = downloadInfo.getSideloadedTracks();
        if (sideloadedTracks != null) {
            for (Track item : sideloadedTracks) {
                if (item instanceof SubtitleTrack) {
                    addSubtitleTrack((SubtitleTrack) item);
                }
            }
        }
    }

    /**
     * One single-sample source per sideloaded track, built through the data source factory
     * labelled 1 with an unknown duration.
     */
    @NonNull
    private List<MediaSource> getSideloadedSubtitleMediaSources(@NonNull List<SubtitleTrack> subtitleTracks) {
        List<MediaSource> mediaSources = new ArrayList<>();
        for (SubtitleTrack subtitleTrack : subtitleTracks) {
            String trackId = subtitleTrack.getId();
            Format subtitleFormat = new Format.Builder().setId(trackId).setSampleMimeType(subtitleTrack.getMimeType())
                    .setLanguage(subtitleTrack.getLanguage()).build();
            subtitleFormat = subtitleFormat.copyWithMetadata(new Metadata(new TextTrackMetadata(subtitleTrack.getUrl(), subtitleTrack.getName())));
            // Each sideloaded subtitle is a single-sample source loaded through data source type
            // 1, with an unknown duration.
            // ExoPlayer 2.14 builds the sample's format from the subtitle item (without the metadata above)
            mediaSources.add(new SingleSampleMediaSource.Factory(getModifierDataSourceFactory(1)).setTrackId(trackId).createMediaSource(
                    new MediaItem.Subtitle(Uri.parse(subtitleTrack.getUrl()), subtitleFormat.sampleMimeType, subtitleFormat.language), C.TIME_UNSET));
        }
        return mediaSources;
    }

    /**
     * Nothing is written for an empty list.
     */
    private void saveSideloadedSubtitleTracks(@NonNull Bundle savedInstanceState, @NonNull List<SubtitleTrack> subtitleTracks) {
        if (subtitleTracks.size() > 0) {
            ArrayList<Bundle> subtitlesList = new ArrayList<>();
            for (SubtitleTrack track : subtitleTracks) {
                Bundle trackBundle = new Bundle();
                trackBundle.putString("INTENT_SUBTITLE_URL", track.getUrl());
                trackBundle.putString("INTENT_SUBTITLE_MIME_TYPE", track.getMimeType());
                trackBundle.putString("INTENT_SUBTITLE_LANGUAGE", track.getLanguage());
                trackBundle.putString("INTENT_SUBTITLE_NAME", track.getName());
                subtitlesList.add(trackBundle);
            }
            savedInstanceState.putParcelableArrayList("INTENT_SUBTITLE_BUNDLE_ARRAYLIST", subtitlesList);
        }
    }


    /**
     * Returns the first video track that reports being the trick-mode track for the group, or
     * null.
     */
    @Nullable
    private VideoTrack findTrickModeVideoTrack(int originalGroupIndex) {
        VideoTrack trickModeVideoTrack = null;
        for (int n = 0; (n < playerModel.getVideoTracks().size()) && (trickModeVideoTrack == null); n++) {
            VideoTrack videoTrack = playerModel.getVideoTracks().get(n);
            if (videoTrack.isTrickModeTrack(originalGroupIndex)) {
                trickModeVideoTrack = videoTrack;
            }
        }
        return trickModeVideoTrack;
    }

    /**
     * The content source goes first in the merge, followed by the sideloaded subtitles. Clipping
     * is applied when either bound is set: an unset start becomes 0, an unset end becomes
     * Long.MIN_VALUE, the library's end-of-source value. Example: start 10,000,000 µs with no end
     * plays from 10 s to the end.
     */
    @NonNull
    protected MediaSource createContentMediaSource(@NonNull PlayerConfig playerConfig, @NonNull PlayerPlugin playerPlugin) {
        MediaSource mediaSource = playerPlugin.createMediaSource(playerConfig, this);
        // if there are subtitle tracks we merge it with the existing media source
        List<SubtitleTrack> subtitleTracks = playerModel.getSideloadedSubtitleTracks();
        List<MediaSource> sideloadedSubtitleMediaSources = getSideloadedSubtitleMediaSources(subtitleTracks);
        if (!sideloadedSubtitleMediaSources.isEmpty()) {
            sideloadedSubtitleMediaSources.add(0, mediaSource);
            mediaSource = new MergingMediaSource(sideloadedSubtitleMediaSources.toArray(new MediaSource[sideloadedSubtitleMediaSources.size()]));
        }

        if (playerConfig.clippingStartUs != C.TIME_UNSET || playerConfig.clippingEndUs != C.TIME_UNSET) {
            long clippingStart = playerConfig.clippingStartUs == C.TIME_UNSET ? 0 : playerConfig.clippingStartUs;
            long clippingEnd = playerConfig.clippingEndUs == C.TIME_UNSET ? Long.MIN_VALUE : playerConfig.clippingEndUs;
            Log.d(TAG, "Applying ClippingMediaSource, from " + clippingStart + " until " + clippingEnd);

            mediaSource = new ClippingMediaSource(mediaSource, clippingStart, clippingEnd);
        }

        return mediaSource;
    }

    /**
     * The first ad provider that returns a loader is used and stored; without any loader the
     * content is returned unwrapped. The ad view provider is created once and its frame added to
     * the current view's root.
     */
    @NonNull
    private MediaSource maybeCreateAdsMediaSource(@NonNull MediaSource mediaSource, @NonNull AdRequest adRequest) {
        AdLoader adLoader = this.adLoader.get();
        if (adLoader == null) {
            for (int i = 0; i < Adverts.getProviders().size() && adLoader == null; i++) {
                adLoader = Adverts.getProviders().get(i).createAdLoader(adRequest);
            }
            this.adLoader.set(adLoader);
        }
        if (adLoader != null) {
            if (adViewProvider == null) {
                adViewProvider = adHelper.getAdViewProvider();
                IPlayerView playerView = this.playerView;
                if (playerView != null) {
                    playerView.getRootView().addView(adViewProvider.frameLayout);
                }
            }
            mediaSource = new AdsMediaSource(mediaSource, new DataSpec(Uri.EMPTY), adRequest, new DefaultMediaSourceFactory(getDataSourceFactory()), adLoader, adViewProvider);
        }
        return mediaSource;
    }

    /**
     * The first registered plugin that supports the content type and DRM configuration wins, so
     * plugin order decides between candidates.
     */
    @Nullable
    protected PlayerPlugin getPlayerPlugin(@NonNull PlayerConfig playerConfig) {

        PlayerPlugin result = null;
        for (PlayerPlugin playerPlugin : PlayerSDK.getPlayerPlugins()) {
            if (playerPlugin.isFormatSupported(playerConfig.contentType, playerConfig.drmConfiguration)) {
                result = playerPlugin;
                break;
            }
        }
        return result;
    }

    /**
     * @return the minimum number of concurrent sessions required by the player, which is 1.
     */
    int requiredConcurrentSessions() {
        return 1;
    }

    @SuppressLint("WrongConstant")
    protected void preparePlayer() {
        ExoPlayer player = this.player.get();
        if (player != null) {
            // we already have a running instance of the player, don't do anything
            return;
        }

        PlayerConfig playerConfig = this.originalPlayerConfig.get();
        if (playerConfig == null) {
            Log.w(TAG, "No playback state available, unable to prepare player!");
            return;
        }

        Log.d(TAG, "Initializing player backend for: " + playerConfig.contentUrl);

        BufferConfiguration bufferConfiguration = getBufferConfiguration();
        Log.d(TAG, bufferConfiguration + "");
        Log.d(TAG, getLiveConfiguration() + "");


        PlayerPlugin playerPlugin = getPlayerPlugin(playerConfig);

        if (playerPlugin != null) {
            released = false;
            // Type 0 starts analytics here, before the SDK wait and player build.
            if (analyticsSessionType == 0) {
                maybeStartAnalyticsSessions();
            }
            new AsyncPlayerLoader(playerPlugin).execute();
        } else {
            onPlayerException(new BranovexPlayerException(2,
                    11, "No playback plugin is found"
                    , null));
        }
    }

    /**
     * Needs both a session and metadata. It can run more than once per playback, since setPosition
     * calls it on every seek made while play is requested.
     */
    private void maybeStartAnalyticsSessions() {
        AnalyticsMetaData analyticsMetaData = getAnalyticsMetaData();
        AnalyticsSession analyticsSession = this.analyticsSession.get();
        if (analyticsMetaData != null && analyticsSession != null) {
            analyticsSession.start(this, analyticsMetaData);
        } else if (analyticsSession != null) {
            Log.w(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
            Crashlog.log(TAG, "Analytics plugin registered, but not meta-data specified! Unable to initialize Analytics session!");
        }
    }

    /**
     * The requested hook runs before the field changes, so it sees the old state. The seeking flag
     * and the completed hook, which notifies listeners, follow the update. Same-state requests are
     * ignored, and invalid ones are only logged.
     */
    private void maybeChangePlayerState(@NonNull State newState) {
        State lastState = this.playerState;
        if (lastState != newState) {
            if (isValidPlayerStateTransition(lastState, newState)) {
                onPlayerStateChangeRequested(this.playerState, newState);
                Log.d(TAG, "Playback state changed. Last: " + this.playerState + " New: " + newState);
                this.playerState = newState;
                // seeking ends with any state other than buffering
                seeking &= newState == State.Buffering;
                onPlayerStateChangeCompleted(newState);
            } else {
                Log.w(TAG, "Invalid playback state transition. Last: " + this.playerState + " New: " + newState);
            }
        }
    }

    /**
     * Idle may only move to Preparing, and Preparing may not go straight to Playing; such requests
     * are rejected and logged. Finished may move to Buffering, Pausing or Playing, e.g. after a
     * seek back.
     */
    private boolean isValidPlayerStateTransition(@NonNull State lastState, @NonNull State newState) {
        switch (lastState) {
            case Idle:
                return newState == State.Preparing;
            case Preparing:
                return newState == State.Idle || newState == State.Buffering || newState == State.Pausing
                        || newState == State.Finished;
            case Buffering:
                return newState == State.Idle || newState == State.Pausing || newState == State.Playing
                        || newState == State.Finished;
            case Pausing:
                return newState == State.Idle || newState == State.Buffering || newState == State.Playing
                        || newState == State.Finished;
            case Playing:
                return newState == State.Idle || newState == State.Buffering || newState == State.Pausing
                        || newState == State.Finished;
            case Finished:
                return newState == State.Idle || newState == State.Buffering || newState == State.Pausing
                        || newState == State.Playing;
            default:
                return false;
        }
    }

    /**
     * The Preparing to Buffering step starts the ViewLoader licence check once per playback.
     */
    private void onPlayerStateChangeRequested(@NonNull State lastState, @NonNull State newState) {
        if (lastState == State.Preparing && newState == State.Buffering) {
            PlayerConfig playerConfig = originalPlayerConfig.get();
            if (playerConfig != null) {
                new ViewLoader(this, playerConfig).start();
                Log.d(TAG, "View loader started");
            } else {
                Log.e(TAG, "Cannot start view loader with invalid playback state");
            }
        }
        maybeReportContentPosition(newState);
        AnalyticsSession analyticsSession = this.analyticsSession.get();
        // A pending analytics seek ends at the first Playing or Pausing state after it.
        if ((newState == State.Playing || newState == State.Pausing) && analyticsSeekRequested && analyticsSession != null) {
            analyticsSeekRequested = false;
            analyticsSession.seekEnd();
        }
        // Reaching Finished announces a null period to timeline listeners.
        if (newState == State.Finished && !playerListeners.getTimelineListeners().isEmpty()) {
            currentPeriodIndex = -1;
            playerListeners.firePeriodChanged(null);
        }
    }

    private void onPlayerStateChangeCompleted(@NonNull State state) {
        playerListeners.fireStateChanged(state);
        // Listeners see Finished before the looping seek back to 0.
        checkLoopingAfterStateChange(state);
        Crashlog.set("CL-Playback-State", state.toString());
    }

    /**
     * Positions are content positions in milliseconds, or 0 without a player. The pending task is
     * removed before reposting so only one poll is ever queued.
     */
    private void maybeReportContentPosition(@NonNull State state) {
        ExoPlayer player = this.player.get();
        switch (state) {
            case Pausing:
            case Finished:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getContentPosition() : 0L);
                break;
            case Playing:
                playerListeners.firePlaybackPositionChanged(player != null ? player.getContentPosition() : 0L);
                // keep reporting the position while playing
                mainHandler.removeCallbacks(updateProgressAction);
                mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
                break;
            default:
                break;
        }
    }

    /**
     * The seek does not report to analytics, and the next Buffering state is a valid transition
     * from Finished.
     */
    private void checkLoopingAfterStateChange(State state) {
        if (state == State.Finished && isLoopingEnabled()) {
            setPosition(0L, false);
        }
    }

    @NonNull
    private static State translateExoPlayerState(int exoPlaybackState, boolean playWhenReady) {
        switch (exoPlaybackState) {
            case Player.STATE_IDLE:
                return State.Idle;
            case Player.STATE_BUFFERING:
                return State.Buffering;
            case Player.STATE_READY:
                return playWhenReady ? State.Playing : State.Pausing;
            case Player.STATE_ENDED:
                return State.Finished;
            default:
                Log.e(TAG, "Unknown ExoPlayer state: " + exoPlaybackState);
                return State.Idle;
        }
    }

    /**
     * The background step only waits for SDK initialization and returns its failure instead of
     * throwing. onPostExecute runs on the main thread, where renderers are created and onRenderers
     * is called.
     */
    private class AsyncPlayerLoader extends AsyncTask<Void, Void, Throwable> {
        @NonNull
        private final PlayerPlugin playerPlugin;

        AsyncPlayerLoader(@NonNull PlayerPlugin playerPlugin) {
            this.playerPlugin = playerPlugin;
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            try {
                // wait until the SDK initialization is completed
                PlayerSDK.waitForInitialization();
                return null;
            } catch (Throwable e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable error) {
            if (error != null) {
                playerListeners.fireError(new BranovexPlayerException(2, 8, "Error while initializing the SDK", error));
            } else {
                final PlayerConfig playerConfig = originalPlayerConfig.get();
                // A release during the wait ends the load here.
                if (playerConfig == null || released) {
                    Log.w(TAG, "No PlayerConfig available, unable to start playback");
                    return;
                }

                List<TrackRendererPlugin.TrackRendererContainer> rendererContainers;
                try {
                    // Renderer creation errors are reported and the load stops without building a
                    // player.
                    rendererContainers = playerPlugin.createRendererContainers(PlayerController.this, playerConfig.drmConfiguration);
                } catch (BranovexPlayerException e) {
                    Log.e(TAG, "Error while creating renderers: " + e.getMessage());
                    playerListeners.fireError(e);
                    return;
                }
                if (mediaRouterCallback == null) {
                    DisplayHelper.MediaRouterCallback callback = DisplayHelper.createCallback(getContext().getApplicationContext(), PlayerController.this);
                    DisplayHelper.addCallback(context.getApplicationContext(), callback);
                    mediaRouterCallback = callback;
                }

                // Preparing is set before onRenderers so the player's later Buffering report takes
                // the Preparing to Buffering path that starts the ViewLoader.
                maybeChangePlayerState(State.Preparing);
                onRenderers(playerPlugin, rendererContainers);
            }
        }
    }


    /**
     * More or less a API proxy
     */
    private interface ControllerAPIDelegate {

        void pause();

        void play();

        void setPosition(long us);

        void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickplayConfiguration);

        /**
         * attach runs on the incoming delegate after it becomes current, detach on the outgoing
         * one before the swap; both receive this controller.
         */
        void attach(@NonNull PlayerController playerController);

        void detach(@NonNull PlayerController oldController);
    }

    /**
     * Default implementation as the baseline for the ControllerAPIDelegate
     */
    private class DefaultAPI implements ControllerAPIDelegate {

        @Override
        public void pause() {
            // The flag is stored even without a player, so onRenderers honours it when the player
            // is built.
            playWhenReady = false;
            waitingForContentFinished = false;
            ExoPlayer player = PlayerController.this.player.get();
            if (player == null) {
                return;
            }

            Log.i(TAG, "Pause");
            player.setPlayWhenReady(playWhenReady);
        }

        @Override
        public void play() {
            playWhenReady = true;
            waitingForContentFinished = false;

            // A deferred analytics start happens on the first play.
            if (analyticsSessionType == 1) {
                analyticsSessionType = 0;
                maybeStartAnalyticsSessions();
            }
            ExoPlayer player = PlayerController.this.player.get();

            if (player == null) {
                return;
            }
            Log.i(TAG, "Play");
            player.setPlayWhenReady(playWhenReady);
        }

        @Override
        public void setPosition(long us) {
            ExoPlayer exoPlayer = player.get();
            if (exoPlayer != null) {
                // Microseconds are truncated to milliseconds, e.g. 2,500,999 µs seeks to 2,500 ms.
                exoPlayer.seekTo(us / 1000);
            }
        }


        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickplayConfiguration) {
            ExoPlayer exoPlayer = player.get();
            if (exoPlayer != null) {
                exoPlayer.setPlaybackParameters(new PlaybackParameters(1f, 1f));
            }
            // Restores normal speed on the player and in playbackSpeed.
            setPlaybackSpeed(1f);
        }

        @Override
        public void attach(@NonNull PlayerController oldController) {
            // Brings back both the video track and the audio renderers that trickplay changed.
            restoreTracksBeforeSpeedChange(true, true);
        }

        @Override
        public void detach(@NonNull PlayerController oldController) {
            // Remembers the tracks in use when leaving normal mode, so attach can restore them
            // later.
            selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
            selectedVideoTrackBeforeSpeedChange = selectedVideoTrack;
        }
    }

    private abstract class TrickplayMode implements ControllerAPIDelegate {
        @NonNull
        protected final DefaultAPI defaultAPI;

        protected boolean usingTrickPlayTrack;

        TrickplayMode(@Nullable ControllerAPIDelegate currentPlayerMode) {
            // A trick track already in use carries over between DecoderMode and SeekMode, so it is
            // not searched for again.
            this.usingTrickPlayTrack = currentPlayerMode instanceof TrickplayMode && ((TrickplayMode) currentPlayerMode).usingTrickPlayTrack;
            defaultAPI = new DefaultAPI();
        }

        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickplayConfiguration) {
            // Needs a selected video track. An explicit trickplay quality found in any track is
            // selected manually. Otherwise the trick-mode track of the current group is used with
            // ABR seeded by the first quality whose bitrate is at or below the maximum, in list
            // order, else the last quality. Example: bitrates [3M, 1.5M, 800k] with a 1M maximum
            // give 800k; [3M, 2M] give 2M.
            if (selectedVideoTrack != null) {
                boolean trickTrackRequested =
                        trickplayConfiguration.preferTrickPlayTracks || PlayerSDK.ENABLE_TRICK_MODE_TRACK_SWITCH;
                if (!usingTrickPlayTrack && trickTrackRequested) {
                    boolean abrUpdate = false;
                    VideoTrack newTrickplayTrack = null;
                    VideoTrackQuality newTrickplayQuality = null;
                    if (trickplayConfiguration.trickplayTrack != null) {
                        for (int i = 0; i < playerModel.getVideoTracks().size(); i++) {
                            VideoTrack track = playerModel.getVideoTracks().get(i);
                            if (track.getQualities().contains(trickplayConfiguration.trickplayTrack)) {
                                newTrickplayTrack = track;
                                newTrickplayQuality = trickplayConfiguration.trickplayTrack;
                                Log.i(TAG, "Setting manual quality selection for trick mode track: " + newTrickplayQuality.toString());
                                break;
                            }
                        }

                    }

                    if (newTrickplayTrack == null) {
                        abrUpdate = true;
                        newTrickplayTrack = findTrickModeVideoTrack(selectedVideoTrack.getOriginalGroupIndex());
                        if (newTrickplayTrack != null) {
                            newTrickplayQuality = newTrickplayTrack.getQualities().get(newTrickplayTrack.getQualities().size() - 1);
                            for (VideoTrackQuality quality : newTrickplayTrack.getQualities()) {
                                if (quality.getBitrate() <= trickplayConfiguration.maxTrackBitrate) {
                                    newTrickplayQuality = quality;
                                    Log.i(TAG, "Setting initial quality selection with ABR for trick mode track: " + newTrickplayQuality.toString());
                                    break;
                                }
                            }
                        }
                    }

                    if (newTrickplayTrack != null && newTrickplayQuality != null) {
                        selectedVideoTrackBeforeSpeedChange = selectedVideoTrack;
                        setVideoTrack(newTrickplayTrack, newTrickplayQuality, abrUpdate);
                        usingTrickPlayTrack = true;
                    } else {
                        Log.i(TAG, "No Trickplay tracks found, keeping same track.");
                    }
                } else if (usingTrickPlayTrack && !trickTrackRequested) {
                    restoreTracksBeforeSpeedChange(true, false);
                    usingTrickPlayTrack = false;
                }
            }
        }

        /**
         * Enables or disables the audio renderers
         *
         * @param enabled true if audio should be enabled, false if we should disable it
         */
        protected void setAudioEnabled(boolean enabled) {
            ExtendedTrackSelector trickTrackSelector = PlayerController.this.trackSelector.get();
            if (trickTrackSelector != null) {
                setRenderersEnabled(trickTrackSelector, renderers, C.TRACK_TYPE_AUDIO, enabled);
            }
        }
    }

    /**
     * Plays faster through playback parameters; play, pause and seeking behave as in DefaultAPI.
     */
    private final class DecoderMode extends TrickplayMode {
        private float appliedSpeed = 0;

        DecoderMode(@Nullable ControllerAPIDelegate currentPlayerMode) {
            super(currentPlayerMode);
        }

        @Override
        public void pause() {
            defaultAPI.pause();
        }

        @Override
        public void play() {
            defaultAPI.play();
        }

        @Override
        public void setPosition(long us) {
            defaultAPI.setPosition(us);
        }


        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickplayConfiguration) {
            super.applyTrickPlayConfig(trickplayConfiguration);

            float speed = trickplayConfiguration.speed;
            // Speeds at or below 0 are rejected. appliedSpeed starts at 0, so the first positive
            // speed is always applied and later equal speeds are skipped.
            if (speed <= 0) {
                Log.w(TAG, "Cannot set a speed to " + speed);
                return;
            }

            if (speed == appliedSpeed) {
                return; // skip when already set
            }

            ExoPlayer exoPlayer = player.get();
            ExtendedTrackSelector extendedTrackSelector = trackSelector.get();
            if (exoPlayer != null && extendedTrackSelector != null) {
                // Without keepAudioEnabled, audio is disabled and the selected track remembered;
                // with it, audio disabled earlier is enabled again.
                if (!trickplayConfiguration.keepAudioEnabled) {
                    if (selectedAudioTrack != null) {
                        selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
                        setAudioEnabled(false);
                    }
                } else {
                    if (selectedAudioTrackBeforeSpeedChange != null) {
                        selectedAudioTrackBeforeSpeedChange = null;
                        setAudioEnabled(true);
                    }
                }

                Log.d(TAG, "Playback-Speed set to " + speed);
                PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
                exoPlayer.setPlaybackParameters(playbackParameters);
                // Only on API level 23, a seek 1 ms past the content position follows the speed
                // change. The postroll wait flag is cleared first, so state events from that seek
                // are not suppressed.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    waitingForContentFinished = false;
                    exoPlayer.seekTo(exoPlayer.getContentPosition() + 1);
                }
                setPlaybackSpeed(speed);
                appliedSpeed = speed;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void attach(@NonNull PlayerController oldController) {
            // nothing to do
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void detach(@NonNull PlayerController oldController) {
            // nothing to do
        }
    }

    /**
     * Emulates fast playback while the player stays paused. Each time the state reaches Pausing
     * after a seek, seekRunnable advances a position by the elapsed wall time times seekSpeed and
     * seeks there, so every completed seek triggers the next. Example: 200 ms since the last step
     * at speed 8 moves 1,600 ms ahead.
     */
    private final class SeekMode extends TrickplayMode {
        @NonNull
        private final Handler handler = new Handler();
        @NonNull
        private final Runnable seekRunnable = new Runnable() {
            @Override
            public void run() {
                ExoPlayer exoPlayer = player.get();
                // Steps only while Pausing, i.e. after the previous seek has settled.
                if (exoPlayer != null && getPlayerState() == State.Pausing) {
                    long nowTime = System.nanoTime();
                    long deltaTime = nowTime - lastTimeNs;
                    lastTimeNs = nowTime;
                    long deltaMs = (long) (TimeUtils.ns2ms(deltaTime) * seekSpeed);
                    playerPositionMs += deltaMs;
                    exoPlayer.seekTo(playerPositionMs);
                }
            }
        };

        private long playerPositionMs;
        private long lastTimeNs;
        private boolean resumePlayback;
        private StateChangedListener stateChangedListener;

        SeekMode(@Nullable ControllerAPIDelegate currentPlayerMode) {
            super(currentPlayerMode);
        }

        /**
         * The real player is already paused in this mode; pausing just stops the stepping.
         */
        @Override
        public void pause() {
            resumePlayback = false;
            maybeRemoveListener();
        }

        @Override
        public void play() {
            resumePlayback = true;
            maybeAddListener();
        }

        /**
         * Resets the stepping base so steps continue from the new position.
         */
        @Override
        public void setPosition(long us) {
            ExoPlayer exoPlayer = player.get();
            if (exoPlayer != null) {
                playerPositionMs = us / 1000;
                exoPlayer.seekTo(playerPositionMs);
                lastTimeNs = System.nanoTime();
            }
        }

        /**
         * @see TrickplayMode#attach(PlayerController)
         */
        @Override
        public void attach(@NonNull PlayerController oldController) {
            // Remembers whether playback was running or requested, pauses the real player and
            // starts stepping in that case.
            resumePlayback = getPlayerState() == State.Playing || isPlayWhenReady();
            defaultAPI.pause();
            maybeAddListener();
        }

        private void maybeAddListener() {
            ExoPlayer exoPlayer = player.get();
            if (resumePlayback && stateChangedListener == null && exoPlayer != null) {
                stateChangedListener = new StateChangedListener();
                addPlayerListener(stateChangedListener);
                playerPositionMs = exoPlayer.getCurrentPosition();
                lastTimeNs = System.nanoTime();

                // initial seek, the following seeks are triggered by the pausing state
                exoPlayer.seekTo(playerPositionMs - 1);
            }
        }

        /**
         * @see TrickplayMode#detach(PlayerController)
         */
        @Override
        public void detach(@NonNull PlayerController oldController) {
            // Stops stepping and resumes real playback if stepping was active.
            maybeRemoveListener();
            if (resumePlayback) {
                defaultAPI.play();
                resumePlayback = false;
            }
        }

        /**
         * Also called by open, which replaces the delegate without detach.
         */
        private void maybeRemoveListener() {
            handler.removeCallbacks(seekRunnable);
            if (stateChangedListener != null) {
                removePlayerListener(stateChangedListener);
                stateChangedListener = null;
            }
        }


        /**
         * Unlike DecoderMode, audio is disabled on every apply regardless of keepAudioEnabled.
         */
        @Override
        public void applyTrickPlayConfig(@NonNull TrickplayConfiguration trickplayConfiguration) {
            maybeAddListener();
            super.applyTrickPlayConfig(trickplayConfiguration);
            // audio is disabled while seeking
            if (selectedAudioTrack != null) {
                selectedAudioTrackBeforeSpeedChange = selectedAudioTrack;
                setAudioEnabled(false);
            }
            seekSpeed = trickplayConfiguration.speed;
            setPlaybackSpeed(seekSpeed);
        }

        private float seekSpeed;

        private final class StateChangedListener extends AbstractPlayerListener {
            @Override
            public void onStateChanged(@NonNull State newState) {
                ExoPlayer exoPlayer = player.get();
                if (newState == State.Pausing && exoPlayer != null) {
                    handler.post(seekRunnable);
                }
            }
        }
    }

    /**
     * Bridges player callbacks to the controller's state, period, ad, error and analytics
     * handling.
     */
    private final class ExoPlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int exoPlaybackState) {
            // Ad state is updated before the content state is translated.
            adHelper.maybeChangeAdsState(exoPlaybackState, playWhenReady);
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null) {
                // Postroll handling: ENDED while an ad plays starts the wait. Once no ad plays,
                // the content is sought once to its duration minus 1 ms, and the wait ends at
                // ENDED or IDLE. No state changes are reported meanwhile.
                if (player.isPlayingAd() && exoPlaybackState == ExoPlayer.STATE_ENDED) {
                    // ended while an ad is playing: wait until the content has finished
                    waitingForContentFinished = true;
                    seekToEndRequested = false;
                }

                if (waitingForContentFinished && (!player.isPlayingAd())) {
                    if (!seekToEndRequested) {
                        player.seekTo(player.getContentDuration() - 1);
                        seekToEndRequested = true;
                    }
                    if (exoPlaybackState == ExoPlayer.STATE_ENDED || exoPlaybackState == ExoPlayer.STATE_IDLE) {
                        waitingForContentFinished = false;
                    }
                }
            }
            if (!waitingForContentFinished) {
                maybeChangePlayerState(translateExoPlayerState(exoPlaybackState, playWhenReady));
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null && !timeline.isEmpty()) {
                if (reason == ExoPlayer.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
                    currentPeriodIndex = player.getCurrentPeriodIndex();
                    if (!playerListeners.getTimelineListeners().isEmpty()) {
                        playerListeners.fireTimelineChanged(timeline);
                        Timeline.Period period = new Timeline.Period();
                        timeline.getPeriod(player.getCurrentPeriodIndex(), period, true);
                        playerListeners.firePeriodChanged(period);
                    }
                }
                Timeline.Window window = new Timeline.Window();
                long windowDurationUs = timeline.getWindow(player.getCurrentWindowIndex(), window).getDurationUs();
                if (windowDurationUs >= 0L) {
                    playerListeners.fireDurationChanged(windowDurationUs);
                }
                playerListeners.fireSeekRangeChanged(0, window.getDurationMs());

                if (isLive() && getLiveConfiguration().catchupConfiguration.type != CatchupConfiguration.Type.NONE && !catchupActionPosted) {
                    Log.i(TAG, "Start watching for catchup");
                    catchupActionPosted = true;
                    mainHandler.postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
                }
            }
        }


        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Throwable sourceThrowable = e.getCause();
            // A recorded error from a BranovexDrmSessionManager replaces the ExoPlayer cause. The
            // first manager with an error wins.
            if (drmLicenseManagers.size() > 0) {
                // an error of a DRM session manager takes precedence
                for (DrmLicenseManager licenseManager : drmLicenseManagers) {
                    if (licenseManager != null && licenseManager instanceof BranovexDrmSessionManager) {
                        Throwable drmError = ((BranovexDrmSessionManager) licenseManager).getError();
                        if (drmError != null) {
                            sourceThrowable = drmError;
                            break;
                        }
                    }
                }
            }
            if (sourceThrowable != null) {
                // convert the error to a player exception
                ParserException parserException = instanceOf(sourceThrowable, ParserException.class);
                if (parserException != null) {
                    onPlayerException(parserException, sourceThrowable);
                    return;
                }
                DrmTodayException drmTodayException = instanceOf(sourceThrowable, DrmTodayException.class);
                if (drmTodayException != null) {
                    onPlayerException(drmTodayException, sourceThrowable);
                    return;
                }
                DrmSession.DrmSessionException drmSessionException = instanceOf(sourceThrowable, DrmSession.DrmSessionException.class);
                if (drmSessionException != null) {
                    onPlayerException(drmSessionException, sourceThrowable);
                    return;
                }
                KeysExpiredException keysExpiredException = instanceOf(sourceThrowable, KeysExpiredException.class);
                if (keysExpiredException != null) {
                    onPlayerException(keysExpiredException, sourceThrowable);
                    return;
                }
                ManifestFallbackException fallbackException = instanceOf(sourceThrowable, ManifestFallbackException.class);
                if (fallbackException != null) {
                    onPlayerException(fallbackException, sourceThrowable);
                    return;
                }
                BehindLiveWindowException behindLiveWindowException = instanceOf(sourceThrowable, BehindLiveWindowException.class);
                if (behindLiveWindowException != null) {
                    onPlayerException(behindLiveWindowException, sourceThrowable);
                    return;
                }
                HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = instanceOf(sourceThrowable, HttpDataSource.InvalidResponseCodeException.class);
                if (invalidResponseCodeException != null) {
                    onPlayerException(invalidResponseCodeException, sourceThrowable);
                    return;
                }
                MediaCodec.CryptoException cryptoException = instanceOf(sourceThrowable, MediaCodec.CryptoException.class);
                if (cryptoException != null) {
                    onPlayerException(cryptoException, sourceThrowable);
                    return;
                }

                if ("License Expired".equals(sourceThrowable.getMessage())) {
                    onPlayerException(new BranovexPlayerException(2, 18, "The current license key expired", sourceThrowable));
                    return;
                }
            }
            onPlayerException(new BranovexPlayerException(2, 11, "An error occurred during playback", e));
        }

        /**
         * The period is updated before the ad state.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            maybeChangePeriod(reason);
            adHelper.maybeChangeAdsState(reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        public void onPeriodPrepared(MediaPeriod mediaPeriod, TrackSelectionArray selections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        public void onFullyBuffered() {
            playerListeners.fireOnFullyBuffered();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        /**
         * Forwards to the analytics session if one exists.
         */
        @Override
        public void onSeekProcessed() {
            AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();
            if (analyticsSession != null) {
                analyticsSession.seekProcessed();
            }
        }
    }

    /**
     * Tracks the ad in progress. ad != null doubles as the started flag, so start and completion
     * are each reported once per ad, and an ad progress loop runs while the ad has a known
     * duration.
     */
    private final class AdHelper {
        @NonNull
        private final Runnable updateProgressAction = new Runnable() {
            @Override
            public void run() {
                maybeReportAdsPosition();
            }
        };
        @Nullable
        private AdViewProviderImpl adViewProvider;
        @Nullable
        private Ad ad;

        /**
         * For stream type 1 the position is the player position while an ad plays; for type 0 it
         * is relative to the ad's start, e.g. start 30,000 ms and current 32,500 ms give 2,500. A
         * result of -1 ends the loop.
         */
        private void maybeReportAdsPosition() {
            Ad ad = this.ad;
            ExoPlayer player = PlayerController.this.player.get();
            long position = -1;
            if (player != null) {
                if (ad.streamType == 1) {
                    if (player.isPlayingAd()) {
                        position = player.getCurrentPosition();
                    }
                } else if (ad.streamType == 0) {
                    position = ad.positionMs != C.TIME_UNSET ? player.getCurrentPosition() - ad.positionMs : -1;
                }
            }
            if (position != -1) {
                playerListeners.fireOnAdSetPlaybackPosition(position);
                mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
            }
        }

        /**
         * Reacts only while an ad loader and a player exist: READY during an ad starts it, ENDED
         * during an ad completes it, and content reaching READY or BUFFERING completes any
         * recorded ad.
         */
        private void maybeChangeAdsState(int exoPlaybackState, boolean playWhenReady) {
            ExoPlayer player = PlayerController.this.player.get();
            AdLoader adLoader = PlayerController.this.adLoader.get();
            if (adLoader != null && player != null) {
                boolean playingAd = player.isPlayingAd();
                if (playingAd) {
                    if (exoPlaybackState == Player.STATE_READY) {
                        // ads has started playing
                        adStarted(adLoader.getCurrentAd());
                    } else if (exoPlaybackState == Player.STATE_ENDED) {
                        adCompleted();
                    }
                } else { // has not playing ad
                    if (exoPlaybackState == Player.STATE_READY || exoPlaybackState == Player.STATE_BUFFERING) {
                        // content has started playing after finished an ad
                        adCompleted();
                    }
                }
            }
        }

        /**
         * Automatic transitions start or complete ads depending on whether the new item is an ad.
         */
        private void maybeChangeAdsState(int reason) {
            ExoPlayer player = PlayerController.this.player.get();
            if (player != null) {
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    AdLoader adLoader = PlayerController.this.adLoader.get();
                    if (adLoader != null) {
                        boolean playingAd = player.isPlayingAd();
                        if (playingAd) {
                            adStarted(adLoader.getCurrentAd());
                        } else {
                            adCompleted();
                        }
                    }
                }
            }
        }

        private boolean adStarted() {
            return ad != null;
        }

        /**
         * A new ad is ignored while another is recorded, and a null ad leaves the helper idle.
         * Position polling starts at 0 only for ads with a known duration.
         */
        private void adStarted(@Nullable Ad ad) {
            if (!adStarted()) {
                this.ad = ad;
                if (ad != null) {
                    AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();
                    if (analyticsSession != null) {
                        analyticsSession.adStart(ad.streamType, ad.playerType, ad.position);
                    }
                    playerListeners.fireOnAdStarted(ad);
                    if (ad.durationMs != C.TIME_UNSET) {
                        playerListeners.fireOnAdSetPlaybackPosition(0);
                        mainHandler.postDelayed(updateProgressAction, PLAYBACK_POSITION_POLLING_INTERVAL_MS);
                    }
                }
            }
        }

        /**
         * Ads with a known duration get a final position equal to their duration before the
         * completion event.
         */
        private void adCompleted() {
            if (adStarted()) {
                mainHandler.removeCallbacks(updateProgressAction);
                AnalyticsSession analyticsSession = PlayerController.this.analyticsSession.get();
                if (analyticsSession != null) {
                    analyticsSession.adStop();
                }
                if (ad != null) {
                    if (ad.durationMs != C.TIME_UNSET) {
                        playerListeners.fireOnAdSetPlaybackPosition(ad.durationMs);
                    }
                    ad = null;
                }
                playerListeners.fireOnAdCompleted();
            }
        }

        /**
         * Created once, with a frame that fills its parent.
         */
        @NonNull
        private AdViewProviderImpl getAdViewProvider() {
            if (adViewProvider == null) {
                FrameLayout frameLayout = new FrameLayout(PlayerSDK.getContext());
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                adViewProvider = new AdViewProviderImpl(frameLayout);
            }
            return adViewProvider;
        }
    }

    private final class AdClientInterfaceImpl implements AdClientInterface {

        @Nullable
        private Listener clientListener;

        @Override
        public void setClientListener(@Nullable Listener listener) {
            clientListener = listener;
        }

        @Override
        @Nullable
        public Listener getClientListener() {
            return clientListener;
        }
    }

    private final class AdInterfaceImpl implements AdInterface {

        @Override
        public void addAdListener(@NonNull Listener listener) {
            playerListeners.addListener(listener);
        }

        @Override
        public void removeAdListener(@NonNull Listener listener) {
            playerListeners.removeListener(listener);
        }

        /**
         * Ads count only while an ad loader exists.
         */
        @Override
        public boolean isPlaying() {
            ExoPlayer player = PlayerController.this.player.get();
            return PlayerController.this.adLoader.get() != null && player != null && player.isPlayingAd();
        }

        /**
         * Ad position in microseconds, clamped to 0, and 0 when no ad plays.
         */
        @Override
        public long getPosition() {
            ExoPlayer player = PlayerController.this.player.get();
            long position = 0;
            if (player != null && player.isPlayingAd()) {
                position = player.getCurrentPosition() * 1000L;
                position = position >= 0L ? position : 0L;
            }
            return position;
        }

        @Override
        public void adStarted(@NonNull Ad ad) {
            adHelper.adStarted(ad);
        }

        @Override
        public void adCompleted() {
            adHelper.adCompleted();
        }
    }

    private final class AdViewProviderImpl implements AdViewProvider {

        @NonNull
        FrameLayout frameLayout;

        AdViewProviderImpl(@NonNull FrameLayout frameLayout) {
            this.frameLayout = frameLayout;
        }

        @Override
        public ViewGroup getAdViewGroup() {
            return frameLayout;
        }

        // No overlay views
        public View[] getAdOverlayViews() {
            return new View[0];
        }
    }

    /**
     * Thread which registers the playback view and checks the player license
     */
    private final class ViewLoader extends Thread {
        @NonNull
        private final String userId;
        @Nullable
        private final String assetId;
        @Nullable
        private final String sessionId;
        private final boolean live;
        private final int contentType;

        @NonNull
        private final PlayerController controller;
        @Nullable
        private final DrmConfiguration drmConfiguration;

        /**
         * User, asset and session ids come from a DrmTodayConfiguration when present, otherwise
         * empty strings.
         */
        private ViewLoader(@NonNull PlayerController controller, @NonNull PlayerConfig playerConfig) {
            DrmConfiguration drmConfiguration = playerConfig.drmConfiguration;
            String userId = "";
            String assetId = "";
            String sessionId = "";

            if (drmConfiguration != null && drmConfiguration instanceof DrmTodayConfiguration) {
                DrmTodayConfiguration dtc = (DrmTodayConfiguration) drmConfiguration;
                userId = dtc.userId;
                assetId = dtc.assetId;
                sessionId = dtc.sessionId;
            }
            // the configured user id has priority
            this.userId = playerConfig.userID != null && playerConfig.userID.length() > 0 ? playerConfig.userID : userId;
            this.assetId = assetId;
            this.sessionId = sessionId;
            // Duration at construction time decides the label: an unknown duration (-1) or 0
            // counts as live.
            this.live = controller.getDuration() <= 0L;
            this.contentType = playerConfig.contentType;
            this.controller = controller;
            this.drmConfiguration = drmConfiguration;
        }

        /**
         * Loads licence data, sends one registration request with device and playback details,
         * then maps the response code. An error posted here destroys the controller on the main
         * thread.
         */
        @Override
        public void run() {
            LicenseLoader licenseLoader = PlayerSDK.licenseLoader;
            if (licenseLoader == null) {
                postErrorAndDestroy(23, "Unable to access License Loader (PlayerSDK.licenseLoader is null)");
                return;
            }
            int responseCode = 0;
            byte[] licenseData = new byte[0];
            try {
                licenseData = licenseLoader.getLicenseData();
            } catch (Exception e) {
                Log.e(TAG, "Failed to load license data: " + e.getMessage(), e);
                postErrorAndDestroy(23, "Failed to load license data: " + e.getMessage());
            }

            HttpURLConnection connection = null;
            InputStream in = null;
            String body = null;
            try {
                ContentResolver cr = PlayerController.this.context.getContentResolver();
                if (cr == null) {
                    Log.w(TAG, "Skipping registration, no content resolver");
                    return;
                }
                // Plugin ids are lowercased with spaces turned into underscores and sorted by the
                // TreeSet, e.g. "Foo Bar" becomes "foo_bar", then joined with spaces.
                Set<String> plugins = new TreeSet<>();
                for (Plugin plugin : PlayerSDK.getPlugins()) {
                    if (plugin.getId() != null) {
                        plugins.add(plugin.getId().replaceAll(" ", "_").toLowerCase());
                    }
                }
                String pluginString = StringUtils.join(plugins, " ");
                // Gives the thread a traffic-stats tag equal to its id when none is set and the id
                // fits into an int.
                if (TrafficStats.getThreadStatsTag() < 0) {
                    long tid = Thread.currentThread().getId();
                    if (tid < Integer.MAX_VALUE) {
                        TrafficStats.setThreadStatsTag((int) tid);
                    }
                }

                String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                connection = (HttpURLConnection) new URL(System.getProperty("branovex.registration.url", "https://registration.example/r/register/")).openConnection();
                // Connect times out after 5 s and reading after 20 s.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("CL-KEY", new String(licenseData));
                connection.setRequestProperty("CL-SDK-VERSION", PlayerSDK.getVersion());
                connection.setRequestProperty("CL-USER-ID", userId);
                connection.setRequestProperty("CL-ASSET-ID", assetId);
                connection.setRequestProperty("CL-SESSION-ID", sessionId);
                connection.setRequestProperty("CL-PLAYBACK-TYPE", live ? "live" : "vod");
                connection.setRequestProperty("CL-CONTENT-TYPE", getContentType(contentType));
                connection.setRequestProperty("CL-DEVICE-ID", androidId);
                connection.setRequestProperty("CL-DEVICE-BRAND", Build.MANUFACTURER);
                connection.setRequestProperty("CL-DEVICE-MODEL", Build.MODEL);
                connection.setRequestProperty("CL-OS-FAMILY", "Android");
                connection.setRequestProperty("CL-OS-VERSION", Integer.toString(Build.VERSION.SDK_INT));
                connection.setRequestProperty("CL-PLUGINS", pluginString);
                connection.setRequestProperty("CL-DRM", getDrmType(drmConfiguration));
                connection.setRequestProperty("CL-DRM-CDM", getCdmType(drmConfiguration));
                connection.setRequestProperty("CL-DRM-SEC-LEVEL", getDrmSecurityLevel(drmConfiguration));
                connection.setRequestProperty("CL-DRM-OFFLINE", getDrmOfflineFlag(drmConfiguration));
                connection.connect();
                responseCode = connection.getResponseCode();

                // Codes from 400 read the error stream, others the normal stream.
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    in = connection.getErrorStream();
                } else {
                    in = connection.getInputStream();
                }
                body = IOUtils.toString(in);
            } catch (FileNotFoundException e) {
                // A missing body without a known code counts as 404.
                if (responseCode == 0) {
                    responseCode = 404;
                }
            } catch (Exception e) {
                // Other failures are logged and end the check without any error event.
                Log.w(TAG, "Error while registering view: " + e.getMessage(), e);
                return;
            } finally {
                if (in != null) {
                    IOUtils.closeQuietly(in);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // When the licence data yields a true "ilv" flag, the response code is not evaluated.
            boolean ilv = getIlv(licenseData);
            if (ilv) {
                return;
            }

            String msg;
            int code;
            // 412 gives code 29. 404 and 403 give code 23, and 403 includes the response body in
            // the message. 200 and every other code end without an error.
            switch (responseCode) {
                case HttpURLConnection.HTTP_PRECON_FAILED:
                    msg = "UserID is required for playback";
                    code = 29;
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    code = 23;
                    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        msg = "Acme Player License invalid!";
                    } else {
                        msg = "Acme Player License invalid: " + body;
                    }
                    break;
                case HttpURLConnection.HTTP_OK:
                    return;
                default:
                    return;
            }
            postErrorAndDestroy(code, msg);
        }

        /**
         * Posts to the controller's main handler, which fires the error and then destroys the
         * controller.
         */
        private void postErrorAndDestroy(final int code, final String msg) {
            controller.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    controller.playerListeners.fireError(new BranovexPlayerException(2,
                            code, null, null, msg
                    ));
                    controller.destroy();
                }
            });
        }

        /**
         * Splits the licence text on dots; with exactly three parts, the middle one is
         * Base64-decoded and parsed as JSON, and its boolean "ilv" is returned. Any failure is
         * logged and counts as false.
         */
        private boolean getIlv(@NonNull byte[] licenseData) {
            boolean result = false;
            try {
                String licenseString = new String(licenseData, Charset.forName("UTF-8"));
                final String[] jwtParts = licenseString.split("\\.");
                if (jwtParts.length == 3) {
                    String payload = jwtParts[1];
                    byte[] ilvByteArray = Base64.decode(payload, Base64.DEFAULT);
                    String ilvPayload = new String(ilvByteArray, Charset.forName("UTF-8"));
                    JSONObject ilvObject = new JSONObject(ilvPayload);
                    if (ilvObject.has("ilv")) {
                        result = ilvObject.getBoolean("ilv");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error reading ILV : " + e.getMessage());
            }
            return result;
        }


        @NonNull
        private String getDrmType(@Nullable DrmConfiguration drmConfiguration) {
            if (drmConfiguration != null) {
                if (drmConfiguration instanceof DrmTodayConfiguration) {
                    return "drmtoday";
                } else {
                    return "custom";
                }
            } else {
                return "no";
            }
        }

        /**
         * The best DRM of the configuration is mapped to a short label; other values and no
         * configuration give an empty string.
         */
        @NonNull
        private String getCdmType(@Nullable DrmConfiguration drmConfiguration) {
            if (drmConfiguration != null) {
                switch (DrmUtils.selectBestDrm(drmConfiguration.drm)) {
                    case Widevine:
                        return "wv";
                    case Playready:
                        return "pr";
                    case Oma:
                        return "oma";
                }
            }
            return "";
        }

        /**
         * Security levels map to L1, L2 and L3; other values and no configuration give an empty
         * string.
         */
        @NonNull
        private String getDrmSecurityLevel(@Nullable DrmConfiguration drmConfiguration) {
            if (drmConfiguration != null) {
                switch (drmConfiguration.getSecurityLevel()) {
                    case SECURE_MEDIA_PATH:
                        return "L1";
                    case ROOT_OF_TRUST:
                        return "L2";
                    case SOFTWARE:
                        return "L3";
                }
            }
            return "";
        }

        /**
         * "true" only when the key store holds an entry for the configuration's offline id.
         */
        @NonNull
        private String getDrmOfflineFlag(@Nullable DrmConfiguration drmConfiguration) {
            if (drmConfiguration != null && drmConfiguration.offlineId != null && controller.getKeyStore() != null &&
                    controller.getKeyStore().get(drmConfiguration.offlineId) != null) {
                return "true";
            }
            return "false";
        }

        /**
         * Content types 0 to 3 map to labels; any other value gives an empty string.
         */
        @NonNull
        private String getContentType(int contentType) {
            switch (contentType) {
                case 0:
                    return "dash";
                case 1:
                    return "hls";
                case 2:
                    return "ss";
                case 3:
                    return "mp4";
            }
            return "";
        }
    }

    /**
     * Sends a message of type 10000 to each renderer and blocks until each is delivered. An
     * interrupt is logged and the loop moves on. Returns false without a player or renderers.
     */
    public boolean waitForMessages() {
        ExoPlayer player = this.player.get();
        if (player != null && renderers.size() > 0) {
            for (Renderer renderer : renderers) {
                PlayerMessage playerMessage = player.createMessage(renderer);
                try {
                    playerMessage.setType(10000).send().blockUntilDelivered();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while waiting for messages to be delivered");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fires on an automatic transition even when the index is unchanged, for example a period
     * repeating, and on any index change; period events go only to timeline listeners and need a
     * non-empty timeline.
     */
    void maybeChangePeriod(int reason) {
        Player player = this.player.get();
        if (player != null) {
            int periodIndex = player.getCurrentPeriodIndex();
            if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || periodIndex != this.currentPeriodIndex) {
                this.currentPeriodIndex = periodIndex;
                if (!playerListeners.getTimelineListeners().isEmpty()) {
                    Timeline timeline = player.getCurrentTimeline();
                    if (!timeline.isEmpty()) {
                        Timeline.Period period = new Timeline.Period();
                        playerListeners.firePeriodChanged(timeline.getPeriod(player.getCurrentPeriodIndex(), period, true));
                    }
                }
            }
        }
    }

    /**
     * Reposts itself every 500 ms while a player exists and a catchup type is set; it returns
     * without reposting otherwise. The buffered-ahead time in ms is the pre-buffer microseconds
     * divided by 1000 minus the current position. Checks only act while Playing.
     */
    private void maybeDoLiveCatchup() {
        ExoPlayer exoPlayer = player.get();
        if (exoPlayer == null) {
            return;
        }
        CatchupConfiguration catchupConfiguration = getLiveConfiguration().catchupConfiguration;
        if (catchupConfiguration.type == CatchupConfiguration.Type.NONE) {
            return;
        }
        if (getPlayerState() == State.Playing) {
            // buffered time ahead of the current position in milliseconds
            long bufferedAheadMs = getPreBufferTime() / 1000L - exoPlayer.getCurrentPosition();
            switch (catchupConfiguration.type) {
                case SPEED:
                    // SPEED only acts at normal trickplay speed. Example with upper 10,000 ms,
                    // lower 3,000 ms and coefficient 1.1: 12 s ahead switches to 1.1x, and at or
                    // below 3 s, or with nothing buffered ahead, it returns to 1x. During
                    // trickplay catchupSpeed is reset without touching the player.
                    if (playbackSpeed == 1f) {
                        if (bufferedAheadMs > 0) {
                            if (bufferedAheadMs > catchupConfiguration.upperTimeThresholdMs && catchupSpeed == 1f) {
                                catchupSpeed = catchupConfiguration.speedCoefficient;
                                exoPlayer.setPlaybackParameters(new PlaybackParameters(catchupConfiguration.speedCoefficient, 1f));
                                Log.i(TAG, "Performing live edge catchup: Speedup");
                            } else if (bufferedAheadMs <= catchupConfiguration.lowerTimeThresholdMs && catchupSpeed != 1f) {
                                catchupSpeed = 1f;
                                exoPlayer.setPlaybackParameters(new PlaybackParameters(1f, 1f));
                                Log.i(TAG, "Speedup completed");
                            }
                        } else if (bufferedAheadMs < 0 && catchupSpeed != 1f) {
                            catchupSpeed = 1f;
                            exoPlayer.setPlaybackParameters(new PlaybackParameters(1f, 1f));
                            Log.i(TAG, "Speedup completed");
                        }
                    } else {
                        catchupSpeed = 1f;
                    }
                    break;
                case SEEK:
                    // SEEK jumps to the live edge once more than the upper threshold is buffered
                    // ahead.
                    if (bufferedAheadMs > 0 && bufferedAheadMs > catchupConfiguration.upperTimeThresholdMs) {
                        Log.i(TAG, "Performing live edge catchup: Seeking");
                        setPositionInPeriod(getLiveEdgeUs());
                    }
                    break;
                default:
                    break;
            }
        }
        catchupActionPosted = true;
        getMainHandler().postDelayed(catchupLiveEdgeAction, CATCHUP_POLLING_DELAY_MS);
    }

    /**
     * Only records and logs the speed; the player's parameters are set by the callers.
     */
    private void setPlaybackSpeed(float speed) {
        if (this.playbackSpeed != speed) {
            Log.d(TAG, "Setting playback speed: " + speed);
            this.playbackSpeed = speed;
        }
    }

    /**
     * Restores the remembered video track override and, for audio, enables the audio renderers
     * again. Each remembered track is cleared once used, and nothing happens without a selector.
     */
    private void restoreTracksBeforeSpeedChange(boolean restoreVideo, boolean restoreAudio) {
        ExtendedTrackSelector trackSelector = this.trackSelector.get();
        if (trackSelector == null) {
            return;
        }
        if (restoreVideo && selectedVideoTrackBeforeSpeedChange != null) {
            trackSelector.setOldModel(playerModel);
            trackSelector.setVideoTrackOverride(selectedVideoTrackBeforeSpeedChange);
            selectedVideoTrackBeforeSpeedChange = null;
        }
        if (restoreAudio && selectedAudioTrackBeforeSpeedChange != null) {
            setRenderersEnabled(trackSelector, renderers, C.TRACK_TYPE_AUDIO, true);
            selectedAudioTrackBeforeSpeedChange = null;
        }
    }

    /**
     * Walks the cause chain, so a type wrapped at any depth matches, e.g. an ExoPlaybackException
     * caused by an IOException caused by a ParserException yields the ParserException.
     */
    @Nullable
    private <T> T instanceOf(@Nullable Throwable e, @NonNull Class<T> type) {
        while (e != null) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
            e = e.getCause();
        }
        return null;
    }

    /**
     * Each handler below fires one error with its own code and then releases the player.
     */
    private void onPlayerException(@NonNull DrmTodayException loadException, @NonNull Throwable e) {
        playerListeners.fireError(new BranovexPlayerException(2,
                15, "An error occurred during license acquisition", e));
        release();
    }

    private void onPlayerException(@NonNull ParserException loadException, @NonNull Throwable e) {
        playerListeners.fireError(new BranovexPlayerException(2,
                30, "An error occurred while parsing the Manifest", e));
        release();
    }

    /**
     * A key expiry found in the cause chain is reported as code 18 instead of 25.
     */
    private void onPlayerException(@NonNull DrmSession.DrmSessionException loadException, @NonNull Throwable e) {
        KeysExpiredException keysExpiredException = instanceOf(loadException.getCause(), KeysExpiredException.class);
        if (keysExpiredException != null) {
            onPlayerException(keysExpiredException, keysExpiredException);
        } else {
            playerListeners.fireError(new BranovexPlayerException(2,
                    25, "An error occurred during license acquisition", e));
            release();
        }
    }

    private void onPlayerException(@NonNull KeysExpiredException loadException, @NonNull Throwable e) {
        playerListeners.fireError(new BranovexPlayerException(2,
                18, "The current license key expired", e));
        release();
    }

    /**
     * Reports the cause of the behind-window exception, not the exception itself.
     */
    private void onPlayerException(@NonNull BehindLiveWindowException behindLiveWindowException, @NonNull Throwable e) {
        playerListeners.fireError(new BranovexPlayerException(2,
                22, "Playback position behind live window", behindLiveWindowException.getCause()));
        release();
    }

    /**
     * The HTTP error is wrapped in a DownloadException with -1 before being reported with code 16.
     */
    private void onPlayerException(@NonNull HttpDataSource.InvalidResponseCodeException loadException, @NonNull Throwable e) {
        DownloadException downloadException = new DownloadException(-1, loadException);
        playerListeners.fireError(new BranovexPlayerException(2,
                16, "Download error: ", downloadException));
        release();
    }

    private void onPlayerException(@NonNull MediaCodec.CryptoException cryptoException, @NonNull Throwable e) {
        playerListeners.fireError(new BranovexPlayerException(2, 6, "Error decrypting video data",
                cryptoException, cryptoException.getMessage() + " " + cryptoException.getErrorCode()));
        release();
    }

    /**
     * Parsing and restarting failures with a manifest URL ask the source selector for a new
     * config. With one, the config is adjusted, the player released and the new config opened;
     * otherwise code 7 is reported and the player released.
     */
    private void onPlayerException(@NonNull ManifestFallbackException fallbackException, @NonNull Throwable e) {
        PlayerConfig newPlayerConfig = null;
        if (fallbackException.type == ManifestFallbackException.Type.Parsing
                || fallbackException.type == ManifestFallbackException.Type.Restarting) {
            if (fallbackException.manifestUrl != null && sourceSelector != null) {
                newPlayerConfig = sourceSelector.onRestart(fallbackException.manifestUrl, getPlayerConfig());
            }
        }
        if (newPlayerConfig != null) {
            Log.w(TAG, "Trying to recover by restarting the playback with manifest: " + fallbackException.manifestUrl);
            // Runs before release because getPlayerConfig returns null once release has cleared
            // the stored config.
            newPlayerConfig = maybeUpdateFallbackPlayerConfig(newPlayerConfig);
            release();
            open(newPlayerConfig);
        } else {
            playerListeners.fireError(new BranovexPlayerException(2, 7, fallbackException.getMessage()
                    , fallbackException, fallbackException.getMessage()));
            release();
        }
    }

    private void onPlayerException(@NonNull BranovexPlayerException e) {
        playerListeners.fireError(e);
        release();
    }

    /**
     * Carries the current position and volume into the fallback config, keeps a manual quality as
     * a manual ABR selection, and prefers the languages of the selected audio and subtitle tracks.
     */
    @NonNull
    private PlayerConfig maybeUpdateFallbackPlayerConfig(@NonNull PlayerConfig playerConfig) {
        PlayerConfig currentPlayerConfig = getPlayerConfig();
        if (currentPlayerConfig == null) {
            Log.e(TAG, "Can't apply current playback settings");
            return playerConfig;
        } else {
            PlayerConfig.Builder builder = new PlayerConfig.Builder(playerConfig);
            builder.positionUs(currentPlayerConfig.positionUs);
            builder.volume(currentPlayerConfig.volume);
            if (getVideoQualityMode() == -2) {
                VideoTrackQuality quality = getVideoQuality();
                if (quality != null) {
                    AbrConfiguration abrConfiguration = getAbrConfiguration();
                    abrConfiguration = abrConfiguration.update().manualSelection(quality.getFormat()).get();
                    builder.abrConfiguration(abrConfiguration);
                }
            }
            // keep the languages of the selected tracks
            String audioHlsTrack = selectedAudioTrack != null ? selectedAudioTrack.getLanguage() : null;
            if (audioHlsTrack != null) {
                builder.preferredAudioLanguage(audioHlsTrack);
            }
            String preferredTextLanguage = selectedSubtitleTrack != null ? selectedSubtitleTrack.getLanguage() : null;
            if (preferredTextLanguage != null) {
                builder.preferredTextLanguage(preferredTextLanguage);
            }
            return builder.get();
        }
    }

    public long getBitrateEstimate() {
        return bandwidthMeterWrapper.getBitrateEstimate();
    }


    /**
     * Request type 0 gets the content parameters and type 1 the segment parameters; other types
     * pass through unchanged. Headers overwrite same-named ones, and query parameters are
     * appended, e.g. a segment request with {a=1} gets "?a=1" added to its URI.
     */
    private static final class BaseRequestModifier implements RequestModifier {
        @NonNull
        private final PlayerConfig playerConfig;

        BaseRequestModifier(@NonNull PlayerConfig playerConfig) {
            this.playerConfig = playerConfig;

        }

        @NonNull
        @Override
        public Request onRequest(@NonNull Request request) {
            Bundle headerParameter = null;
            Bundle queryParameter = null;
            // type 0 is the content (manifest) request, type 1 a segment request
            if (request.type == 0) {
                headerParameter = playerConfig.contentParameters;
                queryParameter = playerConfig.contentQueryParameters;
            } else if (request.type == 1) {
                headerParameter = playerConfig.segmentParameters;
                queryParameter = playerConfig.segmentQueryParameters;
            }

            if (headerParameter != null) {
                Set<String> keys = headerParameter.keySet();
                for (String key : keys) {
                    request.headers.put(key, headerParameter.getString(key));
                }
            }
            if (queryParameter != null) {
                Uri.Builder uriBuilder = request.getUri().buildUpon();
                Set<String> keys = queryParameter.keySet();
                for (String key : keys) {
                    uriBuilder.appendQueryParameter(key, queryParameter.getString(key));
                }
                request.setUri(uriBuilder.build());
            }
            return request;
        }
    }

    /**
     * Pausing means the player is ready but not playing; Finished is reported when the content has
     * ended.
     */
    public enum State {
        Idle,
        Preparing,
        Buffering,
        Pausing,
        Playing,
        Finished
    }

}
