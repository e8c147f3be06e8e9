package com.branovex.android.drm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * A part that plugs into a DrmLicenseManager. It is given the manager, the configuration and an
 * optional player controller through init, and it then receives register and notifications for
 * session acquisition, release and close.
 */
public interface DrmLicenseManagerComponent {

    /**
     * The player controller may be null, so implementations must work without it.
     */
    void init(@NonNull DrmLicenseManager drmLicenseManager, DrmConfiguration drmConfiguration, @Nullable PlayerController playerController);

    void register();

    void sessionAcquired(DrmInitData drmInitData);

    void sessionReleased(DrmSession session);

    void sessionClosed();
}
