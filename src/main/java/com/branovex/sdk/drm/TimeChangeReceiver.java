package com.branovex.sdk.drm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.DrmKeyStorage;
import com.branovex.utils.Log;

import java.util.Map;

/**
 * Updates the stored DRM keys when a broadcast is received, adjusting their timing if the device time was set.
 */
public final class TimeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "TimeChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean timeChange = Intent.ACTION_TIME_CHANGED.equals(intent.getAction());
        if (timeChange) {
            Log.i(TAG, "Detected time change");
        }
        if (PlayerSDK.DEFAULT_KEY_STORE == null) {
            Log.w(TAG, "Player KeyStore is null, cannot get stored licenses");
            return;
        }

        long systemTime = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Map<String, DrmKeyStorage> all = PlayerSDK.DEFAULT_KEY_STORE.getAll();
        if (all.size() == 0) {
            // the map is empty
            return;
        }
        for (String key : all.keySet()) {
            DrmKeyStorage drmKeyStorage = all.get(key);
            if (drmKeyStorage == null) {
                continue;
            }
            // Entries with no recorded timing are neither adjusted nor saved again.
            if (drmKeyStorage.keyValidUntilMs == -1 || drmKeyStorage.syncLocalTime == -1) {
                // Time is invalid, skip
                continue;

            }
            long serverToLocal = drmKeyStorage.serverToLocalOffsetMs;
            long valid = drmKeyStorage.keyValidUntilMs;

            if (timeChange) {
                // The difference between the current and the saved offset of wall clock to elapsed time
                // is the amount by which the device time was changed
                Log.v(TAG, "Adjusting key: " + key);
                // This is the change in the offset between wall clock and elapsed time since the
                // last sync, which equals the amount the device time was set by. For example, a
                // saved offset of 1000 and a current offset of 61000 give a diff of 60000 ms.
                long diff = (systemTime - elapsedRealtime) - (drmKeyStorage.syncLocalTime - drmKeyStorage.syncElapsedTime);
                // Shift the server offset and the key expiry by that amount
                serverToLocal += diff;
                // Long.MAX_VALUE stays unchanged, because adding a positive diff to it would
                // overflow into a negative expiry.
                if (valid != Long.MAX_VALUE) {
                    valid += diff;
                }
                Log.v(TAG, "Key valid until: " + valid);
            }
            // Every valid entry is saved again with the current wall-clock and elapsed times,
            // including when the time did not change, so the next diff is measured from this
            // broadcast.
            PlayerSDK.DEFAULT_KEY_STORE.add(key, new DrmKeyStorage(
                    drmKeyStorage.keySetId, serverToLocal, valid, systemTime, elapsedRealtime, drmKeyStorage.flags));
        }
    }
}
