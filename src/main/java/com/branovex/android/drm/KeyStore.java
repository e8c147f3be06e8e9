/*
 * Defines a key store whose public final methods convert between DrmKeyStorage objects and the raw
 * encoded bytes that subclasses persist through the protected abstract methods. add encodes with
 * DrmKeyStorage.encode, and the read methods rebuild objects with the byte-array constructor. A
 * subclass therefore only stores and returns bytes keyed by content id.
 */
package com.branovex.android.drm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.DrmKeyStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Key store for persisting drm keys on the device.
 */
abstract public class KeyStore {
    private static final String TAG = KeyStore.class.getSimpleName();

    public KeyStore() {
    }

    public final void add(@NonNull String contentId, @NonNull DrmKeyStorage keyStorage) {
        addInternal(contentId, keyStorage.encode());
    }

    @Nullable
    public final DrmKeyStorage get(@NonNull String contentId) {
        // A missing entry returns null rather than an empty storage object.
        byte[] data = getInternal(contentId);
        if (data == null) {
            return null;
        }
        return new DrmKeyStorage(data);
    }

    @NonNull
    public final Map<String, DrmKeyStorage> getAll() {
        // A null map from the subclass becomes an empty map, so callers never get null, and each
        // entry is decoded into a new DrmKeyStorage.
        Map<String, byte[]> data = getAllInternal();
        Map<String, DrmKeyStorage> out = new HashMap<>();
        if (data != null) {
            for (String key : data.keySet()) {
                out.put(key, new DrmKeyStorage(data.get(key)));
            }
        }
        return out;
    }

    @NonNull
    public final Map<String, DrmKeyStorage> deleteAll() {
        // Returns the removed entries, decoded the same way as in getAll.
        Map<String, byte[]> data = deleteAllInternal();
        Map<String, DrmKeyStorage> out = new HashMap<>();
        if (data != null) {
            for (String key : data.keySet()) {
                out.put(key, new DrmKeyStorage(data.get(key)));
            }
        }
        return out;
    }

    public final boolean delete(@NonNull String contentId) {
        return deleteInternal(contentId);
    }

    protected abstract void addInternal(@NonNull String contentId, @NonNull byte[] data);

    @Nullable
    protected abstract byte[] getInternal(@NonNull String contentId);

    @Nullable
    protected abstract Map<String, byte[]> getAllInternal();

    @Nullable
    protected abstract Map<String, byte[]> deleteAllInternal();

    protected abstract boolean deleteInternal(@NonNull String contentId);

    abstract public int getLicenseKeysCount();
}
