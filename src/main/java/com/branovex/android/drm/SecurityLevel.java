/*
 * Each constant stores its L number in the public level field, and ordinals 0 to 2 follow the same
 * order, so SOFTWARE.level is 3.
 */
package com.branovex.android.drm;

/** The security level a DRM runs at on the device; a lower level value is more secure. */
public enum SecurityLevel {
    /** L1: decryption and decoding in the trusted environment. */
    SECURE_MEDIA_PATH(1),
    /** L2: decryption in the trusted environment. */
    ROOT_OF_TRUST(2),
    /** L3: software only. */
    SOFTWARE(3);

    public final int level;

    SecurityLevel(int level) {
        this.level = level;
    }
}
