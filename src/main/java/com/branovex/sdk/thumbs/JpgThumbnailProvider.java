/*
 * Builds a thumbnail index from numbered JPEG images whose URLs come from a template. The player
 * duration, converted from microseconds to milliseconds, fixes how many images are needed for the
 * given grid and interval. Each image is split into grid cells, and every cell gets an entry with
 * a timestamp counted from zero in row-major order.
 */
package com.branovex.sdk.thumbs;

import android.graphics.Point;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;

import java.util.concurrent.TimeUnit;

/**
 * Thumbnail provider that is based on jpeg images.
 */
public class JpgThumbnailProvider extends AbstractThumbnailProvider {

    private static final String TAG = "JpgThumbnailProvider";
    /**
     * These defaults are always overwritten, because every constructor delegates to the
     * five-argument one.
     */
    private Point gridSize = new Point(1, 1);
    private long thumbnailIntervalMs = 1000;

    @NonNull private final String urlTemplate;

    public JpgThumbnailProvider(@NonNull ThumbnailLoader thumbnailLoader, @NonNull PlayerController player, @NonNull String urlTemplate, long thumbnailIntervalMs, Point gridSize) {
        super(thumbnailLoader, player, null);
        this.gridSize = gridSize;
        this.thumbnailIntervalMs = thumbnailIntervalMs;
        this.urlTemplate = urlTemplate;
    }

    /**
     *
     * @param thumbnailLoader The loader to use for downloading the data.
     * @param player The player to use for getting the duration
     * @param urlTemplate A thumbnail url template. To fill in the index of the thumbnail, the '$index$' keyword can be used.
     */
    public JpgThumbnailProvider(@NonNull ThumbnailLoader thumbnailLoader, @NonNull PlayerController player, @NonNull String urlTemplate) {
        // Defaults to one thumbnail per 1000 ms, and the delegated constructor uses a 1x1 grid,
        // which means one image per thumbnail.
        this(thumbnailLoader, player, urlTemplate, 1000);
    }

    public JpgThumbnailProvider(@NonNull ThumbnailLoader thumbnailLoader, @NonNull PlayerController player, @NonNull String urlTemplate, long thumbnailIntervalMs) {
        this(thumbnailLoader, player, urlTemplate, thumbnailIntervalMs, new Point(1, 1));
    }

    @Override
    protected void loadIndex() throws Exception {
        index.clear();
        long duration = playerController.getDuration();

        if (duration > 0) {
            int fileIndex = getFileIndex(duration);

            int i = 0;               // generate thumbnails for the index
            for (int fIndex = 1; fIndex <= fileIndex; fIndex++) {
                for (int y = 0; y < gridSize.y; y++) {
                    for (int x = 0; x < gridSize.x; x++) {
                        // Timestamps start at 0 with no period offset, and i runs across all
                        // images; tile 5 at a 2000 ms interval is 10,000,000 µs.
                        long timestampUs = this.thumbnailIntervalMs * 1000 * i;
                        // Replaces every literal $index$ with the 1-based image number;
                        // "thumb_$index$.jpg" becomes "thumb_3.jpg" for image 3.
                        Uri iuri = Uri.parse(urlTemplate.replaceAll("\\$index\\$", Integer.toString(fIndex)));
                        ThumbnailEntry entry = new ThumbnailEntry();
                        entry.imageUri = iuri;
                        entry.timestampUs = timestampUs;
                        entry.x = x;
                        entry.y = y;
                        entry.w = gridSize.x;
                        entry.h = gridSize.y;
                        // Every entry shares the same Point instance, so changing gridSize would
                        // affect all entries.
                        entry.gridSize = gridSize;
                        index.add(entry);
                        i++;
                    }
                }
            }
        } else {
            Log.w(TAG, "Unable to build thumbnail index for playback duration " + duration);
        }
    }


    private int getFileIndex(long duration) {
        // Converts microseconds to milliseconds (truncating), divides by the time one image
        // covers, then floors and adds one. For example, 125,000,000 µs with a 2x2 grid and 5000
        // ms gives 125000 / 20000 = 6.25, so 7 images.
        return (int)(Math.floor(TimeUnit.MILLISECONDS.convert(duration, TimeUnit.MICROSECONDS) / (double)(this.gridSize.x * this.gridSize.y * this.thumbnailIntervalMs))) + 1;
    }

}
