/*
 * Turns a download IOException for one track into a new exception that takes over its message,
 * cause and stack trace; the given exception is not itself set as the cause. For an HTTP
 * invalid-response-code error, the status code and request URI are kept, and getMessage reports
 * them, e.g. "Response code 404 for" followed by the URI. For any other IOException the URI is
 * null, the status code -1, and the original message is returned.
 */
package com.branovex.android.player.exceptions;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

public class DownloadException extends IOException {
    private final int trackId;
    private final String customMessage;
    private final Uri uri;
    private final int statusCode;

    public DownloadException(int trackId, @NonNull IOException cause) {
        super(cause.getMessage(), cause.getCause());
        this.trackId = trackId;
        setStackTrace(cause.getStackTrace());
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = (HttpDataSource.InvalidResponseCodeException) cause;
            customMessage = "Response code " + invalidResponseCodeException.responseCode + " for " + invalidResponseCodeException.dataSpec.uri;
            uri = invalidResponseCodeException.dataSpec.uri;
            statusCode = invalidResponseCodeException.responseCode;
        } else {
            customMessage = null;
            uri = null;
            // -1 means no HTTP status is known for this failure.
            statusCode = -1;
        }
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getTrackId() {
        return trackId;
    }

    @Override
    public String getMessage() {
        if (customMessage != null) {
            return customMessage;
        }
        return super.getMessage();
    }
}
