/*
 * Supplies CustomHttpDataSource instances to callers that obtain HTTP sources through the
 * HttpDataSourceBuilder interface, passing every argument through unchanged.
 */
package com.branovex.android.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Default implementation of a HttpDataSourceBuilder that uses CustomHttpDataSource.
 */
public class DefaultHttpDataSourceBuilder implements HttpDataSourceBuilder {

    /**
     * Creates a source whose connect and read timeouts come from the configuration for
     * contentType; a null listener adds no transfer listener.
     */
    @Override
    public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> queryParameters, @Nullable TransferListener listener, @NonNull NetworkConfiguration configuration, int contentType) {
        return new CustomHttpDataSource(userAgent, queryParameters, listener, configuration, contentType);
    }

    /**
     * Same as the other overload, with the socket factory handed to the six-argument constructor
     * along with the rest.
     */
    @Override
    public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> queryParameters, @Nullable TransferListener listener, @NonNull NetworkConfiguration configuration, int contentType, @Nullable SSLSocketFactory sslSocketFactory) {
        return new CustomHttpDataSource(userAgent, queryParameters, listener, configuration, contentType, sslSocketFactory);
    }

}
