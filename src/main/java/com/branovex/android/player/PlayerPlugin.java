package com.branovex.android.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;

/**
 * A helper that allows to change or influence the creation of the Player.
 */
public interface PlayerPlugin {

    /**
     * Implementations will be asked for this. If {@code null} is returned only
     * the plain player is used.
     *
     * @return Instance to extract DRM meta data
     */
    @Nullable
    DrmInitDataProvider createDrmInitDataProvider();

    /**
     * May return null when this plugin offers no renderers for the given DRM setup.
     */
    @Nullable
    RendererCapabilities[] getRendererCapabilities(@NonNull Context ctx, @Nullable DrmConfiguration drmConfiguration);

    /**
     * True if the format type is supported
     *
     * @param type              The format type.
     * @return {@code true} if it can be handled by this factory, {@code false} otherwise.
     */
    boolean isFormatSupported(int type, @Nullable DrmConfiguration drmConfiguration);


    /**
     * Must not return null; a plugin with nothing to add returns an empty list. Failures are
     * reported as BranovexPlayerException.
     */
    @NonNull
    List<TrackRendererPlugin.TrackRendererContainer> createRendererContainers(@NonNull PlayerController player, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException;

    /**
     * Creates a new MediaSource.
     *
     * @param config  Configuration the user wants to play
     * @param handler The player controller
     */
    @NonNull
    MediaSource createMediaSource(@NonNull PlayerConfig config, @NonNull PlayerController handler);


    /**
     * Implementations extend the functionality for example if they use FairPlay as a DRM.
     */
    interface DrmInitDataProvider {

        /**
         * Loads the DRM init data for the given asset.
         *
         * @param assetUri Media asset to play
         * @param ds       To allow network traffic we pass over a data source that contains all the necessary HTTP information.
         */
        @NonNull
        DrmInitDataContainer loadDrmInitData(@NonNull String assetUri, boolean isOfflineAsset, @NonNull DataSourceFactory ds) throws Exception;
    }
}
