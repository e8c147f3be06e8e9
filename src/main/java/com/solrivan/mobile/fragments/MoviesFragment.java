/*
 * Builds the home browsing screen. When the view is created it sends asynchronous requests for
 * profiles, the user's subscription, trending movies and categories. Only after the categories
 * arrive does it load movies, banners, notifications, popular searches and the spotlight.
 * Categories are split into a fixed-order trending set and the rest, and each movie is attached to
 * every category it lists. Two vertical lists of horizontal rows then show them, and the genre
 * popup refilters those same category objects in place. The banner and spotlight buttons check the
 * subscription flags before launching the player with a DRM license configuration, and a socket.io
 * connection shows incoming notifications as toasts.
 */
package com.solrivan.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.Bannerresp;
import com.solrivan.mobile.Apiresponses.CategoryResponse;
import com.solrivan.mobile.Apiresponses.GenreResponse;
import com.solrivan.mobile.Apiresponses.Notification;
import com.solrivan.mobile.Apiresponses.Spotlightsresponse;
import com.solrivan.mobile.Apiresponses.UserDetails;
import com.solrivan.mobile.Interface.CheckChromeCast;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.PopRenewSub;
import com.solrivan.mobile.activities.SigninActivity;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.model.Popularsearchesmodel;
import com.solrivan.mobile.model.ProfilesResponse;
import com.solrivan.mobile.model.SubcribeProfile;
import com.solrivan.mobile.playback.sdk.downloader.Util;
import com.solrivan.mobile.service.BackgroundService;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.Popups;
import com.solrivan.mobile.utils.RandomString;
import com.solrivan.mobile.utils.ToastUtils;

import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements General's loading-finished callback: onCreateView stores this instance in
 * General.finishListener, so General can call finished() on it. The spinner listener methods are
 * attached to both spinners but have empty bodies.
 */
public class MoviesFragment extends Fragment implements AdapterView.OnItemSelectedListener, General.didfinishLoadingMovies {

    @BindView(R.id.number_of_notifications)
    TextView notificationCount;
    @BindView(R.id.notification_card)
    CardView notificationCardView;
    @BindView(R.id.tv_series_btn)
    Button tvSeriesBtn;
    @BindView(R.id.movies_btn)
    Button moviesBtn;
    @BindView(R.id.img1)
    ImageView imageOne;
    @BindView(R.id.V1)
    View V_1;
    @BindView(R.id.logo1)
    ImageView logo1;
    @BindView(R.id.logo2)
    ImageView logo2;
    ImageView logoSelected;
    @BindView(R.id.notification1)
    ImageView notification1;
    @BindView(R.id.notification2)
    ImageView notification2;
    @BindView(R.id.select_movie)
    TextView selecteMovie;
    @BindView(R.id.select_tv_series)
    TextView selectTvSries;
    @BindView(R.id.topBar)
    LinearLayout TopBar;
    @BindView(R.id.topBarSelected)
    LinearLayout TopBarSelected;
    @BindView(R.id.categories)
    RecyclerView categoriesRcv;
    @BindView(R.id.trending)
    RecyclerView trendingRcv;

    @BindView(R.id.trending_shimmer)
    ShimmerFrameLayout trendingShimmer;
    @BindView(R.id.categories_shimmer)
    ShimmerFrameLayout categoriesShimmer;
    @BindView(R.id.spinner_movie)
    Spinner spinnerMovie;
    @BindView(R.id.spinner_genre)
    Spinner spinnerGenre;
    @BindView(R.id.scrolV)
    NestedScrollView ScrolV;
    @BindView(R.id.shimmer1)
    ShimmerFrameLayout shimmer1;
    @BindView(R.id.showing_now)
    ImageView showingNowMovie;
    @BindView(R.id.whatch_spotlight)
    AppCompatButton whatchSpotLight;
    @BindView(R.id.play)
    ImageButton play;
    @BindView(R.id.frame)
    View moviewFrame;
    ShimmerFrameLayout faceBookShimmerLayout2;

    MySharedPreferences mySharedPreferences;
    CheckChromeCast mcheckCastListener;
    //chomekast listener
    updateCasteForMovie updateCastListener;

    /**
     * Request code used when opening the notification screen; onActivityResult compares against it
     * only when the result is RESULT_OK.
     */
    int NOTIFICATION_REQ_CODE = 11;
    Movie showingNow;
    /**
     * Title and image URL of the randomly picked banner and of the first spotlight. The play
     * buttons copy them into Movie's static fields when clicked, so they hold whatever the last
     * banner or spotlight callback delivered.
     */
    String bannerName, bannerImgUrl, spotlightName, spotlightImgUrl, profileName;

    /**
     * Stream URLs for the spotlight and banner. whatchSpotLight falls back to the default stream
     * when its URL is null or empty, while the play button only tests isEmpty.
     */
    String spotlight_movie_url, banner_movie_url;
    /**
     * Choices shown by the tvSeriesBtn popup. The "All" added in onCreateView is cleared by
     * loadCategoriesFromServer and replaced with "All Genre" followed by the server's genre names.
     */
    List<String> genreCategories = new ArrayList<>();
    /**
     * Sentinel genre whose name means "no genre filter". loadCategoriesFromServer creates it
     * before any popup can open, and sortByCategoryType compares selections against its name.
     */
    GenreResponse all_genre = null;
    /**
     * Categories whose names match topCategory, shown as the upper list in topCategory order.
     */
    List<CategoryResponse> trendingMoviesCategory = new ArrayList<>();
    /**
     * All remaining categories, shown in the lower list.
     */
    List<CategoryResponse> otherMovieCatergories = new ArrayList<>();
    /**
     * Keyed by the exact server category name, while the two lists above hold the same
     * CategoryResponse objects. A movie added to a category's list through this map therefore
     * appears in whichever row shows that category.
     */
    Map<String,CategoryResponse> categoriesMap = new HashMap();
    /**
     * Names are matched case-insensitively against category names. The array order is also the
     * order of the trending rows after sortTrendingCategory.
     */
    String[] topCategory = {"New Releases", "Recently Added", "Popular Movies"};
    private UserDetails userDetails;
    private IBKRecyclerAdapter mTrendingAdapter;
    private IBKRecyclerAdapter otherCategoryAdapter;

    private Unbinder unbinder;
    /**
     * Set in an instance initializer, so each fragment instance gets its own socket before either
     * constructor body runs. The URL comes from the solrivan.socketurl system property, with a
     * built-in default, and a URISyntaxException leaves the field null.
     */
    private Socket mSocket ;
    {
        try {
            mSocket = IO.socket(System.getProperty("solrivan.socketurl", "http://notifications-api.example"));
        } catch (URISyntaxException e) {}
    }

    /**
     * Last notification list parsed from preferences; getNotifications compares its size with the
     * stored "notification_count".
     */
    List<Notification> notificationresponse;

    /**
     * No-argument constructor used when the framework recreates the fragment; title stays null, so
     * moviesBtn keeps the text from the layout.
     */
    public MoviesFragment() {}

    private String title;

    /**
     * The title given here replaces moviesBtn's text in onViewCreated.
     */
    public MoviesFragment(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the views, opens the notification socket, sets the initial placeholder and tint state,
     * then starts every network load. The load callbacks touch the bound views, so binding has to
     * come first.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movies, container, false);

        inflater.inflate(R.layout.shimmer_home_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The socket connects, and then the handler is registered for "notification" events.
        // onNewMessage is kept in a field so that onDetach can remove this exact listener
        // instance.
        mSocket.connect();
        mSocket.on("notification",onNewMessage);
        listenForNotification();
        // Starts BackgroundService every time this view is created, with the host activity as the
        // context.
        getActivity().startService(new Intent(getActivity(), BackgroundService.class));

        notificationCardView.setVisibility(View.GONE);
        // Placeholder genre entry that loadCategoriesFromServer clears once it runs.
        genreCategories.add("All");

        ImageViewCompat.setImageTintList(logo1,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
        );
        ImageViewCompat.setImageTintList(logo2,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
        );
        ImageViewCompat.setImageTintList(notification1,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
        );
        ImageViewCompat.setImageTintList(notification2,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
        );

        mySharedPreferences = new MySharedPreferences(getActivity());
        // Registers this fragment as General's static finish listener, which is how finished()
        // gets called.
        General.finishListener = this;

        TopBar.setVisibility(View.VISIBLE);
        TopBarSelected.setVisibility(View.GONE);
        spinnerMovie.setOnItemSelectedListener(this);
        spinnerGenre.setOnItemSelectedListener(this);
        // Hides the banner image and shows the V_1 placeholder until stopShimmerAnimation swaps
        // them back.
        imageOne.setVisibility(View.INVISIBLE);
        V_1.setVisibility(View.VISIBLE);
        showingNowMovie.setVisibility(View.INVISIBLE);
        shimmer1.startShimmer();

        // The movie frame is sized from the screen height minus 130 pixels; for example, a 2340 px
        // tall display gives a 2210 px frame.
        int height = getResources().getDisplayMetrics().heightPixels;
        moviewFrame.getLayoutParams().height = height - 130;
        // These requests run in parallel and their callbacks may arrive in any order.
        // loadCategoriesFromServer is the one that chains movies, banners, notifications, popular
        // searches and the spotlight once categories exist.
        fectchSubProfiles();
        checkUserSub();
        getTrendingmovies();
        startShimmerAnimation();
        loadCategoriesFromServer();
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaches the scroll listener that recolours the top bars as the content scrolls.
        checkScrollHeight();
        // A title is only present when the one-argument constructor was used.
        if (title != null) moviesBtn.setText(title);

        // Both notification icons open the same notification screen for a result, tagged with
        // NOTIFICATION_REQ_CODE.
        notification1.setOnClickListener(view1 -> startActivityForResult(new Intent(getActivity(), com.solrivan.mobile.activities.Notification.class), NOTIFICATION_REQ_CODE));
        notification2.setOnClickListener(view1 -> startActivityForResult(new Intent(getActivity(), com.solrivan.mobile.activities.Notification.class), NOTIFICATION_REQ_CODE));
        // Shows a popup with a fixed four-item list anchored to moviesBtn. The callback passed is
        // null, so this fragment does not handle the selection.
        moviesBtn.setOnClickListener(view1 -> {
            List<String> list = new ArrayList<>();
            list.add("All");
            list.add("Tv Shows");
            list.add("Movies");
            list.add("My List");

            Popups popups = new Popups();
            popups.createSpinnerInfoPopUp((MainActivity) getActivity(), moviesBtn, list, null);
            popups.showSpinnerPopUp();
        });


        // Both logos restart MainActivity and finish the current activity, which reloads the home
        // screen from scratch.
        logo1.setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        });
        logo2.setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        });

        // The genre popup passes the chosen string to sortByCategoryType, which refilters the
        // category rows in place.
        tvSeriesBtn.setOnClickListener(view1 -> {
            Popups popups = new Popups();
            popups.createSpinnerInfoPopUp((MainActivity) getActivity(), tvSeriesBtn, genreCategories, o -> sortByCategoryType((String) o));
            popups.showSpinnerPopUp();
        });

        // Checks the subscription before playing. If recurrent_payment is false and canPlayMovie
        // is false, the renewal screen opens. If recurrent_payment is true but canPlayMovie is
        // false, a toast is shown. In every other case, for example recurrent_payment false with
        // canPlayMovie true, the spotlight plays.
        whatchSpotLight.setOnClickListener(view1 -> {
            // userDetails is null until the checkUserSub callback has stored it, so early taps do
            // nothing.
            if (userDetails == null) return;
            if (!userDetails.user.recurrent_payment && !((BaseActivity) getActivity()).canPlayMovie) startActivity(new Intent(getActivity(), PopRenewSub.class));
            else {
                if (userDetails.user.recurrent_payment && !((BaseActivity) getActivity()).canPlayMovie)
                    ToastUtils.showInfoMessageToast(getActivity(), "you have no subscription");
                else {
                    String url = (spotlight_movie_url == null || spotlight_movie_url.isEmpty()) ? "https://cdn.example/media/dash/default.mpd" : spotlight_movie_url;
                    String profile_details = mySharedPreferences.getSharedPreferencesString("user");
                    // The user is parsed again from the "user" preference into a local that
                    // shadows the field. Its user._id becomes the user id in the license
                    // configuration.
                    UserDetails userDetails = new GsonBuilder().create().fromJson(profile_details, UserDetails.class);
                    // Builds a 23-character random string over the given alphabet using
                    // SecureRandom. The value logged here comes from a separate nextString call,
                    // so it differs from the session string passed in the configuration below.
                    RandomString randomString = new RandomString(23, new SecureRandom(), "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx");
                    Log.i("seesionID", randomString.nextString());
                    // Title and image are stored in Movie's static fields before the player
                    // activity starts.
                    Movie.movieTitle = spotlightName;
                    Movie.movieCastImg = spotlightImgUrl;
                    Intent intent = new Intent(getActivity(), SimplePlayBackDemo2.class);
                    intent.putExtra("INTENT_URL", url);
                    // The license configuration gets the user id and a fresh random session
                    // string. The asset id is passed as an empty string here, whereas
                    // loadMoviesFromServer passes the id parsed from each movie URL.
                    intent.putExtra("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.drmtoday.com", userDetails.user._id, randomString.nextString(), "YOUR_MERCHANT_ID", "", Drm.BestAvailable).get());
                    startActivity(intent);

                }
            }

        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole handler sits in a catch-all, so any exception ends the click silently.
                // Examples are a null userDetails field before checkUserSub completes, a null
                // banner URL, or a host that does not implement updateCasteForMovie.
                try {
                    if (!userDetails.user.recurrent_payment && !((BaseActivity) getActivity()).canPlayMovie)
                        startActivity(new Intent(getActivity(), PopRenewSub.class));
                    else {
                        // Uses the same three-way subscription check as whatchSpotLight.
                        if (userDetails.user.recurrent_payment && !((BaseActivity) getActivity()).canPlayMovie)
                            ToastUtils.showInfoMessageToast(getActivity(), "you have no subscription");
                        else {
                                Movie.movieTitle = bannerName;
                                String url = (banner_movie_url.isEmpty()) ? "https://cdn.example/media/dash/default.mpd" : banner_movie_url;
                                Movie.movieCastImg = bannerImgUrl;
                                // Hands the banner image URL to the host before playback begins.
                                updateCastListener.updateForCast(bannerImgUrl);
                                String profile_details = mySharedPreferences.getSharedPreferencesString("user");
                                UserDetails userDetails = new GsonBuilder().create().fromJson(profile_details, UserDetails.class);
                                RandomString randomString = new RandomString(23, new SecureRandom(), "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx");
                                Intent intent = new Intent(getActivity(), SimplePlayBackDemo2.class);
                                intent.putExtra("INTENT_URL", url);
                                intent.putExtra("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.drmtoday.com", userDetails.user._id, randomString.nextString(), "YOUR_MERCHANT_ID", "", Drm.BestAvailable).get());
                                startActivity(intent);
                        }
                    }

                }catch (Exception e){}
            }

        });

        // Tapping either label hides the default top bar and shows the selected one; nothing here
        // switches back.
        selecteMovie.setOnClickListener(view1 -> {
            TopBar.setVisibility(View.GONE);
            TopBarSelected.setVisibility(View.VISIBLE);
        });
        selectTvSries.setOnClickListener(view1 -> {
            TopBar.setVisibility(View.GONE);
            TopBarSelected.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Restarts all three shimmers and shows the V_1 placeholder over the hidden banner image.
     */
    public void startShimmerAnimation(){
        trendingShimmer.startShimmer();
        categoriesShimmer.startShimmer();
        imageOne.setVisibility(View.INVISIBLE);
        V_1.setVisibility(View.VISIBLE);
        shimmer1.startShimmer();
    }
    /**
     * The null check lets late network callbacks return without touching views after onDestroyView
     * has unbound them; ButterKnife's unbind sets the bound fields to null.
     */
    public void stopShimmerAnimation() {
        if (trendingShimmer != null) {
            trendingShimmer.stopShimmer();
            categoriesShimmer.stopShimmer();
            trendingShimmer.setVisibility(View.GONE);
            categoriesShimmer.setVisibility(View.GONE);
            imageOne.setVisibility(View.VISIBLE);
            shimmer1.stopShimmer();
            V_1.setVisibility(View.INVISIBLE);
            showingNowMovie.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the account's profiles with the host activity's auth token. It stores the whole
     * response under Constant.PROFILE and records the first main profile's name.
     */
    public void fectchSubProfiles() {

        Call<ProfilesResponse> call = RetrofitService.initializer().getSubProfiles(((BaseActivity) getActivity()).testAuthToken);
        call.enqueue(new Callback<ProfilesResponse>() {
            @Override
            public void onResponse(Call<ProfilesResponse> call, Response<ProfilesResponse> response) {

                if (response.isSuccessful()) {
                    List<SubcribeProfile> list;

                    Gson gson = new GsonBuilder().create();
                    String jsonStr = gson.toJson(response.body());

                    // The body is serialised before the list below is changed, so the stored JSON
                    // keeps main profiles and sub-profiles separate.
                    mySharedPreferences.setStringToSharedpreferences(Constant.PROFILE, jsonStr);

                    // list points at the response's own Profiles list, so addAll appends the
                    // sub-profiles into it. profileName is read before that, so index 0 is always
                    // a main profile.
                    list = response.body().Profiles;

                    if (list.size() > 0) {
                        profileName = list.get(0).name;
                    }
                    list.addAll(response.body().subProfiles);

                }

            }

            // Failures are ignored; profileName stays null and no profile JSON is written.
            @Override
            public void onFailure(Call<ProfilesResponse> call, Throwable t) { }
        });
    }

    /**
     * Asks General whether the user has a subscription. It stores the returned details as JSON
     * under "user", which loadMoviesFromServer and the play buttons read back later.
     */
    public void checkUserSub() {
        General.checkIfuserHasSubscription((BaseActivity) getActivity(), (isDone, userDetails) -> {
            if (!isDone)
                return;


            if (isDone) {
                // The details are round-tripped through preferences, so the field holds a fresh
                // object parsed from the stored JSON rather than the callback's instance.
                String jsonStr = new GsonBuilder().create().toJson(userDetails);
                mySharedPreferences.setStringToSharedpreferences("user", jsonStr);
                String jsonRes = mySharedPreferences.getSharedPreferencesString("user");
                this.userDetails = new GsonBuilder().create().fromJson(jsonRes, UserDetails.class);

                // A user who has not finished registration stage two gets their preferences
                // cleared and is sent to sign-in with the whole task finished. The lines after
                // this still run on the cleared state.
                if (!this.userDetails.user.regStageTwo) {
                    mySharedPreferences.clearSharedPreference();
                    startActivity(new Intent(getActivity(), SigninActivity.class));
                    getActivity().finishAffinity();

                }

                // canPlayMovie on the host simply mirrors isSubscribed; the click handlers combine
                // it with recurrent_payment.
                if (!this.userDetails.user.isSubscribed) {
                    ((BaseActivity) getActivity()).canPlayMovie = false;
                } else {
                    ((BaseActivity) getActivity()).canPlayMovie = true;
                }
            } else
                ToastUtils.showErrorMessageToast(getActivity(), "couldnt get user details");
        });
    }

    /**
     * Downloads notifications, stores them under "notifications", then compares their count with
     * the stored "notification_count". For example, a stored count of 3 against 5 notifications
     * shows the card. A stored count of 5 against 5 gives isAlreadySeen of 0, hides the card and
     * writes "0" to the counter.
     */
    public void getNotifications() {
        General.getNotifications((BaseActivity) getActivity(), (isDone, response) -> {
            if (isDone) {
                String jsonStr = new GsonBuilder().create().toJson(response);
                mySharedPreferences.setStringToSharedpreferences("notifications", jsonStr);
                String jsonRes = mySharedPreferences.getSharedPreferencesString("notifications");
                notificationresponse = new GsonBuilder().create().fromJson(jsonRes, new TypeToken<List<Notification>>() {}.getType());
                int isAlreadySeen;
                if (mySharedPreferences.getSharedPreferencesInt("notification_count") < notificationresponse.size()) {

                    // notificationCardView is null-checked because this callback can arrive after
                    // the views have been unbound.
                    if (notificationCardView != null)
                        notificationCardView.setVisibility(View.VISIBLE);
                } else {
                    isAlreadySeen = notificationresponse.size() - mySharedPreferences.getSharedPreferencesInt("notification_count");

                    if (notificationCardView != null) {
                        notificationCardView.setVisibility(View.GONE);
                        notificationCount.setText(String.valueOf(isAlreadySeen));
                    }
                }
            }
        });
    }

    /**
     * Only the first spotlight in the response is displayed. isDone is not read; a non-empty list
     * is all that triggers the display.
     */
    private void getSpotlight() {

        General.getSpotlight((BaseActivity) getActivity(), (isDone, response) -> {
            if (response.size() > 0)
                displayRandomShowingNow(response.get(0));

        });

    }
    /**
     * Trending movies are only cached as JSON under "trending_movies"; nothing in this fragment
     * displays them.
     */
    private void getTrendingmovies(){

        General.getTrendingMovies((BaseActivity) getActivity(), (isDone, response) ->{
           if(isDone){
               String jsonStr = new GsonBuilder().create().toJson(response);
               mySharedPreferences.setStringToSharedpreferences("trending_movies", jsonStr);
           }

        });

    }
    /**
     * Resets every category collection and the genre list, then requests categories. On success it
     * sorts categories into trending and other rows and triggers all the loads that depend on
     * them. On failure it only stops the shimmers.
     */
    private void loadCategoriesFromServer() {
        // Clearing first means a second call does not duplicate rows or genres.
        categoriesMap.clear();
        trendingMoviesCategory.clear();
        otherMovieCatergories.clear();
        all_genre = new GenreResponse();
        all_genre.name = "All Genre";
        genreCategories.clear();
        genreCategories.add(all_genre.name);

        General.getCategories((BaseActivity) getActivity(), (isDone, response) -> {
            if (isDone) {
                // Each category goes into trendingMoviesCategory if its name matches a topCategory
                // entry ignoring case, and into otherMovieCatergories otherwise.
                for (CategoryResponse categoryResponse : response.category){
                    boolean found = false;
                    String name = categoryResponse.name;

                    for (String topName : topCategory){
                        if (name.equalsIgnoreCase(topName)){
                            trendingMoviesCategory.add(categoryResponse);
                            found = true;
                            break;
                        }

                    }
                    if (!found)
                        otherMovieCatergories.add(categoryResponse);
                    // The map is keyed by exact name. If two categories share a name, the later
                    // one replaces the earlier in the map while both stay in their list, and only
                    // the mapped one can ever receive movies.
                    categoriesMap.put(categoryResponse.name,categoryResponse);
                }

                Log.i("genreCount","count is" + response.genre.size());
                // Server genres are appended in server order after "All Genre"; this loop covers
                // only the following line.
                for (int i=0; i <= (response.genre.size()-1); i++)
                        genreCategories.add(response.genre.get(i).name);
                        // These calls run once, after categories are known. loadMoviesFromServer
                        // in particular attaches movies through categoriesMap, so it must not run
                        // before the map is filled.
                        sortTrendingCategory();
                        loadMoviesFromServer();
                        getBanners();
                        getNotifications();
                        getPopularMovies();
                        getSpotlight();

            } else
                stopShimmerAnimation();
        });
    }

    /**
     * Orders the trending categories by their position in topCategory. For example, comparing
     * "Popular Movies" with "New Releases" finds index2 = 0 at i = 0 and index1 = 2 at i = 2.
     * compare(2, 0) is positive, so "New Releases" comes first.
     */
    public void sortTrendingCategory(){
        Collections.sort(trendingMoviesCategory, new Comparator<CategoryResponse>() {
            @Override
            public int compare(CategoryResponse o1, CategoryResponse o2) {
                String name1 = o1.name;
                String name2 = o2.name;
                // A name not found in topCategory keeps index 0 and sorts as if it were the first
                // entry.
                int index1 = 0;
                int index2 = 0;
                for(int i=0; i < topCategory.length; i++){
                    String current = topCategory[i];
                    if (current.equalsIgnoreCase(name1))
                        index1 = i;
                    else if (current.equalsIgnoreCase(name2))
                        index2 = i;

                }

                return Integer.compare(index1,index2);
            }
        });
    }

    /**
     * Picks one banner at random and shows its mobile image. For example, with 4 banners
     * nextInt(4) returns an index from 0 to 3. An empty or failed response only logs.
     */
    private void getBanners() {
        General.getBanners((BaseActivity) getActivity(), (isDone, response) -> {
            if (isDone && !response.isEmpty()) {
                int countt = new Random().nextInt(response.size());
                Bannerresp banner = response.get(countt);
                Log.i("bannerCount",banner.mobileUrl);
                try{
                    // Title and URLs are stored before the image load, so a Glide exception, which
                    // is swallowed, still leaves the play button usable.
                    bannerName = banner.title;
                    banner_movie_url = banner.url_2;
                    bannerImgUrl = banner.mobileUrl;
                    Glide.with(Objects.requireNonNull(imageOne.getContext()))
                            .load(banner.mobileUrl)
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageOne);
                }catch (Exception e){

                }
                Log.i("bannerIs",banner.mobileUrl);
                Log.i("bannerIs","picked at" + String.valueOf(countt));
            }
            else
                Log.i("popularIs","failed");
        });
    }
    /**
     * Stores the popular-search movies in Popularsearchesmodel's static holder. The log line reads
     * the first movie's first cast entry.
     */
    private void getPopularMovies() {
        General.getPopularSearches((BaseActivity) getActivity(), (isDone, response) -> {
            if (isDone) {
                Popularsearchesmodel.setPopularsearch(response.body().movies);
                Log.i("popularIs",Popularsearchesmodel.getPopularSearchedMovies().get(0).cast[0]);
            }
            else
                Log.i("popularIs","failed");
        });
    }

    /**
     * Prepares every downloaded movie for playback and sorts it into categories, keeps the full
     * list in Movie's static store, and builds the rows. The shimmers stop whether or not the
     * request succeeded.
     */
    private void loadMoviesFromServer() {

        General.getMovies((BaseActivity) getActivity(), (isDone, response) -> {
            if (isDone) {

                for (Movie movie :response){
                    // The thumbnail value is copied into the field that the row binders load with
                    // Glide.
                    movie.setThumb( movie.getThumbnail());
                    String asset_id = parseAssetId(movie.url_2);
                    String profile_details = mySharedPreferences.getSharedPreferencesString("user");
                    // Reads the "user" preference that checkUserSub writes. The user id in each
                    // movie's license configuration comes from there, and the JSON is re-parsed
                    // for every movie.
                    UserDetails userDetails = new GsonBuilder().create().fromJson(profile_details, UserDetails.class);
                    RandomString randomString = new RandomString(23, new SecureRandom(), "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx");
                    Log.d("ddownload","asset" +asset_id);

                    // Each movie gets its own bundle, with its stream URL and a license
                    // configuration built from its parsed asset id, a new random session string,
                    // and the movie id as the offline id.
                    movie.setBundle(new Util.BundleBuilder()
                            .put("INTENT_URL", movie.url_2)
                            .put("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.drmtoday.com", userDetails.user._id, randomString.nextString(), "YOUR_MERCHANT_ID", asset_id, Drm.BestAvailable).offlineId(movie.id).get())
                            .get());

                    // A movie is added to every category it names that exists in categoriesMap by
                    // exact name. A name with different case, or not on the server, adds nothing.
                    for (String category : movie.category){
                        if (categoriesMap.containsKey(category)){
                            CategoryResponse categoryResponse = categoriesMap.get(category);
                            categoryResponse.movies.add(movie);

                        }
                    }
                }
                // The full unfiltered list is kept so sortByCategoryType can refilter later
                // without another request.
                Movie.setTestMovies(response);
                  loadAllRecyclers(response);

            } else {
                ToastUtils.showErrorMessageToast(getActivity(), "couldn't get movies...check connection");
            }
            stopShimmerAnimation();
        });
    }
    /**
     * Takes the last path segment of the URL and cuts it before the first ".m", compared in lower
     * case. For example, ".../media/abc123.mpd" gives "abc123". A segment without ".m" makes
     * substring fail with index -1, and a null URL also throws. Both are caught, and the result
     * stays "".
     */
    public static String parseAssetId(String url) {
        String assetId = "";
        try {
            String[] parts = url.split("/");
            if (parts.length > 0) {
                String part = parts[parts.length - 1];
                System.out.println(part);
                assetId = part.substring(0, part.toLowerCase().indexOf(".m"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetId;
    }

    /**
     * Builds the trending and other lists, where each row of a vertical list holds a horizontal
     * list of that category's movies.
     */
    private void loadAllRecyclers(List<Movie> items) {

        // Each time a row is bound, it creates a new inner adapter for its category's movies.
        mTrendingAdapter = new IBKRecyclerAdapter(R.layout.movie_category_item, (holder, position) -> {
            TextView categoryTitle = holder.itemView.findViewById(R.id.category_title);
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.movies);

            CategoryResponse categoryResponse = trendingMoviesCategory.get(position);
            categoryTitle.setText(categoryResponse.name);
            IBKRecyclerAdapter categoryRecyclerAdapter = new IBKRecyclerAdapter(R.layout.search_movie_adapter_item_2, (holder1, position1) -> {
                Movie movie = categoryResponse.movies.get(position1);
                ImageView thumb = holder1.itemView.findViewById(R.id.thumbnail);
                // Tapping a thumbnail stores the movie's URL, banner and title in Movie's statics
                // and opens its details.
                holder1.itemView.setOnClickListener(v -> {

                    Movie.movieToPlay = movie.url_2;
                    Movie.movieCastImg = movie.banner;
                    Movie.movieTitle = movie.title;

                    onViewMore(movie);
                });
                try {
                    Glide.with(Objects.requireNonNull(thumb.getContext()))
                            .load(movie.getThumb())
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(thumb);

                }catch(Exception e){}
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(categoryRecyclerAdapter);
            categoryRecyclerAdapter.swapItems(categoryResponse.movies);
        });
        // The null check skips the list setup when the view has been unbound before movies
        // arrived.
        if (trendingRcv != null) {
            trendingRcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            trendingRcv.setItemAnimator(new DefaultItemAnimator());
            trendingRcv.setAdapter(mTrendingAdapter);
            mTrendingAdapter.swapItems(trendingMoviesCategory);
            List<CategoryResponse> isEmpty = new ArrayList<>();
            // Categories with no movies are collected and then removed from the list after it has
            // been handed to the adapter.
            for (CategoryResponse category : trendingMoviesCategory) {
                if (category.movies.isEmpty())
                    isEmpty.add(category);

            }
            trendingMoviesCategory.removeAll(isEmpty);

            trendingRcv.setVisibility(View.VISIBLE);
            // The whole trending list is hidden when no trending category has any movies.
            if (trendingMoviesCategory.isEmpty()) trendingRcv.setVisibility(View.GONE);
        }
        // The other-categories rows are bound the same way as the trending rows, without a try
        // around the Glide load.
        otherCategoryAdapter = new IBKRecyclerAdapter(R.layout.movie_category_item, (holder, position) -> {
            TextView categoryTitle = holder.itemView.findViewById(R.id.category_title);
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.movies);

            CategoryResponse categoryResponse = otherMovieCatergories.get(position);
            categoryTitle.setText(categoryResponse.name);

            IBKRecyclerAdapter categoryRecyclerAdapter = new IBKRecyclerAdapter(R.layout.search_movie_adapter_item_2, (holder1, position1) -> {
                Movie movie = categoryResponse.movies.get(position1);

                ImageView thumb = holder1.itemView.findViewById(R.id.thumbnail);

                holder1.itemView.setOnClickListener(v -> {

                    Movie.movieToPlay = movie.url_2;
                    Movie.movieCastImg = movie.banner;
                    Movie.movieTitle = movie.title;

                    onViewMore(movie);
                });

                    Glide.with(Objects.requireNonNull(thumb.getContext()))
                            .load(movie.getThumb())
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(thumb);

            });

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(categoryRecyclerAdapter);
            categoryRecyclerAdapter.swapItems(categoryResponse.movies);
        });
        if (categoriesRcv != null) {
            categoriesRcv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            categoriesRcv.setItemAnimator(new DefaultItemAnimator());
            categoriesRcv.setAdapter(otherCategoryAdapter);
        }
        // Empty categories are dropped from the other list before swapItems hands it to the
        // adapter.
        List<CategoryResponse> isEmpty = new ArrayList<>();
        for (CategoryResponse category : otherMovieCatergories){
            if (category.movies.isEmpty())
                isEmpty.add(category);
        }
        otherMovieCatergories.removeAll(isEmpty);

        otherCategoryAdapter.swapItems(otherMovieCatergories);
    }

    /**
     * Stores the spotlight's URL, title and banner for the whatchSpotLight button and loads the
     * banner image. The view null check skips all of it, including the stored fields, once views
     * are unbound.
     */
    public void displayRandomShowingNow(Spotlightsresponse spotlightsresponse) {
        if (showingNowMovie != null) {

            spotlight_movie_url = spotlightsresponse.url_2;
            spotlightName = spotlightsresponse.movieTitle;
            spotlightImgUrl = spotlightsresponse.banner;
            Glide.with(Objects.requireNonNull(showingNowMovie.getContext()))
                    .load(spotlightsresponse.banner)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(showingNowMovie);
        }

    }

    /**
     * Refilters the category rows by genre, ignoring case, using the list saved by
     * loadMoviesFromServer. It needs both adapters and trendingRcv, which exist only after
     * loadAllRecyclers has run.
     */
    public void sortByCategoryType(String category_name) {

        List<Movie> items = Movie.getTestMovies();

        if (!category_name.equalsIgnoreCase(all_genre.name)) { // check if genre is valid. don't check this if user has selected "all genre"
            // The search stops at the first movie carrying the genre. If none has it, the method
            // returns after a toast and leaves the rows unchanged.
            boolean validGenre = false;
            outerloop:
            for (Movie i : items) {
                for (String genre : i.genre) {
                    if (category_name.equalsIgnoreCase(genre)) {
                        validGenre = true;
                        break outerloop;
                    }
                }
            }
            if (!validGenre) {
                ToastUtils.showErrorMessageToast(getContext(), "Unable to find Matching Movie");
                return;
            }
        }
        // Every category's movie list is emptied before the filtered movies are redistributed
        // through the map.
        Set<String> keys = categoriesMap.keySet();
        for (String key : keys){
            CategoryResponse response = categoriesMap.get(key);
            response.movies.clear();
        }
        List<Movie> genreMatching = new ArrayList<>();
        // The "All Genre" sentinel restores every movie, undoing any earlier filter.
        if (category_name.equalsIgnoreCase(all_genre.name))
            genreMatching.addAll(items);

        else { //  keep only movies of the selected genre
            for (Movie i : items) {
                String[] genres = i.genre;
                for (String genre : genres) {
                    // A movie with genres ["Action", "drama"] matches a selection of "Drama" and
                    // is added once because of the break.
                    if (category_name.equalsIgnoreCase(genre)) {
                        genreMatching.add(i);
                        break;
                    }
                }

            }
        }

        // Movies go back into each category they name, with the same exact-name lookup as in
        // loadMoviesFromServer.
        for (Movie movie : genreMatching) {

            for (String category : movie.category){

                if (categoriesMap.containsKey(category)){
                    CategoryResponse response = categoriesMap.get(category);
                    response.movies.add(movie);
                }

            }

        }

        // Both lists are rebuilt from the map keys, which also brings back categories pruned
        // earlier. HashMap iteration order is unspecified, so the other rows may come out in a
        // different order than the server sent.
        trendingMoviesCategory.clear();
        otherMovieCatergories.clear();

        for (String key : keys){
            CategoryResponse response = categoriesMap.get(key);
            boolean found = false;
            String name = response.name;

            for (String topName : topCategory){
                if (name.equalsIgnoreCase(topName)){
                    trendingMoviesCategory.add(response);
                    found = true;
                    break;
                }

            }
            if (!found)
                otherMovieCatergories.add(response);

        }
        // Only the trending list is re-sorted; the other list keeps the map's order.
        sortTrendingCategory();

        List<CategoryResponse> isEmpty = new ArrayList<>();
        for (CategoryResponse category : trendingMoviesCategory) {
            if (category.movies.isEmpty())
                isEmpty.add(category);

        }
        trendingMoviesCategory.removeAll(isEmpty);
        trendingRcv.setVisibility(View.VISIBLE);
        if (trendingMoviesCategory.isEmpty()) trendingRcv.setVisibility(View.GONE);
        List<CategoryResponse> emptyCategories = new ArrayList<>();
        for (CategoryResponse category : otherMovieCatergories){
            if (category.movies.isEmpty())
                emptyCategories.add(category);
        }
        otherMovieCatergories.removeAll(emptyCategories);
        // The adapters are only notified here, which relies on them still holding the same list
        // objects that were just cleared and refilled.
        otherCategoryAdapter.notifyDataSetChanged();
        mTrendingAdapter.notifyDataSetChanged();

    }

    /**
     * Attaches a scroll listener that gives the top bars a translucent tint while scrolling and
     * resets them at the top.
     */
    public void checkScrollHeight() {
        if (ScrolV != null) {
            ScrolV.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Every scroll event repaints both bars and re-tints the icons white, whatever
                    // the direction.
                    TopBarSelected.setBackgroundColor(Color.parseColor("#A6679F3D"));
                    TopBar.setBackgroundColor(Color.parseColor("#A6679F3D"));
                    ImageViewCompat.setImageTintList(logo1,
                            ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                    );
                    ImageViewCompat.setImageTintList(logo2,
                            ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                    );
                    ImageViewCompat.setImageTintList(notification1,
                            ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                    );
                    ImageViewCompat.setImageTintList(notification2,
                            ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                    );

                    // Scrolling down replaces the selected bar's plain colour with the green
                    // gradient drawable.
                    if (scrollY > oldScrollY) {
                        Log.i("scroll", "Scroll DOWN");
                        TopBarSelected.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_green));
                        TopBarSelected.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_green));

                    }

                    if (scrollY < oldScrollY) {
                        Log.i("MotionScene", "Scroll UP");
                    }

                    // At the top, both bars return to a zero-alpha colour, which is fully
                    // transparent.
                    if (scrollY == 0) {
                        Log.i("MotionScene", "TOP SCROLL");
                        TopBarSelected.setBackgroundColor(Color.parseColor("#00ffffff"));
                        TopBar.setBackgroundColor(Color.parseColor("#00ffffff"));
                        ImageViewCompat.setImageTintList(notification1,
                                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                        );
                        ImageViewCompat.setImageTintList(notification2,
                                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                        );
                        ImageViewCompat.setImageTintList(logo1,
                                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                        );
                        ImageViewCompat.setImageTintList(logo2,
                                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white))
                        );
                    }

                    // The bottom check only logs.
                    if (scrollY == (v.getMeasuredHeight() - v.getChildAt(0).getMeasuredHeight())) {
                        Log.i("MotionScene", "BOTTOM SCROLL");
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == NOTIFICATION_REQ_CODE) {

            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Unbinds the views, which sets the bound fields to null, and disconnects the socket.
     * Callbacks that arrive later rely on the null checks above.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        mSocket.disconnect();

    }

    private void listenForNotification() {


            new Emitter.Listener(){
                @Override
                public void call(Object... args) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String newmessage;

                            JSONObject data = (JSONObject) args[0];

                            try {
                                newmessage = data.getString("notification");
                                ToastUtils.showInfoMessageToast(getActivity(), "seen notification" +newmessage);

                            } catch (JSONException e) {
                            }

                        }
                    });
                }
            };

    }

    /**
     * Replaces the container with the movie's details screen and adds the transaction to the back
     * stack, so Back returns to this screen.
     */
    public void onViewMore(Movie movie) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, new MovieDetailsFragment(movie))
                .commit();


    }

  /**
   * Socket handler for "notification" events. Socket callbacks do not run on the main thread, so
   * it switches to the UI thread before showing toasts.
   */
  private Emitter.Listener onNewMessage =  new Emitter.Listener() {
      @Override
      public void call(Object... args) {
          getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  String newmessage;
                  // The payload in args[0] is expected to be a JSONObject.
                  JSONObject data = (JSONObject) args[0];

                  try {
                      newmessage = data.getString("notification");
                      ToastUtils.showInfoMessageToast(getActivity(), "seen notification" +newmessage);
                  } catch (JSONException e) {
                      // When the "notification" key is missing, the handler returns early, so the
                      // second toast with the full JSON only follows a successful read.
                      return;
                  }
                  ToastUtils.showInfoMessageToast(getActivity(), "seen notification" +data.toString()) ;

              }
          });
      }
  };

    /**
     * The host activity must implement CheckChromeCast, or attaching throws ClassCastException.
     * updateCasteForMovie is optional, and without it updateCastListener stays null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof updateCasteForMovie)
            updateCastListener = (updateCasteForMovie) context;

        if (context instanceof CheckChromeCast) {
            mcheckCastListener = (CheckChromeCast) context;
        } else {
            throw new ClassCastException(context.toString() + "must implement CheckChromCast");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is cleared when the fragment leaves its activity.
        mcheckCastListener = null;
        // the socket can outlive this fragment (socket.io reuses it for the next home screen)
        mSocket.off("notification", onNewMessage);
        mSocket.disconnect();
    }

    /**
     * Waits 3000 ms on the calling thread's looper, then shows V_1 and stops the banner shimmer.
     */
    @Override
    public void finished() { //loading of the image
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The check covers views that were unbound during the 3000 ms delay.
                if (V_1 == null) return;
                V_1.setVisibility(View.VISIBLE);
                shimmer1.stopShimmer();
            }
        }, 3000);


    }

    public void changeData(String message) {

    }

    /**
     * Optional host callback; the banner play button passes the banner image URL to it before
     * playback starts.
     */
    public interface updateCasteForMovie {
        public void updateForCast(String url);
    }

}
