package com.branovex.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.downloader.ZipDataSource;
import com.branovex.android.player.AbstractPlayerControllerListener;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerListener;
import com.branovex.utils.FileHelper;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * A {@link DataSource} that supports multiple URI schemes. The supported schemes are:
 *
 * <ul>
 * <li>http(s): For fetching data over HTTP and HTTPS, e.g. media segments and playlists.
 * <li>file: For fetching data from a local file.
 * <li>asset: For fetching data from an asset in the application's apk.
 * <li>content: For fetching data from a content URI.
 * <li>zip: For fetching data from a zip archive.
 * </ul>
 *
 * This {@link DataSource} should be used whenever the playback can potentially span to
 * different protocols.
 */
public class ExtendedDataSource implements DataSource {

  private static final String TAG = "DataSource";


  private static final String SCHEME_CONTENT = "content";
  private static final String SCHEME_ASSET = "asset";
  private final static String SCHEME_ZIP = "zip";

  private final DataSource assetDataSource;
  private final DataSource contentDataSource;
  private final DataSource fileDataSource;
  private final DataSource httpDataSource;
  private final ZipDataSource zipDataSource;
  private final @Nullable PlayerController playerController;

  private DataSource dataSource;
  private Uri lastUri;

  /**
   * Uses no transfer listener, no cross-protocol redirects and no custom SSL socket factory.
   */
  public ExtendedDataSource(Context context, String userAgent) {
    this(context, null, userAgent, false, null);
  }

  public ExtendedDataSource(Context context, TransferListener listener, String userAgent) {
    this(context, listener, userAgent, false, null);
  }

  public ExtendedDataSource(Context context, TransferListener listener, String userAgent, boolean allowCrossProtocolRedirects, @Nullable SSLSocketFactory factory) {
    // The two 8000 values are the connect and read timeouts in milliseconds.
    // ExoPlayer 2.14's http source takes no listener or socket factory: the listener is added below
    this(context, listener, new DefaultHttpDataSource(
              userAgent,
              8000,
              8000,
              allowCrossProtocolRedirects,
              null
    ));
  }

  public ExtendedDataSource(Context context, TransferListener listener, DataSource fileDataSource) {
    this(context, listener, fileDataSource, null);
  }

  public ExtendedDataSource(
      Context context,
      TransferListener listener,
      DataSource fileDataSource,
      @Nullable PlayerController playerController) {
    // The source passed here serves http(s) and every scheme not matched in open(). Local file
    // URIs always go to a new FileDataSource.
    httpDataSource = Assertions.checkNotNull(fileDataSource);
    this.fileDataSource = new FileDataSource();
    assetDataSource = new AssetDataSource(context);
    contentDataSource = new ContentDataSource(context);
    if (listener != null) {
      for (DataSource source : new DataSource[]{httpDataSource, this.fileDataSource, assetDataSource, contentDataSource}) {
        source.addTransferListener(listener);
      }
    }
    zipDataSource = new ZipDataSource(listener);
    this.playerController = playerController;
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return Collections.emptyMap();
  }

  @Override
  public void addTransferListener(TransferListener listener) {
    // A listener added here reaches every inner source, so it sees transfers whichever scheme
    // open() picks.
    httpDataSource.addTransferListener(listener);
    fileDataSource.addTransferListener(listener);
    assetDataSource.addTransferListener(listener);
    contentDataSource.addTransferListener(listener);
    zipDataSource.addTransferListener(listener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    // Only one inner source may be open at a time. close() clears dataSource and must run before
    // the next open().
    Assertions.checkState(dataSource == null);

    // Check if our file has already been downloaded
    DataSpec localUrl = maybeReplaceWithLocalUrl(dataSpec);
    // The local replacement runs before scheme selection, so a downloaded copy is routed to the
    // file source instead of http.
    if (localUrl != null) {
      dataSpec = localUrl;
    }
    // Choose the correct source for the scheme.
    lastUri = dataSpec.uri;
    String scheme = dataSpec.uri.getScheme();
    if (Util.isLocalFileUri(dataSpec.uri)) {
      // file: URIs under /android_asset/ name bundled assets, so they go to the asset source, not
      // the file system.
      if (dataSpec.uri.getPath().startsWith("/android_asset/")) {
        dataSource = assetDataSource;
      } else {
        dataSource = fileDataSource;
      }
    } else if (SCHEME_ASSET.equals(scheme)) {
      dataSource = assetDataSource;
    } else if (SCHEME_CONTENT.equals(scheme)) {
      dataSource = contentDataSource;
    } else if (SCHEME_ZIP.equals(scheme)) {
      dataSource = zipDataSource;
    } else {
      // Anything not matched, including http and https, falls through to the http source.
      dataSource = httpDataSource;
    }
    // Open the source and return.

    try {
      return dataSource.open(dataSpec);
    } catch (IOException e) {
      // Check if we may have an connectivity issue
      try {
        // maybeWaitForConnectivity signals a regained connection by throwing. Returning normally
        // means no retry, and the original error is rethrown.
        maybeWaitForConnectivity();
      } catch (ConnectivityRegainedException connectivityRegainedException) {
        // Try to open the connection again
        Log.w(TAG, "Connectivity regained, re-opening connection");
        // Retried once only. A second failure propagates without another wait.
        return dataSource.open(dataSpec);
      }
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    try {
      return dataSource.read(buffer, offset, readLength);
    } catch (IOException e) {
      // If connectivity returns during the wait, ConnectivityRegainedException propagates instead
      // of e. Otherwise the read error is rethrown.
      maybeWaitForConnectivity();
      throw e;
    }
  }

  /**
   * Returns a spec pointing at the downloaded copy. Returns null if the URI is already local,
   * there is no controller or download folder, the content URL lies outside the folder, or the
   * file does not exist.
   */
  @Nullable
  private DataSpec maybeReplaceWithLocalUrl(DataSpec dataSpec) {
    // Check if our file has already been downloaded
    if (!Util.isLocalFileUri(dataSpec.uri)) {
      if (playerController != null) {
        PlayerConfig playerConfig = playerController.getPlayerConfig();
        if (playerConfig != null && playerConfig.downloadFolder != null) {
          String contentBaseUrl;
          if (playerConfig.downloadFolder.startsWith("file://")) {
            contentBaseUrl = playerConfig.downloadFolder;
          } else {
            contentBaseUrl = "file://" + playerConfig.downloadFolder;
          }
          // Only content that was itself loaded from the download folder is redirected.
          if (playerConfig.contentUrl.startsWith(contentBaseUrl)) {
            Uri localUrl = Uri.parse(contentBaseUrl + FileHelper.convertToLocalFilePath(dataSpec.uri));
            if (new File(localUrl.getPath()).exists()) {
              // Positions, key and flags are kept; only the URI changes.
              return new DataSpec(localUrl,
                  dataSpec.httpBody,
                  dataSpec.absoluteStreamPosition,
                  dataSpec.position,
                  dataSpec.length,
                  dataSpec.key,
                  dataSpec.flags
              );
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns normally when checks are off, the source is not http, there is no controller, a wait
   * is already in progress, the network is up, or the wait is interrupted. Any other wake-up,
   * including controller release, ends in ConnectivityRegainedException.
   */
  private void maybeWaitForConnectivity() throws ConnectivityRegainedException {
    if (!PlayerSDK.ENABLE_CONNECTIVITY_CHECKS) return;

    // Only endorse connectivity issues if we are already working on the http source.
    if (dataSource != httpDataSource) {
      return;
    }

    // Endorse connectivity issues only when we have the information that we need a network connection
    if (playerController == null) {
      return;
    }

    synchronized (networkLock) {

      // Don't wait for a connection if we are already waiting for one
      if (connectivityChangeReceiver != null) {
        return;
      }

      // Only wait for a network connection if not connected:
      if (isNetworkAvailable()) {
        return;
      }

      playerController.getPlayerListeners().reportConnectivityLost();
      Log.w(TAG, "No network connection available, registering connectivity listener and waiting...");

      // Declare to the controller that we are waiting for connectivity
      addConnectivityChecker(playerController);

      // Wait for the next connectivity change event
      try {
        // wait() releases networkLock, so the receiver and onRelease can take it and call
        // notifyAll.
        networkLock.wait();
      } catch (InterruptedException e) {
        // Interrupted, stop waiting for connectivity
        removeConnectivityChecker(playerController);
        return;
      }

      // We probably have a working connection, go back to normal mode!
      Log.i(TAG, "Connectivity regained!");
      playerController.getPlayerListeners().reportConnectivityGained();
      throw new ConnectivityRegainedException();
    }
  } 

  @Override
  public Uri getUri() {
    return dataSource == null ? null : dataSource.getUri();
  }

  @SuppressWarnings("unused")
  public Uri getLastUri() {
    return lastUri;
  }

  @Override
  public void close() throws IOException {
    if (dataSource != null) {
      try {
        // Close errors are logged, not rethrown. dataSource is always cleared, so a later open()
        // passes its state check.
        dataSource.close();
      } catch (Throwable e) {
        Log.e(TAG, "Error while closing source: " + e.getMessage());
      } finally {
        dataSource = null;
      }
    }
  }

  private final Object networkLock = new Object();

  private final PlayerControllerListener playerControllerListener = new AbstractPlayerControllerListener() {
    @Override
    public void onRelease(PlayerController controller) {
      synchronized (networkLock) {
        try {
          Log.i(TAG, "PlayerController released, removing connectivity change listener");
          removeConnectivityChecker(controller);
        } finally {
          // notifyAll runs even if unregistering fails, so a loading thread blocked in
          // maybeWaitForConnectivity is still woken.
          networkLock.notifyAll();
        }
      }
    }
  };

  private boolean isNetworkAvailable() {
    ConnectivityCheck checker = PlayerSDK.CONNECTIVITY_CHECKER;
    if (checker == null) {
      // Without a configured checker, a default one is built on every call.
      checker =  new DefaultConnectivityCheck(PlayerSDK.getContext(), "google.com");
    }
    return checker.isConnected();
  }

  private Handler connectivityChangeHandler;
  private HandlerThread connectivityChangeHandlerThread;

  private class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      synchronized (networkLock) {
        // Waiters are woken only once a network is actually available; other connectivity
        // broadcasts are ignored.
        if (isNetworkAvailable()) {
          try {
            removeConnectivityChecker(playerController);
          } finally {
            networkLock.notifyAll();
          }
        }
      }
    }
  }

  private ConnectivityChangeReceiver connectivityChangeReceiver;
  /**
   * All callers hold networkLock. Clearing connectivityChangeReceiver is what allows the next wait
   * to begin.
   */
  private void removeConnectivityChecker(PlayerController controller) {
    if (controller == null) return;
    if (connectivityChangeReceiver != null) {
      controller.getContext().unregisterReceiver(connectivityChangeReceiver);
    }
    if (connectivityChangeHandlerThread != null) {
      connectivityChangeHandlerThread.quit();
    }
    connectivityChangeHandler = null;
    connectivityChangeHandlerThread = null;
    connectivityChangeReceiver = null;
    controller.removePlayerControllerListener(playerControllerListener);
  }

  private void addConnectivityChecker(PlayerController controller) {
    if (controller == null) return;

    // Any earlier registration is removed first, so at most one receiver is registered.
    if (connectivityChangeReceiver != null) {
      removeConnectivityChecker(controller);
    }
    if (connectivityChangeHandler == null) {
      // Broadcasts are delivered on this thread, so onReceive can take networkLock while the
      // loading thread waits.
      connectivityChangeHandlerThread = new HandlerThread("Connectivity-Checker", 1);
      connectivityChangeHandlerThread.start();
      connectivityChangeHandler = new Handler(connectivityChangeHandlerThread.getLooper());
    }
    connectivityChangeReceiver = new ConnectivityChangeReceiver();
    controller.getContext().registerReceiver(
        connectivityChangeReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, connectivityChangeHandler);

    // Listening for release lets a released controller wake a waiting thread.
    controller.addPlayerControllerListener(playerControllerListener);
  }

}
