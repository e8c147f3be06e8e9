/*
 * A single callback with no arguments, so it does not say which keys loaded.
 */
package com.branovex.android.drm;

/** Told when the licence keys of the playing content are loaded. */
public interface DrmEventListener {
    void onLicenseKeysLoaded();
}
