/*
 * Checks that DownloadStorage keeps downloads on disk in a temporary folder. Each check opens a
 * fresh DownloadStorage on the same directory, so values must come back from the files and not
 * from an earlier instance's memory. The tests cover a full record with DRM settings, chunks and
 * headers, state changes, deletion, track progress, and an index file that cannot be read.
 */
package com.branovex.sdk.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The downloader's database: a download survives a restart, changes state and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStorageTest {
    /**
     * Gives each test its own directory and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadIsStoredReloadedUpdatedAndDeleted() throws Exception {
        File db = folder.newFolder("downloads");
        Download download = new Download("movie-1", "http://127.0.0.1/demo.mpd", folder.newFolder("movie-1"), true);
        download.setSelectedAudioTracks(new int[]{0});
        // The test reads userId back through a cast, so the stored settings must reload as the
        // same configuration class.
        download.setDrmConfiguration(new DrmTodayConfiguration.Builder("http://127.0.0.1/lic", "user-1", "session-1", "solrivan", "demo", Drm.Widevine).get());
        download.setChunks(new DownloadChunk[]{DownloadChunk.create("http://127.0.0.1/demo.mpd", 3, 4, 2048)});
        Bundle headers = new Bundle();
        headers.putString("Authorization", "Bearer t");
        download.setHeaderParams(headers);
        // Writes through one instance; every read below uses another.
        new DownloadStorage(db).save(download);

        // a new storage reads what the first one wrote
        DownloadStorage reopened = new DownloadStorage(db);
        Download loaded = reopened.getDownload("movie-1");
        // Relies on Download.equals to compare the reloaded record with the original.
        assertEquals(download, loaded);
        assertEquals("user-1", ((DrmTodayConfiguration) loaded.getDrmConfiguration()).userId);
        assertEquals("Bearer t", loaded.getHeaderParams().getString("Authorization"));

        reopened.setDownloadState("movie-1", 4);
        // The state written through reopened is read through yet another instance, so it must
        // already be on disk.
        assertEquals(4, new DownloadStorage(db).getDownload("movie-1").getState());

        reopened.delete("movie-1");
        DownloadStorage afterDelete = new DownloadStorage(db);
        // After the delete the reloaded storage is empty, and the id lookup returns null.
        assertEquals(0, afterDelete.size());
        assertNull(afterDelete.getDownload("movie-1"));
    }

    @Test
    public void trackDownloadProgressAndSizeSurviveARestart() throws Exception {
        File db = folder.newFolder("downloads");
        Download download = new Download("movie-2", "http://127.0.0.1/demo.mpd", folder.newFolder("movie-2"), true);
        // Of the constructor's values, the test reads back only 1024 as bytesRead and 4096 as
        // size.
        download.setVideoTrackDownloads(new TrackDownload[]{new TrackDownload(0, 0, 0, 1, 0, false, 1024, false, 0, 4096)});
        new DownloadStorage(db).save(download);

        TrackDownload loaded = new DownloadStorage(db).getDownload("movie-2").getVideoTrackDownloads()[0];
        assertEquals(1024, loaded.bytesRead);
        assertEquals(4096, loaded.size);
    }

    @Test
    public void anUnreadableIndexKeepsTheStoredDownloads() throws Exception {
        File db = folder.newFolder("downloads");
        new DownloadStorage(db).save(new Download("movie-3", "http://127.0.0.1/demo.mpd", folder.newFolder("movie-3"), true));
        // Overwrites the index file with a single byte so that it can no longer be read.
        java.nio.file.Files.write(new File(db, "storage.dat").toPath(), new byte[]{(byte) 0xff});

        DownloadStorage reopened = new DownloadStorage(db);
        reopened.save(new Download("movie-4", "http://127.0.0.1/demo.mpd", folder.newFolder("movie-4"), true));
        DownloadStorage afterSave = new DownloadStorage(db);
        // Both the earlier download and the new one are found after another reopen, so a bad index
        // does not lose what was already stored.
        assertEquals(2, afterSave.size());
        assertEquals("movie-3", afterSave.getDownload("movie-3").getId());
    }
}
