/*
 * The stored layout is a big-endian header of 37 bytes (a four-byte marker, four longs and the
 * flags byte) followed by the key set id. Reading checks the length and the marker before trusting
 * the header, so plain ids stored without a header still load.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An offline licence kept in a {@link com.branovex.android.drm.KeyStore}: the key set id, the
 * server-to-device clock offset, when the keys expire and the device clocks at the sync.
 * {@link #encode()} gives the stored bytes; the byte[] constructor reads them back, and takes any
 * other bytes as a bare key set id (times unknown, -1).
 */
public final class DrmKeyStorage {
    /**
     * Marks the header; only data that begins with it is parsed as one.
     */
    private static final int MAGIC = 0x434c4b53;

    public final byte[] keySetId;
    public final long serverToLocalOffsetMs;
    public final long keyValidUntilMs;
    public final long syncLocalTime;
    public final long syncElapsedTime;
    public final byte flags;

    public DrmKeyStorage(byte[] keySetId, long serverToLocalOffsetMs, long keyValidUntilMs, long syncLocalTime, long syncElapsedTime, byte flags) {
        this.keySetId = keySetId;
        this.serverToLocalOffsetMs = serverToLocalOffsetMs;
        this.keyValidUntilMs = keyValidUntilMs;
        this.syncLocalTime = syncLocalTime;
        this.syncElapsedTime = syncElapsedTime;
        this.flags = flags;
    }

    public DrmKeyStorage(@NonNull byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        // 37 = 4 marker bytes + 4 × 8 long bytes + 1 flags byte; shorter data cannot hold a
        // header. A 16-byte key set id encodes to 53 bytes.
        if (data.length >= 37 && b.getInt() == MAGIC) {
            serverToLocalOffsetMs = b.getLong();
            keyValidUntilMs = b.getLong();
            syncLocalTime = b.getLong();
            syncElapsedTime = b.getLong();
            flags = b.get();
            keySetId = Arrays.copyOfRange(data, b.position(), data.length);
        } else {
            // The given array itself becomes the id, without a copy.
            keySetId = data;
            serverToLocalOffsetMs = 0;
            keyValidUntilMs = -1;
            syncLocalTime = -1;
            syncElapsedTime = -1;
            flags = 0;
        }
    }

    @NonNull
    public byte[] encode() {
        // A null id is written as empty, so it reads back as a zero-length array, not as null.
        byte[] id = keySetId == null ? new byte[0] : keySetId;
        return ByteBuffer.allocate(37 + id.length).putInt(MAGIC).putLong(serverToLocalOffsetMs).putLong(keyValidUntilMs)
                .putLong(syncLocalTime).putLong(syncElapsedTime).put(flags).put(id).array();
    }
}
