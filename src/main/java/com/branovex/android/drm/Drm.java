/*
 * Ordinals run Widevine 0, Playready 1, Oma 2 and BestAvailable 3.
 */
package com.branovex.android.drm;

/**
 * The DRM systems the SDK plays with. Stored in parcels by ordinal: keep the order.
 * BestAvailable lets {@link DrmUtils#selectBestDrm(Drm)} pick the best the device supports.
 */
public enum Drm {
    Widevine,
    Playready,
    Oma,
    BestAvailable
}
