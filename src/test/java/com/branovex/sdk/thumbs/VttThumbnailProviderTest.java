/*
 * Tests the thumbnail provider that ThumbsPlugin.createProvider builds over a PlayerController's
 * data source, reading files served by a MediaServer. Each test points a ThumbnailDataTrack at an
 * index file (VTT or BIF) and gives the provider a DataSourceThumbnailLoader made from the
 * controller's data source factory. Two tests ask getDownloadableResources which files an offline
 * copy needs, passing the track in the options Bundle under INTENT_THUMBNAILS_DATA. The other asks
 * getThumbnail for the bitmap at a position, idling the main looper between requests until the
 * callback delivers one.
 */
package com.branovex.sdk.thumbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.branovex.android.downloader.DownloadableResource;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.ThumbnailDataTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import stubs.player.MediaServer;

/** Thumbnails of the media stand-in: the VTT index, the grid images a download must fetch, the thumbnail a position shows (VTT and BIF). */
@RunWith(RobolectricTestRunner.class)
public class VttThumbnailProviderTest {

    @Test
    public void vttIndexListsTheSourceAndEachGridImageOnce() throws Exception {
        // The try-with-resources closes the server at the end of the test, after every request
        // through it has finished.
        try (MediaServer media = new MediaServer()) {
            PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
            ThumbnailDataTrack track = new ThumbnailDataTrack();
            track.setUrl(media.url("thumbs/thumbs.vtt"));
            // a loader over the controller's data source (the cached one keeps its files in the SDK's context)
            ThumbnailProvider provider = ThumbsPlugin.createProvider(controller, track, media.url("demo.mpd"),
                    new DataSourceThumbnailLoader(controller.getDataSourceFactory().createDataSource()));
            Bundle options = new Bundle();
            options.putParcelable(ThumbsPlugin.INTENT_THUMBNAILS_DATA, track);

            // Only the URIs of the returned resources are checked, and their order matters: the
            // index first, then each image where it first appears.
            DownloadableResource[] resources = provider.getDownloadableResources("movie-1", new File("target/thumbs"), options);

            // the VTT itself, then grid1.jpg (two cues) and grid2.jpg, resolved against the VTT's folder
            assertEquals(3, resources.length);
            assertEquals(Uri.parse(media.url("thumbs/thumbs.vtt")), resources[0].uri);
            assertEquals(Uri.parse(media.url("thumbs/grid1.jpg")), resources[1].uri);
            assertEquals(Uri.parse(media.url("thumbs/grid2.jpg")), resources[2].uri);
        }
    }

    @Test
    public void positionPastTheLastEntryShowsTheLastThumbnail() throws Exception {
        // 10 s: past the last cue's start (8 s), whose cell is grid2.jpg's 160x90
        Bitmap shown = thumbnailAt("thumbs/thumbs.vtt", 10_000_000);
        // 10_000_000 µs is 10 s, which is beyond the start of every cue, so the last entry is
        // chosen and not nothing; its cell size of 160x90 is what identifies it.
        assertEquals(160, shown.getWidth());
        // In the BIF that follows, 6 s lies after the entries at 0 s and 4 s, so the 4 s entry is
        // shown; a width of 160 tells it apart from the 0 s entry's 320.
        assertEquals(90, shown.getHeight());
        // the BIF holds grid1.jpg (320x90) at 0 s and grid2.jpg at 4 s
        assertEquals(160, thumbnailAt("thumbs/thumbs.bif", 6_000_000).getWidth());
    }

    @Test
    public void vttHeaderWithByteOrderMarkAndTitleIsIndexed() throws Exception {
        // The index is written to disk and served from its own folder, so the test controls its
        // exact bytes: a UTF-8 byte order mark and a title after WEBVTT on the header line.
        Path root = Files.createDirectories(Paths.get("target/thumbs-titled"));
        Files.write(root.resolve("titled.vtt"), "\uFEFFWEBVTT Thumbnails\n\n00:00:00.000 --> 00:00:04.000\ngrid1.jpg#xywh=0,0,160,90\n"
                .getBytes(StandardCharsets.UTF_8));
        // Given a root folder, this server serves the titled index in place of the default files.
        try (MediaServer media = new MediaServer(root)) {
            PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
            ThumbnailDataTrack track = new ThumbnailDataTrack();
            track.setUrl(media.url("titled.vtt"));
            ThumbnailProvider provider = ThumbsPlugin.createProvider(controller, track, media.url("demo.mpd"),
                    new DataSourceThumbnailLoader(controller.getDataSourceFactory().createDataSource()));
            Bundle options = new Bundle();
            options.putParcelable(ThumbsPlugin.INTENT_THUMBNAILS_DATA, track);

            // the VTT itself and its one grid image
            assertEquals(2, provider.getDownloadableResources("movie-1", new File("target/thumbs"), options).length);
        }
    }

    /** Asks for the thumbnail at a position, as a moved seek bar does, until one shows. */
    private static Bitmap thumbnailAt(String file, long positionUs) throws Exception {
        try (MediaServer media = new MediaServer()) {
            PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
            ThumbnailDataTrack track = new ThumbnailDataTrack();
            track.setUrl(media.url(file));
            // one loader reads the index file, then each image
            ThumbnailProvider provider = ThumbsPlugin.createProvider(controller, track, media.url("demo.mpd"),
                    new DataSourceThumbnailLoader(controller.getDataSourceFactory().createDataSource()));
            // The AtomicReference carries the bitmap out of the callback lambda, because the
            // lambda cannot assign a local variable.
            AtomicReference<Bitmap> shown = new AtomicReference<>();
            // The loop runs at most 100 rounds of 20 ms, about 2 s. If nothing arrives, null is
            // returned, and the caller's getWidth then throws.
            for (int i = 0; i < 100 && shown.get() == null; i++) {
                // The callback's time argument is ignored; only the bitmap is kept.
                provider.getThumbnail(positionUs, (time, thumb) -> shown.set(thumb));
                Thread.sleep(20);
                // Idling runs the tasks queued on the main looper, so callbacks posted there run
                // on this test thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return shown.get();
        }
    }
}
