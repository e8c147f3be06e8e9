package com.branovex.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.LicenseLoader;
import com.branovex.ManifestLicenseLoader;
import com.branovex.SimpleLicenseLoader;
import com.branovex.analytics.Crashlog;
import com.branovex.android.downloader.Downloadable;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.android.network.ConnectivityCheck;
import com.branovex.android.network.DefaultConnectivityCheck;
import com.branovex.android.network.DefaultHttpDataSourceBuilder;
import com.branovex.android.network.HttpDataSourceBuilder;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.DefaultPlayerPlugin;
import com.branovex.android.player.DefaultTrackTypeProvider;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.TrackTypeProvider;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Provides central API for initializing and configuring the branoVex Player SDK.
 */
public final class PlayerSDK {

    private static final String TAG = "PlayerSDK";

    /**
     * Force usage of Widevine L3.
     * Configure before calling {@link #init(Context)}
     */
    public static boolean FORCE_WIDEVINE_L3 = false;

    /**
     * Force usage of the unsecured decoder for DRM protected content.
     * Configure before calling {@link #init(Context)}
     */
    public static boolean FORCE_UNSECURED_DECODER = false;

    /**
     * Custom {@link java.security.KeyStore} used for SSL connections.
     */
    public static java.security.KeyStore SSL_KEY_STORE;

    /**
     * Enables a workaround for the maximum number of reference frames.
     */
    public static boolean ENABLE_MAX_REF_FRAME_WORKAROUND = false;

    /**
     * Forces the video codec max input size to be treated as unknown.
     */
    public static boolean FORCE_VIDEO_CODEC_MAX_INPUT_SIZE_UNKNOWN = false;

    /**
     * Disables the use of a secure surface view.
     */
    public static boolean SECURE_SURFACE_VIEW_DISABLED = false;

    /**
     * Overwrites HD playback support for secondary displays.
     */
    public static int SECONDARY_DISPLAY = 6;

    /**
     * Overwrites HD playback support for HD content.
     */
    public static int PLAYBACK_HD_CONTENT = 6;

    /**
     * Use this to filter out certain codecs during the playback initialization.
     * 0 means no codec filter is used.
     */
    public static int VIDEO_CODEC_FILTER = 0;

    /**
     * Use this to filter out certain video tracks based on their size during the playback initialization.
     */
    public static Point VIDEO_SIZE_FILTER = SdkConsts.VIDEO_SIZE_FILTER_AUTO;

    /**
     * Merges video tracks.
     */
    public static boolean MERGE_VIDEO_TRACKS = true;

    /**
     * Enables the DASH event callback.
     */
    public static boolean ENABLE_DASH_EVENT_CALLBACK = false;

    /**
     * Enables a workaround that treats every video frame as a sync frame.
     */
    public static boolean ENABLE_WORKAROUND_EVERY_VIDEO_FRAME_IS_SYNC_FRAME = false;

    /**
     * Clip the periods of the media used with a player.
     */
    public static boolean CLIP_PERIODS = false;

    /**
     * Default network configuration to be used by the downloader.
     */
    public static NetworkConfiguration DEFAULT_DOWNLOADER_NETWORK_CONFIGURATION = new NetworkConfiguration();

    /**
     * Defines preference for codecs that are implemented by hardware or software. Can be set in a range of 0 to 100.
     */
    public static float PREFERENCE_CODEC_IMPL     = 100;

    /**
     * Defines preference for codecs of track type Audio, Video or other (data, text, metadata, etc.). Can be set in a range of 0 to 100.
     */
    public static float PREFERENCE_TRACK_TYPE     = 40;

    /**
     * Defines preference for codec mime types h.264, h.265, vp9 or any other video codec. Can be set in a range of 0 to 100.
     */
    public static float PREFERENCE_CODEC_MIME     = 20;

    /**
     * Defines preference for codec with higher pixel counts. When 1080p and 4k are available the tracks with higher pixel count
     * are preferred. Can be set in a range of 0 to 100.
     */
    public static float PREFERENCE_PIXEL_COUNT    = 10;


    /**
     * Defines preference of hardware codecs. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_IMPL_HW         = 1.0f;

    /**
     * Defines preference of software codecs. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_IMPL_SW         = 0.5f;


    /**
     * Defines preference of h.265/HEVC codec with hardware support. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_MIME_H265_HW    = 1.0f;

    /**
     * Defines preference of h.265/HEVC codec with software support. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_MIME_H265_SW    = 0.3f;

    /**
     * Defines preference of h.264/AVC codec with hardware support. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_MIME_H264_HW    = 0.5f;

    /**
     * Defines preference of h.264/AVC codec with software support. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_MIME_H264_SW    = 0.4f;

    /**
     * Defines preference of other video codec mime types. Can be set in a range of 0 to 1.
     */
    public static float CODEC_WEIGHT_MIME_OTHER      = 0.2f;

    /**
     * Controls automatic Crashlog reporting.
     */
    public static int CRASHLOG_AUTO_REPORT = 2;

    /**
     * Controls fast bitrate switching. Set to 2 for devices known not to support it.
     */
    public static int FAST_BITRATE_SWITCHING = 0;

    /**
     * A list of devices for which fast bitrate switching will be disabled.
     */
    private static final Device[] FAST_BITRATE_SWITCHING_BLACKLIST = new Device[]{
            new Device("samsung", "Nexus 10"),
    };

    /**
     * A list of devices where dummy surfaces are forcefully disabled.
     */
    private static final Device[] DUMMY_SURFACE_BLACKLIST = new Device[]{
            new Device("Sony", "BRAVIA", true)
    };

    /**
     * Controls the usage of dummy surfaces. Set to 2 for devices known not to support them.
     *
     * See {@link #DUMMY_SURFACE_BLACKLIST} for details.
     */
    public static int DUMMY_SURFACE_MODE = 0;

    /**
     * Setting this to true will enable prescanning of DASH manifests.
     */
    public static boolean PRESCAN_DASH_MANIFESTS = false;

    /**
     * Called to create HTTP data sources.
     */
    public static @NonNull HttpDataSourceBuilder HTTP_DATASOURCE_BUILDER =
            new DefaultHttpDataSourceBuilder();

    /**
     * When enabled a single DRM session is used.
     */
    public static boolean FORCE_SINGLE_DRM_SESSION = false;

    /**
     * A factory to create subtitle preview builder.
     */
    public static @Nullable SubtitlesPreviewBuilder SUBTITLE_PREVIEW_BUILDER = null;

    /**
     * Used to override the default key store used for secure key storage.
     *
     * If not set, default implementation based on {@link android.content.SharedPreferences} is used.
     * Set before calling init.
     */
    public static KeyStore DEFAULT_KEY_STORE = null;

    /**
     * Used to provide a custom implementation of ConnectivityCheck.
     *
     * If not set, default implementation is used. Set before calling init.
     */
    public static @Nullable ConnectivityCheck CONNECTIVITY_CHECKER = null;

    public static TrackTypeProvider TRACK_TYPE_PROVIDER = null;

    /**
     * Controls whether trick mode track switching is enabled.
     */
    public static boolean ENABLE_TRICK_MODE_TRACK_SWITCH = false;

    /**
     * Regular connectivity checks are disabled by default. Set this flag to
     * true to start them.
     */
    public static boolean ENABLE_CONNECTIVITY_CHECKS = false;

    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Initialization timeout in milliseconds. Controls how long to wait for the initialization to finish.
     */
    private static final int INITIALIZATION_TIMEOUT = 5000;

    private static Context ctx = null;
    private static boolean initializerCreated = false;
    private static boolean initialized = false;
    private static Throwable initializerError;
    private static List<Drm> registeredPlugins = new ArrayList<Drm>();

    public static LicenseLoader licenseLoader;

    private final static List<TrackRendererPlugin> trackRendererPlugins = new ArrayList<TrackRendererPlugin>();
    private final static List<PlayerPlugin> playerPlugins = new ArrayList<PlayerPlugin>();
    private final static List<Downloadable> downloadablePlugins = new ArrayList<Downloadable>();
    private final static List<PlayerViewPlugin> playerViewPlugins = new ArrayList<PlayerViewPlugin>();
    private final static List<PlayerControllerPlugin> playerControllerPlugins = new ArrayList<PlayerControllerPlugin>();
    private final static Map<Class, Plugin> pluginRegistry = new HashMap<Class, Plugin>();
    private final static Map<Class, DrmLicenseManagerComponent> drmComponentRegistry = new HashMap<Class, DrmLicenseManagerComponent>();
    private final static Semaphore initializerLock = new Semaphore(1, true);

    static {
        // Preload native libs
        CLLibraryLoader.register("gnustl_shared");
        CLLibraryLoader.register("abr");
        CLLibraryLoader.register("sdk");

        // Register with the factory
        PlayerSDK.register(new DefaultPlayerPlugin());
    }

    /**
     * Setup a default cookie manager to store cookies globally.
     * Use an internal instance so we can detect if the caller has replaced the default already via CookieHandler.setDefault.
     */
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerSDK() {
    }

    /**
     * Initializes the Player SDK using the license loaded from the application manifest.
     *
     * @param ctx The context used for initialization.
     */
    public static void init(@NonNull final Context ctx) {
        PlayerSDK.init(ctx, new ManifestLicenseLoader(ctx));
    }

    public static void init(@NonNull final Context ctx, final String defaultLicenseKey) {
        PlayerSDK.init(ctx, new SimpleLicenseLoader(defaultLicenseKey));
    }

    public static void init(@NonNull final Context ctx, @NonNull final LicenseLoader licenseLoader) {
        // Initialization starts at most once: while a context is set or an initializer thread
        // exists, later calls are ignored, even with a different license loader. After a failure,
        // onInitError clears both flags, so init may be called again.
        if (PlayerSDK.ctx == null && !initializerCreated) {
            // The application context is kept rather than the caller's context, so a static
            // reference never pins an Activity.
            PlayerSDK.ctx = ctx.getApplicationContext();
            PlayerSDK.licenseLoader = licenseLoader;
            PlayerSDK.initializerCreated = true;
            PlayerSDK.initializerError = null;

            // We do set some things already to prevent them getting overridden or null calls
            // Others will be initialized later
            if (PlayerSDK.DEFAULT_KEY_STORE == null) {
                PlayerSDK.DEFAULT_KEY_STORE = new SharedPreferencesKeyStore(PlayerSDK.ctx);
            }
            if (PlayerSDK.CONNECTIVITY_CHECKER == null) {
                PlayerSDK.CONNECTIVITY_CHECKER = new DefaultConnectivityCheck(ctx, "google.com");
            }
            if (PlayerSDK.TRACK_TYPE_PROVIDER == null) {
                PlayerSDK.TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
            }

            // The lock is held until initialization finishes or fails, so that
            // waitForInitialization() blocks in the meantime.
            try {
                // The permit is taken on the calling thread and released only by
                // postLicenseLoading on success or by onInitError on failure.
                // waitForInitialization blocks on this same permit, so it cannot return early.
                initializerLock.acquire();

                InitializerThread initThread = new InitializerThread();
                initThread.start();
            } catch (Throwable t) {
                // If starting the thread fails, the permit taken above must be handed back here,
                // or every waiter would time out instead of seeing the error.
                onInitError(t);
                initializerLock.release();
            }
        }
    }

    public static void waitForInitialization() throws Throwable {
        // A failure recorded by an earlier attempt is rethrown first, because onInitError also
        // clears initializerCreated, and without this check the caller would get the generic "not
        // initialized" error instead.
        maybeThrowInitializerError();
        if (!initializerCreated) {
            throw new BranovexPlayerException(2, 8, "PlayerSDK is not initialized! Make sure you call PlayerSDK.init!", null);
        }
        if (!initialized) {
            // Waits at most INITIALIZATION_TIMEOUT (5000 ms) for the initializer to release the
            // permit.
            if (initializerLock.tryAcquire(INITIALIZATION_TIMEOUT, TimeUnit.MILLISECONDS)) {
                // Only waiting for the initializer, so release right away
                initializerLock.release();
            } else {
                Log.e(TAG, "Unable to initialize in time!");
                throw new BranovexPlayerException(2, 8, "Unable to initialize the player in time!", null);
            }
            // The permit is released on failure as well as on success, so the error must be
            // checked again after the wait.
            maybeThrowInitializerError();
        }
    }

    /**
     * Method for the internal components to have access to the application context.
     *
     * @return A static application context.
     */
    public static Context getContext() {
        // initializerError is attached as the cause, so after a failed init the root error shows
        // up in the stack trace.
        if (ctx == null) {
            throw new RuntimeException("branoVex SDK not initialized!", initializerError);
        } else
            return ctx;
    }

    /**
     * Registers a track renderer plugin.
     *
     * @param plugin The plugin that should support rendering of a certain kind of content.
     */
    public static void register(@NonNull final TrackRendererPlugin plugin) {
        // Only one instance per concrete class is kept. A second instance of the same class is
        // ignored with a warning rather than replacing the first.
        for (TrackRendererPlugin rendererPlugin : trackRendererPlugins) {
            if (rendererPlugin.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Renderer plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!trackRendererPlugins.contains(plugin)) {
            // New plugins go to the front, so the most recently registered plugin comes first in
            // getTrackRendererPlugins.
            trackRendererPlugins.add(0, plugin);
        }
    }

    /**
     * Registers a {@link PlayerPlugin}.
     *
     * @param plugin The player plugin that should control a certain kind of media.
     */
    public static void register(@NonNull final PlayerPlugin plugin) {
        for (PlayerPlugin playerPlugin : playerPlugins) {
            if (playerPlugin.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Player plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!playerPlugins.contains(plugin)) {
            // Prepended like renderer plugins. The static initializer registers
            // DefaultPlayerPlugin first, so it ends up last and any plugin registered later comes
            // before it.
            playerPlugins.add(0, plugin);
        }
    }

    /**
     * Registers a {@link Downloadable} plugin.
     *
     * @param downloader The downloadable that should be used.
     */
    public static void register(@NonNull final Downloadable downloader) {
        for (Downloadable downloadable : downloadablePlugins) {
            if (downloadable.getClass().equals(downloader.getClass())) {
                Log.w(TAG, "Downloadable plugin of type " + downloader.getClass() + " is already registered");
                return;
            }
        }
        if (!downloadablePlugins.contains(downloader)) {
            downloadablePlugins.add(0, downloader);
        }
    }

    /**
     * Registers a DRM plugin
     *
     * @param drm an implementation of a Drm to plug-in
     */
    public static void register(@NonNull final Drm drm) {
        // Unlike the other register methods, nothing is deduplicated here: the same Drm can be
        // added more than once.
        registeredPlugins.add(drm);
    }

    public static void register(@NonNull final Plugin plugin) {
        // Keyed by concrete class. The plugin's register() hook runs only the first time its class
        // is seen.
        if (pluginRegistry.containsKey(plugin.getClass())) {
            Log.w(TAG, "Plugin " + plugin.getClass().getName() + " already registered");
        } else {
            plugin.register();
            pluginRegistry.put(plugin.getClass(), plugin);
        }
    }

    public static void registerDrmLicenseManagerComponent(DrmLicenseManagerComponent drmComponent) {
        if (drmComponentRegistry.containsKey(drmComponent.getClass())) {
            Log.w(TAG, "DrmLicenseManagerComponent " + drmComponent.getClass().getName() + " already registered");
        } else {
            // A component whose register() throws is logged and left out of the registry, so a
            // later call with the same class will try again.
            try {
                drmComponent.register();
                drmComponentRegistry.put(drmComponent.getClass(), drmComponent);
            } catch (Exception e) {
                Log.w(TAG, "Exception while registering DrmLicenseManagerComponent " + drmComponent.getClass().getName() + ": " + e);
            }
        }
    }

    /**
     * Registers a player view plugin.
     *
     * @param plugin The plugin that should support rendering of a certain kind of content.
     */
    public static void register(@NonNull final PlayerViewPlugin plugin) {
        for (PlayerViewPlugin playerViewPlugin : playerViewPlugins) {
            if (playerViewPlugin.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "PlayerView-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        playerViewPlugins.add(0, plugin);
    }

    /**
     * Registers a player controller plugin.
     *
     * @param plugin The plugin that should support controlling of certain kind of content.
     */
    public static void register(@NonNull final PlayerControllerPlugin plugin) {
        for (PlayerControllerPlugin playerControllerPlugin : playerControllerPlugins) {
            if (playerControllerPlugin.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "PlayerController-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        playerControllerPlugins.add(0, plugin);
    }

    @Nullable
    public static <T extends Plugin> T getPlugin(Class<T> clazz) {
        // Unchecked cast. It holds because register(Plugin) stores each plugin under its own
        // getClass(). A lookup by a superclass or interface returns null.
        return (T) pluginRegistry.get(clazz);
    }

    public static List<TrackRendererPlugin> getTrackRendererPlugins() {
        // Read-only views over the live lists. Later registrations show up in them, and callers
        // cannot modify the lists.
        return Collections.unmodifiableList(trackRendererPlugins);
    }

    public static List<PlayerPlugin> getPlayerPlugins() {
        return Collections.unmodifiableList(playerPlugins);
    }

    public static Collection<Plugin> getPlugins() {
        return Collections.unmodifiableCollection(pluginRegistry.values());
    }

    public static Collection<DrmLicenseManagerComponent> getDrmLicenseManagerComponents() {
        return Collections.unmodifiableCollection(drmComponentRegistry.values());
    }

    public static List<Downloadable> getDownloadablePlugins() {
        return Collections.unmodifiableList(downloadablePlugins);
    }

    public static List<PlayerViewPlugin> getPlayerViewPlugins() {
        return Collections.unmodifiableList(playerViewPlugins);
    }

    public static List<PlayerControllerPlugin> getPlayerControllerPlugins() {
        return Collections.unmodifiableList(playerControllerPlugins);
    }


    /**
     * Checks whether the given Drm plugin was registered.
     *
     * @param plugin The Drm instance to check.
     * @return True if given plugin was registered before.
     */
    public static boolean isPluginRegistered(@NonNull final Drm plugin) {
        // Uses Drm.equals, not class identity as the other registries do.
        return registeredPlugins.contains(plugin);
    }

    /**
     * Appends the device to a list which uses the legacy screen resolution getter.
     */
    public static void addLegacyDeviceScreenResolution(String manufacturer, String model) {
        Log.w(TAG, "ExoPlayer 2.14 has no legacy screen resolution getter for " + new Pair<String, String>(manufacturer, model));
    }

    /**
     * Rethrows the initialization error, if there is one.
     */
    private static void maybeThrowInitializerError() throws Throwable {
        // The stored error stays in place after it is thrown, so each later call throws it again
        // until init runs once more.
        if (initializerError != null) {
            Log.e(TAG, "Initialization failed: " + initializerError.getMessage(), initializerError);
            throw initializerError;
        }
    }

    /**
     * Loads the native libraries and checks the license off the main thread. The remaining setup
     * is posted to the main thread.
     */
    private static class InitializerThread extends Thread {

        @Override
        public void run() {
            try {
                CLLibraryLoader.load();
                // The license is checked only when native loading is enabled. With
                // CLLibraryLoader.ENABLED false this step is skipped.
                if (CLLibraryLoader.ENABLED && !validateLicense()) {
                    BranovexPlayerException ex = new BranovexPlayerException(2, 8, "Error while initializing the Player SDK", new BranovexPlayerException(2, 23, "Invalid license!", null));
                    throw ex;
                }
                // Post initialization to be done on ui thread
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postLicenseLoading();
                    }
                });
            } catch (Throwable t) {
                // Any failure here, including the invalid-license exception, records the error and
                // releases the permit, so waitForInitialization wakes up and rethrows it.
                onInitError(t);
                initializerLock.release();
            }
        }
    }

    /**
     * Runs on the main thread through uiHandler. If something here throws before the release
     * below, the permit is never returned and waiters time out after 5000 ms.
     */
    private static void postLicenseLoading() {
        String userAgent = new UserAgent().toString();
        Crashlog.set("CL-SDK-Version", "4.2.11 [28]");
        Log.d(TAG, "UserAgent: " + userAgent);

        Log.i(TAG, "Initialized branoVex SDK version " + PlayerSDK.getVersion());

        Device device = new Device(Build.MANUFACTURER, Build.MODEL);
        for (final Device blacklistedDevice : FAST_BITRATE_SWITCHING_BLACKLIST) {
            if (blacklistedDevice.equals(device)) {
                Log.w(TAG, "Disabling Fast Bitrate Switching for known unsupported device: " + device);
                // FAST_BITRATE_SWITCHING is overwritten for listed devices whatever the caller
                // set. DUMMY_SURFACE_MODE below is changed only when it is still 0.
                FAST_BITRATE_SWITCHING = 2;
                break;
            }
        }

        if (DUMMY_SURFACE_MODE == 0) {
            for (final Device blacklistedDevice : DUMMY_SURFACE_BLACKLIST) {
                if (blacklistedDevice.equals(device)) {
                    Log.w(TAG, "Disabling Dummy Surface usage for known unsupported device: " + device);
                    DUMMY_SURFACE_MODE = 2;
                    break;
                }
            }
        }

        // An existing default CookieHandler, such as one the app installed, is left in place.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(defaultCookieManager);
        }

        // The flag is set before the permit is released, so a waiter that gets the permit
        // afterwards sees initialized as true.
        PlayerSDK.initialized = true;
        // Release the lock
        PlayerSDK.initializerLock.release();

        // Let's set up all the plugins
        for (Plugin plugin : pluginRegistry.values()) {
            plugin.init(getContext());
        }
    }

    private static void onInitError(@NonNull final Throwable throwable) {
        Log.e(TAG, "Error while initializing the Player SDK: " + throwable.getMessage(), throwable);
        Crashlog.log(TAG, "Error while initializing the Player SDK: " + throwable.getMessage());
        Crashlog.report(throwable);
        // Undoes the state set by init so that a later init call passes its guard and starts over.
        // CONNECTIVITY_CHECKER is not cleared.
        ctx = null;
        DEFAULT_KEY_STORE = null;
        TRACK_TYPE_PROVIDER = null;
        initializerCreated = false;
        initializerError = throwable;
    }

    /**
     * Validates the license natively.
     *
     * @return true if the license is valid
     */
    private static native boolean validateLicense();

    @NonNull
    public static String getVersion() {
        return "4.2.11";
    }

    /**
     * Internal class to identify devices by manufacturer and model.
     */
    private static class Device {
        /**
         * Identifies a device by manufacturer and model. Fields may be null, and equals treats two
         * nulls as equal.
         */
        public final String manufacturer;
        public final String model;
        public final boolean modelPrefixMatch;

        public Device(String manufacturer, String model) {
            this(manufacturer, model, false);
        }

        public Device(String manufacturer, String model, boolean modelPrefixMatch) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.modelPrefixMatch = modelPrefixMatch;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Device device = (Device) o;

            if (manufacturer != null ? !manufacturer.equals(device.manufacturer) : device.manufacturer != null) return false;
            // Prefix matching is applied only from the listed device's side. For example,
            // Device("Sony", "BRAVIA", true) equals a device with model "BRAVIA 4K", but not the
            // other way round, so the listed device must be the receiver of equals.
            if (modelPrefixMatch && device.model != null && this.model != null) {
                return device.model.startsWith(this.model);
            } else {
                return model != null ? model.equals(device.model) : device.model == null;
            }
        }

        @Override
        public int hashCode() {
            int result = manufacturer != null ? manufacturer.hashCode() : 0;
            // The hash uses the full model, so prefix-matching devices can be equal but have
            // different hash codes. Device must not be used as a key in hash-based collections.
            result = 31 * result + (model != null ? model.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Device{" +
                    "manufacturer='" + manufacturer + '\'' +
                    ", model='" + model + '\'' +
                    '}';
        }
    }
}
