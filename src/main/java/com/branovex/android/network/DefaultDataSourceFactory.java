package com.branovex.android.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConsts;
import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * The default data source factory implementation.
 * This factory takes care of configuration of the created data sources.
 * <br>
 * The factory is not thread safe.
 *
 */
public class DefaultDataSourceFactory implements DataSourceFactory {

    @NonNull
    private Context context;

    @Nullable
    private TransferListener transferListener;

    @Nullable
    private PlayerController playerController;

    @NonNull
    private NetworkConfiguration networkConfiguration;

    @Nullable
    private SimpleArrayMap<String, String> requestParameters;

    @Nullable
    private SimpleArrayMap<String, String> queryParameters;

    @Nullable
    private String userAgent;

    /**
     * Creates a new DataSourceFactory
     *
     * @param context A Context which is passed to the created data sources.
     */
    public DefaultDataSourceFactory(@NonNull Context context) {
        this(context, null, null);
    }

    /**
     * Creates a new DataSourceFactory
     *
     * @param context          A Context which is passed to the created data sources.
     * @param transferListener The transferListener that will be notified (if set) on data transfers.
     */
    public DefaultDataSourceFactory(@NonNull Context context,
                                    @Nullable TransferListener transferListener) {
        this(context, transferListener, null);
    }

    /**
     * Creates a new DataSourceFactory
     *
     * @param context          A Context which is passed to the created data sources.
     * @param transferListener The transferListener that will be notified (if set) on data transfers.
     * @param playerController The controller for stats collection
     */
    public DefaultDataSourceFactory(@NonNull Context context,
                                    @Nullable TransferListener transferListener,
                                    @Nullable PlayerController playerController) {
        this.context = context;
        this.transferListener = transferListener;
        this.playerController = playerController;
        // Without a player controller the SDK default network configuration is used.
        this.networkConfiguration = playerController == null ? SdkConsts.DEFAULT_PLAYER_NETWORK_CONFIGURATION : playerController.getNetworkConfiguration();
    }

    /**
     * {@inheritDoc}.
     * <br>
     * WARNING: This uses a fixed default content type which may cause problems
     * with data-sources that are used for other content.
     */
    @Override
    @NonNull
    public DataSource createDataSource() {
        // Content type 2 is used as the fixed default for callers that do not pass a type.
        return createDataSource(2);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public DataSource createDataSource(int contentType) {
        // A new socket factory is built for each data source whenever the SDK key store is set; if
        // that fails, the default factory is used.
        SSLSocketFactory sslSocketFactory = PlayerSDK.SSL_KEY_STORE != null ? CustomX509TrustManager.createSSLSocketFactory(PlayerSDK.SSL_KEY_STORE) : null;
        HttpDataSource httpDataSource;
        if (sslSocketFactory != null) {
            httpDataSource = PlayerSDK.HTTP_DATASOURCE_BUILDER.get(getUserAgent(), getQueryParameter(), transferListener, networkConfiguration, contentType, sslSocketFactory);
        } else {
            httpDataSource = PlayerSDK.HTTP_DATASOURCE_BUILDER.get(getUserAgent(), getQueryParameter(), transferListener, networkConfiguration, contentType);
        }

        // Header parameters are copied onto the new source, so later changes to the factory do not
        // affect sources already created.
        if (requestParameters != null) {
            for (int i = 0; i < requestParameters.size(); i++) {
                httpDataSource.setRequestProperty(requestParameters.keyAt(i), requestParameters.valueAt(i));
            }
        }
        return new ExtendedDataSource(context, transferListener, httpDataSource, playerController);
    }

    /**
     * Adds an request / header parameter that will be added to all HTTP/HTTPS requests.
     *
     * @param name  name of the parameter
     * @param value value of the parameter
     */
    @Override
    public void addHeaderParameter(@NonNull String name, @Nullable String value) {
        // Null names are ignored even though the parameter is declared non-null.
        if (name == null) {
            return;
        }
        // A null value removes the header; if no map exists yet, the code below stores the null
        // value under the name.
        if (value == null && requestParameters != null) {
            // Remove key
            int index = requestParameters.indexOfKey(name);
            if (index >= 0) {
                requestParameters.removeAt(index);
            }
            return;
        }
        if (requestParameters == null) {
            requestParameters = new SimpleArrayMap<>();
        }
        requestParameters.put(name, value);
    }

    /**
     * Removes all previously added request parameters
     */
    @Override
    public void clearHeaderParameters() {
        if (requestParameters != null) {
            requestParameters.clear();
        }
    }

    /**
     * Adds an query parameter that will be added to all HTTP/HTTPS requests.
     *
     * @param name  name of the parameter (will be URL encoded)
     * @param value value of the parameter (will be URL encoded)
     */
    @Override
    public void addQueryParameter(@NonNull String name, @Nullable String value) {
        if (name == null) {
            return;
        }
        // Same removal rule as for headers: a null value deletes the key once the map exists.
        if (value == null && queryParameters != null) {
            // Remove key
            int index = queryParameters.indexOfKey(name);
            if (index >= 0) {
                queryParameters.removeAt(index);
            }
            return;
        }
        if (queryParameters == null) {
            queryParameters = new SimpleArrayMap<>();
        }
        queryParameters.put(name, value);
    }

    /**
     * Removes all previously added query parameters
     */
    @Override
    public void clearQueryParameters() {
        if (queryParameters != null) {
            queryParameters.clear();
        }
    }


    /**
     * {@inheritDoc}.
     */
    @Override
    @NonNull
    public Map<String, String> getHeaderParameter() {
        if (requestParameters == null) {
            return Collections.emptyMap();
        }
        // A copy is returned, so changes to the result do not reach the factory.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < requestParameters.size(); i++) {
            map.put(requestParameters.keyAt(i), requestParameters.valueAt(i));
        }
        return map;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NonNull
    public Map<String, String> getQueryParameter() {
        if (queryParameters == null) {
            return Collections.emptyMap();
        }
        // The snapshot is passed to each data source, so later query changes only apply to sources
        // created afterwards.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < queryParameters.size(); i++) {
            String key = queryParameters.keyAt(i);
            String value = queryParameters.valueAt(i);
            map.put(key, value);
        }
        return map;
    }

    @NonNull
    protected String getUserAgent() {
        // The user agent is built on first use and cached for this factory.
        if (userAgent == null) {
            userAgent = new UserAgent().toString();
        }
        return userAgent;
    }
}
