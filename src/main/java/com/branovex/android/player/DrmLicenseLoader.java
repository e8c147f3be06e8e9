/*
 * Fetches or removes an offline DRM license for one piece of content on a dedicated background
 * thread. The Builder resolves the content type and a PlayerPlugin that supports it, then
 * constructs the loader, which starts its own HandlerThread. load and remove post a fetch or
 * delete message, and the handler runs fetchLicense or deleteLicense on that thread. Each of those
 * ends by destroying the PlayerController and posting a shutdown message that quits the thread, so
 * a loader serves one operation. Results and errors reach the Callback from the loader thread or
 * from the controller's error listener.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.DrmInitData;

public class DrmLicenseLoader {
    private static final String TAG = "DrmLicenseLoader";
    /**
     * Message codes handled by HandlerCallback on the loader thread.
     */
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_FETCH = 1;
    private static final int MSG_DELETE = 2;

    private final PlayerController playerController;
    private final PlayerPlugin playerPlugin;
    private final Callback callback;
    @NonNull
    private final String contentUrl;
    private final boolean mergeVideoTracks;
    @NonNull
    private final DrmConfiguration drmConfiguration;
    private final Handler licenseLoaderHandler;
    /**
     * Started in the constructor and quit on MSG_SHUTDOWN; messages posted after that are not
     * handled.
     */
    private HandlerThread licenseLoaderThread;


    private DrmLicenseLoader(@NonNull PlayerPlugin playerPlugin, @NonNull PlayerController playerController,
                             @NonNull String contentUrl, boolean mergeVideoTracks,
                             @NonNull DrmConfiguration drmConfiguration, @NonNull Callback callback) {
        this.playerPlugin = playerPlugin;
        this.playerController = playerController;
        this.contentUrl = contentUrl;
        this.mergeVideoTracks = mergeVideoTracks;
        this.drmConfiguration = drmConfiguration;
        this.callback = callback;

        this.licenseLoaderThread = new HandlerThread("license-loader");
        this.licenseLoaderThread.start();
        this.licenseLoaderHandler = new Handler(licenseLoaderThread.getLooper(), new HandlerCallback());

        // Any player error is passed to the callback and shuts the thread down, so the callback
        // can receive onError from here as well as from fetchLicense or deleteLicense.
        playerController.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onError(@NonNull BranovexPlayerException exception) {
                callback.onError(exception);
                close();
            }
        });
    }

    /**
     * Renderer containers are created first, on the calling thread; a failure there is only logged
     * and the fetch is still queued. The actual work happens later in fetchLicense on the loader
     * thread.
     */
    public void load() {
        try {
            playerPlugin.createRendererContainers(playerController, drmConfiguration);
        } catch (BranovexPlayerException e) {
            Log.e(TAG, "Error while creating renderers: " + e.getMessage());
        }
        licenseLoaderHandler.obtainMessage(MSG_FETCH).sendToTarget();
    }

    /**
     * Same sequence as load, but it queues deletion instead of a fetch.
     */
    public void remove() {
        try {
            playerPlugin.createRendererContainers(playerController, drmConfiguration);
        } catch (BranovexPlayerException e) {
            Log.e(TAG, "Error while creating renderers: " + e.getMessage());
        }
        licenseLoaderHandler.obtainMessage(MSG_DELETE).sendToTarget();
    }

    private void close() {
        licenseLoaderHandler.obtainMessage(MSG_SHUTDOWN).sendToTarget();
    }

    /**
     * If the plugin gives no DrmInitDataProvider, both init data values stay null and are passed
     * to fetchLicenses as null. Any exception is wrapped in a BranovexPlayerException and reported
     * through onError instead of onLicenseLoaded.
     */
    private void fetchLicense() {
        try {
            DrmInitData videoDrmInitData = null;
            DrmInitData audioDrmInitData = null;
            PlayerPlugin.DrmInitDataProvider provider = playerPlugin.createDrmInitDataProvider();
            if (provider != null) {
                DrmInitDataContainer container = provider.loadDrmInitData(
                        contentUrl,
                        mergeVideoTracks,
                        playerController.getDataSourceFactory());
                videoDrmInitData = container.videoDrmInitData;
                audioDrmInitData = container.audioDrmInitData;
            }
            playerController.fetchLicenses(videoDrmInitData, audioDrmInitData);
            callback.onLicenseLoaded();
        } catch (Exception e) {
            BranovexPlayerException playerException = new BranovexPlayerException(
                    2,
                    16,
                    "Error while fetching license",
                    e
            );
            callback.onError(playerException);
        } finally {
            // Runs on success and failure alike: the controller is destroyed and the thread shut
            // down, so the loader cannot be reused afterwards.
            playerController.destroy();
            close();
        }
    }

    /**
     * Mirrors fetchLicense: the result of removeLicense goes to onLicenseRemoved or onError, and
     * the controller and thread are released in either case.
     */
    private void deleteLicense() {
        try {
            playerController.removeLicense();
            callback.onLicenseRemoved();
        } catch (Exception e) {
            BranovexPlayerException playerException = new BranovexPlayerException(
                    2,
                    16,
                    "Error while removing license",
                    e
            );
            callback.onError(playerException);
        } finally {
            playerController.destroy();
            close();
        }
    }

    @Nullable
    private static PlayerPlugin findPlayerPlugin(int contentType, @Nullable DrmConfiguration drmConfiguration) {
        for (PlayerPlugin plugin : PlayerSDK.getPlayerPlugins()) {
            if (plugin.isFormatSupported(contentType, drmConfiguration)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Collects the content, DRM configuration and network settings. Each Builder creates its own
     * PlayerController when constructed; the dataSourceFactory, queryParameter and headerParameter
     * setters configure it, and the built loader then uses it.
     */
    public static class Builder {
        private final PlayerController playerController;
        private final String contentUrl;
        private final DrmConfiguration drmConfiguration;
        private final Callback callback;
        private int contentType;
        private boolean mergeVideoTracks;

        public Builder(@NonNull Context context, @NonNull String contentUrl, @NonNull DrmConfiguration drmConfiguration, @NonNull Callback callback) {
            this.contentUrl = contentUrl;
            this.drmConfiguration = drmConfiguration;
            this.callback = callback;
            // -1 marks the content type as unknown, so get() guesses it from the URL.
            this.contentType = -1;
            this.mergeVideoTracks = PlayerSDK.MERGE_VIDEO_TRACKS;
            playerController = new PlayerController(context);
        }

        /**
         * Takes URL, type and track merging from the PlayerConfig and rejects a missing DRM
         * configuration right away rather than in get().
         */
        public Builder(@NonNull Context context, @NonNull PlayerConfig playerConfig, @NonNull Callback callback) {
            this.callback = callback;
            this.contentUrl = playerConfig.contentUrl;
            this.drmConfiguration = playerConfig.drmConfiguration;
            if (drmConfiguration == null) {
                throw new NullPointerException("DrmConfiguration cannot be null.");
            }
            this.contentType = playerConfig.contentType;
            this.mergeVideoTracks = playerConfig.mergeVideoTracks;
            this.playerController = new PlayerController(context);
            this.playerController.setUpRequestModifier(playerConfig);
        }

        @NonNull
        public Builder contentType(int type) {
            this.contentType = type;
            return this;
        }

        @NonNull
        public Builder mergeVideoTracks(boolean mergeVideoTracks) {
            this.mergeVideoTracks = mergeVideoTracks;
            return this;
        }

        @NonNull
        public Builder dataSourceFactory(@Nullable DataSourceFactory dataSourceFactory) {
            playerController.setDataSourceFactory(dataSourceFactory);
            return this;
        }

        @NonNull
        public Builder queryParameter(@NonNull String parameter, @NonNull String value) {
            playerController.getDataSourceFactory().addQueryParameter(parameter, value);
            return this;
        }

        @NonNull
        public Builder headerParameter(@NonNull String name, @NonNull String value) {
            playerController.getDataSourceFactory().addHeaderParameter(name, value);
            return this;
        }

        @NonNull
        public DrmLicenseLoader get() throws IllegalArgumentException, NullPointerException {
            if (this.contentUrl == null) {
                throw new NullPointerException("No URL to content specified");
            }

            if (this.drmConfiguration == null) {
                throw new NullPointerException("No DRM configuration specified");
            } else if (this.drmConfiguration.offlineId == null) {
                throw new IllegalArgumentException("No offline ID specified in DRM configuration");
            }

            if (contentType == -1) {
                // The guessed type is stored in the builder, so a later get() reuses it.
                contentType = PlayerConfig.guessFormat(contentUrl);
            }

            PlayerPlugin playerPlugin = findPlayerPlugin(contentType, drmConfiguration);
            if (playerPlugin == null) {
                throw new IllegalArgumentException("No plugin found for " + drmConfiguration + " and " + contentUrl);
            }

            return new DrmLicenseLoader(playerPlugin, playerController, contentUrl, mergeVideoTracks, drmConfiguration, callback);
        }
    }

    public interface Callback {
        void onLicenseLoaded();

        void onLicenseRemoved();

        void onError(BranovexPlayerException exception);
    }

    /**
     * Runs on the loader thread; unknown message codes return false.
     */
    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH:
                    fetchLicense();
                    return true;
                case MSG_DELETE:
                    deleteLicense();
                    return true;
                case MSG_SHUTDOWN:
                    // quit stops the looper without processing further queued messages, so a load
                    // or remove queued after shutdown never runs.
                    licenseLoaderThread.quit();
                    return true;
            }
            return false;
        }
    }
}
