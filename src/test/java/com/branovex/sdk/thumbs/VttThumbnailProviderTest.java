package com.branovex.sdk.thumbs;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;

import com.branovex.android.downloader.DownloadableResource;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.ThumbnailDataTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.player.MediaServer;

/** Thumbnails of the media stand-in: the VTT index and the grid images a download must fetch. */
@RunWith(RobolectricTestRunner.class)
public class VttThumbnailProviderTest {

    @Test
    public void vttIndexListsTheSourceAndEachGridImageOnce() throws Exception {
        try (MediaServer media = new MediaServer()) {
            PlayerController controller = new PlayerController(RuntimeEnvironment.getApplication());
            ThumbnailDataTrack track = new ThumbnailDataTrack();
            track.setUrl(media.url("thumbs/thumbs.vtt"));
            // a loader over the controller's data source (the cached one keeps its files in the SDK's context)
            ThumbnailProvider provider = ThumbsPlugin.createProvider(controller, track, media.url("demo.mpd"),
                    new DataSourceThumbnailLoader(controller.getDataSourceFactory().createDataSource()));
            Bundle options = new Bundle();
            options.putParcelable(ThumbsPlugin.INTENT_THUMBNAILS_DATA, track);

            DownloadableResource[] resources = provider.getDownloadableResources("movie-1", new File("target/thumbs"), options);

            // the VTT itself, then grid1.jpg (two cues) and grid2.jpg, resolved against the VTT's folder
            assertEquals(3, resources.length);
            assertEquals(Uri.parse(media.url("thumbs/thumbs.vtt")), resources[0].uri);
            assertEquals(Uri.parse(media.url("thumbs/grid1.jpg")), resources[1].uri);
            assertEquals(Uri.parse(media.url("thumbs/grid2.jpg")), resources[2].uri);
        }
    }
}
