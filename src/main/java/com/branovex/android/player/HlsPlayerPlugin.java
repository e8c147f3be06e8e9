/*
 * Reuses every part of ExtractorPlayerPlugin except the type check and the media source, which are
 * HLS-specific.
 */
package com.branovex.android.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

/** Plays HLS (content type 1) without DRM, on the same renderers as the progressive files. */
class HlsPlayerPlugin extends ExtractorPlayerPlugin {

    @Override
    public boolean isFormatSupported(int type, @Nullable DrmConfiguration drmConfiguration) {
        // Accepts content type 1 only, again without DRM; this subclass no longer accepts type 3.
        return type == 1 && drmConfiguration == null;
    }

    /**
     * Every data source request builds a new source. Every data type other than the manifest takes
     * index 1, not only media segments.
     */
    @NonNull
    @Override
    public MediaSource createMediaSource(@NonNull PlayerConfig config, @NonNull PlayerController controller) {
        // playlists through data source 0, segments through 1, as the other plugins do
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataType -> controller.getModifierDataSourceFactory(
                dataType == com.google.android.exoplayer2.C.DATA_TYPE_MANIFEST ? 0 : 1).createDataSource())
                .createMediaSource(MediaItem.fromUri(Uri.parse(config.contentUrl)));
        // Load events go to a ChunkSampleSourceListener on the main handler, just as for
        // progressive files.
        mediaSource.addEventListener(controller.getMainHandler(), new ChunkSampleSourceListener(controller));
        return mediaSource;
    }
}
