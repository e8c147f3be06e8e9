package com.branovex.android.network;

import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * A single outgoing call as passed to a RequestModifier. Type and headers cannot be reassigned,
 * but the header map itself is mutable, and uri and data can be replaced.
 */
public class Request {
    /**
     * Represents a manifest download call.
     */
    public static final int DATA_TYPE_MANIFEST = 0;
    /**
     * Represents a segment download call.
     */
    public static final int DATA_TYPE_SEGMENT = 1;

    /**
     * Represents any other download call.
     */
    public static final int DATA_TYPE_OTHER = 2;

    /**
     * Represents a DRM provisioning call.
     */
    public static final int DATA_TYPE_DRM_PROVISION = 3;

    /**
     * Represents a DRM key-download call.
     */
    public static final int DATA_TYPE_DRM_LICENSE = 4;

    /**
     * The annotation only checks constants at compile time; at runtime type is a plain int, and
     * unlisted values fall to the segment timeouts in NetworkConfiguration.
     */
    @IntDef(value =
            {
                    DATA_TYPE_MANIFEST,
                    DATA_TYPE_OTHER,
                    DATA_TYPE_DRM_LICENSE,
                    DATA_TYPE_DRM_PROVISION,
                    DATA_TYPE_SEGMENT
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
    }

    @RequestType
    public final int type;
    @NonNull
    private Uri uri;
    @NonNull
    public final Map<String, String> headers;
    @Nullable
    private byte[] data;

    public Request(@RequestType int type, @NonNull Uri uri) {
        this(type, uri, null);
    }

    public Request(@RequestType int type, @NonNull Uri uri, @Nullable Map<String, String> headers) {
        this(type, uri, headers, null);
    }

    /**
     * Any int is accepted as type. A null uri throws after type and data are already assigned.
     * Null headers become an empty map.
     */
    public Request(@RequestType int type, @NonNull Uri uri, @Nullable Map<String, String> headers,
                   @Nullable byte[] data) {
        this.type = type;
        this.data = data;
        if (uri == null) {
            throw new NullPointerException("Null Uri not permitted");
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Copied into a new HashMap, so changes to the caller's map after construction do not
        // reach this request, and edits through the headers field do not reach the caller.
        this.headers = new HashMap<>(headers);
        this.uri = uri;
    }

    /**
     * @return the non-null Uri
     */
    @NonNull
    public Uri getUri() {
        return uri;
    }

    /**
     * Allows to replace the URI with another one.
     *
     * @param uri a non-null Uri
     */
    public void setUri(@NonNull Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Null URI is not permitted");
        }
        this.uri = uri;
    }

    /**
     * @return the optional request data.
     */
    @Nullable
    public byte[] getData() {
        // Returns the stored array itself, not a copy; writing into it changes the request body.
        return data;
    }

    /**
     * Sets the optional request data.
     * @param data the data to be set, may be {@code null}.
     */
    public void setData(@Nullable byte[] data) {
        this.data = data;
    }
}
