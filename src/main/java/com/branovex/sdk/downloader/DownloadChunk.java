/*
 * Describes one downloadable piece of a media download: a URI with its track type, chunk type,
 * media time range, byte offset and length, plus progress flags that are volatile because a loader
 * updates them while other code reads them. The factory methods build chunks either from a plain
 * URI string or from an ExoPlayer Chunk. getChunksLca finds the shared parent path of a set of
 * chunks, and getFile strips that prefix to place each chunk under the download folder. compareTo
 * orders chunks with text first, then by media type, descending chunk type and byte position.
 */
package com.branovex.sdk.downloader;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.FileHelper;
import com.branovex.utils.UriUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;

class DownloadChunk implements Comparable<DownloadChunk> {
    final Uri uri;
    final int mediaType;
    final int chunkType;
    long mediaStartUs;
    long mediaEndUs;
    final long position;
    long length;
    /**
     * Counts the bytes already written. dataSpec adds it to position, so a reopened request
     * resumes right after the data that was already read.
     */
    volatile long bytesRead;

    /**
     * Destination path. DownloadChunkLoadable builds its target and ".tmp" file from it, so it
     * must be set before a loadable is constructed.
     */
    String file;

    volatile boolean finished;
    volatile boolean started;
    volatile boolean cached;

    /**
     * When true, loaders also add read bytes to track.bytesRead and report progress to the handler
     * in batches.
     */
    boolean rangeRequest;

    int index;
    /**
     * -1 means no track index has been assigned yet.
     */
    int trackIndex = -1;
    @Nullable TrackDownload track;

    DownloadChunk(@NonNull Uri uri, int mediaType, int chunkType,
                  long mediaStartUs, long mediaEndUs,
                  long position, long length) {

        this.uri = uri;
        this.mediaType = mediaType;
        this.chunkType = chunkType;
        this.mediaStartUs = mediaStartUs;
        this.mediaEndUs = mediaEndUs;
        this.position = position;
        this.length = length;
    }

    @NonNull
    DataSpec dataSpec() {
        // Requests from position + bytesRead to the end of the resource (LENGTH_UNSET), whatever
        // length holds. For example, position 1000 with 300 bytes read opens at byte 1300.
        return new DataSpec(uri, position + bytesRead, C.LENGTH_UNSET, null);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public int compareTo(@NonNull DownloadChunk o) {
        // Text sorts before every other media type, and the remaining types sort by ascending
        // numeric value.
        if (this.mediaType != o.mediaType) {
            switch (this.mediaType) {
                case C.TRACK_TYPE_TEXT:
                    return -1;
                default:
                    if (o.mediaType == C.TRACK_TYPE_TEXT) {
                        return 1;
                    } else {
                        return this.mediaType - o.mediaType;
                    }
            }
        }

        // The operands are reversed, so higher chunkType values sort first. For example, 2 against
        // 1 gives -1, so type 2 comes first.
        final int typeDiff = o.chunkType - this.chunkType;
        if (typeDiff != 0) {
            return typeDiff;
        }

        // Uses explicit comparison because subtracting two longs and casting the result to int
        // could lose the sign.
        if (this.position < o.position) {
            return -1;
        } else if (this.position == o.position) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadChunk that = (DownloadChunk) o;

        if (mediaType != that.mediaType) return false;
        if (chunkType != that.chunkType) return false;
        if (mediaStartUs != that.mediaStartUs) return false;
        if (mediaEndUs != that.mediaEndUs) return false;
        if (position != that.position) return false;
        if (length != that.length) return false;
        // The progress counter is part of equality and the hash, so two otherwise identical chunks
        // stop being equal once one of them has read more bytes.
        if (bytesRead != that.bytesRead) return false;
        return uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        int result = uri.hashCode();
        result = 31 * result + mediaType;
        result = 31 * result + chunkType;
        // Folds each long into an int by XORing its high and low 32 bits.
        result = 31 * result + (int) (mediaStartUs ^ (mediaStartUs >>> 32));
        result = 31 * result + (int) (mediaEndUs ^ (mediaEndUs >>> 32));
        result = 31 * result + (int) (position ^ (position >>> 32));
        result = 31 * result + (int) (length ^ (length >>> 32));
        result = 31 * result + (int) (bytesRead ^ (bytesRead >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DownloadChunk{" +
                "uri=" + uri +
                ", position=" + position +
                ", length=" + length +
                ", mediaType=" + mediaType +
                ", chunkType=" + chunkType +
                '}';
    }

    /**
     * Builds a whole-resource chunk from a URI string, with no media time range (-1) and offset 0,
     * so dataSpec starts at bytesRead.
     */
    static DownloadChunk create(@NonNull String uri, int type, int chunkType, long length) {
        return new DownloadChunk(Uri.parse(uri),
                type,
                chunkType,
                -1L,
                -1L,
                0,
                length);
    }

    static DownloadChunk create(int trackType, Chunk cm) {
        // Only a MediaChunk carries start and end times; other chunk kinds get -1. The length
        // stays unset because the size is not known before downloading.
        final boolean isMediaChunk = cm instanceof MediaChunk;
        return new DownloadChunk(
                cm.dataSpec.uri,
                trackType,
                cm.type,
                isMediaChunk ? ((MediaChunk) cm).startTimeUs : -1L,
                isMediaChunk ? ((MediaChunk) cm).endTimeUs : -1L,
                0,
                C.LENGTH_UNSET);
    }

    static File getFile(DownloadChunk chunk, String downloadPath, String commonPrefix) {
        File file;
        // With no common prefix, the file is placed directly in downloadPath under the URI's last
        // path segment, which flattens any folder structure.
        if (commonPrefix == null) {
            file = new File(downloadPath, chunk.uri.getLastPathSegment());
        } else {
            // Cuts the shared prefix off the converted path so the remote layout is mirrored below
            // downloadPath. For example, a converted path "/a/b/v1/seg.ts" with prefix "/a/b"
            // becomes downloadPath/v1/seg.ts.
            String localPath = FileHelper.convertToLocalFilePath(chunk.uri);
            if (!commonPrefix.isEmpty() && localPath.startsWith(commonPrefix)) {
                localPath = localPath.substring(commonPrefix.length());
            }
            file = new File(downloadPath, localPath);
        }

        // Rejects any path that contains a ".." segment. The check runs on the combined path, so
        // downloadPath is checked as well.
        if (hasParentReference(file.getPath())) {
            throw new IllegalArgumentException("Chunk path leaves the download folder: " + chunk.uri);
        }

        return file;
    }

    private static boolean hasParentReference(String path) {
        // Splits on both forward slashes and backslashes. Only a segment that is exactly ".."
        // matches, so a name like "..x" passes.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    static String getChunksLca(DownloadChunk[] chunks) {
        // Fewer than two chunks yields null, which makes getFile use only the last path segment.
        if (chunks == null || chunks.length < 2) {
            return null;
        }

        // Starts from the parent of the first URI and narrows it with each further parent. The
        // loop stops early once no common ancestor remains.
        Uri lca = UriUtils.parent(chunks[0].uri);
        for (int i = 1; i < chunks.length && lca != null; i++) {
            Uri currentLca = chunks[i].uri;
            currentLca = UriUtils.parent(currentLca);
            lca = UriUtils.getLca(lca, currentLca);
        }

        // A missing ancestor becomes "", which getFile treats as nothing to strip while still
        // taking the converted-path branch.
        return lca != null ? lca.getPath() : "";
    }
}
