/*
 * Static stream helpers: copy moves bytes through an 8 KB buffer without closing either stream.
 * toByteArray and toString read a whole stream into memory and close it.
 */
package com.branovex.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Stream helpers of the SDK. */
public final class IOUtils {
    private IOUtils() {}

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        // Only IOException is swallowed, and a null closeable is ignored.
        try { c.close(); } catch (IOException ignored) { }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        // The count grows after each write; it returns the number of bytes copied, which is 0 for
        // an empty stream.
        for (int n; (n = in.read(buf)) != -1; total += n) out.write(buf, 0, n);
        return total;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream closed = in) {
            copy(closed, out);
        }
        return out.toByteArray();
    }

    public static String toString(InputStream in) throws IOException {
        return new String(toByteArray(in), StandardCharsets.UTF_8);
    }
}
