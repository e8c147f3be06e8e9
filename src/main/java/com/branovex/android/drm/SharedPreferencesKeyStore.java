/*
 * Persists offline key set ids as Base64 strings in a SharedPreferences file, one entry per id,
 * and decodes them back on read. Writes go through apply, so a change is visible at once to later
 * reads of the same SharedPreferences instance while the disk write finishes in the background.
 * Every entry in the file is expected to be a String written by this class.
 */
package com.branovex.android.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keystore that keeps offline key set ids Base64 encoded in SharedPreferences.
 */
public class SharedPreferencesKeyStore extends KeyStore {

    public static final String DEFAULT_PREF_NAME = "branovex.offline.keys";
    /**
     * getAllInternal, deleteAllInternal and getLicenseKeysCount act on every key in this file, not
     * only on ids added here.
     */
    protected final SharedPreferences store;

    public SharedPreferencesKeyStore(@NonNull Context context) {
        this(context, DEFAULT_PREF_NAME);
    }

    public SharedPreferencesKeyStore(@NonNull Context context, @NonNull String name) {
        this(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public SharedPreferencesKeyStore(@NonNull SharedPreferences store) {
        this.store = store;
    }

    @Override
    protected void addInternal(@NonNull String id, @NonNull byte[] offlineKeySetId) {
        final String value = encode(offlineKeySetId);
        // Adding an id that already exists overwrites its previous value.
        store.edit().putString(id, value).apply();
    }

    @Override
    @Nullable
    protected byte[] getInternal(@NonNull String id) {
        final String base64 = store.getString(id, null);
        // Base64.decode can't handle null strings so we need to do it ourselves.
        if (base64 != null) {
            return decode(base64);
        }
        return null;
    }

    @Nullable
    @Override
    protected Map<String, byte[]> getAllInternal() {
        final Map<String, ?> entries = store.getAll();
        final Map<String, byte[]> decodedMap = new HashMap<>(entries.size());
        for (String id : entries.keySet()) {
            // A non-String value in the file would make this cast throw ClassCastException.
            final String base64 = (String) entries.get(id);
            if (base64 != null) {
                decodedMap.put(id, decode(base64));
            }
        }
        return decodedMap;
    }

    @Nullable
    @Override
    protected Map<String, byte[]> deleteAllInternal() {
        // The snapshot is taken before clearing so the removed entries can be returned; an empty
        // file yields an empty map.
        final Map<String, byte[]> all = getAllInternal();
        store.edit().clear().apply();
        return all;
    }

    @Override
    protected boolean deleteInternal(@NonNull String id) {
        // An absent id returns false without writing anything, so callers can tell whether an
        // entry was removed.
        if (!store.contains(id)) {
            return false;
        }
        store.edit().remove(id).apply();
        return true;
    }

    @Override
    public int getLicenseKeysCount() {
        return store.getAll().size();
    }

    private static String encode(@NonNull byte[] bytes) {
        // NO_WRAP keeps the string on one line, and decode uses the same flag, so values
        // round-trip byte for byte.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }
}
