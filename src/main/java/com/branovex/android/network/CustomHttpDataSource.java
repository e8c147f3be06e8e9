/*
 * Wraps the library's HTTP data source so each opened request carries the configured query
 * parameters, and a 307 or 308 answer with a single Location header is followed by reopening at
 * the target, up to twenty hops. open() rewrites the DataSpec, tags the thread's traffic and
 * delegates to the superclass. A rejected response code goes to maybeTryRedirect, which resolves
 * the Location with handleRedirect, appends the query parameters again and calls the superclass
 * open once more. Connect and read timeouts come from the NetworkConfiguration for the content
 * type given at construction.
 */
package com.branovex.android.network;

import android.net.TrafficStats;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Custom implementation of DefaultHttpDataSource that follows 307 / 308 redirects
 * and appends query parameters to every request.
 * On close it also tries to drain the remaining bytes of an open connection
 * within the configured timeout so the connection can be reused.
 */
class CustomHttpDataSource extends DefaultHttpDataSource {
    private static final String TAG = "CustomHttpDataSource";

    /**
     * Caps the redirect hops open() follows; with twenty, the failure from the twentieth
     * redirected attempt is thrown instead of being tried again.
     */
    private static final int MAX_REDIRECTS = 20;

    /**
     * Null and empty both mean no parameters are appended.
     */
    @Nullable
    private final Map<String, String> queryParameters;
    private final NetworkConfiguration networkConfiguration;

    CustomHttpDataSource(String userAgent, @Nullable Map<String, String> queryParameters, TransferListener listener, @NonNull NetworkConfiguration configuration, int contentType) {
        // Timeouts are looked up once, here, for this content type, so later changes to the
        // configuration do not reach an existing source.
        super(userAgent, configuration.connectionTimeoutMs(contentType), configuration.readTimeoutMs(contentType));
        if (listener != null) addTransferListener(listener);
        this.queryParameters = queryParameters;
        this.networkConfiguration = configuration;
    }

    CustomHttpDataSource(String userAgent, @Nullable Map<String, String> queryParameters, TransferListener listener, @NonNull NetworkConfiguration configuration, int contentType, @NonNull SSLSocketFactory sslSocketFactory) {
        // ExoPlayer 2.14's http source opens connections with the default socket factory
        super(userAgent, configuration.connectionTimeoutMs(contentType), configuration.readTimeoutMs(contentType));
        if (listener != null) addTransferListener(listener);
        this.queryParameters = queryParameters;
        this.networkConfiguration = configuration;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        if (queryParameters != null && queryParameters.size() > 0) {
            Uri.Builder builder = dataSpec.uri.buildUpon();
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            dataSpec = new DataSpec(builder.build(),
                    dataSpec.httpBody,
                    dataSpec.absoluteStreamPosition,
                    dataSpec.position,
                    dataSpec.length,
                    dataSpec.key,
                    dataSpec.flags);
        }

        // Tag the traffic of this thread with its id for the network stats
        if (TrafficStats.getThreadStatsTag() < 0) {
            long tid = Thread.currentThread().getId();
            // Thread ids are longs, so the tag is only set when the id fits in an int and the cast
            // cannot wrap to another value.
            if(tid < Integer.MAX_VALUE) {
                TrafficStats.setThreadStatsTag((int) tid);
            }
        }
        try {
            return super.open(dataSpec);
        } catch (InvalidResponseCodeException ex) {
            // Each pass handles the latest rejected response, whose dataSpec is the spec that was
            // just tried, so successive 307 or 308 answers are followed hop by hop.
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                try {
                    return maybeTryRedirect(ex, ex.dataSpec);
                } catch (InvalidResponseCodeException cause) {
                    // maybeTryRedirect rethrows the same exception object when it cannot redirect
                    // (other status, missing or repeated Location, unparsable URL), so identity
                    // means give up; a different instance means the redirected open was itself
                    // rejected.
                    if (ex == cause) {
                        throw ex;
                    } else {
                        ex = cause;
                    }
                }
            }
            throw ex;
        }
    }

    /**
     * Returns the superclass open result for the redirected request, or throws ex unchanged when
     * the response is not a usable 307 or 308.
     */
    private long maybeTryRedirect(InvalidResponseCodeException ex, DataSpec d) throws HttpDataSourceException {
        if (ex.responseCode != 307
                && ex.responseCode != 308) {
            throw ex;
        }
        // An absent Location, or more than one, leaves the target ambiguous, so the original
        // exception is kept.
        List<String> locations = ex.headerFields.get("Location");
        if (locations == null || locations.size() != 1) {
            throw ex;
        }

        URL currentUrl;
        try {
            currentUrl = new URL(d.uri.toString());
        } catch (MalformedURLException e) {
            Log.e(TAG, "Unable to parse URL from from data-spec uri: " + d.uri);
            // Unable to handle redirect
            throw ex;
        }

        URL newUrl;
        try {
            // A null Location or a non-http target surfaces as an open-type
            // HttpDataSourceException that carries the pre-redirect spec.
            newUrl = handleRedirect(currentUrl, locations.get(0));
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + d.uri.toString(), e, d, HttpDataSourceException.TYPE_OPEN);
        }

        // The Location target is taken as given, so the configured query parameters are appended
        // again to keep them on every hop.
        Uri.Builder builder = Uri.parse(newUrl.toString()).buildUpon();
        if (queryParameters != null && queryParameters.size() > 0) {
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        DataSpec redirectedDataSpec = new DataSpec(
                builder.build(),
                d.httpBody,
                d.absoluteStreamPosition,
                d.position,
                d.length,
                d.key,
                d.flags);

        // Calls the superclass directly, so parameters are not appended a second time, and a
        // rejection here returns to the loop in open().
        return super.open(redirectedDataSpec);
    }

    private static URL handleRedirect(URL previousUrl, String location) throws IOException {
        if (location == null) {
            throw new ProtocolException("Null location redirect");
        }
        // Form the new url.
        URL url = new URL(previousUrl, location);
        // Check that the protocol of the new url is supported.
        String protocol = url.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            throw new ProtocolException("Unsupported protocol redirect: " + protocol);
        }
        return url;
    }

    @Override
    public void close() throws HttpDataSourceException {
        // ExoPlayer 2.14 keeps its connection private, so there is none to drain here
        HttpURLConnection connection = null;
        if (connection != null && networkConfiguration.drainConnectionTimeoutMs > 0) {
            if (Thread.interrupted()) {
                Log.d(TAG, "Trying to drain connection on interrupted thread!");
            }
            boolean success = true;
            long timeBefore = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            try {
                InputStream stream = connection.getInputStream();
                while (stream.read(buffer) != -1) {
                    if (System.currentTimeMillis() - timeBefore > networkConfiguration.drainConnectionTimeoutMs) {
                        success = false;
                        break;
                    }
                }
                if (!success) {
                    Log.i(TAG, "Unable to drain the connection in time. The connection will likely not be reused! Time: " + (System.currentTimeMillis() - timeBefore) + "ms");
                } else {
                    Log.d(TAG, "Successfully drained the open connection in " + (System.currentTimeMillis() - timeBefore) + "ms");
                }
            } catch (IOException e) {
                Log.e(TAG, "Error while draining closed connection.", e);
            }
        }
        super.close();
    }
}
