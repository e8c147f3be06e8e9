/*
 * Loads thumbnail images through an ExoPlayer DataSource, either as a stream over the whole
 * resource or read fully into a byte array.
 */
package com.branovex.sdk.thumbs;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.utils.IOUtils;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.InputStream;

public class DataSourceThumbnailLoader implements ThumbnailLoader {
    private final DataSource dataSource;

    public DataSourceThumbnailLoader(@NonNull final DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public byte[] load(Uri uri) throws Exception {
        // Try-with-resources closes the stream once it has been read into memory, even if reading
        // fails.
        try (InputStream stream = loadStream(uri)) {
            return IOUtils.toByteArray(stream);
        }
    }

    @Override
    public InputStream loadStream(Uri uri) throws Exception {
        // The DataSpec has no position or length, so it covers the whole resource at the URI.
        return new DataSourceInputStream(dataSource, new DataSpec(uri));
    }

    /**
     * Does nothing; the DataSource passed in is not closed here.
     */
    @Override
    public void dispose() {
    }

    @Override
    public boolean isStreamingSupported() {
        return true;
    }
}
