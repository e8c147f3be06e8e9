/*
 * Reads the demo manifest through the debug plugin's rate-limiting HTTP data source and checks
 * both the throttling and the transfer listener calls. The limiter wraps the default HTTP builder
 * at 8000 bit/s. The test reads to end of input with an 8192-byte buffer, summing the pieces and
 * remembering the first. The Robolectric clock is moved by hand.
 */
package com.branovex.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.branovex.android.network.DefaultHttpDataSourceBuilder;
import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.player.MediaServer;

/** The debug plugin's rate limiter: a throttled read is handed out in pieces, listeners kept in step. */
@RunWith(RobolectricTestRunner.class)
public class RateLimitTest {

    @Test
    public void throttledReadReportsEveryByteHandedOut() throws Exception {
        final int[] started = {0}, reported = {0}, ended = {0};
        TransferListener counter = new TransferListener() {
            @Override public void onTransferInitializing(DataSource s, DataSpec d, boolean n) { }
            @Override public void onTransferStart(DataSource s, DataSpec d, boolean n) { started[0]++; }
            @Override public void onBytesTransferred(DataSource s, DataSpec d, boolean n, int b) { reported[0] += b; }
            @Override public void onTransferEnd(DataSource s, DataSpec d, boolean n) { ended[0]++; }
        };
        // 8000 bit/s: one byte a millisecond, so the 2.7 KB manifest must be split up.
        RateLimitingHttpDataSourceBuilder limiter = new RateLimitingHttpDataSourceBuilder(new DefaultHttpDataSourceBuilder(), 8000);
        try (MediaServer media = new MediaServer()) {
            // The counter is passed as the transfer listener, so it sees the events of the limited
            // source.
            HttpDataSource source = limiter.get("test", null, counter, new NetworkConfiguration(), C.TYPE_DASH);
            source.open(new DataSpec(Uri.parse(media.url("demo.mpd"))));
            // The emulated clock moves only when advanced, so the first read follows open by
            // exactly 1 ms of clock time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            byte[] buffer = new byte[8192];
            int total = 0, first = -1, n;
            // The buffer could take the whole 2739-byte file in one read, so a first piece smaller
            // than the total shows that the limiter split it.
            while ((n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                if (first < 0) first = n;
                total += n;
            }
            source.close();
            assertEquals(2739, total);
            assertTrue("first piece " + first, first < total);
            // However many pieces the read takes, the listener sees one start and one end, and the
            // byte counts it is told add up to exactly the bytes returned.
            assertEquals(1, started[0]);
            assertEquals(total, reported[0]);
            assertEquals(1, ended[0]);
        }
    }
}
