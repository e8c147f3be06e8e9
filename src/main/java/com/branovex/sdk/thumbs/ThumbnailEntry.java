/*
 * One thumbnail in the index: its image URL, timestamp, cell position in the grid, and whether its
 * image data has been loaded.
 */
package com.branovex.sdk.thumbs;

import android.graphics.Point;
import android.net.Uri;

class ThumbnailEntry {
    Uri imageUri;
    long timestampUs;
    /**
     * -1 marks the crop as unset; ImageDataCache crops by pixels only when x >= 0 and gridSize is
     * null.
     */
    int x = -1;
    int y = -1;
    int w = -1;
    int h = -1;
    private boolean dataLoaded;
    Point gridSize;

    synchronized boolean isDataLoaded() {
        return dataLoaded;
    }

    synchronized void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

}
