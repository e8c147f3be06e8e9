/*
 * Registers the offline-download feature with the player SDK and holds its settings. Each
 * constructor writes its arguments into static fields that the rest of the package reads. The last
 * plugin constructed therefore sets the values for every download, and register() publishes this
 * instance to DiskSpaceUtils and sets the REGISTERED flag. The storage-low threshold is the one
 * setting kept per instance; it combines a percentage of total space with a byte cap.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.branovex.android.Plugin;
import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The plugin provides android media offline download capabilities to the VOD Player.
 */
public class DownloaderPlugin extends Plugin {


    static final String PLUGIN_NOT_REGISTERED_MSG = "Downloader Plugin is not registered! Please call PlayerSDK.register(new DownloaderPlugin()) before you initialize the SDK";

    /**
     * Static, so a later constructor call replaces the provider set by an earlier one.
     */
    static DownloadNotificationProvider notificationProvider;

    /**
     * The default interval in milliseconds that active (downloading) {@link Download}s
     * persist their status. The SDK will write the current number of downloaded bytes to the disk.
     */
    public static final long DEFAULT_METADATA_PERSIST_INTERVAL_MS = 10_000;

    public static final int DEFAULT_NUM_PARALLEL_DOWNLOADS = 10;

    private static final int DEFAULT_THRESHOLD_PERCENTAGE = 5;

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes. This is computed in int arithmetic and fits below
     * Integer.MAX_VALUE.
     */
    private static final long DEFAULT_THRESHOLD_BYTES = 500 * 1024 * 1024;

    /**
     * Always at least 1, because every constructor that sets it clamps the value with Math.max.
     */
    static int NUM_PARALLEL_DOWNLOADS = DEFAULT_NUM_PARALLEL_DOWNLOADS;

    //Logcat output

    public static boolean DEBUG = false;

    //Download threads priority
    public static final int DEFAULT_DOWNLOADER_THREADS_PRIORITY = 5;

    static int DOWNLOADER_THREADS_PRIORITY = DEFAULT_DOWNLOADER_THREADS_PRIORITY;

    /**
     * This configures the interval for writing download metadata (simple progress counter) to
     * the local file. This is needed for correctly resuming a download when the process is stopped.
     * The value must be a positive number.
     */
    static long METADATA_PERSIST_INTERVAL_MS = DEFAULT_METADATA_PERSIST_INTERVAL_MS;

    private static final String TAG = "DownloaderPlugin";


    /**
     * Set only by register(), so it stays false while a plugin is constructed but never
     * registered.
     */
    static boolean REGISTERED = false;

    public static final int STORAGE_LOW_MODE_PAUSE = 1;
    public static final int STORAGE_LOW_MODE_QUEUED = 2;

    @IntDef({STORAGE_LOW_MODE_PAUSE, STORAGE_LOW_MODE_QUEUED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageLowMode {}

    /**
     * How do ongoing downloads behave if we are running out of space.
     */
    static int STORAGE_LOW_MODE = DownloaderPlugin.STORAGE_LOW_MODE_PAUSE;

    /**
     * Instance fields, unlike the static settings above. They are reached through the instance
     * that register() stores in DiskSpaceUtils.
     */
    private int storageLowThresholdPercent = DEFAULT_THRESHOLD_PERCENTAGE;
    private long storageLowThresholdBytes = DEFAULT_THRESHOLD_BYTES;

    /**
     * Creates a new Downloader plugin.
     *
     * @param downloadNotificationProvider The download notification provider. See {@link DownloadNotificationProvider}
     */
    public DownloaderPlugin(DownloadNotificationProvider downloadNotificationProvider) {
        this(downloadNotificationProvider, DEFAULT_NUM_PARALLEL_DOWNLOADS);
    }

    /**
     * Creates a new Downloader plugin.
     *
     * @param downloadNotificationProvider The download notification provider. See {@link DownloadNotificationProvider}
     * @param numParallelDownloads         The maximum number of parallel downloads.
     */
    public DownloaderPlugin(DownloadNotificationProvider downloadNotificationProvider, int numParallelDownloads) {
        this(downloadNotificationProvider, numParallelDownloads, DownloaderPlugin.STORAGE_LOW_MODE_PAUSE, DEFAULT_DOWNLOADER_THREADS_PRIORITY, DEFAULT_METADATA_PERSIST_INTERVAL_MS);
    }

    /**
     * Creates a new Downloader plugin.
     *
     * @param downloadNotificationProvider The download notification provider. See {@link DownloadNotificationProvider}
     * @param numParallelDownloads         The maximum number of parallel downloads.
     * @param storageLowMode               What do ongoing downloads do if we are running near the storage-low thresholds. See {@link StorageLowMode}
     */
    @SuppressWarnings("WeakerAccess")
    public DownloaderPlugin(DownloadNotificationProvider downloadNotificationProvider, int numParallelDownloads, int storageLowMode) {
        // This constructor leaves the thread priority and persist interval at whatever an earlier
        // constructor set, or at their defaults.
        DownloaderPlugin.notificationProvider = downloadNotificationProvider;
        DownloaderPlugin.NUM_PARALLEL_DOWNLOADS = Math.max(1, numParallelDownloads);
        DownloaderPlugin.STORAGE_LOW_MODE = storageLowMode;
    }

    /**
     * Creates a new Downloader plugin.
     *
     * @param downloadNotificationProvider The download notification provider. See {@link DownloadNotificationProvider}
     * @param numParallelChunkDownloads    The maximum number of parallel chunk downloads.
     * @param storageLowMode               What do ongoing downloads do if we are running near the storage-low thresholds. See {@link StorageLowMode}. Use {@link DownloaderPlugin#STORAGE_LOW_MODE_PAUSE} or {@link DownloaderPlugin#STORAGE_LOW_MODE_QUEUED}
     * @param threadsPriority              The priority of the downloader threads.
     * @param metadataPersistIntervalMs    The interval in milliseconds for writing download metadata (simple progress counter) to the local file. This is needed for correctly resuming a download when the process is stopped. Values that are not positive are ignored.
     */
    public DownloaderPlugin(DownloadNotificationProvider downloadNotificationProvider, int numParallelChunkDownloads, @StorageLowMode int storageLowMode, int threadsPriority, long metadataPersistIntervalMs) {
        DownloaderPlugin.notificationProvider = downloadNotificationProvider;
        DownloaderPlugin.NUM_PARALLEL_DOWNLOADS = Math.max(1, numParallelChunkDownloads);
        DownloaderPlugin.STORAGE_LOW_MODE = storageLowMode;
        DownloaderPlugin.DOWNLOADER_THREADS_PRIORITY = threadsPriority;
        // Zero or negative intervals keep the previous value rather than resetting it to the
        // default.
        if (metadataPersistIntervalMs > 0) {
            METADATA_PERSIST_INTERVAL_MS = metadataPersistIntervalMs;
        }
    }

    /**
     * Sets a custom threshold for storage-low uses. You can recalculate the actual threshold used
     * by using {@link #getStorageLowThreshold(long)}
     *
     * @param percent the percentage of remaining space before turning into storage-low.
     * @param bytes   the bytes from remaining space before turning into storage-low.
     */
    @SuppressWarnings("unused")
    public void setStorageLowThreshold(int percent, long bytes) {
        // Both limits are checked before either field is set, so a rejected call changes nothing.
        // A percent or byte value of 0 is accepted and makes the threshold 0.
        if (percent < 0 || percent > 100) {
            throw new IllegalArgumentException("The storage low threshold in percent should be 0 <= value <= 100 but it is " + percent);
        }
        if (bytes < 0) {
            throw new IllegalArgumentException("The storage low threshold in bytes must be > 0!");
        }
        this.storageLowThresholdBytes = bytes;
        this.storageLowThresholdPercent = percent;
    }

    /**
     * Returns the storage low threshold for the provided total size.
     *
     * @param totalSize the total amount of bytes.
     * @return the storage low threshold for the provided total size.
     */
    public long getStorageLowThreshold(long totalSize) {
        // Divides before multiplying, so the percentage part is truncated. Example: for
        // 68,719,476,736 total bytes at 5%, this gives 687,194,767 * 5 = 3,435,973,835. The
        // 524,288,000 default cap is smaller, so the cap wins.
        final long thresholdInPercent = (totalSize / 100) * storageLowThresholdPercent;
        return Math.min(thresholdInPercent, storageLowThresholdBytes);
    }

    @Override
    protected void register() {
        // Logs the static settings in force at registration time. Any mode value other than PAUSE
        // is reported as "Queue".
        Log.i(TAG, "Plugin registered. Parallel Chunk Downloads: " + NUM_PARALLEL_DOWNLOADS
                + ". Priority of download threads: " + DOWNLOADER_THREADS_PRIORITY
                + ". Storage-Low Mode: " + (STORAGE_LOW_MODE == STORAGE_LOW_MODE_PAUSE ? "Pause" : "Queue"));
        DiskSpaceUtils.REGISTERED_PLUGIN = this;
        REGISTERED = true;
    }

    @Override
    @NonNull
    public String getId() {
        return "plugin_downloader";
    }
}
