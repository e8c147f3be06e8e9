/*
 * Checks that CachedThumbnailLoader never returns a partly written cache entry. A source serves a
 * 10000-byte pattern, and one stream of it is left half read while a second load of the same uri
 * must still get every byte. Once that stream is drained and closed, a later load must return the
 * same bytes.
 */
package com.branovex.sdk.thumbs;

import static org.junit.Assert.assertArrayEquals;

import android.net.Uri;

import com.branovex.utils.IOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** The thumbnail cache: a load never reads a cache file that another load is still writing. */
@RunWith(RobolectricTestRunner.class)
public class CachedThumbnailLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSecondLoadWhileTheFirstStillStreamsGetsTheWholeImage() throws Exception {
        byte[] image = new byte[10000];
        // The values wrap every 256 bytes, so a truncated or shifted copy fails the array
        // comparison.
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        // Declares streaming support and serves identical bytes from loadStream and load, so the
        // expected array is the same whichever one the cache calls.
        ThumbnailLoader source = new ThumbnailLoader() {
            @Override
            public boolean isStreamingSupported() {
                return true;
            }

            @Override
            public InputStream loadStream(Uri uri) {
                return new ByteArrayInputStream(image);
            }

            @Override
            public byte[] load(Uri uri) {
                return image;
            }

            @Override
            public void dispose() {
            }
        };
        // The cache lives in its own folder inside the temporary directory.
        CachedThumbnailLoader loader = new CachedThumbnailLoader(source, folder.newFolder("cache"), false);
        Uri uri = Uri.parse("http://127.0.0.1/thumbs/1.jpg");

        InputStream first = loader.loadStream(uri);
        // Reads at most 4096 of the 10000 bytes and leaves the stream open partway through.
        first.read(new byte[4096]);
        // Runs while the first stream is unfinished, so the cache file being written must not be
        // returned as it stands.
        assertArrayEquals(image, loader.load(uri));
        // Drains the rest of the first stream before closing it.
        IOUtils.toByteArray(first);
        first.close();
        assertArrayEquals(image, loader.load(uri));
    }
}
