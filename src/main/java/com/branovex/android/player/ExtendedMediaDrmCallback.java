package com.branovex.android.player;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.List;
import java.util.UUID;

/** A MediaDrmCallback that also tells what the last licence request answered. */
public interface ExtendedMediaDrmCallback extends MediaDrmCallback {
    void reset();

    List<UUID> getSupportedKeyIdsForLastRequest();

    long getServerDateForLastRequest();
}
