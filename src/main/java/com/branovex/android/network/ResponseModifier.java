package com.branovex.android.network;

import androidx.annotation.NonNull;

/**
 * Called after a response arrives and before it is processed further; the returned response is the
 * one processed.
 */
public interface ResponseModifier {

    /**
     * This listener allows any response to be post processed after the execution before further processing.
     * It allows copying DRM responses from their base64 encoded form into the binary body for further processing.
     *
     * @param response the response to be further processed.
     * @return the modified response that should be further processed.
     */
    @NonNull
    Response onResponse(@NonNull Response response);
}
