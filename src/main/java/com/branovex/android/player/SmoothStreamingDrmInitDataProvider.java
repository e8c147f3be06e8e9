/*
 * Fetches a Smooth Streaming manifest through a data source from the given factory, parses it, and
 * turns its protection element into DRM init data for the video and audio renderers.
 * loadDrmInitData drives the flow: loadManifest opens, parses and closes the stream, then one
 * SchemeData per track kind is built from the same UUID and payload.
 */
package com.branovex.android.player;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class SmoothStreamingDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {

    @NonNull
    @Override
    public DrmInitDataContainer loadDrmInitData(@NonNull String manifestUrl, boolean sideloadedSubtitles, @NonNull DataSourceFactory dataSourceFactory) throws Exception {
        DataSource dataSource = dataSourceFactory.createDataSource();
        // A fresh data source is created for each call and handed to loadManifest, which opens and
        // closes it.
        final SsManifest ssManifest = loadManifest(manifestUrl, dataSource);
        DrmInitData videoDrmInit = null;
        DrmInitData audioDrmInit = null;
        // Without a protection element both entries stay null, so the returned container holds
        // null for video and for audio.
        if (ssManifest.protectionElement != null) {
            DrmInitData.SchemeData[] dataVideo = new DrmInitData.SchemeData[1];
            // Video and audio get separate DrmInitData objects that differ only in MIME type
            // (video/mp4 versus audio/mp4); the UUID and the payload bytes are the same for both.
            DrmInitData.SchemeData dataVideo0 = new DrmInitData.SchemeData(ssManifest.protectionElement.uuid, MimeTypes.VIDEO_MP4, ssManifest.protectionElement.data);
            dataVideo[0] = dataVideo0;
            videoDrmInit = new DrmInitData(dataVideo);

            DrmInitData.SchemeData[] dataAudio = new DrmInitData.SchemeData[1];
            DrmInitData.SchemeData dataAudio0 = new DrmInitData.SchemeData(ssManifest.protectionElement.uuid, MimeTypes.AUDIO_MP4, ssManifest.protectionElement.data);
            dataAudio[0] = dataAudio0;
            audioDrmInit = new DrmInitData(dataAudio);
        }
        return new DrmInitDataContainer(videoDrmInit, audioDrmInit);
    }

    @NonNull
    private SsManifest loadManifest(@NonNull String manifestUrl, @NonNull DataSource dataSource) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(manifestUrl)));
        try {
            // open() must run first because getUri() is read from the data source afterwards, so
            // the parser gets the URI actually opened, which may differ from manifestUrl after a
            // redirect.
            inputStream.open();
            SsManifestParser parser = new SsManifestParser();
            return parser.parse(dataSource.getUri(), inputStream);
        } finally {
            // Closing in finally releases the data source even when opening or parsing throws.
            inputStream.close();
        }
    }
}
