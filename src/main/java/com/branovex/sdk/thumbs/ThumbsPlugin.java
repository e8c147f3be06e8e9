/*
 * Adds thumbnail previews to the player SDK by registering a controller plugin, a download plugin
 * and, optionally, a view plugin. `createProvider` turns a `ThumbnailDataTrack` into a BIF, WebVTT
 * or JPG-grid provider, using the track's type or inferring it from the URL's file extension. The
 * controller component is itself a `ThumbnailProvider`. It forwards requests to a delegate
 * provider built from an opened bundle, from saved sideloaded tracks, or from the thumbnail tracks
 * in the player model. Whenever the controller's component views change, the component binds
 * itself to the default thumbnail view. The download plugin builds a provider in the same way,
 * only to list the resources to fetch for offline playback.
 */
package com.branovex.sdk.thumbs;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.downloader.Downloadable;
import com.branovex.android.downloader.DownloadableResource;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerListener;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.models.SideloadedTrack;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.utils.ViewScanner;
import com.branovex.utils.Log;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class ThumbsPlugin extends Plugin {

    private final static String TAG = "ThumbsPlugin";


    /**
     * Bundle key used to pass a {@link ThumbnailDataTrack}
     */
    public static final String INTENT_THUMBNAILS_DATA = "com.branovex.thumbnail.data";


    /**
     * This is the ID of the default thumbnail view compatible
     * with the {@link ThumbsPlugin}.
     */
    @IdRes
    public static final int PRESTO_DEFAULT_THUMBNAIL_VIEW = R.id.presto_default_thumbnail_view;

    /**
     * Read only by `register()`, where it decides whether the default view plugin is added next to
     * the controller and download plugins.
     */
    private final boolean useDefaultView;


    /**
     * Creates the {@link ThumbsPlugin} with an optional {@link PlayerViewPlugin}.
     * If useDefaultView is true, a {@link PlayerViewPlugin} for the {@link DefaultThumbnailView}
     * is registered as well; if it is false you will have to implement your own component interface (see ThumbnailProvider)
     */
    public ThumbsPlugin(boolean useDefaultView) {
        this.useDefaultView = useDefaultView;
    }

    @Override
    protected void register() {
        PlayerSDK.register(new ThumbnailPlayerControllerPlugin());
        PlayerSDK.register(new ThumbnailsDownloaderPlugin());
        if (useDefaultView) {
            PlayerSDK.register(new ThumbnailViewPlugin());
        }
    }

    /**
     * @see #createProvider(PlayerController, ThumbnailDataTrack, String, ThumbnailLoader)
     * @param playerController the PlayerController instance
     * @param data data the ThumbnailData object
     * @param baseUrl the baseUrl of the main thumbnails *manifest* (required only if the thumbnails have relative URLs)
     * @return the ThumbnailProvider
     */
    @Nullable
    public static ThumbnailProvider createProvider(@NonNull PlayerController playerController, @NonNull ThumbnailDataTrack data, @Nullable String baseUrl) {
        // Passing a null loader makes the four-argument overload build its default data-source
        // loader, cached when the track asks for it.
        return createProvider(playerController, data, baseUrl, null);
    }

    /**
     * Creates the {@linkplain ThumbnailProvider} that handles the {@link ThumbnailDataTrack}, the {@link PlayerController}
     * used to create the media source and the data source and the base url
     * @param playerController the PlayerController instance
     * @param data data the ThumbnailData object
     * @param url the baseUrl of the main thumbnails *manifest* (required only if the thumbnails have relative URLs)
     * @param loader specifies a custom loader to use
     * @return the ThumbnailProvider
     */
    @Nullable
    public static ThumbnailProvider createProvider(@NonNull PlayerController playerController, @NonNull ThumbnailDataTrack data, @Nullable String url, @Nullable ThumbnailLoader loader) {
        final ThumbnailProvider provider;
        // The resolved URL is used for extension inference and for the error message, and the JPG
        // grid provider receives it as a string.
        String fullUrl = data.getAbsoluteUrl(url);
        int type = data.getType();
        final Uri parsedUrl = Uri.parse(fullUrl);
        // 0 means the type is inferred from the file extension
        if (type == 0) {
            // Only the last path segment is checked, so a query string does not interfere:
            // `thumbs.BIF?v=2` yields `thumbs.bif` and type 3. An unrecognised extension leaves
            // the type at 0.
            String lowerCase = parsedUrl.getLastPathSegment().toLowerCase();
            if (lowerCase.endsWith(".bif")) {
                type = 3;
            } else if (lowerCase.endsWith(".vtt")) {
                type = 2;
            } else if (lowerCase.endsWith(".jpg")) {
                type = 1;
            }
        }
        // The default loader reads through a data source from the controller's factory. With
        // caching enabled it is wrapped in `CachedThumbnailLoader`, whose flag is the inverse of
        // `isPreserveCache()`. A caller-supplied loader is used as is and never wrapped.
        if (loader == null) {
            loader = new DataSourceThumbnailLoader(playerController.getDataSourceFactory().createDataSource());
            if (data.isEnableCache()) {
                loader = new CachedThumbnailLoader(loader, !data.isPreserveCache());
            }
        }
        // This check runs after inference, so it throws only when the type was 0 and the extension
        // matched none of `.bif`, `.vtt` or `.jpg`.
        if (type == 0) {
            throw new IllegalArgumentException("Unable to infer the type of thumbnails from " + fullUrl + ". Please specify the ThumbnailData.type explicitly");
        }

        switch (type) {
            case 3: // BIF
                provider = new BifThumbnailProvider(loader, playerController, parsedUrl);
                break;
            case 2: // VTT
                provider = new VttThumbnailProvider(loader, playerController, parsedUrl);
                break;
            case 1: // JPG grid
                // A JPG grid carries no per-image index, so the provider also receives the track's
                // interval and grid dimensions.
                provider = new JpgThumbnailProvider(loader, playerController, fullUrl, data.getTimeMs(), new Point(data.getGridWidth(), data.getGridHeight()));
                break;
            // An explicit type outside 1 to 3 reaches this branch, so the method returns null
            // instead of throwing.
            default:
                provider = null;
                break;
        }
        return provider;
    }


    @Override
    public String getId() {
        // The plugin's identifier, fixed at `thumbnails`.
        return "thumbnails";
    }


    /**
     * Creates a single `DefaultThumbnailView` under the default thumbnail ID and adds it to the
     * player view's root. `ThumbnailPlayerControllerComponent` then finds that view through the
     * same ID.
     */
    public static class ThumbnailViewComponent extends PlayerViewPlugin.SingleViewPlayerViewComponent<DefaultThumbnailView> {

        @Override
        protected int getViewId() {
            return PRESTO_DEFAULT_THUMBNAIL_VIEW;
        }

        @Override
        @Nullable
        protected DefaultThumbnailView createView(@NonNull PlayerView androidView) {
            return new DefaultThumbnailView(androidView.getContext());
        }

        @Override
        protected void attachView(@NonNull PlayerView playerView, @NonNull DefaultThumbnailView view) {
            playerView.getRootView().addView(view);
        }

        /**
         * The view is made visible before `show` is forwarded. If no view was created or attached,
         * the call only logs a warning and the callback is never invoked.
         */
        public void show(long timeMs, @NonNull DefaultThumbnailView.Callback callback) {
            DefaultThumbnailView view = getView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.show(timeMs, callback);
            } else {
                Log.w(TAG, "show() called but no ThumbnailView set");
            }
        }

        /**
         * `GONE` rather than `INVISIBLE`, so the hidden view takes no layout space. Without a view
         * this only logs.
         */
        public void hide () {
            if(getView() != null){
                getView().setVisibility(View.GONE);
            } else {
                Log.w(TAG, "hide() called but no ThumbnailView set");
            }
        }

        @Override
        public int getViewElevation() {
            return 100;
        }
    }

    private static class ThumbnailViewPlugin implements PlayerViewPlugin {
        @Override
        @Nullable
        public PlayerViewComponent create() {
            return new ThumbnailViewComponent();
        }
    }

    /**
     * Acts as the `ThumbnailProvider` registered under `ThumbnailProvider.class` for a controller.
     * Every request is forwarded to `delegate`, and while `delegate` is null requests are silently
     * dropped.
     */
    private static class ThumbnailPlayerControllerComponent implements PlayerControllerPlugin.VisualComponent, ThumbnailProvider, PlayerControllerListener {
        @NonNull
        private final PlayerController playerController;
        /**
         * Set by `onOpenBundle`, `onOpenState` or a player-model change, and cleared by
         * `onRelease` and `onDestroy`.
         */
        private ThumbnailProvider delegate;
        private DefaultThumbnailView thumbnailView;

        ThumbnailPlayerControllerComponent(@NonNull PlayerController playerController) {
            this.playerController = playerController;
            playerController.addPlayerControllerListener(this);
            playerController.addPlayerListener(playerModelChangedListener);
            thumbnailView = null;
        }

        /**
         * Acts only while no delegate exists, so a provider already set from a bundle or saved
         * state is kept. Otherwise, once the model reports at least one thumbnail track, it builds
         * a DASH provider over all of them through a cached loader.
         */
        private void updateDelegateFromPlayerModel() {
            if (delegate == null) {
                final List<ThumbnailDataTrack> thumbs = playerController.getThumbnailTracks();
                if (thumbs.size() > 0) {
                    DataSourceThumbnailLoader loader = new DataSourceThumbnailLoader(playerController.getDataSourceFactory().createDataSource());
                    CachedThumbnailLoader cached = new CachedThumbnailLoader(loader, false);
                    delegate = new DASHThumbnailProvider(cached, playerController, thumbs);
                }
            }
        }


        /**
         * Field initialisers run before the constructor body, so this listener is already assigned
         * when the constructor registers it.
         */
        private final PlayerListener playerModelChangedListener = new AbstractPlayerListener() {
            @Override
            public void onPlayerModelChanged() {
                updateDelegateFromPlayerModel();
            }
        };


        @Override
        @NonNull
        public Class id() {
            return ThumbnailProvider.class;
        }

        @Override
        public void onRelease(PlayerController playerController) {
            // Clearing the delegate lets the next model change build a fresh provider. Unlike
            // `onDestroy`, the listeners stay registered.
            this.delegate = null;
        }

        @Override
        public void onDestroy(@NonNull PlayerController playerController) {
            this.delegate = null;
            playerController.removePlayerControllerListener(this);
            playerController.removePlayerListener(playerModelChangedListener);
        }

        /**
         * Creates the provider from the thumbnail data and the URL passed in the bundle
         *
         * @param player
         * @param intent
         */
        @Override
        public void onOpenBundle(@NonNull PlayerController player, @NonNull Bundle intent) {
            // Both the parcelable track and the `INTENT_URL` string must be present, otherwise the
            // bundle leaves the delegate unchanged.
            final ThumbnailDataTrack thumbnailData = intent.getParcelable(INTENT_THUMBNAILS_DATA);
            final String baseUrl = intent.getString("INTENT_URL");
            if (thumbnailData != null && baseUrl != null) {
                this.delegate = ThumbsPlugin.createProvider(player, thumbnailData, baseUrl);
                // The sideloaded track is also added to the controller, so it appears among the
                // controller's thumbnail tracks.
                player.addThumbnailTrack(thumbnailData);
                thumbnailData.setSideloaded(true);
            }
        }


        @Override
        public void onOpenState(PlayerController playerController, PlayerConfig state) {
            // The content URL serves as the base for resolving relative thumbnail URLs.
            final List<SideloadedTrack> sideloaded = state.sideloadedTracks;
            final String baseUrl = state.contentUrl;
            for (final SideloadedTrack track : sideloaded) {
                // Because of the `break`, only the first `THUMBNAIL` track is turned into a
                // provider. Later thumbnail tracks are ignored.
                if (track.trackType == SideloadedTrack.Type.THUMBNAIL) {
                    ThumbnailDataTrack data = new ThumbnailDataTrack();
                    data.setUrl(track.url);
                    data.setGridWidth((int) track.gridWidth);
                    data.setGridHeight((int) track.gridHeight);
                    data.setTimeMs(track.intervalMs);
                    data.setSideloaded(true);
                    delegate = ThumbsPlugin.createProvider(playerController, data, baseUrl);
                    playerController.addThumbnailTrack(data);
                    break;
                }
            }
        }

        @Override
        public void getThumbnail(long timeMs, Callback callback) {
            // Copying the field reads it once, so a concurrent `onRelease` cannot null it between
            // the check and the call. With no delegate, the callback is never called.
            ThumbnailProvider delegate = this.delegate;
            if (delegate != null) {
                delegate.getThumbnail(timeMs, callback);
            }
        }

        @Override
        @Nullable
        public DownloadableResource[] getDownloadableResources(String baseUrl, File outputDirectory, Bundle intent) {
            // Returns null when no provider has been set up yet.
            ThumbnailProvider delegate = this.delegate;
            if (delegate != null) {
                return delegate.getDownloadableResources(baseUrl, outputDirectory, intent);
            }
            return null;
        }

        @Override
        public void onComponentViewsChanged(@NonNull PlayerController playerController) {
            // A missing view arrives as null, and `setView` treats that as detaching the current
            // view.
            setView((DefaultThumbnailView) playerController.getComponentView(PRESTO_DEFAULT_THUMBNAIL_VIEW));
        }

        @Override
        @Nullable
        public Collection<Pair<Integer, View>> scanComponentViews(@NonNull ViewGroup viewGroup) {
            return ViewScanner.scanComponentView(viewGroup, PRESTO_DEFAULT_THUMBNAIL_VIEW, DefaultThumbnailView.class);
        }


        /**
         * Returns early for the same instance. Otherwise the old view's provider is cleared before
         * the new view is pointed at this component, so a replaced view stops calling into it.
         */
        private void setView(DefaultThumbnailView thumbView) {
            if (thumbView == thumbnailView) {
                return;
            }
            if (this.thumbnailView != null) {
                this.thumbnailView.setThumbnailProvider(null);
            }
            this.thumbnailView = thumbView;

            if (this.thumbnailView != null) {
                this.thumbnailView.setThumbnailProvider(this);
            }
        }
    }

    private static class ThumbnailPlayerControllerPlugin implements PlayerControllerPlugin {
        @Override
        @Nullable
        public PlayerControllerPlugin.Component create(PlayerController playerController) {
            return new ThumbnailPlayerControllerComponent(playerController);
        }
    }

    /**
     * Reads the same bundle keys as `onOpenBundle`, but builds a `PlayerController` from the SDK
     * context only so it can create a provider and ask it for resources.
     */
    private static class ThumbnailsDownloaderPlugin implements Downloadable {

        /**
         * Returns resources that should be downloaded to the given output directory when offline downloader is used
         *
         * @param baseUrl         The base URL
         * @param outputDirectory The output directory
         * @param intent          The intent that is used to open the video
         * @return The resources that should be downloaded or null
         */
        @Override
        @Nullable
        public DownloadableResource[] getResources(String baseUrl, File outputDirectory, Bundle intent) {
            final ThumbnailDataTrack data = intent.getParcelable(INTENT_THUMBNAILS_DATA);
            final String url = intent.getString("INTENT_URL");
            if (data != null && url != null) {
                final PlayerController player = new PlayerController(PlayerSDK.getContext());
                try {
                    final ThumbnailProvider thumbnailProvider = createProvider(player, data, url);
                    if (thumbnailProvider != null) {
                        return thumbnailProvider.getDownloadableResources(baseUrl, outputDirectory, intent);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error while creating thumbnail download resource: " + ex.getMessage());
                }
            }
            return null;
        }
    }
}
