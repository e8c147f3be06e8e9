/*
 * Shows one movie's details screen and drives its playback, download, like, share and add-to-list
 * actions. The movie arrives through the constructor or, after recreation, as JSON in the
 * arguments. onCreateView then picks a seasonal layout, with a season spinner and an episode list,
 * or a short-title layout, with a download button, a progress bar and a three-column grid of
 * recommendations. A subscription check sets canPlayMovie and userD, which the play button reads.
 * Downloads go through an IbakaDownloader created in onCreate. onResume starts a main-thread
 * polling loop that shows the title's download state until onPause stops it.
 */
package com.solrivan.mobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.sdk.downloader.Download;
import com.branovex.sdk.downloader.DownloadService;
import com.branovex.sdk.downloader.DownloadServiceBinder;
import com.branovex.sdk.downloader.Downloader;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.Likereq;
import com.solrivan.mobile.Apiresponses.Likemovieresp;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.CustomClasses.ExpandableTextView;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.PopRenewSub;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.adapters.MoreMoviesDetailsAdapter;
import com.solrivan.mobile.adapters.TrendingMoviesAdapter;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.playback.sdk.downloader.IbakaDownloader;
import com.solrivan.mobile.playback.sdk.downloader.Util;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.Popups;
import com.solrivan.mobile.utils.RandomString;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callbacks of both list adapters, the downloader and the like popup, so all of
 * them report back to this one instance.
 */
public class MovieDetailsFragment extends Fragment implements TrendingMoviesAdapter.onMovieClickCallback, MoreMoviesDetailsAdapter.onMovieClickCallback, IbakaDownloader.DownloaderListener, Popups.likeListener {

    /**
     * The movie this screen shows. onCreateView and the polling loop read it directly, so it must
     * be set by the end of onCreate.
     */
    Movie moviemain;
    private Unbinder unbinder;
    /**
     * Created in onCreate with this fragment as its listener. Its own downloadServiceBinder is the
     * one the polling loop and playMovie(Movie) use, separate from the field below.
     */
    IbakaDownloader downloader;
    /**
     * Set and cleared only by downloadServiceConnection after the bind in onStart.
     * performDownloadAction and prepareDownload return early while it is null.
     */
    private DownloadServiceBinder downloadServiceBinder;

    @BindView(R.id.more_movie)
    RecyclerView more_movie;

    @BindView(R.id.movie_image)
    ImageView movieImage;
    @BindView(R.id.movie_name)
    TextView movieName;
    @BindView(R.id.movie_matching)
    TextView movieMatching;
    @BindView(R.id.movie_duration)
    TextView movieDuration;
    @BindView(R.id.movie_description)
    ExpandableTextView movieDescription;
    @BindView(R.id.staring_tv)
    TextView staring;
    @BindView(R.id.director_tv)
    TextView director;
    @BindView(R.id.play_btn)
    ImageButton playBtn;
    @BindView(R.id.back_btn)
    ImageButton backBtn;
    @BindView(R.id.add)
    ImageButton addMovieBtn;
    @BindView(R.id.like)
    ImageButton likeBtn;
    @BindView(R.id.share)
    ImageButton shareView;
    /**
     * Opens the like popup anchored on the like button, passing the displayed title. The user's
     * choice comes back through didClick.
     */
    @OnClick(R.id.like)
    public void likeMovie(){
        Popups popups = new Popups();
        popups.createLikePopUp(getActivity(),likeBtn,this,movieName.getText().toString());
        popups.showLikePopUp();
    }
    /**
     * These two are looked up only in the short-title layout, so they stay null for a seasonal
     * movie.
     */
    ImageButton download;
    ProgressBar download_progress;
    /**
     * Stays false until checkUserSub's callback reports a subscribed user.
     */
    boolean canPlayMovie = false;
    /**
     * Its spinner is created in onCreate, before downloadThisMovieOrEpisode shows it and the
     * downloader callbacks hide it.
     */
    Popups popups = new Popups();
    AppCompatSpinner seasonSpinner;
    /**
     * Holds the recommendations grid. It stays null for seasonal titles, which is why
     * getRecomendedMovie checks it.
     */
    IBKRecyclerAdapter mAdapter;
    /**
     * Milliseconds between download progress polls, and also the wait before the first poll.
     */
    long delay = 2000;
    /**
     * Bound to the main looper, so polling runs on the UI thread and may touch views.
     */
    private final Handler hander = new Handler(Looper.getMainLooper());
    /**
     * The trimmed list the grid binds against by position. reduceRecomended sets it before the
     * adapter receives the same list.
     */
    List<Movie> recomendMovie;
    /**
     * Null until the subscription check succeeds.
     */
    private UserDetails userD;


    public MovieDetailsFragment(){}

    /**
     * Every later lifecycle step reads moviemain without a null check. It is set through this
     * constructor and kept in the arguments, from which onCreate reads it again when the system
     * recreates the fragment through the empty constructor.
     */
    public MovieDetailsFragment(@NonNull Movie movie_p){
        this.moviemain = movie_p;
        Bundle args = new Bundle();
        // Serialised with Gson because the arguments Bundle outlives this instance. onCreate
        // parses it back.
        args.putString("movie", new GsonBuilder().create().toJson(movie_p));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when the fragment was recreated without the constructor argument.
        if (moviemain == null) moviemain = new GsonBuilder().create().fromJson(requireArguments().getString("movie"), Movie.class);
        // The downloader must exist before onStart, onResume and the permission and
        // activity-result forwards use it.
        this.downloader = new IbakaDownloader(this);
        this.downloader.onCreate(this);
        popups.createSpinner(getActivity());
    }
    @Override
    public void onStop() {
        downloader.onStop();
        super.onStop();
    }


    @Override
    public void onStart() {
        downloader.onStart();
        // Starting the service as well as binding it keeps the service running after this screen
        // unbinds, so downloads can continue.
        getActivity().startService(new Intent(getActivity(), DownloadService.class));
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later, through
        // downloadServiceConnection.
        getActivity().bindService(new Intent(getActivity(), DownloadService.class), downloadServiceConnection, Context.BIND_AUTO_CREATE);

        // Covers every download action the receiver below handles, though the receiver acts only
        // on error and storage_low.
        IntentFilter filterFinished = new IntentFilter();
        filterFinished.addCategory("com.branovex.intent.downloads");
        filterFinished.addAction("com.branovex.downloads.action.no.pending");
        filterFinished.addAction("com.branovex.downloads.action.progress");
        filterFinished.addAction("com.branovex.downloads.action.completed");
        filterFinished.addAction("com.branovex.downloads.action.created");
        filterFinished.addAction("com.branovex.downloads.action.deleted");
        filterFinished.addAction("com.branovex.downloads.action.error");
        filterFinished.addAction("com.branovex.downloads.action.started");
        filterFinished.addAction("com.branovex.downloads.action.stopped");
        filterFinished.addAction("com.branovex.downloads.action.storage_low");
        filterFinished.addAction("com.branovex.downloads.action.storage_ok");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // process reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filterFinished);

        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling each time the screen returns, because onPause cancelled it.
        this.onDownloaderConnected();
    }

    @Override
    public void onPause() {
        // Cancels every pending poll, so no progress update touches views while the screen is
        // paused.
        hander.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDownloaderConnected() {
        // Polls every delay milliseconds. It reschedules only while updateDownloadProgress returns
        // true and the downloader has a binder. Each call replaces the loop already running, and
        // onPause stops it.
        hander.removeCallbacksAndMessages(null);
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (downloader.downloadServiceBinder != null) {
                    if(updateDownloadProgress()){
                        hander.postDelayed(this,delay);
                    }
                }
            }
        },delay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands permission results to the downloader before the default handling.
        this.downloader.onRequestPermissionsResult(requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service returns the SDK's DownloadServiceBinder. This binder is
            // separate from downloader.downloadServiceBinder.
            MovieDetailsFragment.this.downloadServiceBinder = (DownloadServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MovieDetailsFragment.this.downloadServiceBinder = null;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Short titles get the default layout. The two layouts hold different views, and that
        // decides which lookups below are valid.
        int activityLayout = R.layout.activity_more_details_for_short;

        if(moviemain.isSeasonal()){
            activityLayout = R.layout.activity_more_details_for_season;
        }
        // Inflate the layout for this fragment
        View v = inflater.inflate(activityLayout, container, false);

        unbinder = ButterKnife.bind(this, v);

        //check if user hs sub
        checkUserSub();
        Log.i("dropdownBanner","value is" + moviemain.dropdownBanner );
        // There are three outcomes. With no recurring payment and no access, the renewal screen
        // opens. With a recurring payment but no access, a message is shown. Otherwise the movie
        // plays. Until checkUserSub answers, userD is null, so a click ends in the catch with no
        // effect.
        playBtn.setOnClickListener(view -> {
                try{
                    if(!userD.user.recurrent_payment && !canPlayMovie) {
                        startActivity(new Intent(getActivity(), PopRenewSub.class));
                    }else if (userD.user.recurrent_payment && !canPlayMovie){
                        ToastUtils.showInfoMessageToast(getActivity(),"you have no subscription");

                    }else{
                        playMovie();
                    }

                }catch(Exception e){

                }


        });

        //add values
        Glide.with(Objects.requireNonNull(movieImage.getContext()))
                .load(moviemain.dropdownBanner)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(movieImage);
        movieName.setText(moviemain.title);
        movieDescription.setText(moviemain.synopsis);
        movieDuration.setText(moviemain.movieLength);

        // get the cast
        try{
            String[] cast = moviemain.cast;
            String name = "Staring: ";
            // Names are joined with commas. A null cast array throws, the catch swallows it, and
            // the layout's default text stays.
            name += String.join(", ", cast);

            staring.setText(name);
        }catch (Exception e){

        }


        if(moviemain.isSeasonal()){

            // Found only here, because the short-title layout has no spinner.
            seasonSpinner = v.findViewById(R.id.season_spinner);
            // Spinner Drop down elements
            List<String> categories = new ArrayList<String>();
            // The six labels are fixed and do not depend on how many seasons the movie has. No
            // selection listener is set.
            categories.add("Season 1");
            categories.add("Season 2");
            categories.add("Season 3");
            categories.add("Season 4");
            categories.add("Season 5");
            categories.add("Season 6");



            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            seasonSpinner.setAdapter(dataAdapter);

            // Episodes are listed vertically, one row per entry in getSeasons(). Row actions come
            // back through onPlayEpisode and onDownloadEpisode.
            MoreMoviesDetailsAdapter moreMoviesDetailsAdapter = new MoreMoviesDetailsAdapter(this);
            LinearLayoutManager linearLayoutManager;
            linearLayoutManager = new LinearLayoutManager(getContext());
            more_movie.setLayoutManager(linearLayoutManager);
            more_movie.setItemAnimator(new DefaultItemAnimator());
            more_movie.setAdapter(moreMoviesDetailsAdapter);
            moreMoviesDetailsAdapter.swapItems(moviemain.getSeasons());
        }else{
            // Binds each grid cell from recomendMovie by position, so that list must match what
            // the adapter was given.
            mAdapter = new IBKRecyclerAdapter(R.layout.search_movie_adapter_item, (holder, position) -> {
                final Movie movie = recomendMovie.get(position);
                ImageView thumbnailImageView = holder.itemView. findViewById(R.id.thumbnail);
                holder.itemView. setOnClickListener(view -> {
                    // Stores the chosen movie's stream and title in static fields of Movie before
                    // opening its details.
                    Movie.movieToPlay = movie.url_2;
                    Movie.movieTitle = movie.title;
                    onViewMore(movie);
                });


                Glide.with(Objects.requireNonNull(thumbnailImageView.getContext()))
                        .load(movie.thumbnail)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thumbnailImageView);
            });
            more_movie.setLayoutManager(new GridLayoutManager(getContext(), 3));
            more_movie.setItemAnimator(new DefaultItemAnimator());
            more_movie.setAdapter(mAdapter);

        }

        // The download button and the progress bar exist only in the short-title layout.
        if(!moviemain.isSeasonal()){
            download_progress = v.findViewById(R.id.download_progress);
            // Determinate, on a 0 to 100 scale, to match the clamped percent that
            // updateDownloadProgress writes.
            download_progress.setIndeterminate(false);
            download_progress.setMax(100);
            download_progress.setProgress(0);
            download = v.findViewById(R.id.download);

            download.setOnClickListener(view -> {
                // Downloads this screen's own movie.
                downloadThisMovieOrEpisode(moviemain);
            });
        }



        return v;
    }
    private IbakaDownloader.DownloadAsset item;

    /**
     * Builds a fixed asset with id "2" from a constant manifest address and a license
     * configuration keyed by the stored user's id. It passes the asset to this fragment's
     * performDownloadAction, which needs the binder from downloadServiceConnection.
     */
    private void downloadTest(){
        MySharedPreferences pref = new MySharedPreferences(getActivity());
        String userJson = pref.getSharedPreferencesString("user");
        UserDetails userDetails = new GsonBuilder().create().fromJson(userJson,UserDetails.class);
        RandomString randomString = new RandomString(23,
                new SecureRandom(),
                "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx");
        item = new IbakaDownloader.DownloadAsset("Offline Key Storage (Widevine)",
                "2",
                "Plays stream protected with Widevine and stored the license on the device. " +
                        "The first playback of this entry will fetch the licence, the second playback will use stored offline key.",
                new Util.BundleBuilder()
                        .put("INTENT_URL", "http://demo.branovex.com/media/TOS/DASH/DEMO.mpd")
                        .put("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.drmtoday.com",userDetails.user._id
                                , randomString.nextString(), "YOUR_DRMTODAY_MERCHANT","", Drm.BestAvailable)
                                .get())
                        .get());
        this.performDownloadAction(item);

    }


    /**
     * Toggles the download that has the asset's id. An unknown id starts preparation, queued or
     * loading pauses, error or idle resumes, and done does nothing. Nothing happens without a
     * bound service.
     */
    private void performDownloadAction(final IbakaDownloader.DownloadAsset asset) {
        if (this.downloadServiceBinder == null) {
            return;
        }

        final String itemId = asset.id;
        final Download download = this.downloadServiceBinder.findDownloadById(itemId);

        if (download != null) {
            // Example: 30 of an estimated 120 units gives 25. If the estimated size is zero, the
            // division gives NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
            // The clamps below keep the result between 0 and 100.
            double percentage = ((double) download.getDownloadedSize() / (double) download.getEstimatedSize()) * 100;
            int percent = (int) percentage;
            percent = Math.min(100,percent);
            percent = Math.max(0,percent);

            ToastUtils.showSuccessMessageToast(getActivity(),String.valueOf(percent));
        }



        if (download == null) {
            prepareDownload(asset);
        } else {
            // states: 0 queued, 1 loading, 2 error, 3 done, 4 idle
            switch (download.getState()) {
                case 0:
                    Log.i("downloadStat","queued");
                    //intentionally fall through
                case 1:
                    Log.i("downloadStat","loading");
                    this.downloadServiceBinder.pauseDownload(itemId);
                    break;
                case 2:
                    Log.i("downloadStat","error");
                    //intentionally fall through
                case 4:
                    Log.i("downloadStat","idle");
                    this.downloadServiceBinder.resumeDownload(itemId);
                    break;
                case 3:
                    Log.i("downloadStat","done");
                    break;
            }
        }
    }

    /**
     * Writes the download id and its folder into the asset's own bundle. It then asks the service
     * to build a download model asynchronously, and once the model is ready, createDownload
     * registers it.
     */
    private void prepareDownload(IbakaDownloader.DownloadAsset asset) {
        ToastUtils.showInfoMessageToast(getActivity(),"got right download");
        if (this.downloadServiceBinder == null) {
            return;
        }

        final Bundle options = asset.bundle;
        final String id = String.valueOf(asset.id);
        options.putString("INTENT_DOWNLOAD_ID", id);
        options.putString("INTENT_DOWNLOAD_FOLDER", Util.getDownloadFolder(id));

        this.downloadServiceBinder.prepareDownload(this.getActivity(), options, new Downloader.ModelReadyCallback() {
            @Override
            public void onModelAvailable(@NonNull Download download) {
                try {
                    MovieDetailsFragment.this.downloadServiceBinder.createDownload(download,true);
                } catch (IOException e) {

                }

            }

            @Override
            public void onError(@NonNull Exception e) {

            }
        });

    }

    /**
     * Asks the server, through General, whether the user is subscribed. The answer arrives later,
     * so canPlayMovie and userD keep their earlier values until then, and a failure only shows a
     * toast. The lambda parameter shadows the field, hence this.userD.
     */
    public void checkUserSub(){

            General.checkIfuserHasSubscription((BaseActivity) getActivity(), (success, userD)->{
               if(success){
                   Log.i("userSub", ""+userD.user.isSubscribed);
                   this.userD = userD;
                   if(userD.user.isSubscribed == false){
                       canPlayMovie = false;

                   }else{
                       canPlayMovie = true;
                   }
               }else {
                   ToastUtils.showErrorMessageToast(getActivity(),"error...check internet connection");
               }
            });


    }

    /**
     * Plays the screen's movie online, passing the stream address and a license configuration to
     * the player activity. It needs a user saved as JSON under "user". That user's _id goes into
     * the configuration along with a new value from randomString.
     */
    private void playMovie(){
        Log.i("movieToPlay", "" + moviemain.url_2);

        String videoToPlay = "";
        // A missing or empty value falls back to this fixed stream URL.
        if(moviemain.url_2 == null || moviemain.url_2.isEmpty()){
            videoToPlay = "https://media.example/dash/movie.mpd";
        }else{
            videoToPlay = moviemain.url_2;
        }


        MySharedPreferences pref = new MySharedPreferences(getActivity());
        String userJson = pref.getSharedPreferencesString("user");
        UserDetails userDetails = new GsonBuilder().create().fromJson(userJson,UserDetails.class);
        RandomString randomString = new RandomString(23,
                new SecureRandom(),
                "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx");
        Intent intent = new Intent(getActivity(), SimplePlayBackDemo2.class);
        intent.putExtra("INTENT_URL",videoToPlay);
        intent.putExtra("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.drmtoday.com",
                userDetails.user._id, randomString.nextString(), "YOUR_DRMTODAY_MERCHANT","", Drm.BestAvailable)
                .get());
        startActivity(intent);
    }

    /**
     * Looks up recommendations by the displayed title, so it must run after onCreateView has set
     * movieName.
     */
    private void getRecomendedMovie(){
        Log.i("gotTo", "getrecommended movies");
            General.getRecomendedMovies((BaseActivity)getActivity(), movieName.getText().toString(),(success, moviesList) -> {
               // a seasonal title's layout lists its episodes and has no recommendations grid
               if(success && mAdapter != null){
                   int nuMovies = moviesList.size();
                   mAdapter.swapItems(reduceRecomended(moviesList));
               }
            });
    }

    /**
     * Keeps at most nine movies, indexes 0 to 8. A list of 20 gives 9, a list of 5 gives all 5,
     * and an empty list gives none. The result is stored in recomendMovie before it is returned,
     * so the grid binder can read it when swapItems triggers binding.
     */
    private List<Movie> reduceRecomended(List<Movie> moviesList){
        List<Movie> newmovie = new ArrayList<>();
        for(int i =0; i <= 8 && i < moviesList.size(); i++){
            newmovie.add(moviesList.get(i));
        }

        this.recomendMovie = newmovie;

        return  newmovie;
    }
    /**
     * Method to download the movie OR episode
     */
    public void downloadThisMovieOrEpisode(Movie movie){

        // The asset id is the movie id, which updateDownloadProgress and playMovie(Movie) look up
        // later.
        IbakaDownloader.DownloadAsset asset = new IbakaDownloader.DownloadAsset(
                movie.title,
                movie.getId(),
                "Plays an unencrypted stream using a PlayerView without any additional controls or callbacks.",
                movie.getBundle());

        Log.d("ddownloadId", "id"+ movie.getId());
        // The spinner stays up until the downloader reports success or failure through the
        // listener methods below.
        popups.showSpinner("Please Wait", ()->{

        });

        // Uses the downloader's own action, not the private performDownloadAction in this class.
        this.downloader.performDownloadAction(asset);

    }

    /**
     * Method to play the given movie
     */
    public void playMovie (Movie movie) {
        // Recorded in a static on Movie before offline or online playback is chosen.
        Movie.setCurrentlyPlayingMovie(movie);
        // Without a connected binder no download can be found, so the title plays online.
        final Download download = downloader.downloadServiceBinder == null ? null : downloader.downloadServiceBinder.findDownloadById(movie.getId());
        // -1 means no download was found.
        final int downloadState = download == null ? -1 : download.getState();

        // state 3 means the download is done
        if(downloadState == 3){
            IbakaDownloader.DownloadAsset asset = new IbakaDownloader.DownloadAsset(movie.getId());
            this.downloader.playOfflineAction(asset);
        }else{
            // Any other state means a download exists but is not finished, so the user is told
            // before the online stream starts.
            if(downloadState !=-1){
                Toast.makeText(getContext(), "This movie is currently downloading ! Playing Online", Toast.LENGTH_LONG).show();
            }
            Intent mp = new Intent(getActivity(),SimplePlayBackDemo2.class);
            if(movie.isSeasonal()){
                // A seasonal movie plays its first season entry, so getSeasons() must hold at
                // least one entry.
                mp.putExtras(movie.getSeasons().get(0).getBundle());
            }else {
                mp.putExtras(movie.getBundle());
            }

            mp.putExtra("movie_id", movie.getId());
            startActivity(mp);
        }
    }
    /**
     * Method called by the media download service that delivers the current status of a download operation
     */
    private boolean updateDownloadProgress() {
        // Sets the static flag on MainActivity on every poll, before any check.
        MainActivity.isDownload = 1;
        if (this.downloader.downloadServiceBinder == null) {
            return false;
        }


        // Only this screen's movie id is polled. Episode downloads started from the list do not
        // show here.
        final String id = moviemain.getId();
        final Download item = this.downloader.downloadServiceBinder.findDownloadById(id);
        if(item != null){
            // A finished download hides the bar, turns the button into a play icon and returns
            // false, which ends the polling loop.
            if (item.getState() == 3){
                // for download progress.
                if(!moviemain.isSeasonal()) {
                    download_progress.setVisibility(View.GONE);
                    download.setImageResource(R.drawable.exo_icon_play);
                    double percentage = ((double) item.getDownloadedSize() / (double) item.getEstimatedSize()) * 100;
                    int percent = (int) percentage;
                    download_progress.setProgress(percent);
                    MainActivity.isDownload = 1;
                }
            }else  { // for download progress
                // While the download is in progress on the short-title layout, this shows the bar,
                // writes the clamped percent and returns true to keep polling. Example: 45 of 90
                // gives 50.
                if(download_progress != null && !moviemain.isSeasonal()){
                    download_progress.setVisibility(View.VISIBLE);
                    double percentage = ((double) item.getDownloadedSize() / (double) item.getEstimatedSize()) * 100;
                    int percent = Math.max(0, Math.min(100, (int) percentage));
                    download_progress.setProgress(percent);
                    return true;
                }
            }
        }
        // Reached when no download exists, when it is done, or on a seasonal screen. Polling then
        // stops until the next onResume.
        return false;
    }

    /**
     * Only logs. It logs error events with their details and storage_low, and ignores every other
     * registered action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            Log.d("error", "Received Downloader Event: " + intent.getAction());

            switch (intent.getAction()) {
                case "com.branovex.downloads.action.error":
                    final String id = intent.getStringExtra("com.branovex.intent.download_id");
                    final String error = intent.getStringExtra("com.branovex.intent.error");

                    Log.i("error", "Download error for #" + id + ": " + error);

                    // -1 marks an extra the broadcast did not carry.
                    final int errorType = intent.getIntExtra("com.branovex.intent.error.type", -1);
                    final int status = intent.getIntExtra("com.branovex.intent.error.http_status", -1);
                    final String errorUrl = intent.getStringExtra("com.branovex.intent.error.http_url");

                    Log.e("error", "Download error HTTP status code: " + status);
                    Log.e("error", "Download error type: " + errorType);
                    Log.e("error", "Download error URL: " + errorUrl);


                    // Type 2 is treated as a connectivity failure. Other types log the raw error
                    // text.
                    if (errorType == 2) {
                        // correctly identified network problem
                        Log.i("error", "Connectivity Issue. Please check your network connection and re-try the download");

                    } else {
                        // something went wrong, most likely the http status in the errorMessage
                        Log.i("error", ": " + error);
                    }
                    break;
                case "com.branovex.downloads.action.storage_low":
                    Log.i("error", "Not enough space to download. Pausing all downloads");
                    break;
                case "com.branovex.downloads.action.completed":
                case "com.branovex.downloads.action.created":
                case "com.branovex.downloads.action.deleted":
                case "com.branovex.downloads.action.no.pending":
                case "com.branovex.downloads.action.progress":
                case "com.branovex.downloads.action.started":
                case "com.branovex.downloads.action.stopped":
                case "com.branovex.downloads.action.storage_ok":
                    break;
            }

        }
    };



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the result can go into mAdapter and the title is already
        // set.
        getRecomendedMovie();
        // Starts MainActivity rather than popping the back stack.
        backBtn.setOnClickListener(view_ -> {
            startActivity(new Intent(getActivity(),MainActivity.class));
        });
        shareView.setOnClickListener(view_ -> {
            // The shared text carries the title and url_1. The subject is the displayed title, set
            // in shareMovie.
            shareMovie("whatch "+ moviemain.title + " on Streamly "+ moviemain.url_1);
        });


        addMovieBtn.setOnClickListener(view_ -> {
            Log.i("movieId", moviemain.getId());
            // Adds the movie by title with an empty second argument. On failure, the returned
            // message is shown.
            General.addMovieToMyList((BaseActivity)getActivity(), moviemain.title,"", (success, message)->{
                if(success){
                    ToastUtils.showSuccessMessageToast(getActivity(),"movie added");
                }else{
                    ToastUtils.showInfoMessageToast(getActivity(),message);
                }
            });
        });
    }
    /**
     * Sends plain text through the system chooser. FLAG_ACTIVITY_NEW_DOCUMENT lets the receiving
     * app open as its own document in recents.
     */
    public void shareMovie(String subject){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        intent.putExtra(Intent.EXTRA_SUBJECT, movieName.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, subject);

        startActivity(Intent.createChooser(intent, "Streamly"));
    }
    @Override
    public void onDownloaderDisconnected() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife sets the bound views to null here, so late network callbacks must check a
        // view before using it, as doLike does.
        unbinder.unbind();
    }

    @Override
    public void onViewMore(Movie movie) {
        // Replaces the container with a new details screen for the clicked movie and adds the
        // change to the back stack, so pressing back returns here. The host activity must have a
        // view with the container id.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, new MovieDetailsFragment(movie))
                .commit();
    }

    @Override
    public void onPlayEpisode(Movie movie) {
        // Episode rows go through the same offline-or-online decision as playMovie(Movie).
        playMovie(movie);
    }

    @Override
    public void onDownloadEpisode(Movie movie) {
        downloadThisMovieOrEpisode(movie);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the downloader after the default handling.
        this.downloader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDownloadRequestFailed() {
        popups.hideSpinner();
    }

    @Override
    public void onDownloadRequestSuccess() {
        popups.hideSpinner();

    }

    /**
     * Sends a like for the given id, authorised with the shared token from BaseActivity. Only a
     * 200 answer swaps the like icon, and a failure shows the error text.
     */
    public void doLike(String id){
        ApiInterface ai = RetrofitService.initializer();

        Likereq likereq = new Likereq(id);
        Call<Likemovieresp> likereqCall = ai.likeMovie(BaseActivity.testAuthToken, likereq);
        likereqCall.enqueue(new Callback<Likemovieresp>() {
            @Override
            public void onResponse(Call<Likemovieresp> call, Response<Likemovieresp> response) {
                if(response.isSuccessful()){
                    if(response.code() == 200){
                        Log.i("info","is like");
                        if (likeBtn != null) {
                            likeBtn.setImageResource(R.drawable.ic_like_inlin);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Likemovieresp> call, Throwable t) {
                ToastUtils.showInfoMessageToast(getActivity(),t.toString());
            }
        });
    }

    /**
     * Same request shape as doLike, sent to the dislike endpoint. The response code is logged
     * first.
     */
    public void doDislike(String id){
        ApiInterface ai = RetrofitService.initializer();

        Likereq likereq = new Likereq(id);
        Call<Likemovieresp> likereqCall = ai.dislikeMovie(BaseActivity.testAuthToken, likereq);
        likereqCall.enqueue(new Callback<Likemovieresp>() {
            @Override
            public void onResponse(Call<Likemovieresp> call, Response<Likemovieresp> response) {
                Log.i("respCode",""+response.code());
                if(response.isSuccessful()){
                    if(response.code() == 200){
                        Log.i("info","is dislike");
                        likeBtn.setImageResource(R.drawable.ic_dislike_inline);

                    }
                }
            }

            @Override
            public void onFailure(Call<Likemovieresp> call, Throwable t) {
                ToastUtils.showInfoMessageToast(getActivity(),t.toString());
            }
        });
    }

    /**
     * Code 0 sends a like and code 1 a dislike, with the second argument used as the request id.
     * Any other code does nothing.
     */
    @Override
    public void didClick(int code, String movieName) {
        switch (code){
            case 0:
                doLike(movieName);
                break;
            case 1:
                doDislike(movieName);
                break;
            default:

        }
    }
}
