/*
 * Adapts an ExoPlayer DataSource to InputStream so parsers can read a source that the caller has
 * already opened. Every byte delivered is counted in position. close also closes the underlying
 * source. estimatedSize is only stored and returned.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

class DataSourceInputStream extends InputStream {

    private final DataSource dataSource;
    private final long estimatedSize;
    private byte[] buffer;

    private long position;

    DataSourceInputStream(DataSource dataSource) {
        this(dataSource, -1);
    }

    DataSourceInputStream(DataSource dataSource, long estimatedSize) {
        this.dataSource = dataSource;
        this.estimatedSize = estimatedSize;
    }

    @Override
    public int read() throws IOException {
        // Initialize buffer if null
        if (buffer == null) {
            // Allocated once on the first single-byte read and reused afterwards.
            buffer = new byte[1];
        }
        int res = this.dataSource.read(buffer, 0, 1);
        // Any non-positive result, including the DataSource end-of-input marker, is reported as
        // -1.
        if (res > 0) {
            this.position++;
            // Masking maps the signed byte into 0..255, so a byte of -1 is returned as 255 and is
            // not taken for end of stream.
            return buffer[0] & 0xFF;
        }
        return -1;
    }

    @Override
    public int read(@NonNull byte[] buffer, int off, int len) throws IOException {
        int res = this.dataSource.read(buffer, off, len);
        if (res > 0) {
            // Two reads of 4096 and 100 bytes leave position at 4196.
            this.position += res;
            return res;
        }
        return -1;
    }

    @Override
    public void close() throws IOException {
        this.dataSource.close();
        super.close();
    }

    public long getPosition() {
        return position;
    }

    public long getEstimatedSize() {
        return estimatedSize;
    }
}
