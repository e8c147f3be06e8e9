/*
 * Signs in, binds the download service by hand, and drives the app's downloader through one
 * download's whole life from the downloads tab. First a download action fails at the SDK's
 * initialisation check, and a direct create then stays queued. The download is paused, resumed and
 * deleted through the list's long-press menu. atGate runs the main looper between these steps and
 * counts, in the gateErrors field, the initialisation errors the SDK's events raise.
 */
package com.solrivan.mobile.downloads;

import static com.solrivan.mobile.account.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.downloader.Download;
import com.branovex.sdk.downloader.DownloadService;
import com.branovex.sdk.downloader.DownloaderPlugin;
import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.fragments.DownloadFragment;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.playback.sdk.downloader.IbakaDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.player.MediaServer;

/** Downloads screen: the SDK's download service behind the app's downloader, up to the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadIsCreatedListedPausedResumedAndDeleted() throws Exception {
        MainActivity home = Backend.signIn("hal@mail.test", "halpass1");
        // Robolectric runs no service on its own: the app's bind reaches the SDK's own service
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Any bind to this component now receives the service's own binder, which the downloader
        // keeps as downloadServiceBinder.
        shadowOf(home.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(home, DownloadService.class), service.onBind(new Intent(home, DownloadService.class)));
        try (MediaServer media = new MediaServer()) {
            // The title's url comes from the media server, which try-with-resources closes when
            // the test ends.
            Movie movie = new Movie("Demo", media.url("demo.mpd"), "", "", "", "");
            movie.id = "m1";
            Movie.setTestMovies(Collections.singletonList(movie));
            home.findViewById(R.id.nav_downloads).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            DownloadFragment downloads = (DownloadFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
            // Opening the tab binds to the service asynchronously, so the binder is awaited before
            // any download call.
            await(() -> downloads.downloader.downloadServiceBinder != null);

            // the details' download button: preparing stops at the licence gate (the SDK never initialised)
            downloads.downloader.performDownloadAction(new IbakaDownloader.DownloadAsset(movie.title, movie.getId(), "", movie.getBundle()));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast shows the exception's toString, class name and message, so the exact text
            // pins down which failure occurred.
            assertEquals("java.lang.RuntimeException: branoVex SDK not initialized!", ShadowToast.getTextOfLatestToast());

            // the download the configuration screen would create and start, through the same SDK call; the
            // SDK's low-storage rule (here: the whole disk) keeps it queued, and its events stop at the gate
            DownloaderPlugin plugin = PlayerSDK.getPlugin(DownloaderPlugin.class);
            // Free space can never reach a threshold of 100 percent and Long.MAX_VALUE bytes, so
            // the new download cannot start.
            plugin.setStorageLowThreshold(100, Long.MAX_VALUE);
            downloads.downloader.downloadServiceBinder.createDownload(
                    new Download(movie.getId(), movie.url_2, folder.newFolder("m1"), true), true);
            RecyclerView list = home.findViewById(R.id.recycler_view);
            // PENDING on the movie shows that the queued download reached the app. A positive
            // gateErrors shows that the SDK's events hit the initialisation check on the way.
            atGate(() -> movie.getDownloadStatus() == Movie.Status.PENDING);
            assertTrue(gateErrors > 0);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Demo", ((TextView) row.findViewById(R.id.movie_name)).getText().toString());

            // the row's pause button pauses the queued download; with room again (the plugin's
            // defaults, 5 % or 500 MB) resume runs it, and it completes at once: it holds no chunks
            row.findViewById(R.id.pause_download).performClick();
            atGate(() -> state("m1", downloads) == 4);
            // Restoring the defaults frees the queue before retry; without it, the resumed
            // download would stay queued.
            plugin.setStorageLowThreshold(5, 500L * 1024 * 1024);
            row.findViewById(R.id.retry_download).performClick();
            atGate(() -> state("m1", downloads) == 3);

            row.performLongClick();
            home.findViewById(R.id.delete).performClick();
            atGate(() -> downloads.downloader.downloadServiceBinder.findDownloadById("m1") == null);
            // One row may remain, so the check holds whether or not the adapter has already
            // dropped the deleted entry.
            assertTrue(list.getAdapter().getItemCount() <= 1);
        }
    }

    /**
     * Counts the initialisation errors atGate has caught. JUnit makes a new instance for each
     * test, so the count starts at zero.
     */
    private int gateErrors;

    /** Runs the main looper until the condition holds; the SDK's download events fail there with its not-initialised error. */
    private void atGate(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds, each idling two seconds of looper time and sleeping 20 ms of real
        // time so background threads can post their events. That gives about ten seconds of sleep
        // in all before the final assertion decides.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            } catch (RuntimeException e) {
                assertEquals("branoVex SDK not initialized!", e.getMessage());
                gateErrors++;
            }
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the service's state number for this id, or -1 once no download exists, so a missing
     * download never matches the states awaited above.
     */
    private static int state(String id, DownloadFragment downloads) {
        Download d = downloads.downloader.downloadServiceBinder.findDownloadById(id);
        return d == null ? -1 : d.getState();
    }
}
