/*
 * Declares the single callback through which a new DrmConfiguration is handed over.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;

import com.branovex.android.drm.DrmConfiguration;

interface DrmConfigurationCallback {
    void updateDrmConfiguration(@NonNull DrmConfiguration drmConfiguration);
}
