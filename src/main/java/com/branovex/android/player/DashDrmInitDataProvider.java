/*
 * Fetches a DASH manifest and pulls out the DRM initialization data for the video and audio
 * tracks. The data is read from the manifest's first period when the manifest carries it;
 * otherwise the first representation's initialization segment is downloaded and parsed for it. One
 * data source, made from the supplied factory, is used first to read the manifest and then again
 * for any initialization segment loads. Both results go back in one container, and either may be
 * null.
 */
package com.branovex.android.player;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class DashDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {
    /**
     * Only the period at this index is examined, and the constructor always sets it to 0, so later
     * periods of a multi-period manifest are never read.
     */
    private final int periodIndex;

    DashDrmInitDataProvider() {
        this.periodIndex = 0;
    }

    @NonNull
    @Override
    public DrmInitDataContainer loadDrmInitData(@NonNull String url, boolean mergeVideoTracks, @NonNull DataSourceFactory factory) throws Exception {
        // The manifest stream closes this data source when it finishes; the initialization chunk
        // loads then open the same instance again for each segment request.
        DataSource dataSource = factory.createDataSource();
        DashManifest manifest = loadManifest(url, mergeVideoTracks, dataSource);
        DrmInitData videoDrmInitData = null;
        DrmInitData audioDrmInitData = null;
        // A manifest with no periods skips both lookups and yields a container whose video and
        // audio entries are both null.
        if (manifest.getPeriodCount() > 0) {
            Period period = manifest.getPeriod(periodIndex);

            videoDrmInitData = loadManifestDrmInitData(period, C.TRACK_TYPE_VIDEO);
            audioDrmInitData = loadManifestDrmInitData(period, C.TRACK_TYPE_AUDIO);

            // Segments are downloaded only when the manifest has DRM data for neither track type;
            // if just one type has it, the other stays null without a network fetch.
            if (videoDrmInitData == null && audioDrmInitData == null) {
                videoDrmInitData = loadChunkDrmInitData(dataSource, period, C.TRACK_TYPE_VIDEO);
                audioDrmInitData = loadChunkDrmInitData(dataSource, period, C.TRACK_TYPE_AUDIO);
            }
        }

        return new DrmInitDataContainer(videoDrmInitData, audioDrmInitData);
    }

    @Nullable
    private DrmInitData loadManifestDrmInitData(@NonNull Period period, int trackType) {
        DrmInitData drmInitData = null;
        int adaptationIndex = period.getAdaptationSetIndex(trackType);
        // getAdaptationSetIndex returns -1 when the period has no adaptation set of this track
        // type, and the method then returns null.
        if (adaptationIndex != -1) {
            // Find format from 1st representation.
            AdaptationSet adaptationSet = period.adaptationSets.get(adaptationIndex);
            if (!adaptationSet.representations.isEmpty()) {
                // Only the first representation's format is used; the other representations of the
                // set are not checked for differing DRM data.
                Representation representation = adaptationSet.representations.get(0);
                Format mediaFormat = representation.format;
                drmInitData = mediaFormat.drmInitData;
            }
        }
        return drmInitData;
    }

    @Nullable
    private DrmInitData loadChunkDrmInitData(@NonNull DataSource dataSource, @NonNull Period period, int trackType) throws IOException, InterruptedException {
        DrmInitData drmInitData = null;
        int adaptationIndex = period.getAdaptationSetIndex(trackType);
        if (adaptationIndex != -1) {
            // Find init segment uri from 1st representation.
            AdaptationSet adaptationSet = period.adaptationSets.get(adaptationIndex);
            if (!adaptationSet.representations.isEmpty()) {
                Representation representation = adaptationSet.representations.get(0);

                Format mediaFormat = loadFormatFromInitSegment(dataSource, trackType, representation);
                if (mediaFormat != null) {
                    drmInitData = mediaFormat.drmInitData;
                }
            }
        }
        return drmInitData;
    }

    @NonNull
    private DashManifest loadManifest(@NonNull String url, boolean mergeVideoTracks, @NonNull DataSource dataSource) throws IOException {
        DataSourceInputStream dataSourceInputStream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(url)));
        try {
            dataSourceInputStream.open();
            MPDParser mpdParser = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks);
            // dataSource.getUri() is read after open(), so relative URLs in the manifest resolve
            // against the URI actually served, which can differ from url after a redirect.
            return mpdParser.parse(dataSource.getUri(), dataSourceInputStream);
        } finally {
            // Closing in finally releases the data source even if parsing throws, so the same
            // instance can be opened again for the segment loads.
            dataSourceInputStream.close();
        }
    }

    @Nullable
    private Format loadFormatFromInitSegment(@NonNull DataSource dataSource, int trackType, @NonNull Representation representation) throws IOException, InterruptedException {
        Format format = null;
        RangedUri initSegmentUri = representation.getInitializationUri();
        if (initSegmentUri != null) {
            Uri uri = initSegmentUri.resolveUri(representation.baseUrl);
            // The request covers only the ranged URI's start and length inside the resolved file,
            // and it is keyed with the representation's cache key so a cache can match it.
            DataSpec dataSpec = new DataSpec(uri, initSegmentUri.start, initSegmentUri.length, representation.getCacheKey());
            BundledChunkExtractor chunkExtractorWrapper = newWrappedExtractor(trackType, representation.format);
            InitializationChunk initializationChunk = new InitializationChunk(dataSource, dataSpec, representation.format, 0, null, chunkExtractorWrapper);
            // load() runs synchronously on the calling thread and pushes the segment bytes through
            // the extractor; network and parse failures propagate to loadDrmInitData's caller.
            initializationChunk.load();
            // Sample formats stay null until the extractor has reported its tracks, so a segment
            // that declares no track leaves the result null.
            if (chunkExtractorWrapper.getSampleFormats() != null && chunkExtractorWrapper.getSampleFormats().length > 0) {
                format = chunkExtractorWrapper.getSampleFormats()[0];
            }
        }
        return format;
    }

    @NonNull
    private BundledChunkExtractor newWrappedExtractor(int trackType, @NonNull Format format) {
        String containerMimeType = format.containerMimeType;
        // The container MIME type picks the parser: a type starting with video/webm or audio/webm
        // gets the Matroska extractor, and anything else, such as video/mp4, gets the fragmented
        // MP4 extractor.
        boolean isWebm = containerMimeType.startsWith(MimeTypes.VIDEO_WEBM) || containerMimeType.startsWith(MimeTypes.AUDIO_WEBM);
        Extractor extractor;
        if (isWebm) {
            extractor = new MatroskaExtractor();
        } else {
            extractor = new FragmentedMp4Extractor();
        }
        return new BundledChunkExtractor(extractor, trackType, format);
    }
}
