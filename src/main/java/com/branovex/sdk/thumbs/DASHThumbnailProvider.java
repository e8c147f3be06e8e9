/*
 * Builds the thumbnail index from in-manifest thumbnail tracks. For each track it derives a
 * per-tile interval and works out how many tiled images cover the period. It then adds one entry
 * per tile in row-major order, each holding its image URL, timestamp and grid cell. Entries from
 * all tracks are appended one after another to the same index.
 */
package com.branovex.sdk.thumbs;

import android.graphics.Point;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.utils.Log;

import java.util.List;

/**
 * Thumbnail provider that is based on a one or multiple thumbnail tracks (in-manifest).
 */
class DASHThumbnailProvider extends AbstractThumbnailProvider {

    private static final String TAG = "DASHThumbnailProvider";
    private final List<ThumbnailDataTrack> thumbnailDataTracks;

    DASHThumbnailProvider(@NonNull ThumbnailLoader thumbnailLoader, @NonNull PlayerController player, @NonNull List<ThumbnailDataTrack> thumbnailDataTracks) {
        super(thumbnailLoader, player, null);
        this.thumbnailDataTracks = thumbnailDataTracks;
    }

    @Override
    protected void loadIndex() throws Exception {
        index.clear();
        long duration = playerController.getDuration();

        // The player duration only decides whether an index is built; the image count comes from
        // the track's period duration.
        if (duration > 0) {
            for (ThumbnailDataTrack thumbnailDataTrack : this.thumbnailDataTracks) {

                // Spreads the template duration, scaled by 1000, over the grid's tiles using
                // integer division; for example, 10 with a 5x2 grid gives 10000 / 10 = 1000 ms per
                // tile.
                long thumbnailIntervalMs = (thumbnailDataTrack.getTemplateDuration() * 1000) / (thumbnailDataTrack.getGridHeight() * thumbnailDataTrack.getGridWidth());

                // This is the number of images to enumerate, numbered from 1 because that is how
                // they are passed to getSegmentUrl.
                int fileIndex = getFileIndex(thumbnailDataTrack, thumbnailIntervalMs);

                int i = 0;               // generate thumbnails for the index
                for (int fIndex = 1; fIndex <= fileIndex; fIndex++) {
                    for (int y = 0; y < thumbnailDataTrack.getGridHeight(); y++) {
                        for (int x = 0; x < thumbnailDataTrack.getGridWidth(); x++) {
                            // i counts across all images of this track and restarts for each
                            // track. For example, tile 12 of a track starting at 2000 ms with 1000
                            // ms tiles gets 2,000,000 + 12,000,000 = 14,000,000 µs.
                            long timestampUs = thumbnailDataTrack.getPeriodStartMs() * 1000 + thumbnailIntervalMs * 1000 * i;
                            Uri iuri = thumbnailDataTrack.getSegmentUrl(fIndex);
                            ThumbnailEntry entry = new ThumbnailEntry();
                            entry.imageUri = iuri;
                            entry.timestampUs = timestampUs;
                            entry.x = x;
                            entry.y = y;
                            entry.w = thumbnailDataTrack.getGridWidth();
                            entry.h = thumbnailDataTrack.getGridHeight();
                            // A grid larger than 1x1 makes ImageDataCache cut cell (x, y) out of
                            // the decoded image by dividing the image size by the grid.
                            entry.gridSize = new Point(thumbnailDataTrack.getGridWidth(), thumbnailDataTrack.getGridHeight());
                            index.add(entry);
                            i++;
                        }
                    }
                }
            }
        } else {
            Log.w(TAG, "Unable to build thumbnail index for playback duration " + duration);
        }
    }


    private int getFileIndex(ThumbnailDataTrack thumbnailDataTrack, long thumbnailIntervalMs) {
        // Counts the whole tile blocks in the period and adds one. For example, a 95000 ms period
        // with 10 tiles of 1000 ms gives floor(9.5) + 1 = 10 images.
        return (int)(Math.floor(thumbnailDataTrack.getPeriodDurationMs() / (double)(thumbnailDataTrack.getGridWidth() * thumbnailDataTrack.getGridHeight() * thumbnailIntervalMs))) + 1;
    }

}
