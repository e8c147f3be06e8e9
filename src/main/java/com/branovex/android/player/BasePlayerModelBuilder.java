/*
 * Selects and creates track renderers from the builders that the plugins registered with PlayerSDK
 * produce. The builder list is built once on first use and then cached. getRendererCapabilities
 * and createRenderer both pick their builder through getTrackRendererBuilder, so capability
 * queries and renderer creation use the same choice for a given type and DRM configuration.
 */
package com.branovex.android.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.RendererCapabilities;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerModelBuilder {
    private static final String TAG = "BasePlayerModelBuilder";

    @Nullable
    private List<TrackRendererPlugin.TrackRendererBuilder> trackRendererBuilders;

    @Nullable
    public RendererCapabilities getRendererCapabilities(@NonNull Context context, TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        // A null builder, meaning no builder supports this type and DRM configuration, yields null
        // capabilities rather than an error.
        TrackRendererPlugin.TrackRendererBuilder trackRendererBuilder = getTrackRendererBuilder(type, drmConfiguration);
        return trackRendererBuilder != null ? trackRendererBuilder.getRendererCapabilities(context, type, drmConfiguration) : null;
    }

    @NonNull
    protected TrackRendererPlugin.TrackRendererContainer createRenderer(@NonNull PlayerController playerController,
                                                    @Nullable DrmConfiguration drmConfiguration,
                                                    TrackRendererPlugin.Type type) throws BranovexPlayerException {
        TrackRendererPlugin.TrackRendererContainer container = null;
        TrackRendererPlugin.TrackRendererBuilder trackRendererBuilder = getTrackRendererBuilder(type, drmConfiguration);


        // Only the single selected builder is tried. If it fails, no other supporting builder is
        // attempted.
        if (trackRendererBuilder != null) {
            try {
                // A BranovexPlayerException from the builder is logged and swallowed, so it ends
                // up in the same exception path below as a missing builder.
                container = trackRendererBuilder.createRenderer(type, playerController, drmConfiguration);
            } catch (BranovexPlayerException e) {
                Log.w(TAG, "Unable to create track renderer for builder " + trackRendererBuilder + " with drm configuration " + drmConfiguration + ": " + e.getMessage(), e);
            }
        }

        // This covers three cases: no supporting builder, a builder that threw, and a builder that
        // returned null. All of them become one BranovexPlayerException with codes 2 and 9, whose
        // message names the DRM configuration only when there is one.
        if (container == null) {
            String message = drmConfiguration == null ? "No builder to playback type " + type + " was found!" : "No builder to playback type " + type + " with DRM configuration " + drmConfiguration + " was found!";
            BranovexPlayerException exception = new BranovexPlayerException(2, 9, message, null);
            throw exception;
        }

        return container;
    }

    // Prefers the last supporting default builder, otherwise the last supporting builder.
    @Nullable
    protected TrackRendererPlugin.TrackRendererBuilder getTrackRendererBuilder(TrackRendererPlugin.Type type, @Nullable DrmConfiguration drmConfiguration) {
        // Later matches overwrite earlier ones in the loop. For example, with supporting builders
        // [A default, B non-default, C default], the result is C; with only [B, D] non-default,
        // the result is D; with no supporting builder, the result is null.
        TrackRendererPlugin.TrackRendererBuilder trackRendererBuilder = null;
        TrackRendererPlugin.TrackRendererBuilder fallbackRendererBuilder = null;
        for (TrackRendererPlugin.TrackRendererBuilder builder : getTrackRendererBuilders()) {
            if (builder.isTypeSupported(type, drmConfiguration)) {
                if (builder.isDefault()) {
                    trackRendererBuilder = builder;
                } else {
                    fallbackRendererBuilder = builder;
                }
            }
        }
        return trackRendererBuilder != null ? trackRendererBuilder : fallbackRendererBuilder;
    }

    @NonNull
    protected List<TrackRendererPlugin.TrackRendererBuilder> getTrackRendererBuilders() {
        // The list is filled only on the first call. Plugins registered with PlayerSDK after that
        // are not picked up, and an empty plugin list caches an empty list, which makes
        // createRenderer always throw.
        if (trackRendererBuilders == null) {
            trackRendererBuilders = new ArrayList<>();
            for (TrackRendererPlugin trackRendererPlugin : PlayerSDK.getTrackRendererPlugins()) {
                trackRendererBuilders.add(trackRendererPlugin.create());
            }
        }
        return trackRendererBuilders;
    }
}
