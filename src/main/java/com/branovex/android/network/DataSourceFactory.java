package com.branovex.android.network;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

/**
 * This is the interface for DataSourceFactory implementations.
 */
public interface DataSourceFactory extends DataSource.Factory {
    /**
     * Creates a data source for the given content type
     *
     * @param contentType one of the {@link NetworkConfiguration} content types
     * @return data source instance
     */
    DataSource createDataSource(int contentType);

    /**
     * Adds an request / header parameter that will be added to all HTTP/HTTPS requests.
     *
     * @param name  name of the parameter
     * @param value value of the parameter
     */
    void addHeaderParameter(@NonNull String name, @NonNull String value);

    /**
     * Removes all previously added request parameters
     */
    void clearHeaderParameters();

    /**
     * Returns this data source request parameters
     *
     * @return parameters as map instance
     */
    @NonNull
    Map<String, String> getHeaderParameter();

    /**
     * Adds an query parameter that will be added to all HTTP/HTTPS requests.
     *
     * @param name  name of the parameter (will be URL encoded)
     * @param value value of the parameter (will be URL encoded)
     */
    void addQueryParameter(@NonNull String name, @NonNull String value);

    /**
     * Removes all previously added query parameters
     */
    void clearQueryParameters();

    /**
     * Returns this data source query parameters
     *
     * @return parameters as map instance
     */
    @NonNull
    Map<String, String> getQueryParameter();
}
