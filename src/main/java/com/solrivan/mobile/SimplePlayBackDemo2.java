/*
 * Plays a movie or series episode in an embedded player and hands playback off to a Google Cast
 * device. onCreate reads cached preferences, connects a socket, binds views, opens the player from
 * the launching intent's extras and wires the cast buttons and listeners. onActivityResult either
 * plays an episode picked from the list, or stores remote-player state (position, quality, audio,
 * subtitles) and applies it once, the next time the player model changes. When a cast session
 * starts, the session listener copies the local playback state into the intent extras, starts
 * casting and pauses the local player. The cast session listener is registered only between
 * onResume and onPause, and the player lifecycle delegate follows onStart, onResume and onStop.
 */
package com.solrivan.mobile;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.sdk.googlecast.GoogleCastManager;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.LocationResponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.Episodes;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.model.ProfilesResponse;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimplePlayBackDemo2 extends FragmentActivity {

    /**
     * Log tag for the errors raised while the player is opening.
     */
    private static final String TAG = "SimplePlaybackDemo";


    /**
     * Intent extra key holding the id of the movie to play; the playlist button also passes it on
     * to the Episodes screen.
     */
    public static final String MOVIE_ID = "movie_id";

    /**
     * Assigned twice in onCreate: first with the base context to read the location, then again
     * with the activity itself.
     */
    MySharedPreferences mySharedPreferences;
    @BindView(R.id.back_btn)
    ImageButton backBtn;
    @BindView(R.id.movie_title)
    TextView movieTitle;

    private PlayerView playerView;
    @BindView(R.id.volume_seekBar)
    SeekBar volumeSeekBar;
    @BindView(R.id.speaker_volume_control)
    ImageButton increaseVolume;
    /**
     * Read from the "user" preference JSON in onCreate, then replaced by checkUserSub after a
     * successful response.
     */
    UserDetails userDetails;

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * The volumeControls listener sets this true on touch start and on every progress change, and
     * false on touch stop.
     */
    Boolean isTrackingVolume = false;
    View previous, next, playList, fastForward, backward;
    /**
     * Obtained and used only inside volumeControls.
     */
    AudioManager audioManager;
    Boolean isVolumeShowing = false;
    private SessionManager mSessionManager;
    private CastStateListener mCastStateListener;
    private MediaRouteButton mMediaRouteButton;
     Unbinder unbind;
    /**
     * Added in onResume and removed in onPause, so cast session callbacks arrive only while the
     * activity is in the foreground.
     */
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();
    private Socket mSocket;
    /**
     * A listener for receiving notifications from the RemoteMediaClient.
     */
    private final RemoteMediaClient.Listener mRemoteClientListener =
            new RemoteClientListenerImpl();
    /**
     * Visible cast button; its clicks are forwarded to the hidden MediaRouteButton.
     */
    private View ourCastButton;

    /**
     * Remote player state stored by onActivityResult; the one-shot player listener consumes each
     * field and resets it to null. The position is multiplied by 1000 before setPosition, so a
     * stored 90 becomes 90000.
     */
    private Long remotePosition = null;
    private Integer qualityBitrate = null;
    private String audioLanguage = null;
    private String subtitleLanguage = null;
    private SubtitlesStyle subtitlesStyle = null;

    Movie movie;

    /**
     * Id of the episode now playing. Starts empty, is set from the "episode_id" extra in onCreate
     * and after each successful playThisEpisode, and is looked up in the seasons list by the
     * previous and next handlers.
     */
    String currentlyPlayingEpisodeID = "";

    /**
     * Opens MainActivity for a result with request code 0, so its result takes the remote-state
     * branch of onActivityResult, not the episode branch.
     */
    private void switchToExpandedControls() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Static, so it lives beyond this activity instance; it holds the extras bundle passed to
     * casting in onSessionStarted and is reachable through the static getter and setter.
     */
    private static Bundle currentCastBudle = null;

    /**
     * Request code for the Episodes screen, used to tell episode picks apart from every other
     * result.
     */
    private final int REQUEST_CODE_EPISODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Plays an episode only on RESULT_OK; a cancelled pick returns with no side effects and
        // skips the remote-state handling below.
        if (requestCode == REQUEST_CODE_EPISODE) {
            if (resultCode == RESULT_OK) {
                String episodeID = intent.getStringExtra("episode_id");
                playThisEpisode(episodeID);
            }
            return;
        }


        // finish() only schedules the close, so the state capture and listener registration below
        // still run.
        finish();
        if (intent != null) {
            // -1 marks an absent extra, so the field keeps its earlier value (null if nothing is
            // pending).
            long playerPosition = intent.getLongExtra("INTENT_RESULT_REMOTE_PLAYER_POSITION", -1);
            if (playerPosition != -1) {
                remotePosition = playerPosition;
            }
            int bitrate = intent.getIntExtra("INTENT_RESULT_REMOTE_PLAYER_VIDEO_QUALITY_BITRATE", -1);
            if (bitrate != -1) {
                qualityBitrate = bitrate;
            }
            // These three are overwritten even when the extra is absent and then become null,
            // which the listener reads as "no preference".
            audioLanguage = intent.getStringExtra("INTENT_RESULT_REMOTE_PLAYER_AUDIO_LANGUAGE");
            subtitleLanguage = intent.getStringExtra("INTENT_RESULT_REMOTE_PLAYER_SUBTITLE_LANGUAGE");
            subtitlesStyle = intent.getParcelableExtra("INTENT_RESULT_REMOTE_PLAYER_SUBTITLES_STYLE");
        }

        // One-shot listener: it waits until the controller reports a new player model, so that
        // track lists are available, applies the pending state, removes itself and starts
        // playback.
        playerView.getPlayerController().addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onPlayerModelChanged() {

                PlayerController controller = playerView.getPlayerController();

                if (remotePosition != null) {
                    // The stored value is scaled by 1000 before seeking, e.g. 42 becomes 42000.
                    controller.setPosition(remotePosition * 1000);
                    remotePosition = null;
                }

                VideoTrackQuality videoQuality = null;
                if (qualityBitrate != null) {
                    // The first quality whose bitrate matches wins; if none matches, videoQuality
                    // stays null.
                    for (VideoTrackQuality quality : controller.getVideoQualities()) {
                        if (qualityBitrate != quality.getBitrate()) {
                            continue;
                        }
                        videoQuality = quality;
                        break;
                    }
                    // Cleared whether or not a match was found, so the same preference is not
                    // applied again on a later model change.
                    qualityBitrate = null;
                }

                AudioTrack audio = null;
                if (audioLanguage != null) {
                    for (AudioTrack track : controller.getAudioTracks()) {
                        // equals is called on the stored language, so a track whose language is
                        // null never matches.
                        if (!audioLanguage.equals(track.getLanguage())) {
                            continue;
                        }
                        audio = track;
                        break;
                    }
                    audioLanguage = null;
                }

                SubtitleTrack subtitle = null;
                if (subtitleLanguage != null) {
                    for (SubtitleTrack track : controller.getSubtitleTracks()) {
                        if (!subtitleLanguage.equals(track.getLanguage())) {
                            continue;
                        }
                        subtitle = track;
                        break;
                    }
                    subtitleLanguage = null;
                }

                // Each setter gets null when no preference was pending or no track matched.
                controller.setVideoQuality(videoQuality);
                controller.setAudioTrack(audio);
                controller.setSubtitleTrack(subtitle);
                controller.setSubtitlesStyle(subtitlesStyle);
                subtitlesStyle = null;
                // Removing the listener inside its own callback keeps it from running again on
                // later model changes.
                controller.removePlayerListener(this);
                controller.play();
            }
        });
    }

    /**
     * Parses the profiles JSON from preferences and reads the first profile's name and the user's
     * watching flag. It needs a non-null userDetails and at least one profile; an empty list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    public void checkIfisWhatching() {
        JSONObject jsonObject = new JSONObject();
        String deviceName = Build.MODEL;

        String profile = mySharedPreferences.getSharedPreferencesString(Constant.PROFILE);
        ProfilesResponse profiles = new GsonBuilder().create().fromJson(profile, ProfilesResponse.class);

        String name = profiles.Profiles.get(0).name;
        boolean UserWathing = userDetails.user.isWatching;
    }


    /**
     * Fetches user details asynchronously. On success it stores them as "user" JSON, reads them
     * back into userDetails and runs checkIfisWhatching. A non-success response shows a toast and
     * opens MainActivity, and a network failure clears General.isSubValue.
     */
    public void checkUserSub() {
        Call<UserDetails> call = RetrofitService.initializer().getUserDetails(BaseActivity.testAuthToken);
        call.enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                if (response.isSuccessful()) {

                    String json = new GsonBuilder().create().toJson(response.body());
                    mySharedPreferences.setStringToSharedpreferences("user", json);
                    String sharedPREfes = mySharedPreferences.getSharedPreferencesString("user");
                    userDetails = new GsonBuilder().create().fromJson(sharedPREfes, UserDetails.class);
                    checkIfisWhatching();
                    // Only sets the flag; an unsubscribed user in a successful response leaves
                    // General.isSubValue unchanged.
                    if (response.body().user.isSubscribed) {

                        General.isSubValue = true;

                    }
                } else {
                    ToastUtils.showInfoMessageToast(getApplication(), "can't play movie...check connection");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);

                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                General.isSubValue = false;

            }
        });
    }


    /**
     * Hides all five navigation controls, then shows previous, next and playlist again only for a
     * seasonal movie; fast forward and rewind stay hidden. It must run after onCreate has resolved
     * movie.
     */
    private void setUpUI() {

        previous = findViewById(R.id.to_start);
        next = findViewById(R.id.to_next);
        playList = findViewById(R.id.play_list);
        fastForward = findViewById(R.id.presto_fastforward_button);
        backward = findViewById(R.id.presto_rewind_button);
        fastForward.setVisibility(View.GONE);
        backward.setVisibility(View.GONE);
        previous.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        playList.setVisibility(View.GONE);

        if (movie != null) {
            if (movie.isSeasonal()) {
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                playList.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Finds the current episode's index in the seasons list and plays the following entry unless
     * the current one is last. If indexOf yields -1, i + 1 is 0 and the first entry plays.
     */
    private void playNextEpisode() {
        Movie movieWithID = Movie.getMovieWithID(movie.getSeasons(), currentlyPlayingEpisodeID);
        int i = movie.getSeasons().indexOf(movieWithID);

        if (i < movie.getSeasons().size() - 1) {

            Movie nextMovie = movie.getSeasons().get(i + 1);
            playThisEpisode(nextMovie.getId());
        }
    }

    /**
     * Steps back only when the index is above 0, so nothing happens at the first entry or when
     * indexOf yields -1.
     */
    private void playPrevEpisode() {
        Movie movieWithID = Movie.getMovieWithID(movie.getSeasons(), currentlyPlayingEpisodeID);
        int i = movie.getSeasons().indexOf(movieWithID);

        if (i > 0) {

            Movie prevmovkie = movie.getSeasons().get(i - 1);
            playThisEpisode(prevmovkie.getId());
        }
    }

    /**
     * Releases the current playback before opening the episode's bundle, then shows both arrows
     * and hides each one at its end of the list; a one-episode list hides both. On an exception
     * the error is logged and shown in an indefinite snackbar, and currentlyPlayingEpisodeID keeps
     * its old value.
     */
    private void playThisEpisode(String id) {
        Movie movieWithID = Movie.getMovieWithID(movie.getSeasons(), id);
        try {
            playerView.getPlayerController().release();
            playerView.getPlayerController().open(movieWithID.getBundle());
            int position = movie.getSeasons().indexOf(movieWithID);
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            if (position == 0) {
                previous.setVisibility(View.GONE);
            }

            if (position == movie.getSeasons().size() - 1) {
                next.setVisibility(View.GONE);
            }
            currentlyPlayingEpisodeID = id;
        } catch (Exception e) {
            Log.e(TAG, "Error while opening player: " + e.getMessage(), e);
            Snackbar
                    .make(playerView, "Error while opening player: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mySharedPreferences = new MySharedPreferences(getBaseContext());
        // An empty catch absorbs a null location or any error from the report, so the screen still
        // loads without location data.
        LocationResponse location = new GsonBuilder().create().fromJson(mySharedPreferences.getSharedPreferencesString("location_resp"), LocationResponse.class);

        try {

            General.sendLocationMovie(location.country_name, BaseActivity.testAuthToken);
        } catch (Exception e) {

        }


        setContentView(R.layout.activity_simple_play_back_demo2);
        // Binding must follow setContentView so the annotated views exist; the Unbinder is
        // released in onDestroy.
        unbind = ButterKnife.bind(this);
        mySharedPreferences = new MySharedPreferences(this);
        String sharedPREfes = mySharedPreferences.getSharedPreferencesString("user");
        userDetails = new GsonBuilder().create().fromJson(sharedPREfes, UserDetails.class);
        // mSocket is created by the instance initializer, which runs before onCreate.
        mSocket.connect();

        // Disconnects the socket before returning to MainActivity.
        backBtn.setOnClickListener(v -> {
            mSocket.disconnect();
            startActivity(new Intent(SimplePlayBackDemo2.this, MainActivity.class));
        });

        // Turns progress into a 0–1 player volume, e.g. progress 50 gives 0.5f. A later call to
        // volumeControls replaces this listener.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int volume = seekBar.getProgress();
                playerView.getPlayerController().setVolume(((float) volume / 100));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The volume listener reads playerView only when progress changes, so assigning it here,
        // after that listener is set, still comes before any use.
        playerView = (PlayerView) findViewById(R.id.player_view);
        String movieID = getIntent().getStringExtra(MOVIE_ID);

        // Errors from this lookup are swallowed; the same lookup runs again below without a try.
        try {
            if (movieID != null) {
                movie = Movie.getMovieWithID(movieID);
                currentlyPlayingEpisodeID = getIntent().getStringExtra("episode_id");
            }


        } catch (Exception e) {

        }


        // The title comes from the static Movie.movieTitle, not from the movie instance.
        movieTitle.setText(Movie.movieTitle);
        playerView = (PlayerView) findViewById(R.id.player_view);

        if (movieID != null) {
            movie = Movie.getMovieWithID(movieID);
            currentlyPlayingEpisodeID = getIntent().getStringExtra("episode_id");
        }

        // Runs after movie is resolved, so the seasonal check sees it.
        setUpUI();

        previous.setOnClickListener(v -> {
            playPrevEpisode();
        });

        next.setOnClickListener(v -> {
            playNextEpisode();
        });

        if (getIntent() != null) {
            try {
                // Opens with the full intent extras; onSessionStarted later adds playback state to
                // the intent's extras before casting.
                playerView.getPlayerController().open(getIntent().getExtras());
            } catch (Exception e) {
                Log.e(TAG, "Error while opening player: " + e.getMessage(), e);
                Snackbar
                        .make(playerView, "Error while opening player: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE)
                        .show();
            }
        } else {
            Snackbar
                    .make(playerView, "No intent specified", Snackbar.LENGTH_INDEFINITE)
                    .show();
        }

        // Opens Episodes for a result; the chosen id comes back through the REQUEST_CODE_EPISODE
        // branch of onActivityResult.
        findViewById(R.id.play_list).setOnClickListener(v -> {
            Intent intent = new Intent(SimplePlayBackDemo2.this, Episodes.class);
            intent.putExtra(MOVIE_ID, movie.getId());
            startActivityForResult(intent, REQUEST_CODE_EPISODE);
        });


        // The stock route button is wired to Cast but hidden; ourCastButton triggers it with
        // performClick so the route dialog still opens.
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.control_4);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
        mMediaRouteButton.setVisibility(View.GONE);


        ourCastButton = findViewById(R.id.control_2);

        ourCastButton.setOnClickListener(v -> {
            mMediaRouteButton.performClick();
        });
        ourCastButton.setVisibility(View.VISIBLE);

        // Both branches make the cast button visible, so it shows in every cast state.
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                if (state != CastState.NO_DEVICES_AVAILABLE) {
                    ourCastButton.setVisibility(View.VISIBLE);
                } else {
                    ourCastButton.setVisibility(View.VISIBLE);
                }
            }
        };

        // The session manager is used by onResume, onPause and the session callbacks; the state
        // listener added here is removed in onDestroy.
        mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        CastContext.getSharedInstance(this).addCastStateListener(mCastStateListener);
        // Before each cast request, logs the "drm" and "drmtoday" objects in the custom data; a
        // missing key throws JSONException, which is ignored, so each object is logged only when
        // present.
        GoogleCastManager.setCastInfoProvider(new GoogleCastManager.CastInfoProvider() {
            @Override
            public void onSendCastRequest(@NonNull Bundle options, @NonNull JSONObject customData) {
                try {
                    JSONObject drm = customData.getJSONObject("drm");
                    Log.d(TAG, "drm object: " + drm);
                } catch (JSONException ignored) {
                }

                try {
                    JSONObject drm = customData.getJSONObject("drmtoday");
                    Log.d(TAG, "drmtoday object: " + drm);
                } catch (JSONException ignored) {
                }
            }
        });

        // The subscription check runs last, after the player and cast wiring are in place.
        checkUserSub();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings, closes the socket and removes the cast state listener
        // added in onCreate.
        unbind.unbind();
        mSocket.disconnect();
        CastContext.getSharedInstance(this).removeCastStateListener(mCastStateListener);
    }

    /**
     * Drives the system music stream instead of the player volume. The seek bar's range becomes
     * the stream's maximum, e.g. max 15 with the current level 7, and its listener replaces the
     * one set in onCreate.
     */
    private void volumeControls() {

        try {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isTrackingVolume = false;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isTrackingVolume = true;

                }

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    isTrackingVolume = true;
                    // Flags 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player lifecycle delegate follows the activity: start here, resume in onResume,
        // release in onStop.
        playerView.getLifecycleDelegate().start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PlayerControllerView playerControllerView = (PlayerControllerView) findViewById(R.id.player_controls);
        // The controls and progress bar are bound again on each resume, in case the player
        // controller changed.
        playerControllerView.bind(playerView);

        PlayerControllerProgressBar progressBar = (PlayerControllerProgressBar) findViewById(R.id.progress_bar);
        progressBar.bind(playerView.getPlayerController());

        playerView.getLifecycleDelegate().resume();
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player on each stop, paired with the start call in onStart.
        playerView.getLifecycleDelegate().releasePlayer(false);
    }

    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
            // no-op
        }

        /**
         * Attaches the remote listener, copies the local playback state into the extras bundle,
         * stores that bundle in currentCastBudle and hands it to startCasting. The local player is
         * paused only after casting begins.
         */
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            mSessionManager.getCurrentCastSession()
                    .getRemoteMediaClient()
                    .addListener(mRemoteClientListener);

            Bundle extras = getIntent().getExtras();
            currentCastBudle = extras;

            PlayerController controller = playerView.getPlayerController();
            extras.putLong("INTENT_POSITION_TO_PLAY", controller.getPosition());
            extras.putLong("INTENT_STREAM_DURATION", controller.getDuration());
            extras.putBoolean("INTENT_STREAM_LIVE", controller.isLive());
            // The language and style keys are added only when a track or style is selected.
            if (controller.getAudioTrack() != null) {
                extras.putString("INTENT_PREFERRED_AUDIO_LANGUAGE", controller.getAudioTrack().getLanguage());
            }
            if (controller.getSubtitleTrack() != null) {
                extras.putString("INTENT_PREFERRED_TEXT_LANGUAGE", controller.getSubtitleTrack().getLanguage());
            }
            if (controller.getSubtitlesStyle() != null) {
                extras.putParcelable("INTENT_SUBTITLES_STYLE", controller.getSubtitlesStyle());
            }

            GoogleCastManager.startCasting(extras, mSessionManager, null);
            controller.pause();
        }

        @Override
        public void onSessionStartFailed(Session session, int i) {
            // no-op
        }

        @Override
        public void onSessionEnding(Session session) {
            // no-op
        }

        /**
         * When a session resumes, local playback is paused and MainActivity opens for a result,
         * whose result goes through the remote-state path of onActivityResult.
         */
        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            Toast.makeText(SimplePlayBackDemo2.this, "Session resumed", Toast.LENGTH_SHORT).show();

            SimplePlayBackDemo2.this.playerView.getPlayerController().pause();
            switchToExpandedControls();
        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {
            // no-op
        }

        @Override
        public void onSessionSuspended(Session session, int i) {
            // no-op
        }

        /**
         * Detaches the remote listener from the ended session's client, then closes the screen.
         */
        @Override
        public void onSessionEnded(Session session, int error) {
            // Uses the ended session's own media client when it is a cast session.
            RemoteMediaClient remoteMediaClient = session instanceof CastSession ? ((CastSession) session).getRemoteMediaClient() : null;
            if (remoteMediaClient != null) {
                remoteMediaClient.removeListener(mRemoteClientListener);
            }
            finish();
        }

        @Override
        public void onSessionResuming(Session session, String s) {
            // no-op
        }
    }

    /**
     * Waits for the first status update in which the remote client has a media session, then
     * switches to MainActivity once and detaches itself.
     */
    private class RemoteClientListenerImpl implements RemoteMediaClient.Listener {

        @Override
        public void onStatusUpdated() {
            RemoteMediaClient remoteClient = mSessionManager.getCurrentCastSession().getRemoteMediaClient();
            if (remoteClient.hasMediaSession()) {
                switchToExpandedControls();
                remoteClient.removeListener(this);
            }
        }

        @Override
        public void onMetadataUpdated() {
            // no-op
        }

        @Override
        public void onQueueStatusUpdated() {
            // no-op
        }

        @Override
        public void onPreloadStatusUpdated() {
            // no-op
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            // no-op
        }

        @Override
        public void onAdBreakStatusUpdated() {
            // no-op
        }
    }

    /**
     * Static access to the bundle last passed to casting; null until a session has started.
     */
    public static Bundle getCurrentCastBudle() {
        return currentCastBudle;
    }

    public static void setCurrentCastBudle(Bundle currentCastBudle) {
        SimplePlayBackDemo2.currentCastBudle = currentCastBudle;
    }

    //sockets
    {
        try {

            // The socket URL comes from a system property, with a fixed default; a
            // URISyntaxException is ignored.
            mSocket = IO.socket(System.getProperty("solrivan.playersocketurl", "https://socket-server.example"));
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Expects a JSONObject as the first argument and reads its "username" and "join" fields on the
     * UI thread; a missing key throws JSONException, which is ignored.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        data.getString("username");
                        data.getString("join");
                    } catch (JSONException e) {
                    }
                }
            });
        }
    };


}
