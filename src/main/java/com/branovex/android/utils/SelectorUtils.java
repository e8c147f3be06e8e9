package com.branovex.android.utils;

import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.SecurityLevel;

public class SelectorUtils {
    private SelectorUtils() {
    }

    // Checks the HD scope flags against the DRM security level
    public static boolean isHdPlaybackEnabled(int hdScope, @Nullable DrmConfiguration drmConfig) {
        // do not play anything higher than sd scope
        if ((hdScope & 0x20) > 0) {
            return false;
        } else if (drmConfig == null) {
            // no drm config then just check if we need to start in hd or higher
            return (hdScope & 2) > 0;
        } else {
            // check the security level
            final SecurityLevel securityLevel = drmConfig.getSecurityLevel();

            if (securityLevel == SecurityLevel.SOFTWARE) {
                // check L3 security level
                if ((hdScope & 0x10) > 0) {
                    return true;
                }
            } else if (securityLevel == SecurityLevel.ROOT_OF_TRUST) {
                // check L1 security level
                if ((hdScope & 8) > 0) {
                    return true;
                }
            } else if (securityLevel == SecurityLevel.SECURE_MEDIA_PATH) {
                // check L1A security level
                if ((hdScope & 4) > 0) {
                    return true;
                }
            }
        }
        // Reached for any other security level, or when the matching bit is clear.
        return false;
    }
}
