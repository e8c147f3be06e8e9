/*
 * Wraps another HttpDataSourceBuilder and also serves as the RateLimiter for every source it
 * builds. Both get variants wrap the caller's listener in a fresh RateLimitTransferListener and
 * hand that to the wrapped builder, so the underlying source reports to it. They return a
 * RateLimitingHttpDataSource over that source with this builder as its limiter. The limit is one
 * field shared by all sources created here, so setLimit changes their throttling at their next
 * delay computation.
 */
package com.branovex.sdk.debug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.network.HttpDataSourceBuilder;
import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * All this class does, is to wrap an existing {@link com.branovex.android.network.HttpDataSourceBuilder} in a way that will provide
 * an implementation of {@link RateLimiter} for our needs.
 */
class RateLimitingHttpDataSourceBuilder implements HttpDataSourceBuilder, RateLimiter {

    /**
     * Bits per second: the data source divides it by 1000 and compares it with bytes times 8.
     * Zero, negative values and values under 1000, which truncate to zero per millisecond, all
     * mean no delay.
     */
    private long limit;
    private final HttpDataSourceBuilder delegate;

    RateLimitingHttpDataSourceBuilder(HttpDataSourceBuilder delegate, long limit) {
        this.delegate = delegate;
        this.limit = limit;
    }

    @Override
    public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> requestProperties, @Nullable TransferListener listener, @NonNull NetworkConfiguration networkConfiguration, int timeoutType) {
        RateLimitTransferListener internalListener = new RateLimitTransferListener(listener);
        HttpDataSource internalSource = delegate.get(userAgent, requestProperties, internalListener, networkConfiguration, timeoutType);
        return new RateLimitingHttpDataSource(internalSource, this, internalListener);
    }

    @Override
    public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> requestProperties, @Nullable TransferListener listener, @NonNull NetworkConfiguration networkConfiguration, int timeoutType, @NonNull SSLSocketFactory sslSocketFactory) {
        RateLimitTransferListener internalListener = new RateLimitTransferListener(listener);
        HttpDataSource internalSource = delegate.get(userAgent, requestProperties, internalListener, networkConfiguration, timeoutType, sslSocketFactory);
        return new RateLimitingHttpDataSource(internalSource, this, internalListener);
    }

    @Override
    public void setLimit(long limit) {
        this.limit = limit;
    }

    @Override
    public long getLimit() {
        return limit;
    }

}
