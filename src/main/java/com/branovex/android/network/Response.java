/*
 * Holds a DRM provisioning or license response: its type, source URI, header map and a body that
 * can be replaced later. The body stays mutable through setData so a ResponseModifier can rewrite
 * it before further processing.
 */
package com.branovex.android.network;

import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
    /**
     * Represents a DRM provisioning call.
     */
    public static final int DATA_TYPE_DRM_PROVISION = 3;

    /**
     * Represents a DRM license call.
     */
    public static final int DATA_TYPE_DRM_LICENSE = 4;

    /**
     * Only the two DRM kinds are allowed, with the same values (3 and 4) as the DRM constants in
     * Request; the check is lint-only since retention is SOURCE.
     */
    @IntDef(value =
            {
                    DATA_TYPE_DRM_LICENSE,
                    DATA_TYPE_DRM_PROVISION,
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseType {
    }



    @ResponseType
    public final int type;

    @NonNull
    public final Uri uri;

    @NonNull
    public final Map<String, List<String>> headers;
    @Nullable
    private byte[] data;

    public Response(@ResponseType int type, @NonNull Uri uri, @Nullable Map<String, List<String>> headers,
                    @Nullable byte[] data) {
        this.type = type;
        this.data = data;
        if (uri == null) {
            throw new NullPointerException("Null Uri not permitted");
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        // The copy is shallow: later changes to the caller's map don't show here, but the value
        // lists are shared.
        this.headers = new HashMap<>(headers);
        this.uri = uri;
    }

    /**
     * @return the potentially modified data.
     */
    @Nullable
    public byte[] getData() {
        // Returns the stored array itself, so edits to it change this response.
        return data;
    }

    /**
     * Sets the data that should be returned.
     * @param data to be set.
     */
    public void setData(@Nullable byte[] data) {
        this.data = data;
    }
}
