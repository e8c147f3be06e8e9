/*
 * Measures the security level of Playready and Widevine on API 18 and above. For each supported
 * scheme it opens a temporary BranovexMediaDrm, reads its securityLevel property and releases the
 * instance. It is called from DrmUtils.getDeviceSecurityLevel while that method holds the DrmUtils
 * lock, and it calls back into DrmUtils.getSupportedDRM and createMediaDrm.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.media.UnsupportedSchemeException;
import android.os.Build;

import androidx.collection.SimpleArrayMap;

import com.branovex.android.SdkConsts;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class DrmUtilsV18 {
    /**
     * Schemes missing from the supported list, or whose MediaDrm cannot be created, are left out
     * of the map, and each instance is released in finally. createMediaDrm gets false for
     * multi-audio, yet PlayerSDK.FORCE_WIDEVINE_L3 can still force L3 on the Widevine probe, which
     * then reports that forced level.
     */
    static void initSecurityLevelsV18(SimpleArrayMap<Drm, SecurityLevel> map) {
        List<Drm> drms = DrmUtils.getSupportedDRM();
        if (drms.contains(Drm.Playready)) {
            BranovexMediaDrm mediaDrm = null;
            try {
                mediaDrm = DrmUtils.createMediaDrm(SdkConsts.PLAYREADY_UUID, false);
                map.put(Drm.Playready, getSecurityLevelFromMediaDrm(mediaDrm));
            } catch (UnsupportedSchemeException | UnsupportedDrmException e) {
                // Ignore
            } finally {
                if(mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }

        if (drms.contains(Drm.Widevine)) {
            BranovexMediaDrm mediaDrm = null;
            try {
                mediaDrm = DrmUtils.createMediaDrm(SdkConsts.WIDEVINE_UUID, false);
                map.put(Drm.Widevine, getSecurityLevelFromMediaDrm(mediaDrm));
            } catch (UnsupportedSchemeException | UnsupportedDrmException e) {
                // Ignore
            } finally {
                if(mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }
    }
    /**
     * Maps L1 to SECURE_MEDIA_PATH and L2 to ROOT_OF_TRUST; any other value, a null property or an
     * exception from the read gives SOFTWARE.
     */
    private static SecurityLevel getSecurityLevelFromMediaDrm(BranovexMediaDrm mediaDrm) {
        try {
            String securityLevel = mediaDrm.getPropertyString("securityLevel");
            switch (securityLevel) {
                case "L1":
                    return SecurityLevel.SECURE_MEDIA_PATH;
                case "L2":
                    return SecurityLevel.ROOT_OF_TRUST;
                default:
                    return SecurityLevel.SOFTWARE;
            }
        } catch (Exception e) {
            return SecurityLevel.SOFTWARE;
        }
    }
}
