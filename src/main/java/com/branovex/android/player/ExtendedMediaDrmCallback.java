/*
 * Sessions call the two execute methods for their requests. The three defaults let a simple
 * callback skip reset and the last-response queries, answering with no key ids and an unknown
 * date.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Executes the provisioning and licence requests of the SDK's DRM sessions (any failure is thrown
 * as is, e.g. a DrmTodayException with its code), and tells what the last licence request
 * answered: the key ids it supports and the server's date (-1: unknown).
 */
public interface ExtendedMediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;

    /**
     * Does nothing unless an implementation keeps per-request state to clear.
     */
    default void reset() {
    }

    default List<UUID> getSupportedKeyIdsForLastRequest() {
        return Collections.emptyList();
    }

    default long getServerDateForLastRequest() {
        return -1;
    }
}
