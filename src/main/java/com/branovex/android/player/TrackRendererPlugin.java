/*
 * Defines how renderer plugins plug in: create() returns a TrackRendererBuilder, which answers
 * capability and support queries per Type and builds renderers, each paired with an optional view
 * id in a TrackRendererContainer.
 */
package com.branovex.android.player;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.RendererCapabilities;

public interface TrackRendererPlugin {

    @NonNull
    TrackRendererBuilder create();

    interface TrackRendererBuilder {
        @Nullable
        RendererCapabilities getRendererCapabilities(@NonNull Context context, @NonNull Type type, @Nullable DrmConfiguration config);
        /**
         * May return null, so callers must check the result before using the container.
         */
        @Nullable
        TrackRendererContainer createRenderer(@NonNull Type type, @NonNull PlayerController playerController, @Nullable DrmConfiguration drmConfiguration) throws BranovexPlayerException;
        boolean isDefault();
        boolean isTypeSupported(@NonNull Type type, @Nullable DrmConfiguration drmConfiguration);
    }

    enum Type {
        Video,
        Audio,
        Subtitle,
        DtsAudio,
        Other
    }

    /**
     * An immutable pair of a renderer and its view id; viewId is null when no view id applies.
     */
    final class TrackRendererContainer {
        @NonNull
        public final BaseRenderer renderer;

        @Nullable
        public final Integer viewId;

        public TrackRendererContainer(@NonNull BaseRenderer renderer, @Nullable Integer viewId) {
            this.renderer = renderer;
            this.viewId = viewId;
        }
    }
}
