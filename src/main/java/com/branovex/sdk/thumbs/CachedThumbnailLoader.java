/*
 * Puts a file cache in front of another thumbnail loader, mapping each URI to a file in cacheDir
 * named by a hash of the URI string. loadStream returns a stream over that file when it exists.
 * Otherwise it wraps the delegate's stream so every byte read is also written to a temporary part
 * file. close renames that file to the cache file only when the delegate reached end of stream.
 * load reads a stream to its end, so a successful load fills the cache. Each cache file handed out
 * is recorded, so dispose can delete them when cleanOnDispose is set, after disposing the
 * delegate.
 */
package com.branovex.sdk.thumbs;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link com.branovex.sdk.thumbs.ThumbnailLoader} implementation which adds a caching layer to all provided data.
 *
 * All streams get cached if they are not yet cached; streams that are not consumed completely are removed from the cache.
 */
public class CachedThumbnailLoader implements ThumbnailLoader {
    private static final String TAG = "CachedThumbnailLoader";
    private final File cacheDir;
    private final boolean cleanOnDispose;
    @NonNull private final ThumbnailLoader delegate;
    /**
     * Holds every cache file returned by getCacheFile, whether it exists yet or not. Access is
     * synchronized on the list itself.
     */
    private final List<File> cachedData = new ArrayList<>();

    /**
     * Constructs a new loader with the given delegate and data dir and delegates streaming support.
     *
     * @param delegate the delegate which caches
     * @param cacheDir the directory where the cache should be created else the default internal cache dir
     * @param cleanOnDispose a flag which indicates if we should clean the data we cached on the dispose
     */
    public CachedThumbnailLoader(@NonNull ThumbnailLoader delegate, @NonNull File cacheDir, boolean cleanOnDispose) {
        super();
        // Checked explicitly because the annotation alone does not stop a null argument.
        if (delegate == null) {
            throw new NullPointerException("NULL delegate not permitted");
        }
        this.delegate = delegate;
        this.cacheDir = cacheDir;
        this.cleanOnDispose = cleanOnDispose;
    }

    public CachedThumbnailLoader(@NonNull ThumbnailLoader delegate, boolean cleanOnDispose) {
        // PlayerSDK.getContext() must return a context when this constructor runs.
        this(delegate, new File(PlayerSDK.getContext().getCacheDir(), "thumbnail-cache"), cleanOnDispose);
    }

    @Override
    public boolean isStreamingSupported() {
        return delegate.isStreamingSupported();
    }

    @Override
    public InputStream loadStream(Uri uri) throws Exception {
        final File cacheFile = getCacheFile(uri);
        // A file exists under this key only once a stream was read to its end: each stream writes
        // to a file of its own, which close renames to the key.
        if (cacheFile.exists()) {
            return new BufferedInputStream(new FileInputStream(cacheFile));
        } else {
            return new CachingInputStream(delegate.loadStream(uri), cacheFile);
        }
    }

    @Override
    public byte[] load(Uri uri) throws Exception {
        // Reads to the end of the stream, so on success the bytes are cached for the next load of
        // the same URI.
        final InputStream is = loadStream(uri);
        try {
            return IOUtils.toByteArray(is);
        } finally {
            is.close();
        }
    }

    @NonNull
    protected String getCacheKey(String path) {
        try {
            // Hex-encodes the MD5 digest of the string's bytes in the platform default charset.
            // Each byte is written without zero padding, so 0x0a becomes "a" and a key can be
            // shorter than 32 characters. If MD5 is unavailable, the hash code in hex is used
            // instead.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(path.getBytes());
            final byte[] mdbytes = md.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                sb.append(Integer.toHexString(mdbyte & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(path.hashCode());
        }
    }

    @NonNull
    private File getCacheFile(Uri uri) {
        String cacheKey = getCacheKey(uri.toString());
        synchronized (cachedData) {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            final File file = new File(cacheDir, cacheKey);
            // File equality compares paths, so repeated requests for one URI are recorded only
            // once.
            if (!cachedData.contains(file)) {
                cachedData.add(file);
            }
            return file;
        }
    }

    @Override
    public void dispose() {
        // The delegate is disposed whether or not the cache is cleaned.
        delegate.dispose();
        if (cleanOnDispose) {
            synchronized (cachedData) {
                for (File file : cachedData) {
                    tryToDeleteFile(file);
                }
            }
        }
    }

    private static void tryToDeleteFile(File file) {
        // A recorded file whose stream never completed does not exist and is skipped.
        if (!file.exists()) {
            return;
        }
        try {
            if (!file.delete()) {
                Log.w(TAG, "Unable to delete cache file " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while deleting cache file " + file.getAbsolutePath());
        }
    }

    /**
     * Copies the delegate's bytes into a part file in the cache directory. The part file becomes
     * the cache entry only if close finds that the delegate was read to its end.
     */
    private static class CachingInputStream extends InputStream {

        private final byte[] buffer = new byte[4096];
        private final InputStream input;
        /**
         * The partial file is opened lazily on the first byte read, so a stream that is never read
         * creates no file.
         */
        private OutputStream outputStream;
        private final File file;
        private File partFile;
        private boolean isDelegateEos;

        CachingInputStream(@NonNull InputStream input, @NonNull File file) {
            super();
            this.input = input;
            this.file = file;
        }

        OutputStream out() throws IOException {
            if (outputStream == null) {
                // createTempFile adds a unique suffix, so streams for the same URI write to
                // separate files.
                partFile = File.createTempFile(file.getName(), ".part", file.getParentFile());
                outputStream = new BufferedOutputStream(new FileOutputStream(partFile));
            }
            return outputStream;
        }

        @Override
        public int read(@NonNull byte[] buffer) throws IOException {
            try {
                // Only the bytes actually returned are copied, and -1 marks the delegate as fully
                // consumed.
                final int read = input.read(buffer);
                if (read != -1) {
                    out().write(buffer, 0, read);
                } else {
                    isDelegateEos = true;
                }
                return read;
            } catch (IOException e) {
                throw handleError(e);
            }
        }

        @Override
        public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
            try {
                final int read = input.read(buffer, byteOffset, byteCount);
                if (read != -1) {
                    out().write(buffer, byteOffset, read);
                } else {
                    isDelegateEos = true;
                }
                return read;
            } catch (IOException e) {
                throw handleError(e);
            }
        }

        @Override
        public int read() throws IOException {
            try {
                final int b = input.read();
                if (b != -1) {
                    out().write(b);
                } else {
                    isDelegateEos = true;
                }
                return b;
            } catch (IOException e) {
                throw handleError(e);
            }
        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Skipped bytes are read and written rather than skipped, so the cached file stays
            // complete. Example: skip(10000) reads 4096, 4096 and 1808 bytes and returns 10000. If
            // the delegate ends first, the shorter count is returned and end of stream is
            // recorded.
            try {
                long totalRead = 0;
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, byteCount - totalRead));
                while(read != -1) {
                    out().write(buffer, 0, read);
                    totalRead += read;
                    if (totalRead == byteCount) {
                        break;
                    } else if (totalRead > byteCount) {
                        throw new IOException("Error while skipping data. Was trying to skip " + byteCount + " but skipped " + totalRead);
                    }
                    read = input.read(buffer, 0, (int) Math.min(buffer.length, byteCount - totalRead));
                }
                if (read == -1) {
                    isDelegateEos = true;
                }
                return totalRead;
            } catch (IOException e) {
                throw handleError(e);
            }
        }

        private IOException handleError(IOException e) throws IOException{
            // Drops the partial output and its file, then returns the exception for the caller to
            // throw.
            IOUtils.closeQuietly(outputStream);
            if (partFile != null && partFile.exists()) {
                partFile.delete();
            }
            return e;
        }

        @Override
        public void close() throws IOException {
            super.close();
            input.close();
            IOUtils.closeQuietly(outputStream);
            if (partFile == null) {
                return;
            }
            // We haven't consumed the data from the input stream. so it's probably safest to throw it away
            if (!isDelegateEos || !partFile.renameTo(file)) {
                tryToDeleteFile(partFile);
            }
        }
    }
}
