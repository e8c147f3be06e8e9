/*
 * Wraps another DataSourceFactory so that each request can be rewritten by a list of
 * RequestModifier objects before it is opened. When the list is non-empty, created sources are
 * ModifierDataSource instances. On open they build a Request from the type, URI and header map,
 * run it through every modifier in list order, push the resulting headers onto an HttpDataSource
 * delegate and open the delegate at the resulting URI. Header and query parameter calls are passed
 * straight to the delegate factory.
 */
package com.branovex.android.network;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifierDataSourceFactory implements DataSourceFactory {
  private static final String TAG = "ModifierFactory";
  private final DataSourceFactory delegate;
  /**
   * Type used by the no-argument createDataSource; the overload taking a type passes its own value
   * instead.
   */
  private final int type;
  @NonNull
  private final List<RequestModifier> requestModifiers;
  private final NetworkConfiguration networkConfiguration;

  public ModifierDataSourceFactory(@NonNull DataSourceFactory delegate, int type, @NonNull List<RequestModifier> requestModifiers) {
    this(delegate, type, requestModifiers, new NetworkConfiguration.Builder().get());
  }

  public ModifierDataSourceFactory(
      @NonNull DataSourceFactory delegate,
      int type,
      @NonNull List<RequestModifier> requestModifiers,
      @NonNull NetworkConfiguration networkConfiguration
  ) {
    this.delegate = delegate;
    this.type = type;
    this.requestModifiers = requestModifiers;
    this.networkConfiguration = networkConfiguration;
  }

  @Override
  public DataSource createDataSource() {
    return createDataSource(type);
  }

  @Override
  public DataSource createDataSource(int type) {
    List<RequestModifier> requestModifiers = this.requestModifiers;
    // A null or empty modifier list skips wrapping, so the delegate's source is returned as is.
    if (requestModifiers != null && requestModifiers.size() != 0) {
      // The header map is read from the delegate factory at this moment and becomes the starting
      // headers of every Request this source builds.
      return new ModifierDataSource(delegate.createDataSource(type), type, this.requestModifiers, getHeaderParameter());
    }
    Log.w(TAG, "No active player controller found, delegating without modifications");
    return delegate.createDataSource(type);
  }

  @Override
  public void addHeaderParameter(@NonNull String key, @NonNull String value) {
    delegate.addHeaderParameter(key, value);
  }

  @Override
  public void clearHeaderParameters() {
    delegate.clearHeaderParameters();
  }

  @Override
  public void addQueryParameter(@NonNull String key, @NonNull String value) {
    delegate.addQueryParameter(key, value);
  }

  @Override
  public void clearQueryParameters() {
    delegate.clearQueryParameters();
  }

  @NonNull
  @Override
  public Map<String, String> getHeaderParameter() {
    return delegate.getHeaderParameter();
  }

  @NonNull
  @Override
  public Map<String, String> getQueryParameter() {
    return delegate.getQueryParameter();
  }

  static class ModifierDataSource implements DataSource {
    private final DataSource delegate;
    private final int type;
    @NonNull
    private final List<RequestModifier> requestModifiers;
    private final Map<String,String> headerParameter;

    ModifierDataSource(@NonNull DataSource delegate, int type, @NonNull List<RequestModifier> requestModifiers, @Nullable Map<String, String> headerParameter) {
      this.delegate = delegate;
      this.type = type;
      this.requestModifiers = requestModifiers;
      this.headerParameter = headerParameter;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
      delegate.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
      if (requestModifiers != null && requestModifiers.size() != 0) {
        // With no header map, each open starts from a fresh empty HashMap.
        Request request = new Request(type, dataSpec.uri, (headerParameter == null) ? (new HashMap<>()) : headerParameter);
        // Modifiers run in list order, each seeing the previous one's result; a null return is
        // skipped, so with modifiers A, a null-returning B and C, C receives A's output.
        for (RequestModifier requestModifier : requestModifiers) {
          Request modifiedRequest = requestModifier.onRequest(request);
          if (modifiedRequest == null) {
            Log.w(TAG, "Request modifier " + requestModifier.toString() + " returned null. Using previous request");
          } else {
            request = modifiedRequest;
          }
        }
        // need to apply the request properties to the datasource
        if (delegate instanceof HttpDataSource) {
          HttpDataSource httpDataSource = (HttpDataSource) delegate;
          // All request properties are cleared before copying, so the delegate ends with exactly
          // the request's headers. A null header map leaves its properties untouched, and non-HTTP
          // delegates never get the headers.
          if (request.headers != null) {
            httpDataSource.clearAllRequestProperties();
            for (Map.Entry<String, String> headerEntry : request.headers.entrySet()) {
              httpDataSource.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
          }
        }
        // Only the URI is taken from the request; body, positions, length, key and flags come from
        // the original spec, so a byte range keeps its offsets at the rewritten address.
        DataSpec newDataSpec = new DataSpec(
            request.getUri(),
            dataSpec.httpBody,
            dataSpec.absoluteStreamPosition,
            dataSpec.position,
            dataSpec.length,
            dataSpec.key,
            dataSpec.flags
        );
        return delegate.open(newDataSpec);

      }
      Log.w(TAG, "No active player controller found, delegating without modification");

      return delegate.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
      return delegate.read(buffer, offset, length);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
      // Returns an empty map whatever the delegate received; only open, read, getUri, close and
      // listener registration reach the delegate.
      return Collections.emptyMap();
    }

    @Override
    public Uri getUri() {
      return delegate.getUri();
    }


    @Override
    public void close() throws IOException {
      delegate.close();
    }
  }
}
