/*
 * A loader returns a thumbnail source either as whole bytes or as a stream, and any failure is
 * thrown as an Exception.
 */
package com.branovex.sdk.thumbs;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.branovex.utils.Disposable;

import java.io.InputStream;

/** Loads the files thumbnails are read from (BIF, VTT, grid images), whole or as a stream. */
public interface ThumbnailLoader extends Disposable {
    /** Whether {@link #loadStream(Uri)} streams (else it reads the whole file first). */
    boolean isStreamingSupported();

    @NonNull
    InputStream loadStream(@NonNull Uri uri) throws Exception;

    @NonNull
    byte[] load(@NonNull Uri uri) throws Exception;
}
