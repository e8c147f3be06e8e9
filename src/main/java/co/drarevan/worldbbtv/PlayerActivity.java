/*
 * Runs full-screen DRM video playback for one item described by the launching intent, with
 * brightness, quality, audio/subtitle and episode controls layered over the player view. onCreate
 * binds the views, reads the intent, builds the DRM custom-data token from the user, session and
 * merchant ids, and prepares the Cast listener. initializePlayer then creates the player, from
 * onStart when u0.a is above 23 or from onResume otherwise, and savePlayerState keeps the play
 * flag and position across each release. Progress is reported as 'start', 'pause', 'stop',
 * 'resumeTimeUpdate' and periodic ping messages over channels named 'flutter.native/playerstream'.
 * When a Cast session takes over, media is loaded on the remote client and this activity drops its
 * player and finishes.
 */
package co.drarevan.worldbbtv;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.drarevan.worldbbtv.adapter.AudioAdapter;
import co.drarevan.worldbbtv.adapter.AudioListAdapter;
import co.drarevan.worldbbtv.adapter.EpisodeAdapter;
import co.drarevan.worldbbtv.api.ApiService;
import co.drarevan.worldbbtv.downloader.DownloadManagerHelper;
import co.drarevan.worldbbtv.downloader.TrackUtils;
import co.drarevan.worldbbtv.expandedcontrols.ExpandedControlsActivity;
import co.drarevan.worldbbtv.model.AudioTrack;
import co.drarevan.worldbbtv.model.Episode;
import co.drarevan.worldbbtv.model.EpisodeResponse;
import co.drarevan.worldbbtv.player.KeyEventController;

import com.solrivan.mobile.R;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import k.m.a.c.a2;
import k.m.a.c.c3.b0;
import k.m.a.c.d3.d1;
import k.m.a.c.d3.f1.j_2;
import k.m.a.c.d3.l0;
import k.m.a.c.d3.x_2;
import k.m.a.c.d3.z;
import k.m.a.c.f3.f_2;
import k.m.a.c.g3.d0;
import k.m.a.c.g3.p_2;
import k.m.a.c.g3.y_2;
import k.m.a.c.h3.u0;
import k.m.a.c.n2;
import k.m.a.c.p1;
import k.m.a.c.w0;
import k.m.a.c.x2.k0;
import k.m.a.c.x2.t_2;

import q.b.d.a.k_2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click listener for every control view in initializePlayer, and passed as the
 * listener to AudioAdapter, AudioListAdapter and EpisodeAdapter, so user choices can reach onClick
 * and the overridden selection callbacks below.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, SelectionListener, KeyEventController.Listener {

    /** Playback states. */
    public enum PlaybackState {
        /**
         * Only PLAYING and IDLE are ever stored in playbackState, both by the Cast listener;
         * BUFFERING appears only as a local in updateRouteState, and updateControlsForState treats
         * all four alike.
         */
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }
    /** Things representing where playback is occurring. */
    public enum PlaybackRoute {
        /**
         * Passed as the target to updateRouteState; currentRoute itself is written only by
         * handleDisconnected, with LOCAL.
         */
        LOCAL,
        REMOTE,
    }
    /**
     * Null until initializePlayer, which replaces it on every call; loadTrackLists,
     * loadResolutionOptions and onAudioSelected read it, so the player has to be built before they
     * run.
     */
    private f_2 trackSelector;
    /**
     * Restored from the bundle in onCreate; initializePlayer replaces it with new f_2.e(this).w()
     * before applying it, and applyBitrateOverride and saveTrackSelectorParameters overwrite it as
     * well.
     */
    private f_2.d trackSelectorParameters;
    x_2 mediaSourceHolder;
    private PlayerView playerView;
    /**
     * Created on first use by getAdsLoader and kept across player rebuilds; releaseAdsLoader in
     * onStop releases it and resets it to null, so the next use builds a new one.
     */
    private j_2 adsLoader;
    private Window window;
    private ContentResolver contentResolver;
    /**
     * Range 0 to 255, matching the values written to SCREEN_BRIGHTNESS; configured by
     * setupBrightnessControl.
     */
    SeekBar brightnessSeekBar;
    /**
     * Holds the last dialog from showEpisodeDialog so onEpisodeSelected can cancel it; null until
     * that dialog is first shown.
     */
    private    Dialog episodeDialog;

    private  String authToken = "YOUR_API_TOKEN";
    /**
     * Sent with authToken on every getEpisode request, and replaced by the 'customerId' value from
     * the intent data in parseIntentExtras; that value also goes into each ping.
     */
    private  String customerId = "YOUR_CUSTOMER_ID";


    PopupMenu settingsMenu;
    PopupMenu settingsMenuSecondary;
    AudioAdapter audioAdapter;
    AudioListAdapter subtitleAdapter;
    EpisodeAdapter episodeAdapter;
    RecyclerView audioRecycler;
    RecyclerView subtitleRecycler;
    RecyclerView episodeRecycler;
    /**
     * Static, so shared by every instance of the activity; true from onStart until onStop, and
     * sendFirebasePing does nothing while it is false.
     */
    static boolean isStarted ;
    /**
     * Built in onCreate only after parseIntentExtras has filled userId, sessionId and merchantId;
     * it is sent as the 'x-dt-custom-data' license header and as 'licenseHeader' in the Cast
     * custom data, so both paths depend on onCreate having finished.
     */
    private String drmCustomData;
    private  String adTagUrl;
    private  String licenseUrl;
    /**
     * Built while the activity object is constructed, so MainActivity.getInstance() and its engine
     * must already exist by then or construction fails. The player listener, sendPauseEvent and
     * sendStopEvent send on this instance, while sendFirebasePing and sendResumeTimeUpdate build
     * their own with the same name.
     */
    k_2 flutterChannel = new k_2(MainActivity.getInstance().getEngine().h().i(), "flutter.native/playerstream");

    private void setupBrightnessControl() {

        // Initialize the content resolver
        contentResolver = getContentResolver();

        // Initialize the window object
        window = getWindow();

        // Initialize the seekbar object
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekBar);

        // Set the seekbar maximum value
        brightnessSeekBar.setMax(255);

        // Define the seekbar key increment value
        brightnessSeekBar.setKeyProgressIncrement(1);
        // Get the screen brightness change permission status
      if(Settings.System.canWrite(this)) {
            // The current system brightness is read only when write permission is held; otherwise
            // the permission screen opens and brightness keeps its earlier value, 0 on first use,
            // which the seekbar then shows.
            try {
                brightness = Settings.System.getInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS
                );
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
            }
        }else{
            requestWriteSettingsPermission();
        }
        // Show the screen brightness on the seekbar
        brightnessSeekBar.setProgress(brightness);

        // Register OnSeekBarChangeListener for SeekBar
        brightnessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    // The listener is attached after setProgress, so the initial value is
                    // displayed without being written back; each later change applies the same
                    // value to the system setting, when permitted, and to this window.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // The field is updated first so the system setting and the window use the
                        // same value, and the window still follows the bar when system writes are
                        // not permitted; window brightness is progress/255, so 128 gives about
                        // 0.50 and 255 gives 1.0.
                        brightness = progress;

                        // Set the system brightness using the brightness variable value
                        if (Settings.System.canWrite(PlayerActivity.this)) {
                            Settings.System.putInt(
                                    contentResolver,
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    brightness
                            );
                        }

                        // Get the current window attributes
                        WindowManager.LayoutParams layoutpars = window.getAttributes();

                        // Set the brightness of this window
                        layoutpars.screenBrightness = brightness / (float) 255;

                        // Apply attribute changes to this window
                        window.setAttributes(layoutpars);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );

    }
    // Request Write Settings Permission
    private void requestWriteSettingsPermission(){
        // Opens the system screen that grants write-settings access to this package; nothing waits
        // for the outcome, and canWrite is checked again on every seekbar change.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    /**
     * Reads videoName, thumbnailUrl, videoUrl and drmCustomData, so parseIntentExtras and the
     * token build in onCreate must already have run; the displayed title becomes both the Cast
     * title and the subtitle.
     */
    private MediaInfo buildCastMediaInfo() {
        Log.d("STATE","^^^^^^^^^^^^^^^^^^^ Cast Load Media Url  ^^^^^^^^^^^^^^^^^^^^^"  );
        MediaMetadata movieMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoName.getText().toString());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, videoName.getText().toString());
        movieMetadata.j(new com.google.android.gms.common.o.a(Uri.parse(thumbnailUrl)));
        movieMetadata.j(
                new com.google.android.gms.common.o.a(Uri.parse(thumbnailUrl)));


        x.c.c mediaObject = new x.c.c();
        try {
            // A failure from H is only logged; the media info is still built with whatever the
            // custom-data object holds.
            mediaObject.H("licenseHeader", drmCustomData);

        } catch (x.c.b e) {
           android.util.Log.e(null, "Failed to add description to the json object", e);
        }


        // videoUrl is the content id handed to the builder, and the metadata and custom-data
        // object built above are attached to it.
        MediaInfo.Builder builder = new MediaInfo.Builder(videoUrl);
        builder.setStreamType(1)
                .b("videos/mp4")
                .setMetadata(movieMetadata)
                .c(mediaObject);

        return builder.a();
    }
    /**
     * Builds a DASH source from the dataSourceFactory field set in onCreate and attaches a t_2
     * built from a license data source for licenseUrl; fetchEpisodeStream is its only caller.
     */
    private l0 buildDashMediaSource(Uri uri) {
        k.m.a.c.x2.l0 licenseDataSourceFactory = createDataSourceFactory(licenseUrl, null);
        t_2.b drmCallback =  new t_2.b();
             drmCallback.f(w0.d,k0.d_3);
             drmCallback .c(false);
             t_2 drmSessionManager2 = drmCallback.a(licenseDataSourceFactory);


    DashMediaSource.Factory DashfactoryDemo =
                new DashMediaSource.Factory(dataSourceFactory);


       DashfactoryDemo.g( drmSessionManager2);
        return   DashfactoryDemo.d(uri);
    }
    /**
     * Layers a license data source for licenseServerUrl over createHttpDataSourceFactory and sets
     * its 'x-dt-custom-data' header to drmCustomData, so that token must already be built.
     */
    private k.m.a.c.x2.l0 createDataSourceFactory(String licenseServerUrl, String[] requestHeaders) {
        d0.c httpDataSourceFactory = createHttpDataSourceFactory();

        k.m.a.c.x2.l0 licenseDataSourceFactory =
                new k.m.a.c.x2.l0(licenseServerUrl, httpDataSourceFactory);
        licenseDataSourceFactory.e("x-dt-custom-data", drmCustomData);


        return licenseDataSourceFactory;
    }
    /**
     * Refills audioTracks and subtitleTracks from trackSelector.g(); clearing first keeps repeated
     * calls from duplicating entries, and a null result leaves both lists empty.
     */
    private void loadTrackLists() {
        audioTracks.clear();
        subtitleTracks.clear();


        if(trackSelector.g()!=null) {
            // The outer loop starts at index 1, so index 0 is never examined. Each nested format
            // whose l is 'audio/mp4' becomes an audio entry and each 'text/vtt' one a subtitle
            // entry, both unselected and labelled with the format's d; every other format is only
            // logged.
            for (int i = 1; i < trackSelector.g().c(); i++) {
                for (int j = 0; j < trackSelector.g().f(i) .b ; j++) {
                    for (int k = 0; k < trackSelector.g().f(i).a(j).b; k++) {
                        if (trackSelector.g().f(i).a(j).a(k).l.equals("audio/mp4")) {
                            AudioTrack ct = new AudioTrack();
                            ct.setLabel(trackSelector.g().f(i).a(j).a(k).d);
                            ct.setSelected(false);
                            audioTracks.add(ct);

                        } else if (trackSelector.g().f(i).a(j).a(k).l.equals("text/vtt")) {
                            AudioTrack ct = new AudioTrack();
                            ct.setLabel(trackSelector.g().f(i).a(j).a(k).d);
                            ct.setSelected(false);
                            subtitleTracks.add(ct);
                        }
                        Log.d("STATE",trackSelector.g().f(i).a(j).a(k).toString()+"outformat"  );
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate; fetchEpisodeStream issues its requests through it.
     */
    private ApiService apiService;

    ColorableMediaRouteButton mediaRouteButton;

    // Playback state variables
    CastContext castContext;
    /**
     * First taken from castContext in onCreate and later replaced by handleConnected; the delayed
     * check in parseIntentExtras and updateControlsForState read it.
     */
    private CastSession castSession;
    private SessionManagerListener<CastSession> castSessionListener;

    // Player variables

    private n2 player;
    /**
     * Null until a Cast listener callback sets it; passed to updateControlsForState.
     */
    private PlaybackState playbackState;
    private PlaybackRoute currentRoute;
    private KeyEventController keyEventController;

    private TextView videoName;
    /**
     * All looked up under playerView by bindControlViews and wired to onClick in initializePlayer.
     */
    private View audioSubLayout,episodeLayout,screenLockLayout,lockAudioSubLayout,lockScreenLockLayout,nextLayout,lockOptionLayout,unlockOptionLayout,controllerLayout,unlockRl,unlockRlCont,backButton;
    View castButton
            ,settingButton,settingButtonLock;
    private long lastPositionSeconds;


    // Saved instance state keys.
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    /**
     * Shared by the seekbar and the system setting; 0 until setupBrightnessControl reads the
     * current value.
     */
    private int brightness;

    private String thumbnailUrl;
    private String userId;
    private String merchantId;
    /**
     * Taken from the 'id' field of the intent data and sent as 'video_id' in every progress and
     * ping message.
     */
    private String episodeId;
    /**
     * From 'vodUrl'; used for local playback, the download lookup, episode sources and Cast
     * content.
     */
    private String videoUrl;
    /**
     * Taken from the 'sID' extra, or from 'sessionId' in the intent data when that extra is
     * missing; it also feeds drmCustomData and each ping.
     */
    private String sessionId;

    /**
     * Filled by loadTrackLists and shown by showAudioSubtitleDialog; each entry holds a label and
     * a selected flag.
     */
    private ArrayList<AudioTrack> audioTracks = new ArrayList<>();
    private ArrayList<AudioTrack> subtitleTracks =  new ArrayList<>();
    /**
     * Read by parseIntentExtras to choose between the lock and unlock option layouts and to
     * request each episode, and shown in showEpisodeDialog.
     */
    private ArrayList<Episode> episodeList = new ArrayList<>();
    //DRM Session
    private SessionTokenBuilder sessionTokenBuilder = new SessionTokenBuilder();

    /**
     * Parallel to bitrates: index i in both lists describes the same track, and that index is
     * reused as the popup TextView id and the menu item id.
     */
    private ArrayList<String> resolutionNames = new ArrayList<>();
    /**
     * Values in Mbps as parsed from track names; callers multiply them by 1,000,000 before
     * applyBitrateOverride, so 2.5 becomes 2,500,000.
     */
    private ArrayList<Double> bitrates = new ArrayList<>();
    /**
     * Set once the first popup is shown; from then on onClick skips loadResolutionOptions, so both
     * lists keep their first contents while each click still builds a new popup from them.
     */
    Boolean popupShown = Boolean.FALSE;
    private p_2.a dataSourceFactory;

    /**
     * playWhenReady, currentWindowIndex and resumePosition carry player state across a release:
     * savePlayerState fills them and initializePlayer applies them to the new player.
     */
    private boolean playWhenReady = true;
    private int currentWindowIndex = 0;
    /**
     * Seconds, from 'resumeTime' in the intent data or from savePlayerState.
     */
    private long resumePosition = 0;
    /**
     * Kept so onDestroy can cancel the repeating ping posted in onCreate.
     */
    private Handler pingHandler;

    /**
     * Rounds the value to an int for W on a new f_2.e, applies the result with K, then calls j on
     * popupWindow, so popupWindow must already be set by showSettingsPopup. Unlike
     * onAudioSelected, which starts from trackSelector.m() and applies with L, this starts from a
     * new builder. Example: 1.2 Mbps arrives as 1,200,000.0 and is passed as 1200000.
     */
    void applyBitrateOverride(double index) {

        trackSelectorParameters = new f_2.e(this)
                .W((int)Math.round(index)).w();
        trackSelector.K(trackSelectorParameters);
         popupWindow.j();

    }
    void showEpisodeDialog() {
          // A new dialog is built on every call and stored in episodeDialog for onEpisodeSelected
          // to cancel; it fills the screen over a transparent background.
          episodeDialog = new Dialog(this);
        episodeDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        episodeDialog.setContentView(R.layout.episod_dialog);

            episodeDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
          ImageView episodeBack = episodeDialog.findViewById(R.id.episode_back);
           Spinner episodeSpinner = episodeDialog.findViewById(R.id.spinner1);
        // The spinner offers three fixed season labels, independent of episodeList.
        String[] items = new String[]{" Season 1", "Season 2", "Season 3"};
           ArrayAdapter<String> adapterz = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        episodeSpinner.setAdapter(adapterz);
             episodeBack.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     episodeDialog.dismiss();
                 }
             });
             episodeRecycler = episodeDialog.findViewById(R.id.episod_recycler);
             // Episodes scroll horizontally; EpisodeAdapter receives this activity as its
             // listener, so selections can reach onEpisodeSelected.
             episodeRecycler.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL, false));
             episodeAdapter = new EpisodeAdapter(this,episodeList,this);
             episodeRecycler.setAdapter(episodeAdapter);
episodeRecycler.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

    }
});
             episodeDialog.setCancelable(true);
             episodeDialog.show();



    }
    /**
     * The last popup built by showSettingsPopup; applyBitrateOverride calls j on it after a
     * choice.
     */
    k.p.a.a popupWindow;
    /**
     * Builds a fresh popup on each call from resolutionNames and bitrates, which onClick fills
     * through loadResolutionOptions before the first open; the popup is anchored to the tapped
     * button v.
     */
    void showSettingsPopup(View v) {
        LayoutInflater inflater = getLayoutInflater();

        View popupWindowView = inflater.inflate(R.layout.popupwindow, null);

       LinearLayout popupList = popupWindowView.findViewById(R.id.popup_element);
        for (int i = 0; i < resolutionNames.size(); i++) {

            final TextView textView = new TextView(this);
            textView.setText(resolutionNames.get(i));
            // The id is the list index, so the click handler can read the matching bitrate: the
            // third entry has id 2 and uses bitrates.get(2).
            textView.setId(i);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 5, 0, 5);
            textView.setTextSize(18);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Toast.makeText(PlayerActivity.this, "sss" + textView.getText(), Toast.LENGTH_LONG);
                    Log.d("STATE", "jjjjjjjjjjj" + textView.getText() + textView.getId());
                    int index = textView.getId();
                    Log.d("STATE", "jjjjjjjjjjj" + bitrates.get(index));
                    applyBitrateOverride(bitrates.get(index) * (1000000));


                }
            });
            Log.d("STATE", popupList + resolutionNames.get(i));
            if (textView.getParent() != null) {
                ((ViewGroup) textView.getParent()).removeView(textView);
            }

            // When the inflated layout has no popup_element, the entries are skipped and the popup
            // still shows the layout alone.
            if (popupList != null) {
                popupList.addView(textView);
            }

        }

         popupShown = Boolean.TRUE;



         DisplayMetrics metrics = new DisplayMetrics();
        PlayerActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("STATE", metrics.heightPixels + " " + metrics.widthPixels);
        // The popup object gets the inflated view, a colour resource and the anchor v, is shown by
        // I(), and is then kept in popupWindow for applyBitrateOverride.
        k.p.a.a magicalPopWindow = new k.p.a.a(PlayerActivity.this);
        magicalPopWindow.B(popupWindowView);
        magicalPopWindow.z(PlayerActivity.this.getResources().getColor(R.color.colorSpinerGray));
        magicalPopWindow.D(v);
        magicalPopWindow.A(0);
        magicalPopWindow.y(0, 1000, -600,
                100,
                -50,
                +50, 0);
        magicalPopWindow.v(1000,
                0.3f,
                1.0f
        );
        magicalPopWindow.x(
                0,
                500,
                -50,
                800
        );
        magicalPopWindow.u(500,
                1.0f,
                0f
        );
        magicalPopWindow.H(true);
        magicalPopWindow.F(false);
        magicalPopWindow.G(getResources().getColor(R.color.colorTransparent));
        magicalPopWindow.I();
        popupWindow = magicalPopWindow;




    }
    /**
     * Builds a new full-screen dialog on each call listing audioTracks and subtitleTracks; the
     * audio adapter is replaced only when audioTracks has entries, otherwise the previous
     * audioAdapter, null on first use, is set.
     */
    void showAudioSubtitleDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.setting_dialog);

        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Button applyButton = dialog.findViewById(R.id.apply);
        Button cancelButton = dialog.findViewById(R.id.cancel);
        audioRecycler = dialog.findViewById(R.id.audio_recycler);
        subtitleRecycler = dialog.findViewById(R.id.subtitle_recycler);
        audioRecycler.setLayoutManager(new LinearLayoutManager(this));
        if(audioTracks.size()!=0) {
             audioAdapter = new AudioAdapter(this, audioTracks, this);
        }
        audioRecycler.setAdapter(audioAdapter);
        subtitleRecycler.setLayoutManager(new LinearLayoutManager(this));
        subtitleAdapter = new AudioListAdapter(this, subtitleTracks,this);
        subtitleRecycler.setAdapter(subtitleAdapter);
        dialog.setCancelable(true);
        dialog.show();
        // Apply and Cancel both only dismiss the dialog; any effect of a pick has to come through
        // the listener callbacks, such as onAudioSelected, while the dialog is open.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }
    /**
     * Rebuilds resolutionNames and bitrates from the tracks at index 0 of trackSelector.g(); other
     * supported indexes are visited only for logging, and a null g() leaves both lists empty.
     */
    void loadResolutionOptions(){



            if(resolutionNames!=null){
                resolutionNames.clear();
            }

            if(bitrates!=null){
                bitrates.clear();
            }
            // This Gson instance only serializes track data into log lines, leaving transient
            // fields out.
            GsonBuilder builder = new GsonBuilder();
            builder.e();
            builder.excludeFieldsWithModifiers(Modifier.TRANSIENT);
            Gson gson = builder.b();

            if(trackSelector.g() !=null) {
                Log.d("TAG", "log tracks clicked");
                k.m.a.c.f3.j_2.a mappedTrackInfo = trackSelector.g();
                f_2.d paramters = trackSelector.t();

                for (int trackItem = 0; trackItem < mappedTrackInfo.c(); trackItem++) {
                    // Indexes that TrackUtils.isTrackSupported rejects are skipped entirely.
                    if (TrackUtils.isTrackSupported(mappedTrackInfo, trackItem)) {
                        mappedTrackInfo.e(trackItem);
                        d1 trackGroupArray = mappedTrackInfo.f(trackItem);
                        Boolean isRendererDisabled = paramters.t(trackItem);
                        f_2.f_3 selectionOverride = paramters.u(trackItem, trackGroupArray);

                        Log.d("TAG", "------------------------------------------------------" + "Track item " + trackItem + "------------------------------------------------------");
                        Log.d("TAG", "track type: ");
                        Log.d("TAG", "track group array: " + gson.t(trackGroupArray));

                        for (int trackGroupArrayItem = 0; trackGroupArrayItem < trackGroupArray.b; trackGroupArrayItem++) {
                            for (int trackItemItem = 0; trackItemItem < trackGroupArray.a(trackGroupArrayItem).b; trackItemItem++) {
                                String trackName = new DefaultTrackNameProvider(getResources()).a(trackGroupArray.a(trackGroupArrayItem).a(trackItemItem));
                                // This expects track names shaped like "1920 × 1080, 2.50 Mbps".
                                // split[0] holds the resolution and split[1] the bitrate. A name
                                // without a comma, or without "×" in the first part, is skipped.
                                String[] split = trackName.split(",");
                                String[] resolution = split[0].split("×");
                                Log.d("TAG", "track item " + trackGroupArrayItem + ": trackName: " + trackName + ", isTrackSupported: " + (mappedTrackInfo.g(trackItem, trackGroupArrayItem, trackItemItem) == 4));
                                // Only index 0 contributes entries. Example: '1280 × 720, 1.20
                                // Mbps' splits into '1280 ' and ' 720', giving the name ' 720p'
                                // with its leading space and the bitrate 1.2; a second part that
                                // is not a number once 'Mbps' is removed makes parseDouble throw
                                // out of this method.
                                if (trackItem == 0 && split.length > 1 && resolution.length > 1) {
                                    resolutionNames.add(resolution[1] + "p");
                                    bitrates.add(Double.parseDouble(split[1].replace("Mbps", "").trim()));
                                }

                            }
                        }

                        Log.d("TAG", "bitrate" + bitrates);
                        Log.d("TAG", "isRendererDisabled: " + isRendererDisabled);
                        Log.d("TAG", "selectionOverride: " + gson.t(selectionOverride));

                    }
                }

            }
    }

    /**
     * The extras 'uID', 'mID' and 'sID' win over the matching fields inside 'data', and every
     * other playback detail comes only from 'data'. It writes to videoName and the option layouts,
     * so bindControlViews must run before it.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();

        String extras = intent.getStringExtra("data");
         userId = intent.getStringExtra("uID");
        merchantId = intent.getStringExtra("mID");
        sessionId = intent.getStringExtra("sID");

        try {
            // A missing 'data' extra throws here, outside what the catch handles; an x.c.b from
            // parsing is only printed, leaving the remaining fields as they were.
            Log.d("INTENT VALUE", extras.toString());
            // 'data' is read as a nested list whose first element is itself a list; the object at
            // position 0 of that inner list holds the fields.
            x.c.a lists = new x.c.a(extras);
            x.c.a thisJson = (x.c.a) lists.a(0);
            x.c.c myJson = (x.c.c) thisJson.a(0);

            if(userId ==null){
                userId = myJson.i("userId");
            }
            if(merchantId ==null) {
                merchantId = myJson.i("merchant");
            }
            if(sessionId ==null) {
                sessionId = myJson.i("sessionId");
            }
            videoUrl = myJson.i("vodUrl");
            thumbnailUrl = myJson.i("thumbnail");
            adTagUrl ="" ;
            licenseUrl = "https://lic.drmtoday.com/license-proxy-widevine/cenc/?specConform=true";
            this.videoName.setText(myJson.i("title"));
            String title = myJson.i("title");
            episodeId = myJson.i("id");
            customerId = myJson.i("customerId");
            Log.d("STATE","Episode List before crash" +episodeList.size());

            // A resumeTime of 0 leaves resumePosition at its current value.
            if (myJson.h("resumeTime") != 0) {
                Log.e("resumeTime", String.valueOf(myJson.h("resumeTime")));
                resumePosition = (myJson.h("resumeTime") );
            }

            Log.d("STATE","Episode List "+episodeList.size());

            // An empty episode list shows the lock option layout; otherwise the unlock option
            // layout is shown and every listed episode is requested.
            if(episodeList.size()==0){
                Log.d("STATE","Episode List Empty");
                lockOptionLayout.setVisibility(View.VISIBLE);
                unlockOptionLayout.setVisibility(View.GONE);
            }else{
                Log.d("STATE","Episode List Not Empty" +episodeList.size());
                lockOptionLayout.setVisibility(View.GONE);
                unlockOptionLayout.setVisibility(View.VISIBLE);
                fetchAllEpisodes();

            }

        } catch (x.c.b exception) {
            exception.printStackTrace();
        }

        // One second later, if a Cast session exists and its c() check passes, the media is loaded
        // on the remote client, player gets i0 and then p1, the key controller and player
        // reference are dropped, and the activity finishes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (castSession != null && castSession.c()) {
                    Log.d("STATE","*********** Already In Session **************"+videoUrl);
                    player.i0();
                    RemoteMediaClient remoteMediaClient = castSession.q();
                  MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder();
                    requestBuilder.setMediaInfo(buildCastMediaInfo())
                            .setAutoplay(true)
                            .setCurrentTime(1000L);
                    remoteMediaClient.load(requestBuilder.a());
                    player.p1();
                    if (keyEventController != null) {
                        keyEventController.release();
                        keyEventController = null;
                    }
                    // Nulling player after p1 makes savePlayerState skip the released player in
                    // later lifecycle callbacks.
                    player = null;
                    finish();

                }
            }
        }, 1000L);



    }

    /**
     * Issues one fetchEpisodeStream per listed episode, all at once, without waiting; the
     * responses may complete in any order.
     */
    private void fetchAllEpisodes(){
        Log.d("STATE","Episode List Not Empty addPlaylist" +episodeList.size());
        for(int i=0; i<episodeList.size(); i++){
            fetchEpisodeStream(episodeList.get(i).getId());
        }
    }
    /**
     * Requests the episode asynchronously and, on a non-null body, builds a DASH source from the
     * current videoUrl, applies playWhenReady and the resume position, hands the source to
     * player.o1 and reports it to onTracksChanged; a null body or a failure leaves playback
     * untouched.
     */
    private void fetchEpisodeStream(String episoodId) {
     apiService.getEpisode(authToken,customerId,"application/json", "5e23b7690debacecb1796903").enqueue(new Callback<EpisodeResponse>() {
            @Override
            public void onResponse(Call<EpisodeResponse> call, Response<EpisodeResponse> response) {

                EpisodeResponse model = response.body();
                 if (model != null) {
                     Log.d("model7778", model.getEpisode().getId());

                     String episodeId = model.getEpisode().getId();

                     Uri uri = Uri.parse(videoUrl);
                     l0 mediaSource = buildDashMediaSource(uri);

                     System.out.printf(videoUrl);

                     player.C(playWhenReady);
                     // resumePosition holds seconds, so it is scaled to milliseconds here, as
                     // initializePlayer does.
                     player.g(currentWindowIndex, resumePosition*1000);
                  player.o1(mediaSource, false, false);
                   onTracksChanged(mediaSource);
                 }


            }

            @Override
            public void onFailure(Call<EpisodeResponse> call, Throwable t) {

            }
        });

    };


    // Android lifecycle

    public PlayerActivity(){
         new Handler();
    }

    /**
     * Order matters here: the window feature is requested before setContentView, which Android
     * requires; the Cast listener exists before onResume registers it; views are bound before
     * parseIntentExtras writes to them; and drmCustomData is built only once the ids it encodes
     * are known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.LaunchTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        // Needed by buildDashMediaSource for episode streams; initializePlayer fetches its own
        // factory from the same helper.
        dataSourceFactory = DownloadManagerHelper.getDataSourceFactory(this);
        final Handler handler = new Handler();
        pingHandler = handler;
        // This pings Flutter immediately and then every 30 s for as long as the handler runs.
        // The callback is removed in onDestroy. The ping is sent only while isStarted is true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendFirebasePing();
                handler.postDelayed(this, 30000);
            }
        }, 0);

           // A one-off snapshot, in seconds, into lastPositionSeconds; any exception, for example
           // from a player that is not built yet, is printed and ignored.
           new Handler().postDelayed(new Runnable() {
            public void run() {

                try {
                        PlayerActivity.this.lastPositionSeconds = PlayerActivity.this.player.X()/1000;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, (long) 1000);
        // Settings Menu


        Context wrapper = new g.a.o.d(PlayerActivity.this, R.style.popup);
        settingsMenu = new PopupMenu(wrapper, findViewById(R.id.setting_icon));
        settingsMenuSecondary = new PopupMenu(wrapper, findViewById(R.id.setting_icon1));
        // The item id indexes bitrates, so items must carry ids matching their positions in that
        // list; returning false leaves the click unconsumed.
        settingsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int index = item.getItemId();
                            String itemName = (String) item.getTitle();
                            applyBitrateOverride(bitrates.get(index) * (1000000));
                            return false;
                        }
                    });

        settingsMenuSecondary.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getItemId();
                String itemName = (String) item.getTitle();
                applyBitrateOverride(bitrates.get(index) * (1000000));
                return false;
            }
        });


        // Has to run before onResume, which registers castSessionListener with the session
        // manager.
        initCastListener();
        mediaRouteButton = findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton( getApplicationContext(),mediaRouteButton);
           // Initialize Cast Context & Session
        castContext = CastContext.getSharedInstance(this);
        castSession = castContext.c().c();

        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
        } else {
            trackSelectorParameters = new f_2.e(this).w();
        }
          apiService = new ApiService(this);

        // playerView must be set before bindControlViews, which looks its children up under it.
        playerView = findViewById(R.id.video_view);
         Intent intent = getIntent();


        bindControlViews();
        parseIntentExtras();
        drmCustomData = sessionTokenBuilder.encode(userId, sessionId, merchantId);
         setupBrightnessControl();
    }

    /**
     * Every control is looked up under playerView; a missing id leaves that field null, and the
     * matching setOnClickListener in initializePlayer then throws.
     */
    private void bindControlViews() {
        audioSubLayout = playerView.findViewById(R.id.audio_sub_layout);
        episodeLayout = playerView.findViewById(R.id.episode_layout);
        screenLockLayout = playerView.findViewById(R.id.scren_lock_layout);
        lockAudioSubLayout = playerView.findViewById(R.id.lock_audio_sub_layout);
        lockScreenLockLayout = playerView.findViewById(R.id.lock_scren_lock_layout);
        nextLayout = playerView.findViewById(R.id.next_layout);
        lockOptionLayout = playerView.findViewById(R.id.lock_option_layout);
        unlockOptionLayout = playerView.findViewById(R.id.unlock_option_layout);
        controllerLayout = playerView.findViewById(R.id.controller_ll);
        unlockRl = playerView.findViewById(R.id.unlock_rl);
        unlockRlCont = playerView.findViewById(R.id.unlock_rl_cont);
        backButton = playerView.findViewById(R.id.back_btn);
        videoName = (TextView) playerView.findViewById(R.id.video_name);
        PlayerControlView playerControlView = findViewById(R.id.cast_control_view);
        castButton =  playerView.findViewById(R.id.cast_btn);
        settingButton =  playerView.findViewById(R.id.setting_btn);
        settingButtonLock = playerView.findViewById(R.id.setting_btn_lock);
    }
    /**
     * Builds a new track selector and player on each call. Media comes from a stored download when
     * DownloadManagerHelper finds one for videoUrl, otherwise from the URL itself with the ad tag;
     * both items carry the 'widevine' scheme string, the license URL and the 'x-dt-custom-data'
     * header. The saved position, play flag and state listener are then applied, and every control
     * gets this activity as its click listener.
     */
    private void initializePlayer() {

        Uri uri = Uri.parse(videoUrl);


        f_2.e trackSelectorParametersBuilder = new f_2.e(this);
        trackSelector = new f_2(this);

        trackSelectorParameters = trackSelectorParametersBuilder.w();
            trackSelector.K(trackSelectorParameters);

        p_2.a forwardingDataSourceFactory = DownloadManagerHelper.getDataSourceFactory(this);

        n2.b playerBuilder = new n2.b(this);

        playerBuilder.B(trackSelector);

       z mediaSourceFactory = new z(forwardingDataSourceFactory);
        // The ads loader is supplied lazily through getAdsLoader, which passes whatever the player
        // field holds when it is asked.
        mediaSourceFactory.h(adTagUri -> getAdsLoader(adTagUri));
        mediaSourceFactory.g(playerView);
        playerBuilder.A(mediaSourceFactory);
        player = playerBuilder.z();

        playerView.setPlayer(player);
        playerView.setControllerShowTimeoutMs(5000);
        b0 download= DownloadManagerHelper.getDownloadManager(this).findDownload(uri);

        p1 item = null;
        // A download found for the URI is turned into the item from the download's stored fields
        // in place of the plain URI.
        if(download!=null){
            p1.c itemBuilder = new  p1.c();
            Map<String, String> headers = new HashMap<>();
            headers.put("x-dt-custom-data", drmCustomData );
            itemBuilder.s(download.b);
            itemBuilder.y(download.c);
            itemBuilder.m(u0.S("widevine"));
            itemBuilder.h( headers );
            itemBuilder.i(Uri.parse("https://lic.drmtoday.com/license-proxy-widevine/cenc/?specConform=true"));
            itemBuilder.e(download.g);
            itemBuilder.u(download.d);
            itemBuilder.v(download.e);
            itemBuilder.g(download.f);
            item =  itemBuilder.a();

        }
        if(item!=null) {
            Log.d("item = ", "*************************************\n*************************************" + item.toString());
            player.p0(item);
            player.h();
        }
        else {
            p1.c itemBuilder = new  p1.c();
           Map<String, String> headers = new HashMap<>();
           headers.put("x-dt-custom-data", drmCustomData );
            itemBuilder.y(uri);
            itemBuilder.d(adTagUrl);
            itemBuilder.m(u0.S("widevine"));
            itemBuilder.i(Uri.parse("https://lic.drmtoday.com/license-proxy-widevine/cenc/?specConform=true"));
           itemBuilder.h( headers );
            itemBuilder.j(true);
            p1 mediaItem  = itemBuilder.a();

                 player.p0(mediaItem);
                 player.h();

        }
        // The resume position is kept in seconds from the intent's "resumeTime", so it is scaled
        // to milliseconds here. savePlayerState also stores it in seconds.
        player.g(currentWindowIndex, resumePosition*1000);
        player.C(playWhenReady);
        player.j0();


        player.Z0(new a2.c() {
            @Override
            public void J(boolean playWhenReady, int playbackState) {
                    // 1 is idle, 3 is ready, 4 is ended
                    if (playbackState != 1 && playbackState != 4 && playWhenReady) {
                        playerView.setKeepScreenOn(true);
                        // 'start' is sent on every qualifying change rather than once, so each
                        // later change that still qualifies sends it again.
                        flutterChannel.c("start",null);

                    } else {
                        playerView.setKeepScreenOn(false);
                    }
                    if (playWhenReady && playbackState == 3) {
                    } else if (!playWhenReady) {
                        // Every change with playWhenReady false sends a pause message carrying the
                        // current position.
                        sendPauseEvent();
                    }
                    // Reaching state 4 closes the activity.
                    if (playbackState == 4) {
                        finish();
                    }
        }});

        // Event listeners for view elements
        audioSubLayout.setOnClickListener(this);
        // All these views route to onClick; calling this again for a new player replaces the same
        // listener, so no duplicates build up.
        episodeLayout.setOnClickListener(this);
        screenLockLayout.setOnClickListener(this);
        lockScreenLockLayout.setOnClickListener(this);
        lockAudioSubLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        unlockRlCont.setOnClickListener(this);
        unlockRl.setOnClickListener(this);
        castButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        settingButtonLock.setOnClickListener(this);

    }

    /**
     * Reapplied in every onResume so full-screen is restored each time the activity returns.
     */
    private void hideSystemUi() {

        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }
    /**
     * At u0.a 23 or below the player is always built here; above that it is built here only if
     * onStart left it null. With castContext null this only reports progress; otherwise the Cast
     * listener is registered, balancing its removal in onPause, and the route is chosen from the
     * session's c() check.
     */
    @Override
    public void onResume() {
        super.onResume();

        hideSystemUi();
        if ((u0.a <= 23 || player == null)) {
            initializePlayer();

        }
        if (castContext == null) {
            sendResumeTimeUpdate();
            return;
        }


        Log.d("STATE", "onResume() was called" );

        castContext.c().addSessionManagerListener(castSessionListener, CastSession.class);
        if (castSession != null && castSession.c()) {
            updateRouteState(PlaybackRoute.REMOTE);
        } else {
            updateRouteState(PlaybackRoute.LOCAL);
        }
    }
    /**
     * Above 23 the player is built here and the track lists are read at once; if trackSelector.g()
     * is still null at this point, both lists stay empty until the audio button reloads them.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;

        if (u0.a > 23) {
            initializePlayer();
            loadTrackLists();
            String checkTrack = "check tarack";
            Log.d("traackcheck",checkTrack);

        }
    }

    /**
     * At 23 and below the player is saved and released here rather than in onStop; the Cast
     * listener removed at the end was added in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (u0.a <= 23 ) {
            savePlayerState();
        }


        if (castContext == null) {
            sendResumeTimeUpdate();
            sendPauseEvent();
            return;
        }
        if (keyEventController != null) {
            keyEventController.release();
            keyEventController = null;
        }

        castContext.c().removeSessionManagerListener(castSessionListener, CastSession.class);
    }

    /**
     * Parameters are refreshed from the live trackSelector first so the bundle holds the current
     * selection; without a selector the last stored parameters are written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveTrackSelectorParameters();
         outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
    }

    /**
     * sendStopEvent reads player, so it runs before savePlayerState releases and nulls it;
     * clearing isStarted stops further pings.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (castContext == null) {
            sendStopEvent();
        }
        isStarted = false;
        if (u0.a > 23) {
            savePlayerState();
        }
        releaseAdsLoader();
    }

    /**
     * Passing null removes every pending callback and message on that handler, including the
     * rescheduled ping.
     */
    @Override
    protected void onDestroy() {
        if (pingHandler != null) {
            pingHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * super finishes the activity, but player stays set until onStop, so the progress messages
     * after it can still read the position.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (castContext == null) {
            sendResumeTimeUpdate();
            sendStopEvent();
        }
    }

    /**
     * An empty result array does nothing; a first result of 0, the granted value, builds the
     * player, and anything else shows the denial message and closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == 0) {
            initializePlayer();
        } else {
            showToast(R.string.storage_permission_denied);
            finish();
        }
    }

    // Activity input

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While keyEventController is set, it decides every key event and super is skipped.
        if (keyEventController != null) {
            return keyEventController.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    // Internal methods
    public d0.c createHttpDataSourceFactory() {
        // Its result is what createDataSourceFactory wraps for license requests; the agent string
        // comes from u0.i0 with this context.
        String userAgent = u0.i0(this, "ExoPlayerDemo");
        return new y_2(userAgent ) ;
    }

   /**
    * fetchEpisodeStream calls this with each newly built source.
    */
   @Override
    public void onTracksChanged(l0 tracks) {

        // mediaSourceHolder is never assigned in this class, so nothing is added until it is set
        // elsewhere.
        if (mediaSourceHolder == null) {
            return;
        }
        mediaSourceHolder.Q(tracks);
       Log.d("side", Integer.valueOf(mediaSourceHolder.f0()).toString());

    }

    // Playback state management.
    private void updateControlsForState(PlaybackState state) {
        // Hides controllerLayout while a Cast session exists and either c() or d() holds, and
        // shows it otherwise; the state switch below has no per-state effect.
        Log.d("STATE", "Controls: PlayBackState: " + state);
        boolean castConnected = castSession != null && (castSession.c() || castSession.d());
        controllerLayout.setVisibility(castConnected ? View.GONE : View.VISIBLE);

        switch (state) {
            case PLAYING:
                break;
            case PAUSED:
                break;
            case BUFFERING:
                break;
            case IDLE:
                break;
        }
    }

    /**
     * INVISIBLE keeps the layout's space, unlike the GONE used by the lock buttons.
     */
    private void setControllerVisible(boolean visible) {
        if (visible) {
            controllerLayout.setVisibility(View.VISIBLE);
        } else {
            controllerLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Needs both a session and its remote client; if either is missing it returns without loading
     * anything.
     */
    private void loadCastMedia(int position, boolean autoplay) {
        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Load Media  ^^^^^^^^^^^^^^^^^^^^^");
        if (castSession == null) {
            return;
        }
        // Get the media player.
        final RemoteMediaClient remoteClient = castSession.q();
        if (remoteClient == null) {
            return;
        }

        // Set a listener that hands playback over to the expanded controls.
        remoteClient.registerCallback(
                new RemoteMediaClient.Callback() {
                    @Override
                    public void onMediaError(MediaError error) {
                        super.onMediaError(error);
                        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Error  ^^^^^^^^^^^^^^^^^^^^^" + error);

                    }



                    @Override
                    public void l() {
                        super.l();
                    }

                    // When q fires, the local player is released and dropped, this activity
                    // finishes and ExpandedControlsActivity opens; the callback then unregisters
                    // itself, so it acts once per registration.
                    @Override
                    public void q() {


                        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Control Activity Started  ^^^^^^^^^^^^^^^^^^^^^");
                        player.p1();

                        if (keyEventController != null) {
                            keyEventController.release();
                            keyEventController = null;
                        }
                        player = null;
                        finish();
                        Intent intent = new Intent(PlayerActivity.this, ExpandedControlsActivity.class);
                        startActivity(intent);
                        remoteClient.unregisterCallback(this);
                    }
                });

         // The callback is registered before load so it already sees events caused by this load;
         // position and autoplay come from the caller, and handleConnected passes player.X() and
         // true.
         MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder();
            requestBuilder.setMediaInfo(buildCastMediaInfo())
                    .setAutoplay(autoplay)
                    .setCurrentTime(position);
        remoteClient.load(requestBuilder.a());
    }


    /**
     * Only acts while isStarted; each call builds its own channel object and sends 'firebasePing'
     * with the episode id, title text, session, customer and user ids.
     */
    private void sendFirebasePing() {
        if(isStarted) {
             k_2 flutterChannel = new k_2(MainActivity.getInstance().getEngine().h().i(), "flutter.native/playerstream");
            HashMap<String, Object> paramsFirebase = new HashMap<>();
            paramsFirebase.put("video_id", episodeId);
            paramsFirebase.put("video_name", videoName.getText());
            paramsFirebase.put("session_id", sessionId);
            paramsFirebase.put("customerId", customerId);
            paramsFirebase.put("video_id", episodeId );
            paramsFirebase.put("userId", userId);
            flutterChannel.c("firebasePing", paramsFirebase);
        }

    }
    private void showToast(int messageId) {
        Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_LONG).show();
    }
    // Player implementation
   @Override
    public void onAudioSelected(String audioTrack) {
        // Starts from trackSelector.m(), sets X to the chosen track value and applies it with L;
        // trackSelector must already be built.
        f_2 trackSelector =  this.trackSelector;
        f_2.e parameters;
        parameters = trackSelector.m();
        parameters.X(audioTrack);

        trackSelector.L(parameters);

    }

    /**
     * The settings buttons load resolution options only before the first popup, then rebuild the
     * popup anchored to the tapped button; both lock buttons show unlockRlCont and hide
     * controllerLayout, and unlock_rl reverses that.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                sendStopEvent();
                finish();
                 break;
            case R.id.setting_btn:
                if(popupShown==false) {
                    loadResolutionOptions();
                }
                showSettingsPopup(settingButton);
                break;
            case R.id.setting_btn_lock:
                if(popupShown==false) {
                    loadResolutionOptions();
                }
                showSettingsPopup(settingButtonLock);
                break;
            case R.id.unlock_rl:
                unlockRlCont.setVisibility(View.GONE);
                controllerLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lock_scren_lock_layout:
                unlockRlCont.setVisibility(View.VISIBLE);
                controllerLayout.setVisibility(View.GONE);
                break;
            case R.id.lock_audio_sub_layout:
                showAudioSubtitleDialog();
                break;
            case R.id.cast_btn:
                Toast.makeText(getApplicationContext(),"Casting Feature is Coming Soon",Toast.LENGTH_SHORT).show();
                break;
            case R.id.scren_lock_layout:
                unlockRlCont.setVisibility(View.VISIBLE);
                controllerLayout.setVisibility(View.GONE);
                break;
            // The dialog's adapters are built from the current lists before loadTrackLists refills
            // them.
            case R.id.audio_sub_layout:
                showAudioSubtitleDialog();
                loadTrackLists();
                break;
            case R.id.next_layout:
                player.h0();
                break;
            case R.id.episode_layout:
                showEpisodeDialog();
                break;
            // Registered views with no case here, controllerLayout and unlockRlCont, fall through
            // to playerView.u().
            default:

                playerView.u();
                break;
        }
    }
    /**
     * The title changes at once, before the asynchronous stream request returns; episodeDialog
     * must be non-null, which holds once showEpisodeDialog has run.
     */
    @Override
    public void onEpisodeSelected(Episode episode) {
        fetchEpisodeStream(episode.getUrl());
        episodeDialog.cancel();
        videoName.setText(episode.title);
    }

    @Override
    public void onTrackSelectedAt(int trackType, int trackId) {

    }

    @Override
    public void onTrackTypeSelected(int trackType) {

    }

    /**
     * Keeps the last stored parameters when there is no track selector.
     */
    private void saveTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.t();
        }
    }

    /**
     * Captures the play flag, position and index before releasing, then nulls player so onStart or
     * onResume builds a new one. Integer division drops the remainder: 95400 becomes 95 and is
     * restored as 95000.
     */
    private void savePlayerState() {
        if (player != null) {
            playWhenReady = player.j();
            resumePosition = player.X()/1000;
            currentWindowIndex = player.x();

            player.p1();
            player = null;
        }
    }
    /**
     * Also clears the overlay frame views, so a later ads loader starts from an empty overlay.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();

            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();


        }
    }
    /**
     * Passes the current player to i on every call, since initializePlayer replaces player while
     * the loader is kept.
     */
    private j_2 getAdsLoader(p1.b adTagUri) {
        // The ads loader is reused for multiple playbacks, so that ad playback can resume.
        if (adsLoader == null) {
            adsLoader = new k.m.a.c.y2.b.c.b(this).a();


        }

        adsLoader.i(player);
        return adsLoader;
    }

    private void initCastListener() {
        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Listner  ^^^^^^^^^^^^^^^^^^^^^");

        castSessionListener =
                new SessionManagerListener<CastSession>() {

                    // If player.G() holds, i0 is called on the player and the media goes to Cast
                    // at player.X() with autoplay, returning before the control update; otherwise
                    // the state becomes IDLE and the REMOTE route hides the controller. With no
                    // player, only the control update runs.
                    private void handleConnected(CastSession session) {
                        castSession = session;
                        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Connected  ^^^^^^^^^^^^^^^^^^^^^");
                        if (player != null) {
                            Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast init  ^^^^^^^^^^^^^^^^^^^^^"+player.X() );
                            if (player.G()) {
                                playbackState = PlaybackState.PLAYING;
                                player.i0();
                                loadCastMedia((int)player.X(), true);
                                return;

                            } else {
                                playbackState = PlaybackState.IDLE;
                                updateRouteState(PlaybackRoute.REMOTE);
                            }
                        }

                        updateControlsForState(playbackState);
                        invalidateOptionsMenu();
                    }


                    // Switches back to the LOCAL route, marks the state IDLE, and refreshes the
                    // controls and the options menu.
                    private void handleDisconnected() {

                        updateRouteState(PlaybackRoute.LOCAL);

                        playbackState = PlaybackState.IDLE;
                        currentRoute = PlaybackRoute.LOCAL;
                        updateControlsForState(playbackState);
                        invalidateOptionsMenu();

                    }

                    @Override
                    public void o(CastSession session) {
                        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Ending  ^^^^^^^^^^^^^^^^^^^^^");
                    }


                    @Override
                    public void n(CastSession session) {
                    }

                    // onSessionResumed and h both treat the session as connected; h first asks
                    // MainActivity to inflate its cast controls.
                    @Override
                    public void onSessionResumed(CastSession session, boolean resumed) {
                        handleConnected(session);
                    }

                    // j, f and m all route to handleDisconnected.
                    @Override
                    public void j(CastSession session, int error) {
                        handleDisconnected();
                    }

                    @Override
                    public void h(CastSession session, String sessionId) {
                        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Started  ^^^^^^^^^^^^^^^^^^^^^");
                        MainActivity.getInstance().inflateCastControls();
                        handleConnected(session);

                    }


                    @Override
                    public void f(CastSession session, int error) {
                        handleDisconnected();
                    }

                    @Override
                    public void d(CastSession session, int error) {
                        Log.d("STATE", "^^^^^^^^^^^^^^^^^^^ Cast Suspend  ^^^^^^^^^^^^^^^^^^^^^");
                    }

                    @Override
                    public void e(CastSession session, String sessionId) {
                    }

                    @Override
                    public void m(CastSession session, int error) {

                        handleDisconnected();
                    }
                };
    }

    /**
     * Only the REMOTE target changes anything visible, making the controller layout INVISIBLE.
     */
    private void updateRouteState(PlaybackRoute target) {

        if (target == PlaybackRoute.LOCAL) {
            if (playbackState != PlaybackState.PLAYING) {
                PlaybackState pendingState = PlaybackState.BUFFERING;
            }
        } else {
            setControllerVisible(false);
        }


    }


//////////////// Managing Exo Player Session and Resume History ////////////////////
    private void sendResumeTimeUpdate() {
        // status is 0 at position 0 and 1 otherwise, but becomes 0 whenever 2 s or less remain by
        // getDuration()/1000: with 1800 s in total, 600 s gives 1 and 1799 s gives 0. The same
        // payload goes out as 'pause' on the field channel and as 'resumeTimeUpdate' on a newly
        // built one; player must be non-null.
        k_2 flutterChannel = new k_2(MainActivity.getInstance().getEngine().h().i(), "flutter.native/playerstream");
        long valueSeconds = player.X()/1000;
        Log.d("TAG_2",String.valueOf(valueSeconds));
        Long status=valueSeconds==0?0L:1L;
        Long status2 = ((player.getDuration()/1000 - valueSeconds)>2)?status:0L;
        HashMap<String, Object> params1 = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("video_id", episodeId);
        params.put("status", status2);
        params.put("resumeTime", valueSeconds);
        params1.put("video_id",episodeId);
        params1.put("status",status2);
        params1.put("resumeTime",valueSeconds);
        this.flutterChannel.c("pause", params1);
        flutterChannel.c("resumeTimeUpdate",params);
    }
    /**
     * Uses the same status rule as sendResumeTimeUpdate and sends 'pause' only; it is called from
     * the player listener and onPause, so player must be set.
     */
    private void sendPauseEvent() {
        long valueSeconds = player.X()/1000;
        Log.d("TAG_2",String.valueOf(valueSeconds));
        Long status=valueSeconds==0?0L:1L;
        Long status2 = ((player.getDuration()/1000 - valueSeconds)>2)?status:0L;
        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("video_id",episodeId);
        params1.put("status",status2);
        params1.put("resumeTime",valueSeconds);
        flutterChannel.c("pause", params1);

    }
    /**
     * Sends the same payload as sendPauseEvent under 'stop'; the back button, onBackPressed and
     * onStop call it while player is still set.
     */
    private void sendStopEvent() {
        long valueSeconds = player.X()/1000;
        Log.d("TAG_2",String.valueOf(valueSeconds));
        Long status=valueSeconds==0?0L:1L;
        Long status2 = ((player.getDuration()/1000 - valueSeconds)>2)?status:0L;
        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("video_id",episodeId);
        params1.put("status",status2);
        params1.put("resumeTime",valueSeconds);
        flutterChannel.c("stop", params1);

    }
}
