package com.branovex.sdk.debug;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This plugin is intended to debug Presto behavior.
 */
public class DebugPlugin extends Plugin {

    /**
     * Log tag shared by every class in this package.
     */
    static final String TAG = "DebugPlugin";

    @IdRes
    public static final int DEBUG_OVERLAY_ID = R.id.presto_debug_overlay_view;

    /**
     * It should log the bundle data we receive for "openBundle"
     */
    public final boolean logOpenBundle;

    /**
     * It should log when we start a load. E.g. downloads of manifest, segments and so on
     */
    public final boolean logDownloadStarted;
    /**
     * It should log when a load is completed successfully
     */
    public final boolean logDownloadCompleted;
    /**
     * It should log when a load is cancelled
     */
    public final boolean logDownloadCanceled;
    /**
     * It should log when we discard a part of the media buffer
     */
    public final boolean logDownloadUpstreamDiscarded;

    /**
     * Enabled the on-screen overlay
     */
    public final boolean enableDebugOverlay;
    /**
     * Configures where to put the overlay
     */
    public final DebugOverlayPosition debugOverlayPosition;
    /**
     * This enables tracking & logging any errors that are encountered during downloads.
     */
    public final boolean logDownloadError;

    /**
     * This enables logging of requests.
     */
    public final List<Integer> logRequestTypes;

    /**
     * This enables logging of responses.
     */
    public final List<Integer> logResponseTypes;

    /**
     * Log individual events from Video Renderer.
     */
    public final boolean logVideoRendererEvents;

    /**
     * Will log the video renderer counters periodically.
     *
     * To enable event logging from Video Renderer, use {@link #logVideoRendererEvents}.
     */
    public final boolean logDecoderCounters;

    /**
     * When set, register() wraps the global HTTP data source builder with a rate limiter.
     */
    public final boolean enableRateLimiter;
    /**
     * The rate limiter starts at this value; it is printed with stringForBitrate.
     */
    public final long initialRateLimitBps;

    /**
     * Stays null unless register() ran with the rate limiter enabled.
     */
    private @Nullable RateLimitingHttpDataSourceBuilder rateLimiter;

    /**
     * The request and response type lists are shared with the builder, not copied, so later
     * builder calls change this plugin's lists too.
     */
    private DebugPlugin(Builder builder) {
        this.logOpenBundle = builder.logOpenBundle;
        this.logDownloadStarted = builder.logDownloadStarted;
        this.logDownloadCompleted = builder.logDownloadCompleted;
        this.logDownloadCanceled = builder.logDownloadCanceled;
        this.logDownloadUpstreamDiscarded = builder.logDownloadUpstreamDiscarded;
        this.enableDebugOverlay = builder.enableDebugOverlay;
        this.logDownloadError = builder.logDownloadError;
        this.logRequestTypes = builder.logRequestTypes;
        this.logResponseTypes = builder.logResponseTypes;
        this.debugOverlayPosition = builder.debugOverlayPosition;
        this.logVideoRendererEvents = builder.logVideoRendererEvents;
        this.logDecoderCounters = builder.logDecoderCounters;
        this.enableRateLimiter = builder.enableRateLimiter;
        this.initialRateLimitBps = builder.initialLimitBps;
    }

    @Override
    protected void register() {
        Log.i(TAG, "Debug Plugin registered");

        // The controller plugin is always registered, whatever the flags are.
        PlayerSDK.register(new DebugPlayerControllerPlugin(this));

        // The overlay needs both plugins; its position is fixed at registration.
        if (this.enableDebugOverlay) {
            PlayerSDK.register(new DebugOverlayPlugin());
            PlayerSDK.register(new DebugOverlayControllerPlugin(this.debugOverlayPosition));
        }


        Log.i(TAG, "Number of supported DRM systems: " + DrmUtils.getSupportedDRM().size());

        for (Drm d : DrmUtils.getSupportedDRM()) {
            Log.i(TAG, "Supported DRM " + d + " security level: " + DrmUtils.getDeviceSecurityLevel(d));
        }

        if (this.enableRateLimiter) {
            Log.i(TAG, "Rate limiter enabled with initial limit set to " + StringUtils.stringForBitrate(this.initialRateLimitBps));
            // The current global builder becomes the delegate, so its earlier setup stays in
            // place. Calling register twice would wrap a rate limiter inside another.
            this.rateLimiter = new RateLimitingHttpDataSourceBuilder(PlayerSDK.HTTP_DATASOURCE_BUILDER, this.initialRateLimitBps);
            PlayerSDK.HTTP_DATASOURCE_BUILDER = this.rateLimiter;
        }
    }

    /**
     * Null unless the rate limiter was enabled and register() has run.
     */
    @Nullable
    public RateLimiter getRateLimiter() {
        return this.rateLimiter;
    }

    /**
     * Nested bundles are walked recursively under the same prefix, so a nested key looks the same
     * as a top-level key.
     */
    static void logBundleData(@NonNull String prefix, @NonNull Bundle bundle) {
        for (String key : bundle.keySet()){
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                Log.d(DebugPlugin.TAG, prefix + ": " + key+" -> " + "Bundle");
                logBundleData(prefix, (Bundle) value);
            } else {
                Log.d(DebugPlugin.TAG, prefix + ": " + key+" -> " + value);
            }
        }
    }

    public enum DebugOverlayPosition {
        Fullscreen,

        LeftTop,
        RightTop,

        LeftBottom,
        RightBottom
    }

    /**
     * Every flag defaults to false and both type lists start empty, so nothing is logged until a
     * setter enables it.
     */
    public static class Builder {
        DebugOverlayPosition debugOverlayPosition = DebugOverlayPosition.Fullscreen;
        boolean logOpenBundle;
        boolean logDownloadStarted;
        boolean logDownloadCompleted;
        boolean logDownloadCanceled;
        boolean logDownloadUpstreamDiscarded;
        boolean enableDebugOverlay;
        boolean logDownloadError;
        boolean logVideoRendererEvents;
        boolean logDecoderCounters;
        boolean enableRateLimiter;
        long initialLimitBps;

        final List<Integer> logRequestTypes = new ArrayList<>();
        final List<Integer> logResponseTypes = new ArrayList<>();

        /**
         * Configure to log everything with the given value.
         * @param v true to log everything, false to disable logging.
         */
        public Builder logAll(boolean v) {
            this.logOpenBundle = v;
            this.logDownloadStarted = v;
            this.logDownloadCompleted = v;
            this.logDownloadCanceled = v;
            this.logDownloadUpstreamDiscarded = v;
            this.enableDebugOverlay = v;
            this.logDownloadError = v;
            this.logVideoRendererEvents = v;
            this.logDecoderCounters = v;

            // 3: DRM provision, 4: DRM license, 0: manifest, 1: segment, 2: other
            this.logResponseType(3);
            this.logResponseType(4);
            this.logRequestType(3);
            this.logRequestType(4);
            this.logRequestType(0);
            this.logRequestType(1);
            this.logRequestType(2);

            return this;
        }

        /**
         * Configure whether to log the bundle data received when the player opens a bundle.
         */
        public Builder logOpenBundle(boolean v) {
            this.logOpenBundle = v;
            return this;
        }

        /**
         * Configure whether to log when we start a load. E.g. downloads of manifest, segments and so on
         */
        public Builder logDownloadStarted(boolean v) {
            this.logDownloadStarted = v;
            return this;
        }

        /**
         * Configure whether to log information about a successfully completed load
         */
        public Builder logDownloadCompleted(boolean v) {
            this.logDownloadCompleted = v;
            return this;
        }

        /**
         * Configure whether to log when a load is cancelled
         */
        public Builder logDownloadCanceled(boolean v) {
            this.logDownloadCanceled = v;
            return this;
        }
        /**
         * Configure whether to log errors during load attempts. Each eventual retry attempt
         * due to an error will be also be reported if enabled.
         */
        public Builder logDownloadError(boolean v) {
            this.logDownloadError = v;
            return this;
        }
        /**
         * Configure whether to log when we discard a part of the media buffer
         */
        public Builder logDownloadUpstreamDiscarded(boolean v) {
            this.logDownloadUpstreamDiscarded = v;
            return this;
        }

        /**
         * Configure whether to enable the debug overlay
         */
        public Builder debugOverlay(boolean v) {
            this.enableDebugOverlay = v;
            return this;
        }

        /**
         * Configures the position where the debug overlay is shown. Defaults to
         * {@link com.branovex.sdk.debug.DebugPlugin.DebugOverlayPosition#Fullscreen}.
         */
        public Builder debugOverlayPosition(DebugOverlayPosition debugOverlayPosition) {
            this.debugOverlayPosition = debugOverlayPosition;
            return this;
        }

        /**
         * Adds a request type to be logged.
         *
         * This method can be called multiple times for all the desired request types.
         *
         * @param requestType the request type
         */
        public Builder logRequestType(int requestType) {
            if (!this.logRequestTypes.contains(requestType)){
                this.logRequestTypes.add(requestType);
            }
            return this;
        }

        /**
         * Adds a response type to be logged.
         *
         * This method can be called multiple times for all the desired response types.
         * @param responseType the response type
         */
        public Builder logResponseType(int responseType) {
            if (!this.logResponseTypes.contains(responseType)){
                this.logResponseTypes.add(responseType);
            }
            return this;
        }

        /**
         * Configure if request rate control should be enabled and its initial limit.
         * @param limitBps
         */
        public Builder enableRateLimiter(boolean v, long limitBps) {
            this.enableRateLimiter = v;
            this.initialLimitBps = limitBps;
            return this;
        }

        /**
         * Configures the debug plugin to log video renderer events. Will output a single log message for each event.
         *
         * The events are:
         *  - Enabled
         *  - Disabled
         *  - Decoder Initialized
         *  - Input Format Changed
         *  - Dropped Frames
         *  - onRenderedFirstFrame
         *
         * @param logVideoRendererEvents true to log video renderer events, false otherwise
         */
        public Builder logVideoRendererEvents(boolean logVideoRendererEvents) {
            this.logVideoRendererEvents = logVideoRendererEvents;
            return this;
        }

        /**
         * Enables the logging of the decoder counters, allowing to get insights into how many frames rendered etc.
         *
         * @param logDecoderCounters true to log video renderer counters, false otherwise
         */
        public Builder logDecoderCounters(boolean logDecoderCounters) {
            this.logDecoderCounters = logDecoderCounters;
            return this;
        }

        @NonNull
        public DebugPlugin get() {
            return new DebugPlugin(this);
        }
    }

}
