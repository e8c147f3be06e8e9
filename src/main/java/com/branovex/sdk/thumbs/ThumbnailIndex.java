package com.branovex.sdk.thumbs;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class ThumbnailIndex {
    private final List<ThumbnailEntry> entries =  new ArrayList<>();

    ThumbnailEntry getByIndex(int index) {
        synchronized (entries) {
            return entries.get(index);
        }
    }

    /**
     * Gets a ThumbnailEntry for a given playback position. The returned entry is the one preceding the
     * first entry whose timestamp is at or after the playback position, or the last entry past its timestamp.
     * @param timestampUs The playback position
     * @param forceDataLoade If true, the entry is only returned when its data has already been loaded
     * @return The entry
     */
    @Nullable ThumbnailEntry get(long timestampUs, boolean forceDataLoade) {
        synchronized (entries) {
            final int size = entries.size();
            if (size == 0) {
                return null;
            }

            // Find the thumbnail that is closest to start time but before.
            for (int i = 1; i < size; i++) {
                ThumbnailEntry entry = entries.get(i);
                if (entry == null) {
                    // A null entry ends the search with no result.
                    return null;
                }
                if (entry.timestampUs >= timestampUs) {
                    entry = entries.get(i - 1);
                    if (entry != null && (!forceDataLoade || entry.isDataLoaded())) {
                        return entry;
                    } else {
                        return null;
                    }
                }
            }

            // A position past the last entry's timestamp finds the last entry.
            final ThumbnailEntry last = entries.get(size - 1);
            return last != null && (!forceDataLoade || last.isDataLoaded()) ? last : null;
        }
    }

    /**
     * lastOnly is passed as forceDataLoade.
     */
    boolean contains(long timestampUs, boolean lastOnly) {
        return get(timestampUs, lastOnly) != null;
    }

    void add(ThumbnailEntry entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    int size() {
        synchronized (entries) {
            return entries.size();
        }
    }

    void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }
}
