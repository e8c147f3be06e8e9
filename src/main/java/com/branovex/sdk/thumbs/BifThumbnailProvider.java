/*
 * Provides thumbnails from one BIF file, which holds an index of timestamps and offsets followed
 * by the images. The first getThumbnail call starts one loader task. If the loader cannot stream,
 * the task downloads the whole file, parses it and then re-issues any parked request. Otherwise it
 * parses the stream as it arrives and re-issues the parked request after each image whose
 * timestamp reaches the requested position. Requests whose image is not loaded yet are parked,
 * keeping only the latest. Other requests are decoded on the provider executor and posted to the
 * callback on the player's main handler. One lock guards the bif reference and the parked request,
 * and Bif guards its entries with its own lock.
 */
package com.branovex.sdk.thumbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.downloader.DownloadableResource;
import com.branovex.android.player.AbstractPlayerControllerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * A {@link ThumbnailProvider} which uses the Bif format
 *
 */
public class BifThumbnailProvider implements ThumbnailProvider {
    private ThumbnailLoader loader;
    @NonNull private final Uri sourceUri;
    @NonNull private final PlayerController playerController;
    private final ExecutorService backgroundLoader;
    private final ExecutorService backgroundProvider;

    /**
     * Guards bif and the parked request. maybeRetrigger holds it while calling getThumbnail, which
     * takes it again, and this works because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    //region BIF

    private boolean initialized;

    private Callback lastRequestedCallback;
    private long lastRequestedPositionUs = -1;
    /**
     * Null until the loader task creates it. In streaming mode it is published before its entries
     * are read, so lookups may see it with some images or none.
     */
    @Nullable private Bif bif;

    public BifThumbnailProvider(@NonNull final ThumbnailLoader loader, @NonNull PlayerController playerController, @NonNull Uri sourceUri) {
        this.loader = loader;
        this.sourceUri = sourceUri;
        this.playerController = playerController;
        backgroundLoader = Util.newSingleThreadExecutor("Thumbnail-Loader");
        backgroundProvider = Util.newSingleThreadExecutor("Thumbnail-Provider");

        if (playerController != null) {
            playerController.addPlayerControllerListener(new AbstractPlayerControllerListener() {
                @Override
                public void onDestroy(PlayerController playerController) {
                    if (loader != null) {
                        loader.dispose();
                    }
                    backgroundLoader.shutdownNow();
                    backgroundProvider.shutdownNow();
                }
            });
        }
    }

    @Override
    public void getThumbnail(final long positionUs, final Callback callback) {
        if (!initialized) {
            initialized = true;
            backgroundLoader.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without streaming, all bytes are in memory before parsing. No image is
                        // usable until the whole file is parsed, and a single retrigger follows.
                        if (!loader.isStreamingSupported()) {
                            final byte[] bifData = loader.load(sourceUri);
                            synchronized (lock) {
                                bif = new Bif();
                                bif.load(bifData);
                            }
                            maybeRetrigger(-1);
                        } else {
                            final InputStream bifStream = loader.loadStream(sourceUri);
                            synchronized (lock) {
                                bif = new Bif();
                            }
                            // Parsing runs outside lock so requests can be answered meanwhile. Bif
                            // passes this provider back in order to call maybeRetrigger after each
                            // image.
                            bif.load(bifStream, BifThumbnailProvider.this);
                        }

                    } catch (Exception e) {
                        if (playerController != null) {
                            playerController.getPlayerListeners().fireError(
                                    new BranovexPlayerException(1, 24,
                                            "Error while downloading thumbnail data.", e));
                        }
                    } finally {
                        // This executor only ever runs this one task, so it is shut down when the
                        // task ends, whether it succeeded or failed.
                        backgroundLoader.shutdown();
                    }
                }
            });
        }

        synchronized (lock) {
            // Parks when nothing is parsed yet or when the entry for the position has no image
            // bytes yet. A later park overwrites an earlier one.
            if (bif == null || !bif.hasBifEntry(positionUs)) {
                // we don't have the given entry
                lastRequestedCallback = callback;
                lastRequestedPositionUs = positionUs;
                return;
            }
        }
        // Otherwise provide it
        backgroundProvider.submit(new Runnable() {
            @Override
            public void run() {
                final BifEntry bifEntry;
                synchronized (lock) {
                    // The entry is looked up again because the lock was released after the first
                    // check. A null result ends the task without a callback.
                    bifEntry = bif.getBifEntry(positionUs, true);
                }
                if (bifEntry != null) {
                    final Bitmap data = BitmapFactory.decodeByteArray(bifEntry.data, 0, bifEntry.data.length);
                    // shutdownNow on destroy interrupts this thread, so a bitmap that is already
                    // decoded is then not posted.
                    if (!Thread.interrupted()) {
                        playerController.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onThumbnailLoaded(positionUs, data);
                            }
                        });
                    }
                }

            }
        });
    }

    @Nullable
    @Override
    public DownloadableResource[] getDownloadableResources(String cacheIdentifier, File globalRootDir, Bundle metaData) {
        try {
            final ThumbnailDataTrack thumbnailDataTrack = metaData.getParcelable("com.branovex.thumbnail.data");
            final boolean relativeUrl = thumbnailDataTrack != null && thumbnailDataTrack.isRelativeUrl();
            final DownloadableResource download = new DownloadableResource();
            download.length = -1;
            download.type = 4;
            download.uri = sourceUri;
            download.target = DownloadableResource.createTarget(download.uri, globalRootDir, cacheIdentifier, relativeUrl).toString();
            return new DownloadableResource[]{download};

        } catch (final Exception e) {
            Log.e("MediaCodecInfo", "Error while loading index to generate downloadable resources");
            return null;
        }
    }

    private void maybeRetrigger(final long positionNeeded) {
        synchronized (lock) {
            // positionNeeded is the timestamp of the image just loaded, or -1 to accept any parked
            // request. Example: images at 0, 5 s and 10 s, with a request parked for 7 s. That
            // request maps to the 5 s image, but it is retried only once the 10 s image loads,
            // because 7 s is not at or below 5 s.
            if (lastRequestedCallback != null && lastRequestedPositionUs >= 0 && (positionNeeded < 0 || lastRequestedPositionUs <= positionNeeded)) {
                // we have a outstanding request; it is cleared first, so a request parked again
                // is kept
                final Callback temp = lastRequestedCallback;
                final long tempPos = lastRequestedPositionUs;
                lastRequestedPositionUs = -1;
                lastRequestedCallback = null;
                getThumbnail(tempPos, temp);
            }
        }
    }

    /**
     * entries stays null until the index is read. It then holds one entry per image, and each
     * entry's data fills in as that image is read.
     */
    private static class Bif {
        private static final long BIF_MAGIC_NUMBER = 0x894249460D0A1A0AL;

        // Ensure that only one operation is loading the BIF or accessing its entries
        private final Object entryAccessLock = new Object();
        private BifEntry[] entries;

        /**
         * With loadedOnly set, an entry whose bytes are not read yet counts as missing. Example:
         * entries at 0, 5 s and 10 s. A request for 7 s gets the 5 s entry, one for exactly 5 s
         * gets the 0 s entry, and one for 12 s gets the 10 s entry.
         */
        @Nullable
        BifEntry getBifEntry(long timestamp, boolean loadedOnly) {
            synchronized (entryAccessLock) {
                if (entries == null) {
                    return null;
                }
                // This returns the entry before the first one whose timestamp is at or past the
                // request, so entry 0 serves times up to entry 1's timestamp. A request past the
                // last timestamp gets the last entry.
                for (int i = 1; i < entries.length; i++) {
                    final BifEntry entry = entries[i];
                    if (entry == null) {
                        return null;
                    }
                    if (entry.timestampUs >= timestamp) {
                        final BifEntry lastBifEntry = entries[i - 1];
                        if (lastBifEntry != null && (!loadedOnly || lastBifEntry.data != null)) {
                            return lastBifEntry;
                        } else {
                            return null;
                        }

                    }
                }
                // With one entry the loop never runs, so that entry serves every timestamp. With
                // no entries the result is null.
                final BifEntry lastBifEntry = entries.length > 0 ? entries[entries.length - 1] : null;
                return lastBifEntry != null && (!loadedOnly || lastBifEntry.data != null) ? lastBifEntry : null;
            }
        }

        boolean hasBifEntry(long timeUs) {
            final BifEntry bifEntry = getBifEntry(timeUs, true);
            return bifEntry != null;
        }

        /**
         * Whole-file path: no provider is passed, so no retrigger happens during parsing.
         */
        void load(byte[] data) throws IOException {
            // TODO read chunked
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            load(bis, null);

        }

        public void load(InputStream input, BifThumbnailProvider callback) throws IOException {
            ParsableInputStream in = new ParsableInputStream(input);

            // The magic number is read big-endian, while every later header and index field is
            // little-endian.
            long magicNumber = in.readLong();
            if (magicNumber != BIF_MAGIC_NUMBER) {
                throw new IOException("Not a BIF file!");
            }

            in.readLittleEndianInt(); // version
            long imagesCount = in.readLittleEndianUnsignedInt();
            // Index timestamps are stored in units of this many milliseconds. A stored 0 falls
            // back to 1000, which makes the units seconds.
            long multiplier = in.readLittleEndianUnsignedInt(); // framewise_seperator in ms

            if (multiplier == 0) {
                multiplier = 1000;
            }

            // skip 44 byte of 0x00
            in.skip(44);

            // Rejects counts that would not fit the int-indexed list and array.
            if (imagesCount >= Integer.MAX_VALUE) {
                throw new IOException("Invalid BIF image count " + imagesCount);
            }

            final List<BifEntry> indexEntries = new ArrayList<>();
            // Reads imagesCount + 1 index pairs, and the extra last pair only supplies the end
            // offset of the final image. Example: two images with pairs (0, 100), (1, 250) and (2,
            // 400) give image sizes of 150 and 150 bytes.
            for (int c = 0; c <= imagesCount; c++) {
                final BifEntry entry = new BifEntry();
                // 4 byte -> identifier like 0, 1 ...
                entry.timestampUs = in.readLittleEndianUnsignedInt() * multiplier * 1000;
                entry.startOffset = in.readLittleEndianUnsignedInt();

                if (c > 0) {
                    indexEntries.get(c - 1).endOffset = entry.startOffset;
                }
                if (c < imagesCount) {
                    indexEntries.add(entry);
                }

            }

            // Published before any image is read, so lookups made while streaming find entries
            // whose data is still null.
            synchronized (entryAccessLock) {
                entries = indexEntries.toArray(new BifEntry[0]);
            }

            // Images are read one after another straight after the index, without seeking to
            // startOffset, so only each entry's size matters here.
            for (int c = 0; c < imagesCount; c++) {
                final BifEntry currentEntry;
                final long currentTimestampUs;
                final long size;
                synchronized (entryAccessLock) {
                    currentEntry = entries[c];
                    size = currentEntry.endOffset - currentEntry.startOffset;
                    currentTimestampUs = currentEntry.timestampUs;
                }

                if (size < 0 || size > Integer.MAX_VALUE) {
                    throw new IOException("Invalid BIF entry size " + size);
                }

                // readBytes stops early at end of stream, so a short result means a truncated file
                // and fails the parse.
                final byte[] buffer = in.readBytes((int) size);
                if (buffer.length != size) {
                    throw new IOException("Was expecting to read " + size + " but got " + buffer.length);
                }

                synchronized (entryAccessLock) {
                    // Setting data is what makes hasBifEntry succeed for timestamps this image
                    // serves.
                    currentEntry.data = buffer;
                }

                if (callback != null) {
                    // The timestamp was copied under the lock, so the retrigger runs without
                    // entryAccessLock held.
                    callback.maybeRetrigger(currentTimestampUs);
                }
            }
        }
    }

    /**
     * Offsets count bytes from the start of the file. data stays null until the image is read.
     */
    private static class BifEntry {
        long timestampUs;
        long startOffset;
        long endOffset;
        byte[] data;
    }

    private static class ParsableInputStream {
        private final InputStream input;

        private ParsableInputStream(InputStream input) {
            this.input = input;
        }

        long readLong() throws IOException {
            return ((long) readByte() & 0xff) << 56
                    | ((long) readByte() & 0xff) << 48
                    | ((long) readByte() & 0xff) << 40
                    | ((long) readByte() & 0xff) << 32
                    | ((long) readByte() & 0xff) << 24
                    | ((long) readByte() & 0xff) << 16
                    | ((long) readByte() & 0xff) << 8
                    | (long) readByte() & 0xff;
        }

        /**
         * Throws instead of returning -1, so every fixed-size field is either read completely or
         * fails the parse.
         */
        private int readByte() throws IOException {
            final int read = input.read();
            if (read == -1) {
                throw new IOException("Unexpected end of stream while parsing Bif Data");
            }
            return read;
        }

        int readLittleEndianInt() throws IOException {
            return (readByte() & 0xff) | ((readByte() & 0xff) << 8)
                    | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 24);
        }

        /**
         * Masking with a long keeps the full range from 0 to 2^32 - 1, whereas readLittleEndianInt
         * can come out negative.
         */
        long readLittleEndianUnsignedInt() throws IOException {
            return (readByte() & 0xFFL) | ((readByte() & 0xFFL) << 8)
                    | ((readByte() & 0xFFL) << 16) | ((readByte() & 0xFFL) << 24);
        }

        long skip(int count) throws IOException {
            return input.skip(count);
        }

        /**
         * Reads in 8 KiB chunks until length bytes have arrived or the stream ends. The result may
         * be shorter than length, and the caller checks for that.
         */
        byte[] readBytes(int length) throws IOException {
            final byte[] chunk = new byte[8192];
            final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
            int remaining = length;
            while (remaining > 0) {
                final int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
                if (read == -1) {
                    break;
                }
                out.write(chunk, 0, read);
                remaining -= read;
            }
            return out.toByteArray();
        }

        int readBytes(byte[] buffer, int offset, int length) throws IOException {
            int totalRead = 0;
            int read = input.read(buffer, offset, length);
            totalRead += read;
            while (totalRead < length && read != -1) {
                read = input.read(buffer, totalRead, length - totalRead);
                totalRead += read;
            }
            return totalRead;
        }
    }

    //endregion
}
