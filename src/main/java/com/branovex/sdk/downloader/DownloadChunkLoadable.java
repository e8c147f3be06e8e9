/*
 * Runs as an ExoPlayer Loader task that downloads one DownloadChunk to disk. load skips the
 * network when the target file already exists. Otherwise it streams the data source into a ".tmp"
 * file and renames that file to the target on success, so a partly written chunk never appears
 * under the final name. While reading, it updates the chunk's byte counters, reports range-request
 * progress to the DownloadHandler in batches, checks free disk space, and stops on cancel or
 * thread interruption. cancelLoad sets a flag and closes the stream and file held in fields.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.NonNull;

import com.branovex.android.downloader.DownloadInfo;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

class DownloadChunkLoadable implements Loader.Loadable {

    /**
     * Number of bytes read on each pass of the loop.
     */
    private static final int BUFFER_SIZE = 4096;
    private static final String TAG = "ChunkLoadable";
    /**
     * Shared by every loadable, so concurrent loaders serialize creating parent folders.
     */
    private static final Object FILE_LOCK = new Object();

    private final DownloadChunk chunk;
    private final File target;
    private final DataSource dataSource;

    /**
     * Set by cancelLoad and polled by the read loop after each buffer.
     */
    private volatile boolean isCanceled;

    /**
     * Opened by loadFromSocket and closed in its finally block. They are kept as fields so
     * cancelLoad can close them while a read or write is pending.
     */
    private DataSourceInputStream input;
    private RandomAccessFile raf;

    @NonNull
    private final String downloadId;
    @NonNull
    private final Download download;
    private final DownloadHandler downloadHandler;

    DownloadChunkLoadable(@NonNull DataSource dataSource,
                          @NonNull Download download,
                          @NonNull DownloadChunk chunk,
                          @NonNull DownloadHandler downloadHandler) {
        this.dataSource = dataSource;
        this.downloadId = download.getId();
        this.download = download;
        this.chunk = chunk;
        // Fixed at construction from chunk.file, which must already be set.
        this.target = new File(chunk.file);
        this.downloadHandler = downloadHandler;
    }

    public DownloadChunk getChunk() {
        return chunk;
    }

    public boolean isLoadCanceled() {
        return isCanceled;
    }

    @NonNull
    public String getDownloadId() {
        return downloadId;
    }

    @Override
    public void cancelLoad() {
        // The flag is set first. Closing the stream and file then makes a pending read or write
        // fail instead of waiting, and an already renamed target is deleted.
        isCanceled = true;
        IOUtils.closeQuietly(input);
        IOUtils.closeQuietly(raf);
        if (target.exists()) {
            if (!target.delete()) {
                Log.e(TAG, "Cannot delete the chunk upon cancel: " + target.toString());
            }
        }
    }

    @Override
    public void load() throws IOException {
        // An existing target counts as a finished, cached chunk, and its size becomes bytesRead
        // without any network access.
        if (target.exists()) { // already downloaded
            chunk.bytesRead = target.length();
            chunk.started = false;
            chunk.finished = true;
            chunk.cached = true;
        } else {
            File temp = new File(chunk.file + ".tmp");

            try {
                loadFromSocket(temp);
            } catch (IOException | InterruptedException e) {
                // force close the data source on failure
                try {
                    // Failures while closing are only logged, so the original exception is still
                    // the one rethrown.
                    dataSource.close();
                } catch (IOException closeException) {
                    Log.e(TAG, "Error while trying to safely close data source: " + closeException.getMessage());
                }
                // ExoPlayer 2.14's loadables throw IOExceptions only
                throw e instanceof IOException ? (IOException) e : new java.io.InterruptedIOException("Chunk download interrupted");
            }

            // Renames only after the whole read succeeded, so the target name never holds partial
            // data.
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename " + temp.getAbsolutePath() + " to " + target.getAbsolutePath());
            }
        }
    }

    private void loadFromSocket(@NonNull File temp) throws IOException, InterruptedException {
        // Clears handles from any earlier run so the finally block closes only what this call
        // opened.
        raf = null;
        input = null;
        try {
            maybeCreateParent();

            // 1. open the connection
            DataSpec spec = chunk.dataSpec();
            try {
                dataSource.open(spec);
            } catch (IOException e) {
                Log.e(TAG, "Error while opening " + spec + ": " + e.getMessage());
                throw e;
            }
            input = new DataSourceInputStream(dataSource);
            byte[] buf = new byte[BUFFER_SIZE];
            // The temp file is written at the same offset the request starts from. For example,
            // position 0 with 300 bytes already read seeks to byte 300.
            long position = spec.position;

            // 2. start reading
            int bytesRead;
            int progressToReport = 0;
            int bytesReadSinceLastWriteCheck = 0;
            raf = new RandomAccessFile(temp, "rw");
            raf.seek(position);
            do {
                try {
                    // A result of zero or less ends the do-while loop.
                    bytesRead = input.read(buf);
                    if (bytesRead > 0) {
                        raf.write(buf, 0, bytesRead);
                        progressToReport += bytesRead;
                        bytesReadSinceLastWriteCheck += bytesRead;

                        // Updated on every buffer so dataSpec can resume from here. For range
                        // requests, the track total grows as well.
                        chunk.bytesRead += bytesRead;
                        if (chunk.rangeRequest && chunk.track != null) {
                            chunk.track.bytesRead += bytesRead;
                        }
                    }
                } catch (IOException e) {
                    // safety checks for progress reporting if file is stored in segments
                    if (chunk.rangeRequest && progressToReport > 0) {
                        // Flushes unreported bytes before rethrowing, passing true as every other
                        // exit path does, so no read byte goes unreported.
                        downloadHandler.reportProgress(downloadId, progressToReport, true);
                    }

                    throw e;
                }

                // report progress only after 512kb
                if (chunk.rangeRequest && progressToReport >= 512 * 1024) {
                    // Batches reports to at least 524288 bytes and then resets the counter, so
                    // each byte is reported once.
                    downloadHandler.reportProgress(downloadId, progressToReport, false);
                    progressToReport = 0;
                }

                // The pending progress is reported first. The InterruptedException then unwinds to
                // load, which turns it into an InterruptedIOException.
                if (isCanceled) {
                    if (chunk.rangeRequest && progressToReport > 0) {
                        downloadHandler.reportProgress(downloadId, progressToReport, true);
                    }

                    throw new InterruptedException();
                }

                try {
                    // Thread.interrupted clears the interrupt flag as it checks it.
                    maybeStopDueToInterruption();
                } catch (InterruptedException e) {
                    if (chunk.rangeRequest && progressToReport > 0) {
                        downloadHandler.reportProgress(downloadId, progressToReport, true);
                    }

                    throw e;
                }

                // Free space is checked only after every 5242880 bytes read, not on each buffer.
                // The counter resets after a check passes.
                if (bytesReadSinceLastWriteCheck >= 5242880) {
                    if (!DiskSpaceUtils.isEnoughDiskSpaceAvailable(temp.getParentFile())) {
                        if (chunk.rangeRequest && progressToReport > 0) {
                            downloadHandler.reportProgress(downloadId, progressToReport, true);
                        }

                        throw new IOException(DiskSpaceUtils.NOT_ENOUGH_DISK_SPACE_MESSAGE);
                    }

                    bytesReadSinceLastWriteCheck = 0;
                }

            } while (bytesRead > 0);

            // Marked finished before load renames the temp file.
            chunk.finished = true;

            // safety checks for progress reporting if file is stored in segments
            if (chunk.rangeRequest && progressToReport > 0) {
                downloadHandler.reportProgress(downloadId, progressToReport, true);
            }

            // write info to temp to rename it after
            if (chunk.mediaType == C.TRACK_TYPE_TEXT) {
                // For text chunks, the selected-track info is written into the temp file so it
                // ends up under the final name after the rename. The filter keeps only
                // SubtitleTrack entries that are not sideloaded, and a null or empty selection
                // passes through unchanged.
                final Track[] originalSelectedTracks = download.getSelectedSubtitleTracksOriginal();
                Track[] nonSideloadedTracks = originalSelectedTracks;
                if (originalSelectedTracks != null && originalSelectedTracks.length > 0) {
                    List<Track> result = new LinkedList<>();
                    for (Track originalSelectedTrack : originalSelectedTracks) {
                        if (originalSelectedTrack instanceof SubtitleTrack) {
                            if (!((SubtitleTrack) originalSelectedTrack).getSideloaded()) {
                                result.add(originalSelectedTrack);
                            }
                        }
                    }

                    nonSideloadedTracks = new Track[result.size()];
                    result.toArray(nonSideloadedTracks);
                }

                DownloadInfo.write(
                        temp.getAbsolutePath(),
                        new int[]{download.getSelectedVideoTrackQualityOriginal()},
                        download.getSelectedAudioTracksOriginal(),
                        nonSideloadedTracks,
                        download.getSubtitleTracks());
            }
        } finally {
            // Runs on every exit path, clearing started and closing both handles even after a
            // failure or cancel.
            chunk.started = false;
            IOUtils.closeQuietly(raf);
            IOUtils.closeQuietly(input);
        }
    }

    private void maybeStopDueToInterruption() throws InterruptedException {
        if (Thread.interrupted()) {
            if (chunk != null) {
                chunk.started = false;
            }

            throw new InterruptedException();
        }
    }

    private void maybeCreateParent() throws IOException {
        File parent = target.getParentFile();
        // The existence check and mkdirs share one lock, so two loaders creating the same folder
        // don't get a spurious mkdirs failure.
        synchronized (FILE_LOCK) {
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("Unable to create folder: " + parent.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public String toString() {
        // Formats as downloadId::uri.
        return downloadId + "::" + chunk.uri;
    }
}
