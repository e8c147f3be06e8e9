/*
 * Keeps encoded key storage bytes in a static HashMap, so every MemoryKeyStore instance shares the
 * same entries, which last only as long as the process.
 */
package com.branovex.android.drm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key store that keeps drm keys in memory.
 */
public class MemoryKeyStore extends KeyStore {
    private static final Map<String, byte[]> STORE = new HashMap<>();

    public MemoryKeyStore() {
    }

    @Override
    protected void addInternal(@NonNull String contentId, @NonNull byte[] data) {
        // An existing entry for the same content id is replaced, and the array is stored as
        // passed.
        STORE.put(contentId, data);
    }

    @Nullable
    @Override
    protected byte[] getInternal(@NonNull String contentId) {
        return STORE.get(contentId);
    }

    @Nullable
    @Override
    protected Map<String, byte[]> getAllInternal() {
        // This is a read-only view of the live map; KeyStore.getAll copies its entries into a new
        // map before returning.
        return Collections.unmodifiableMap(STORE);
    }

    @Nullable
    @Override
    protected Map<String, byte[]> deleteAllInternal() {
        // Copies before clearing, so the returned map keeps the entries that were removed.
        HashMap<String, byte[]> out = new HashMap<>(STORE);
        STORE.clear();
        return out;
    }

    @Override
    protected boolean deleteInternal(@NonNull String contentId) {
        // Returns false when there is nothing stored under contentId.
        if(!STORE.containsKey(contentId)) {
            return false;
        }
        STORE.remove(contentId);
        return true;
    }

    @Override
    public int getLicenseKeysCount() {
        return STORE.size();
    }
}
