/*
 * Gives bound clients access to the download service: each public method forwards to the service's
 * package-private operations. Lookup by id turns storage errors into null, while listing and
 * creation let them propagate. Creating a download first adds a chunk for each sideloaded subtitle
 * track, then saves the download and optionally starts it. prepareDownload builds a downloader
 * from a bundle and relays its model callbacks, reporting an error when no downloader can be
 * built.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Binder giving access to the {@link DownloadService}.
 *
 */
public class DownloadServiceBinder extends Binder {

    private static final String TAG = "DownloadServiceBinder";

    @NonNull
    private final DownloadService downloadService;

    DownloadServiceBinder(@NonNull DownloadService service) {
        this.downloadService = service;
    }

    @NonNull
    public List<Download> getDownloads() throws IOException {
        return downloadService.getDownloads();
    }

    @Nullable
    public Download findDownloadById(@NonNull String id) {
        // An IOException yields null, the same result as an unknown id, so callers cannot tell the
        // two apart.
        try {
            return downloadService.getDownload(id);
        } catch (IOException e) {
            // NO-OP
        }
        return null;
    }

    public void deleteDownload(@NonNull String id) {
        downloadService.deleteDownload(id);
    }

    public void resumeDownload(@NonNull String id) {
        downloadService.resumeDownload(id);
    }

    public void pauseDownload(@NonNull String id) {
        downloadService.pauseDownload(id);
    }

    public void createDownload(@NonNull Download download, boolean start) throws IOException {
        // Sideloaded chunks are added before saving so the persisted record includes them; if
        // creation throws, no start is requested.
        addSideloadedTracks(download);

        downloadService.createDownload(download);
        if (start) {
            downloadService.startDownload(download.getId());
        }
    }

    public void resumeQueuedDownloads() {
        downloadService.startNextDownload();
    }

    public void prepareDownload(@NonNull final Context context, @NonNull Bundle assetDownloaderBundle,
                                @Nullable final Downloader.ModelReadyCallback callback) {
        // A null result means the bundle gave no usable downloader, which is reported through the
        // callback below.
        Downloader downloader = Downloader.build(assetDownloaderBundle);
        if (downloader != null) {
            // The wrapping callback tolerates a null client callback: the model is still created
            // and its result is dropped.
            downloader.createModel(context, downloadService.createDataSourceFactory(), new Downloader.ModelReadyCallback() {
                @Override
                public void onError(@NonNull Exception ex) {
                    if (callback != null) {
                        callback.onError(ex);
                    }
                }

                @Override
                public void onModelAvailable(@NonNull Download download) {
                    if (callback != null) {
                        callback.onModelAvailable(download);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onError(new Exception("No valid downloader found"));
            }
        }
    }

    // Adds a chunk for each sideloaded subtitle track to the download
    private void addSideloadedTracks(@NonNull Download download) {
        Track[] externalSubtitles = download.getSelectedSubtitleTracksOriginal();
        if (externalSubtitles != null && externalSubtitles.length > 0) {
            List<DownloadChunk> chunks = new LinkedList<>();
            for (Track track : externalSubtitles) {
                // Every original selected subtitle track is cast to SubtitleTrack, and only
                // sideloaded ones get a chunk for their URL.
                final SubtitleTrack st = (SubtitleTrack) track;
                if (st.getSideloaded()) {
                    DownloadChunk chunk = new DownloadChunk(
                            Uri.parse(st.getUrl()), 2,
                            2, -1L, -1L, 0L, -1L
                    );
                    chunk.trackIndex = st.getTrackIndex();
                    // The chunk index comes from the download's own generator, and the file path
                    // is resolved under the download's base folder with an empty third argument.
                    chunk.index = download.generateChunkIndex();
                    chunk.file = DownloadChunk.getFile(chunk, download.getLocalBaseFolder().getAbsolutePath(),
                            "").getAbsolutePath();
                    chunks.add(chunk);
                }
            }
            // Chunks are added in a single batch, and only when at least one track was sideloaded.
            if (chunks.size() > 0) {
                DownloadChunk[] chunksArray = new DownloadChunk[chunks.size()];
                chunks.toArray(chunksArray);
                download.addChunks(chunksArray);
            }
        }

    }
}
