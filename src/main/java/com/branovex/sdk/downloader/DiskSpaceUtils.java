/*
 * Answers two storage questions for downloads: whether a folder's volume has more usable bytes
 * than the registered plugin's threshold, and whether an IOException chain reports a full disk.
 * The shared static plugin is read once per check.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/** Whether a download folder has room left, as the registered DownloaderPlugin's low-storage threshold decides. */
final class DiskSpaceUtils {
    /**
     * Also matched as a substring of exception messages by isCausedByNoDiskSpace.
     */
    static final String NOT_ENOUGH_DISK_SPACE_MESSAGE = "Not enough disk space available";

    /** The plugin whose storage threshold applies; set when it registers. */
    @Nullable
    static DownloaderPlugin REGISTERED_PLUGIN;

    private DiskSpaceUtils() {}

    /** True when the usable space of the folder's volume stays above the plugin's low-storage threshold. */
    static boolean isEnoughDiskSpaceAvailable(@NonNull File folder) {
        // A folder not created yet has no space figures, so the walk climbs to the nearest
        // existing ancestor; a missing a/b/c falls back to a/b.
        File existing = folder;
        while (existing != null && !existing.exists()) existing = existing.getParentFile();
        if (existing == null) return false;
        DownloaderPlugin plugin = REGISTERED_PLUGIN;
        // With no plugin registered the threshold is 0, so any usable space counts as enough.
        long threshold = plugin == null ? 0 : plugin.getStorageLowThreshold(existing.getTotalSpace());
        return existing.getUsableSpace() > threshold;
    }

    /** True when a download failed because the disk ran full. */
    static boolean isCausedByNoDiskSpace(@Nullable IOException error) {
        // Walks the whole cause chain, so a wrapped error whose inner message holds ENOSPC still
        // matches.
        for (Throwable t = error; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && (message.contains(NOT_ENOUGH_DISK_SPACE_MESSAGE) || message.contains("ENOSPC"))) return true;
        }
        return false;
    }
}
