/*
 * Wraps a bound download service so that a fragment or activity can create, pause, resume, delete
 * and play offline copies of streams. The host must call onCreate, then onStart and onStop, and
 * must forward onActivityResult and onRequestPermissionsResult here. onStart binds the service and
 * registers a local receiver for download events, and the service connection stores the binder
 * that every download action needs. A new download goes through prepareDownload, which has the
 * service build a model, then a configuration screen, then onActivityResult, and finally
 * continueDownloadProcess, which picks tracks and creates the download. Outcomes are reported to
 * the DownloaderListener and shown as toasts.
 */
package com.solrivan.mobile.playback.sdk.downloader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.sdk.downloader.Download;
import com.branovex.sdk.downloader.DownloadService;
import com.branovex.sdk.downloader.DownloadServiceBinder;
import com.branovex.sdk.downloader.Downloader;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.activities.DownloadConfiguration;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;

public class IbakaDownloader {

    /**
     * Set only by onCreate(Fragment). When it is non-null, prepareDownload uses the fragment's
     * context and starts the configuration screen through the fragment, so the result comes back
     * to the fragment rather than the activity.
     */
    Fragment fragment = null;
    /**
     * Set by either onCreate overload and used for binding, broadcasts, toasts and starting
     * activities, so onCreate must run before any other method.
     */
    Activity activity = null;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the public
     * download actions check it and return early while it is null.
     */
    public DownloadServiceBinder downloadServiceBinder;
    /**
     * Holds the model handed over by the most recent prepare callback until the configuration
     * screen returns. A later prepare call overwrites it, so only one pending download is tracked
     * at a time.
     */
    private Download newRequestedDownload;

    /**
     * Request code sent with startActivityForResult and matched again in onActivityResult, so the
     * configuration result can be told apart from other results the host receives.
     */
    private final int REQUEST_CODE_DOWNLOAD_CONFIG = 832;
    private static final String TAG = "MainActivity";

    /**
     * Describes one playable or downloadable item; the id is the key passed to the download
     * service, and the bundle carries the intent extras used for playback and for preparing a
     * download.
     */
    public static class DownloadAsset {
        public DownloadAsset(String name, String id, String description, Bundle bundle) {
            this.name = name;
            this.id = id;
            this.description = description;
            this.bundle = bundle;
        }

        /**
         * Builds an asset from an id alone, with empty text and a null bundle; such an asset can
         * still be looked up, played offline or deleted, but preparing or streaming it needs a
         * bundle.
         */
        public DownloadAsset(String s) {
            this.name = "";
            this.id = s;
            this.description = "";
            this.bundle = null;
        }
        public final String name;
        public final String id;
        public final String description;
        public final Bundle bundle;
    }

    /**
     * Callbacks through which the host learns about binding changes and about the outcome of each
     * download request.
     */
    public interface DownloaderListener{
        void onDownloadRequestFailed();
        void onDownloadRequestSuccess();
        void onDownloaderConnected();

        void onDownloaderDisconnected();
    }

    /**
     * Sample assets built in a static initializer, which is why getThumbnailTrack is static. Each
     * bundle carries the manifest URL under INTENT_URL and, where needed, a DRM configuration with
     * an offline id under INTENT_DRM_CONFIGURATION, or thumbnail data.
     */
    private static DownloadAsset[] DOWNLOAD_ASSETS = new DownloadAsset[]{
            new DownloadAsset("Simple Playback (Clear)", "2", "Plays an unencrypted stream using a PlayerView without " +
                    "any additional " +
                    "controls or callbacks.", new Util.BundleBuilder()
                    .put("INTENT_URL", "http://demo.branovex" +
                            ".com/media/TOS/abr/Manifest_clean_sizes.mpd")
                    .put("com.branovex.thumbnail.data", getThumbnailTrack("http://demo.branovex.com/media/TOS/thumbs/thumbs.bif", 3))
                    .get()),
            new DownloadAsset("Offline Key Storage (Widevine)", "2", "Plays stream protected with Widevine and stored" +
                    " " +
                    "the license on the device. The first playback of this entry will fetch the licence, the second " +
                    "playback will use stored offline key.", new Util.BundleBuilder()
                    .put("INTENT_URL", "http://demo.branovex.com/media/TOS/DASH/DEMO.mpd")
                    .put("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.staging" +
                            ".drmtoday.com", "purchase", "sessionId", "six",
                            "dasheverywhere_demo", Drm.Widevine).offlineId
                            ("dasheverywhere_demo").get())
                    .get()),
            new DownloadAsset("404 Error", "3", "Audio Track causes a 404 on download", new Util.BundleBuilder()
                    .put("INTENT_URL", "http://demo.cf.branovex.com/media/bbb_abr/Manifest_404.mpd")
                    .put("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.staging" +
                            ".drmtoday.com", "purchase", "sessionId", "client_dev",
                            "BBB_TEST", Drm.Widevine).offlineId
                            ("BBB_TEST").get())
                    .get())
    };

    /**
     * Given at construction and called from service, prepare, create and broadcast paths, so it is
     * expected to be non-null throughout.
     */
    private DownloaderListener listener;


    public IbakaDownloader(@NonNull DownloaderListener listener){
        this.listener=listener;
    }

    /**
     * Keeps the fragment and takes its hosting activity. The fragment must be attached at this
     * point, because every later call goes through the activity stored here.
     */
    public void onCreate(Fragment fragment){
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        Util.checkAndAskPermissions(activity);

    }

    /**
     * Activity-only mode: fragment stays null, so prepareDownload and playOfflineAction use the
     * activity as context and as the target for results.
     */
    public void onCreate(Activity activity){
        this.activity = activity;
        Util.checkAndAskPermissions(activity);
    }


    /**
     * Builds the thumbnail metadata attached to playback intents; the same URL and type are used
     * in the asset table and in playOfflineAction.
     */
    private static ThumbnailDataTrack getThumbnailTrack(String url, int type) {
        ThumbnailDataTrack t = new ThumbnailDataTrack();
        t.setUrl(url);
        t.setType(type);
        return t;

    }

    /**
     * Starts event delivery; it pairs with onStop, which undoes both the binding and the receiver
     * registration.
     */
    public void onStart() {
        // BIND_AUTO_CREATE creates the service if it is not yet running. The binder arrives later
        // and asynchronously through downloadServiceConnection, so actions called right after
        // onStart may still find it null.
        activity.bindService(new Intent(activity, DownloadService.class), downloadServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        // The filter has a category, so only broadcasts that carry "com.branovex.intent.downloads"
        // and one of these actions are delivered.
        filter.addCategory("com.branovex.intent.downloads");
        filter.addAction("com.branovex.downloads.action.no.pending");
        filter.addAction("com.branovex.downloads.action.progress");
        filter.addAction("com.branovex.downloads.action.completed");
        filter.addAction("com.branovex.downloads.action.created");
        filter.addAction("com.branovex.downloads.action.deleted");
        filter.addAction("com.branovex.downloads.action.error");
        filter.addAction("com.branovex.downloads.action.started");
        filter.addAction("com.branovex.downloads.action.stopped");
        filter.addAction("com.branovex.downloads.action.storage_low");
        filter.addAction("com.branovex.downloads.action.storage_ok");
        // Registers with the local broadcast manager, so only broadcasts sent inside this app
        // process reach broadcastReceiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Releases what onStart acquired; calling it without a matching onStart would try to unbind a
     * connection that was never bound.
     */
    public void onStop() {
        try {
            // unbindService throws if the connection is not bound, for example when onStop runs
            // twice; the catch logs it so the receiver is still unregistered below.
            activity.unbindService(downloadServiceConnection);
        } catch (Exception e) {
            Log.e(TAG, "Error while unbinding download service", e);
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
    }


    /**
     * Only request code 1 is handled: it asks for permissions again, so the prompt repeats until
     * checkAndAskPermissions is satisfied, and any other code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:
                Util.checkAndAskPermissions(activity);
                break;
        }
    }


    /**
     * Asks the service to build a download model from the asset's bundle, then opens the
     * configuration screen; the download itself is only created later in continueDownloadProcess.
     */
    public void prepareDownload(DownloadAsset downloadAsset) {
        // Without a binder the user only gets a toast and the listener is not told of a failure.
        if (downloadServiceBinder == null) {
            showMessage("Service binder not ready");
            return;
        }

        // The asset's own bundle is changed in place, so after this call the download id and
        // folder extras stay in it, and they are passed on by a later playOnlineAction on the same
        // asset.
        Bundle extras = downloadAsset.bundle;
        String id = String.valueOf(downloadAsset.id);
        if (id == null){
            ToastUtils.showInfoMessageToast(activity, "no download ID found");
            return;
        } else {
            try {
                // An asset with a null bundle makes putString throw; the catch turns any such
                // exception into a toast plus onDownloadRequestFailed and stops before the service
                // is called.
                extras.putString("INTENT_DOWNLOAD_ID", id);
                extras.putString("INTENT_DOWNLOAD_FOLDER", Util.getDownloadFolder(id));
            }catch (Exception e){
                e.printStackTrace();
                ToastUtils.showInfoMessageToast(activity, e.toString());
                listener.onDownloadRequestFailed();
                return;
            }
        }

        // The two branches differ only in the context passed to prepareDownload: the fragment's
        // context or the activity.
        if (fragment!=null) {
            // The callback may run after this method has returned. onModelAvailable stores the
            // model and starts the configuration screen, and onError shows the message and reports
            // failure to the listener.
            downloadServiceBinder.prepareDownload(fragment.getContext(), extras, new Downloader.ModelReadyCallback() {
                @Override
                public void onModelAvailable(@NonNull Download model) {
                    newRequestedDownload = model;
                    // A model is ready. We should not start the download immediately, but rather
                    // we should let the user configure the download. So we use the intent that
                    // contains all information about the download to start an activity which
                    // lets the user configure the download and then calls onActivityResult() with
                    // RESULT_OK if the download shall be created.
                    Intent intent = new Intent(fragment!=null?fragment.getContext():activity, DownloadConfiguration.class);
                    if (fragment!=null){
                        Log.i("tryingDow", "got here null");
                        fragment.startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_CONFIG);
                    }
                    else {
                        Log.i("tryingDow", "got here null");
                        activity.startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_CONFIG);
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    Log.i("tryingDow", "err " +e.getLocalizedMessage());
                    showMessage("Error while preparing download " + e.getMessage());
                    listener.onDownloadRequestFailed();
                }
            });
        } else {
            // Same flow as the fragment branch, with the activity as context; because fragment is
            // null here, the result is delivered to the activity's onActivityResult.
            downloadServiceBinder.prepareDownload(activity, extras, new Downloader.ModelReadyCallback() {
                @Override
                public void onModelAvailable(@NonNull Download model) {
                    newRequestedDownload = model;
                    // A model is ready. We should not start the download immediately, but rather
                    // we should let the user configure the download. So we use the intent that
                    // contains all information about the download to start an activity which
                    // lets the user configure the download and then calls onActivityResult() with
                    // RESULT_OK if the download shall be created.
                    Intent intent = new Intent(fragment!=null?fragment.getContext():activity, DownloadConfiguration.class);
                    if (fragment!=null){
                        Log.i("tryingDow", "got here null");
                        fragment.startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_CONFIG);
                    }
                    else {
                        Log.i("tryingDow", "got here null");
                        activity.startActivityForResult(intent, REQUEST_CODE_DOWNLOAD_CONFIG);
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    Log.i("tryingDow", "err " +e.getLocalizedMessage());
                    showMessage("Error while preparing download " + e.getMessage());
                    listener.onDownloadRequestFailed();
                }
            });
        }
    }

    /**
     * Plays a finished download from local storage, doing nothing when the binder is missing or
     * the service has no download with this id.
     */
    public void playOfflineAction(DownloadAsset downloadAsset){
        if (downloadServiceBinder == null) {
            return;
        }
        String id = downloadAsset.id;
        Download download = downloadServiceBinder.findDownloadById(id);
        if (download == null) {
            return;
        } else {
            String downloadFolder = Util.getDownloadFolder(id);
            // Unlike the asset bundle, these extras come from the stored download: the local
            // manifest URL and the DRM configuration kept with it.
            Intent intent = new Intent(fragment!=null?fragment.getContext():activity, SimplePlayBackDemo2.class);
            intent.putExtra("movie_id", id);
            intent.putExtra("INTENT_URL", download.getLocalManifestUrl());
            intent.putExtra("INTENT_DRM_CONFIGURATION", download.getDrmConfiguration());
            intent.putExtra("INTENT_DOWNLOAD_FOLDER", downloadFolder);
            // The downloaded model does not carry thumbnail data, so it is added back only when
            // the remote URL is exactly the manifest of the clear sample asset.
            if (download.getRemoteUrl().equals("http://demo.branovex.com/media/TOS/abr/Manifest_clean_sizes.mpd")) {
                intent.putExtra("com.branovex.thumbnail.data", getThumbnailTrack("http://demo.branovex.com/media/TOS/thumbs/thumbs.bif", 3));
            }
            // Started through the activity even in fragment mode, since no result is expected.
            activity.startActivity(intent);
        }
    }

    /**
     * Streams the asset directly, with its bundle as the extras and no service involved, so it
     * works before the binder is connected.
     */
    public void playOnlineAction(DownloadAsset downloadAsset){
        activity.startActivity(new Intent(activity, SimplePlayBackDemo2.class)
                .putExtras(downloadAsset.bundle));
    }

    /**
     * One action per asset that depends on what the service already holds: prepare a new download,
     * play it, or toggle pause and resume.
     */
    public void performDownloadAction(DownloadAsset downloadAsset) {
        if (downloadServiceBinder == null) {
            return;
        }
        String id = downloadAsset.id;
        Download download = downloadServiceBinder.findDownloadById(id);
        if (download == null) {
            // No download yet
            prepareDownload(downloadAsset);
        } else {
            // Reported as success as soon as a download exists, before the state is checked, so
            // states not listed below still count as success but trigger no action.
            listener.onDownloadRequestSuccess();
            // Download exists. Get the state
            switch (download.getState()) {
                // State 3 plays the offline copy, states 0 and 1 pause the download, and states 2
                // and 4 resume it.
                case 3:
                    playOfflineAction(downloadAsset);
                    break;
                case 0:
                case 1:
                    downloadServiceBinder.pauseDownload(id);
                    break;
                case 2:
                case 4:
                    downloadServiceBinder.resumeDownload(id);
                    break;
            }
        }
    }


    public void deleteDownloadAction(DownloadAsset downloadAsset) {
        if (downloadServiceBinder == null) {
            return;
        }
        String id = downloadAsset.id;
        Download download = downloadServiceBinder.findDownloadById(id);
        if (download != null) {
            downloadServiceBinder.deleteDownload(id);
        }
    }


    /**
     * Applies the choices returned by the configuration screen to the pending model and then
     * registers it with the service. It depends on newRequestedDownload having been set by the
     * prepare callback.
     */
    private void continueDownloadProcess(Intent data) {
        Download download = newRequestedDownload;

        // The user has validated the configuration. Let's extract the configuration from the intent
        // and apply it to our download model:
        String selectedVideoQualityId = data.getStringExtra("video_quality");
        // The three extras are read as strings and used in the switches below, each only when the
        // model has tracks of that kind.
        String selectedAudioId = data.getStringExtra("audio_selection");
        String selectedSubtitleId = data.getStringExtra("subtitle_selection");

        // Eventual video tracks
        if (download.getVideoTrackQualities() != null) {
            // Index 0 is taken as the highest quality and the last index as the lowest. The HD and
            // SD cases scan for the first track on their side of 720 pixels.
            switch (selectedVideoQualityId) {
                case "Highest":
                    download.setSelectedVideoTrackQuality(0);
                    break;
                case "HD":
                    // Example: with heights 1080, 720 and 480, HD stops at index 0, while SD finds
                    // 480 first at index 2.
                    for (int i = 0; i < download.getVideoTrackQualities().length; i++) {
                        if (download.getVideoTrackQualities()[i].getHeight() >= 720) {
                            download.setSelectedVideoTrackQuality(i);
                            break;
                        }
                    }
                    // This is reached when no track was 720 or taller and the selection is still
                    // negative; HD then falls back to index 0.
                    if (download.getSelectedVideoTrackQuality() < 0) {
                        download.setSelectedVideoTrackQuality(0);
                    }
                    break;
                case "Medium":
                case "SD":
                    for (int i = 0; i < download.getVideoTrackQualities().length; i++) {
                        if (download.getVideoTrackQualities()[i].getHeight() < 720) {
                            download.setSelectedVideoTrackQuality(i);
                            break;
                        }
                    }
                    // If no track is under 720, SD and Medium fall back to the last index.
                    if (download.getSelectedVideoTrackQuality() < 0) {
                        download.setSelectedVideoTrackQuality(download.getVideoTrackQualities().length - 1);
                    }
                    break;
                // The default label sits with Lowest, so any unknown quality string selects the
                // last track.
                default:
                case "Lowest":
                    download.setSelectedVideoTrackQuality(download.getVideoTrackQualities().length - 1);
                    break;
            }
        }

        // Eventual audio tracks
        if (download.getAudioTracks() != null) {
            // None leaves the model's audio selection as it was; English picks only the first
            // track whose language is exactly "en".
            switch (selectedAudioId) {
                case "None":
                    // Noop
                    break;
                case "English":
                    // When no track has language "en", no audio selection is set at all.
                    for (int i = 0; i < download.getAudioTracks().length; i++) {
                        if ("en".equals(download.getAudioTracks()[i].getLanguage())) {
                            download.setSelectedAudioTracks(new int[]{i});
                            break;
                        }
                    }
                    break;
                // Unknown values behave like All: for 3 tracks the indices become 0, 1 and 2.
                default:
                case "All":
                    // Select all audio tracks
                    int[] indices = new int[download.getAudioTracks().length];
                    for (int i = 0; i < indices.length; i++) {
                        indices[i] = i;
                    }
                    download.setSelectedAudioTracks(indices);
                    break;
            }
        }

        // Eventual subtitle tracks
        if (download.getSubtitleTracks() != null) {
            // Selecting none: there is nothing to do in this case!
            switch (selectedSubtitleId) {
                case "None":
                    // Noop
                    break;
                case "English":
                    // As with audio, only the first "en" subtitle track is chosen, and nothing is
                    // set when there is none.
                    for (int i = 0; i < download.getSubtitleTracks().length; i++) {
                        if ("en".equals(download.getSubtitleTracks()[i].getLanguage())) {
                            download.setSelectedSubtitleTracks(new int[]{i});
                            break;
                        }
                    }
                    break;
                default:
                case "All":
                    // Select all subtitle tracks
                    int[] indices = new int[download.getSubtitleTracks().length];
                    for (int i = 0; i < indices.length; i++) {
                        indices[i] = i;
                    }
                    download.setSelectedSubtitleTracks(indices);
                    break;
            }
        }

        // Only an IOException from createDownload is reported as failure. If the binder was lost
        // meanwhile, nothing is created and the listener is not called.
        try {
            if (downloadServiceBinder != null) {
                // After creation the listener gets onDownloaderConnected before
                // onDownloadRequestSuccess.
                downloadServiceBinder.createDownload(download, true);
                listener.onDownloaderConnected();
                listener.onDownloadRequestSuccess();
            }
        } catch (IOException e) {
            showMessage("Error while creating download: " + e.getMessage());
            Log.e(TAG, "Error while creating download: " + e.getMessage(), e);
            listener.onDownloadRequestFailed();
        }
    }

    /**
     * Called when the download configuration activity returns
     *
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results with another request code, or a canceled result, are ignored and the pending
        // model stays stored.
        if (requestCode == REQUEST_CODE_DOWNLOAD_CONFIG) {
            if (resultCode == Activity.RESULT_OK) {
                continueDownloadProcess(data);
            }
        }
    }

    /**
     * Downloader service connection.
     */
    private ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder from DownloadService is cast to DownloadServiceBinder; the actions in
            // this class work only once this assignment has run.
            IbakaDownloader.this.downloadServiceBinder = (DownloadServiceBinder) service;
            listener.onDownloaderConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is told before the binder is cleared, so during that callback the old
            // binder is still in the field.
            listener.onDownloaderDisconnected();
            IbakaDownloader.this.downloadServiceBinder = null;
        }
    };

    private void showMessage(String s) {
        ToastUtils.showInfoMessageToast(activity, s);
    }

    /**
     * Broadcast receiver to be notified of download events.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction can be null, and switching on a null string would throw, so such intents
            // are dropped here.
            if (intent == null || intent.getAction() == null) {
                // No intent or no action
                return;
            }
            // Every action is logged, but only storage_low and error lead to a toast; the other
            // actions registered in onStart are logged and ignored.
            Log.d(TAG, "Received Downloader Event: " + intent.getAction());
            switch (intent.getAction()) {
                case "com.branovex.downloads.action.storage_low":
                    // Storage is running low
                    showMessage("Not enough space to download. Pausing all downloads");
                    break;
                case "com.branovex.downloads.action.error":
                    // Missing extras show up as null in the message, or as -1 for the two int
                    // values read below.
                    String downloadId = intent.getStringExtra("com.branovex.intent.download_id");
                    String msg = intent.getStringExtra("com.branovex.intent.error");
                    Log.e(TAG, "Download error for #" + downloadId + ": " + msg);
                    // Error type 2 gets a fixed connectivity message; any other type shows the
                    // download id and the error text from the broadcast.
                    int errorType = intent.getIntExtra("com.branovex.intent.error.type", -1);
                    Log.e(TAG, "Download error HTTP status code: " + intent.getIntExtra("com.branovex.intent.error.http_status", -1));
                    Log.e(TAG, "Download error type: " + errorType);
                    Log.e(TAG, "Download error URL: " + intent.getStringExtra("com.branovex.intent.error.http_url"));
                    // Common errors
                    switch (errorType) {
                        case 2: // connectivity error
                            showMessage("Connectivity Issue. Please check your network connection and re-try the download");
                            break;
                        default:
                            showMessage("Error while downloading #" + downloadId + ": " + msg);
                            break;
                    }
                    break;
            }
        }
    };

}
