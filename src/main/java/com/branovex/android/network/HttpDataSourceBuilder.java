/*
 * Declares how to build an ExoPlayer HttpDataSource from a user agent, optional request properties
 * and transfer listener, a NetworkConfiguration and a socket timeout.
 */
package com.branovex.android.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public interface HttpDataSourceBuilder {

    public HttpDataSource get(
            @NonNull String userAgent,
            @Nullable Map<String, String> requestProperties,
            @Nullable TransferListener listener,
            @NonNull NetworkConfiguration networkConfiguration,
            int socketTimeout
    );

    /**
     * Takes the same inputs as the first overload plus a required SSLSocketFactory, for callers
     * that supply their own.
     */
    public HttpDataSource get(
            @NonNull String userAgent,
            @Nullable Map<String, String> requestProperties,
            @Nullable TransferListener listener,
            @NonNull NetworkConfiguration networkConfiguration,
            int socketTimeout,
            @NonNull SSLSocketFactory sslSocketFactory
    );

}
