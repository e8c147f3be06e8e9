/*
 * Extends ExoPlayer's DrmSessionManager with steps to load and remove licenses for given video and
 * audio init data, accept errors raised by a component, and close.
 */
package com.branovex.android.drm;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;

/**
 * The type parameter T is not used by any method declared here.
 */
public interface DrmLicenseManager<T extends ExoMediaCrypto> extends DrmSessionManager {

    /**
     * Takes video and audio init data as separate arguments and may throw any checked exception.
     */
    void load(DrmInitData videoDrmInitData, DrmInitData audioDrmInitData) throws Exception;

    void remove() throws Exception;

    void onComponentError(@NonNull DrmLicenseManagerComponent component, @NonNull Exception e);

    void close();
}
