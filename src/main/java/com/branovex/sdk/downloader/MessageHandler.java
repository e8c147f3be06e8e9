/*
 * Turns download events, which the fire methods may raise from any thread, into messages queued on
 * a Handler bound to the Looper given to the constructor. On that Looper's thread, handleMessage
 * turns each message into a local broadcast Intent in the downloads category. Plain events go
 * through createActionIntent, which copies the download id. Errors are sorted by walking the
 * exception's cause chain. Storage broadcasts are filtered through storageLow, and that field is
 * read and written only inside handleMessage, so only on the Looper thread.
 */
package com.branovex.sdk.downloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.analytics.Crashlog;
import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.net.SocketException;

/**
 * Class that handles global download messages between threads.
 */
public class MessageHandler implements Handler.Callback {

    /**
     * Extra keys put on the broadcast intents; the HTTP status and URL keys are only set for
     * errors whose cause chain holds an HttpDataSourceException.
     */
    public static final String INTENT_DOWNLOAD_ID = "com.branovex.intent.download_id";
    public static final String INTENT_DOWNLOAD_CATEGORY = "com.branovex.intent.downloads";
    public static final String INTENT_DOWNLOAD_ERROR = "com.branovex.intent.error";
    public static final String INTENT_DOWNLOAD_ERROR_TYPE = "com.branovex.intent.error.type";
    public static final String INTENT_DOWNLOAD_ERROR_HTTP_STATUS = "com.branovex.intent.error.http_status";
    public static final String INTENT_DOWNLOAD_ERROR_HTTP_URL = "com.branovex.intent.error.http_url";

    /**
     * Values stored under INTENT_DOWNLOAD_ERROR_TYPE; the error case may write the key several
     * times, and the last write wins.
     */
    public static final int ERROR_TYPE_UNKNOWN_ERROR = 0;
    public static final int ERROR_TYPE_HTTP_ERROR = 1;
    public static final int ERROR_TYPE_CONNECTION_ERROR = 2;

    public static final String ACTION_DOWNLOAD_STOPPED = "com.branovex.downloads.action.stopped";
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.branovex.downloads.action.completed";
    public static final String ACTION_DOWNLOAD_NO_PENDING = "com.branovex.downloads.action.no.pending";
    public static final String ACTION_DOWNLOAD_DELETED = "com.branovex.downloads.action.deleted";
    public static final String ACTION_DOWNLOAD_CREATED = "com.branovex.downloads.action.created";
    public static final String ACTION_DOWNLOAD_STARTED = "com.branovex.downloads.action.started";
    public static final String ACTION_DOWNLOAD_ERROR = "com.branovex.downloads.action.error";
    public static final String ACTION_DOWNLOAD_STORAGE_LOW = "com.branovex.downloads.action.storage_low";
    public static final String ACTION_DOWNLOAD_STORAGE_OK = "com.branovex.downloads.action.storage_ok";
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.branovex.downloads.action.progress";

    /**
     * Private message codes; only the fire methods below create them, and each one maps to one
     * broadcast action in handleMessage.
     */
    private static final int MSG_DOWNLOAD_STOPPED = 0;
    private static final int MSG_DOWNLOAD_COMPLETED = 1;
    private static final int MSG_DOWNLOAD_COMPLETED_ALL = 2;
    private static final int MSG_DOWNLOAD_DELETED = 3;
    private static final int MSG_DOWNLOAD_CREATED = 4;
    private static final int MSG_DOWNLOAD_STARTED = 5;
    private static final int MSG_DOWNLOAD_ERROR = 6;
    private static final int MSG_STORAGE_LOW = 7;
    private static final int MSG_STORAGE_OK = 8;
    private static final int MSG_PROGRESS = 9;

    private Handler handler;
    /**
     * Three states: null means no storage broadcast has been sent yet, so the first storage
     * message of either kind always broadcasts.
     */
    private Boolean storageLow = null;

    /**
     * Every message and broadcast is processed on the thread of this looper, in the order the fire
     * methods posted them.
     */
    MessageHandler(Looper looper) {
        this.handler = new Handler(looper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks the message as handled; unknown codes return false so the Handler
        // falls back to its own handleMessage.
        switch (msg.what) {
            case MSG_DOWNLOAD_STOPPED: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_STOPPED, msg));
                return true;
            }
            case MSG_DOWNLOAD_COMPLETED: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_COMPLETED, msg));
                return true;
            }
            case MSG_PROGRESS: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_PROGRESS, msg));
                return true;
            }
            case MSG_STORAGE_OK: {
                // Sends OK only on a change. Starting from null, the first OK broadcasts and sets
                // false, and a second OK is dropped. After a LOW message, the next OK broadcasts
                // again.
                if (storageLow==null || storageLow == true) {
                    LocalBroadcastManager.getInstance(PlayerSDK
                            .getContext())
                            .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_STORAGE_OK, msg));
                    storageLow = false;
                }
                return true;
            }
            case MSG_STORAGE_LOW: {
                // arg1 is 1 when fireStorageLow was called with prevOk true.
                boolean low = msg.arg1 != 0;
                // Without the flag, LOW is broadcast only on the change from null or false. With
                // the flag set, it is broadcast again even while already low.
                if(storageLow==null || storageLow==false|| low) {
                    LocalBroadcastManager.getInstance(PlayerSDK
                            .getContext())
                            .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_STORAGE_LOW, msg));
                    storageLow = true;
                }
                return true;
            }
            case MSG_DOWNLOAD_COMPLETED_ALL: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_NO_PENDING, msg));
                return true;
            }
            case MSG_DOWNLOAD_DELETED: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_DELETED, msg));
                return true;
            }
            case MSG_DOWNLOAD_CREATED: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_CREATED, msg));
                return true;
            }
            case MSG_DOWNLOAD_STARTED: {
                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(createActionIntent(ACTION_DOWNLOAD_STARTED, msg));
                return true;
            }
            case MSG_DOWNLOAD_ERROR: {
                // fireDownloadError packs obj as {id, exception}. A null exception would throw a
                // NullPointerException at getMessage below.
                String id = (String) ((Object[]) msg.obj)[0];
                Exception e = (Exception) ((Object[]) msg.obj)[1];
                Intent intent = new Intent(ACTION_DOWNLOAD_ERROR);
                intent.addCategory(INTENT_DOWNLOAD_CATEGORY);
                intent.putExtra(INTENT_DOWNLOAD_ID, id);
                intent.putExtra(INTENT_DOWNLOAD_ERROR, e.getMessage());

                // By default everything is unkown
                intent.putExtra(INTENT_DOWNLOAD_ERROR_TYPE, ERROR_TYPE_UNKNOWN_ERROR);


                // Walks the exception and its causes, outermost first. Each match may overwrite
                // the type set by an outer one, until a response-code or socket match stops the
                // walk.
                Throwable throwable = e;
                while (throwable!=null) {

                    // In ExoPlayer, InvalidResponseCodeException extends HttpDataSourceException,
                    // so a response-code error first passes through this block and then through
                    // the next one.
                    if(throwable instanceof HttpDataSource.HttpDataSourceException) {
                        HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException) throwable;

                        // This is a Http error
                        intent.putExtra(INTENT_DOWNLOAD_ERROR_TYPE, ERROR_TYPE_HTTP_ERROR);
                        // An HTTP failure while opening is reported as a connection error, unless
                        // a later match in the chain overwrites the type.
                        if(httpDataSourceException.type == HttpDataSource.HttpDataSourceException.TYPE_OPEN) {
                            // It is an error that occured when connecting for the first time
                            // We assume it is Connection error.
                            intent.putExtra(INTENT_DOWNLOAD_ERROR_TYPE, ERROR_TYPE_CONNECTION_ERROR);
                        }
                        // -1 means no status code is known; it is replaced only if an
                        // InvalidResponseCodeException is matched.
                        intent.putExtra(INTENT_DOWNLOAD_ERROR_HTTP_STATUS, -1);
                        if(httpDataSourceException.dataSpec != null && httpDataSourceException.dataSpec.uri != null) {
                            String url = httpDataSourceException.dataSpec.uri.toString();
                            intent.putExtra(INTENT_DOWNLOAD_ERROR_HTTP_URL, url);
                            Crashlog.log("CL-Downloader-Plugin-Error", "Download error for " + url);
                        } else {
                            intent.putExtra(INTENT_DOWNLOAD_ERROR_HTTP_URL, "Unknown");
                        }
                    }

                    // For a response-code error, the type is forced back to HTTP even if it was
                    // TYPE_OPEN, and the real status replaces -1. For example, a 404 while opening
                    // ends as type 1 with status 404.
                    if(throwable instanceof HttpDataSource.InvalidResponseCodeException) {

                        HttpDataSource.InvalidResponseCodeException responseCodeException = (HttpDataSource.InvalidResponseCodeException) throwable;

                        // This is a Http error
                        intent.putExtra(INTENT_DOWNLOAD_ERROR_TYPE, ERROR_TYPE_HTTP_ERROR);
                        intent.putExtra(INTENT_DOWNLOAD_ERROR_HTTP_STATUS, responseCodeException.responseCode);
                        Crashlog.log("CL-Downloader-Plugin-Error", "Download error response code " + responseCodeException.responseCode);
                        // Stops the walk so that deeper causes cannot change the type already
                        // chosen.
                        break;
                    } else if (throwable instanceof SocketException) {
                        intent.putExtra(INTENT_DOWNLOAD_ERROR_TYPE, ERROR_TYPE_CONNECTION_ERROR);
                        Crashlog.log("CL-Downloader-Plugin-Error", "Download error: Connection error");
                        break;
                    }

                    // The loop ends when a cause is null; if nothing matched, the type stays
                    // unknown and the HTTP extras are not set.
                    throwable = throwable.getCause();
                }

                LocalBroadcastManager.getInstance(PlayerSDK
                        .getContext())
                        .sendBroadcast(intent);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @NonNull
    private Intent createActionIntent(String action, Message msg) {
        // obj must be a String or null. The all-completed and storage messages carry no obj, so
        // their intents have no id extra.
        Intent stopped = new Intent(action);
        stopped.addCategory(INTENT_DOWNLOAD_CATEGORY);
        if (msg.obj != null) {
            stopped.putExtra(INTENT_DOWNLOAD_ID, (String) msg.obj);
        }
        return stopped;
    }

    void fireDownloadStopped(@NonNull String id) {
        // obtainMessage takes a message from the shared pool. sendToTarget queues it on the
        // handler's looper, so this returns before any broadcast is sent.
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_STOPPED);
        msg.obj = id;
        msg.sendToTarget();
    }

    void fireDownloadCompleted(@NonNull String id) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_COMPLETED);
        msg.obj = id;
        msg.sendToTarget();
    }

    /**
     * Carries no id, because the broadcast is about the downloads as a whole rather than a single
     * item.
     */
    void fireDownloadCompletedAll() {
        handler.obtainMessage(MSG_DOWNLOAD_COMPLETED_ALL).sendToTarget();
    }

    void fireDownloadDeleted(@NonNull String id) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_DELETED);
        msg.obj = id;
        msg.sendToTarget();
    }

    void fireDownloadCreated(@NonNull String id) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_CREATED);
        msg.obj = id;
        msg.sendToTarget();
    }

    void fireDownloadStarted(@NonNull String id) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_STARTED);
        msg.obj = id;
        msg.sendToTarget();
    }

    void fireDownloadError(@NonNull String id, Exception e) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
        // Both values travel in one Object array, since a Message has only one obj slot;
        // handleMessage unpacks them by index.
        msg.obj = new Object[] { id, e};
        msg.sendToTarget();
    }

    void fireStorageLow(boolean prevOk) {
        Message msg = handler.obtainMessage(MSG_STORAGE_LOW);
        // Booleans are passed through arg1 as 1 or 0. A 1 makes handleMessage repeat the LOW
        // broadcast even when storage is already marked low.
        msg.arg1 = prevOk ? 1:0;
        msg.sendToTarget();
    }

    void fireStorageOk() {
        // Carries no payload; whether anything is broadcast depends only on the storageLow field.
        Message msg = handler.obtainMessage(MSG_STORAGE_OK);
        msg.sendToTarget();
    }

    void fireProgress(@NonNull String id) {
        // Sent with a fresh message on each call, so every progress event results in its own
        // broadcast, in posting order.
        Message msg = handler.obtainMessage(MSG_PROGRESS);
        msg.obj = id;
        msg.sendToTarget();
    }
}
