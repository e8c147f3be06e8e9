/*
 * Lets the user search movies by title and shows the results in a three-column grid, starting from
 * the popular-searches list when one is available. Typing is debounced through a Handler: each
 * change cancels the pending check and each non-empty edit reposts it, so performSearch sends the
 * query to the search API only after the user pauses. Results replace the shared list, which feeds
 * the adapter and is also handed to Movie's static search list that the item click handler reads
 * by position. A click records the chosen movie in static Movie fields and reports the search
 * through General. On success it builds a playback bundle with DRM settings and opens a details
 * fragment, while the clear button restores the popular list and empties the text field.
 */
package com.solrivan.mobile.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.google.gson.GsonBuilder;
import com.solrivan.mobile.Api.ApiInterface;
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apirequests.Searchreq;
import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.BaseActivity;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.adapters.SearchMoviesAdapter;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.model.Popularsearchesmodel;
import com.solrivan.mobile.playback.sdk.downloader.Util;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements SearchMoviesAdapter.onMovieClickCallback
{

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.search_edittext) EditText searchEditText;
    @BindView(R.id.search_cancel)
    ImageButton clearSearch;
    @BindView(R.id.popular_txt)
    TextView popularTxt;
    @BindView(R.id.search_progress) ProgressBar searchProgress;

    /**
     * Backing list for the grid; the same object is passed to the adapter and, after a search, to
     * Movie.setSearchMovies.
     */
    List<Movie> list;
    private IBKRecyclerAdapter mAdapter;
    private Unbinder unbinder;
    MySharedPreferences mySharedPreferences;


    private boolean isTypeing = false;

    Movie selectedMovie;

    /**
     * Bound to the looper of the thread that constructs the fragment; debounce checks are posted
     * to it and removed from it.
     */
    Handler handler = new Handler();
    /**
     * Time in milliseconds of the last non-empty edit, compared against delay when a posted check
     * runs.
     */
    long last_text_edit = 0;
    long delay = 1000; // 1 seconds after user stops typing

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // The Unbinder is kept so onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mySharedPreferences = new MySharedPreferences(getActivity());
        // INVISIBLE keeps the button's space in the layout until text exists; later empty text
        // switches it to GONE.
        clearSearch.setVisibility(View.INVISIBLE);
        list = new ArrayList<>();
        if (Popularsearchesmodel.getPopularSearchedMovies() != null) {
            list.addAll(Popularsearchesmodel.getPopularSearchedMovies());
            // Movie's static search list is filled with the same popular movies because the click
            // handler indexes into it, not into list.
            Movie.setSearchMovies(Popularsearchesmodel.getPopularSearchedMovies());

        }

        mAdapter = new IBKRecyclerAdapter(R.layout.search_movie_adapter_item, (holder, position) -> {
            ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
            holder.itemView.setOnClickListener(view1 ->
            {
                // The clicked item comes from Movie's static search list by adapter position, so
                // it must match list in order; the initial fill, the clear button and search
                // results all call Movie.setSearchMovies for this.
                Movie.movieToPlay = Movie.getSearchMovies().get(position).url_2;
                Movie.movieTitle = Movie.getSearchMovies().get(position).title;
                // selectedMovie must be set before sendClickedSearch, because its callback reads
                // the static fields from this movie.
                selectedMovie = Movie.getSearchMovies().get(position);
                sendClickedSearch(list.get(position).title , position);
            });
            try {

                // Glide first shows a half-size thumbnail request and caches on disk; any
                // exception while starting the load is caught and binding carries on.
                Glide.with(Objects.requireNonNull(thumbnail.getContext())).load(list.get(position).thumbnail).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail);
            }catch (Exception err){}
        });
        // Tints the spinner with the primary color using MULTIPLY blending.
        searchProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(
                R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        clearSearch.setOnClickListener(view1 -> {
            list.clear();
            if (Popularsearchesmodel.getPopularSearchedMovies() != null) {
                list.addAll(Popularsearchesmodel.getPopularSearchedMovies());
                Movie.setSearchMovies(Popularsearchesmodel.getPopularSearchedMovies());
                Log.i("listCount", String.valueOf(Popularsearchesmodel.getPopularSearchedMovies().size()));
            }
            mAdapter.swapItems(list);
            // Clearing the text triggers the watcher with empty text, which posts no check, so no
            // search runs after a reset.
            searchEditText.getText().clear();
        });

        mAdapter.swapItems(list);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Cancels any pending check on every change, so only the check from the latest
                // edit can survive.
                handler.removeCallbacks(input_finish_checker);

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                { last_text_edit = System.currentTimeMillis();
                    // For example, typing at t=0 and again at t=400 cancels the first check and
                    // posts one for t=1400, so a single search for the full text runs.
                    handler.postDelayed(input_finish_checker, delay);
                    clearSearch.setVisibility(View.VISIBLE);
                }else
                    clearSearch.setVisibility(View.GONE);
            }
        });
    }

    public void onSearch(CharSequence s) {

    }

    public void sendClickedSearch(String name , int position) {
        // The callback sets the static playback fields whatever the status, then opens details
        // only when status is true.
        General.sendClikcedSearch((BaseActivity) getActivity() , name, ((status, rb) -> {
                     Movie.movieToPlay = selectedMovie.url_2;
                    Movie.movieCastImg = selectedMovie.banner;
                    Movie.movieTitle = selectedMovie.title;
                if (status){
                    onViewMore(selectedMovie);
                }else {
                    ToastUtils.showErrorMessageToast(getActivity() , "something went wrong");
                }

        }));
    }

    public void onViewMore(Movie movie)
    {
        // The asset id parsed from url_2 and movie.id as the offline id go into the DRM
        // configuration stored in the movie's bundle with the stream URL.
        String assetId = MoviesFragment.parseAssetId(movie.url_2);
        Log.d("ddownload" , "asset" + assetId);
        movie.setBundle(new Util.BundleBuilder().put("INTENT_URL", movie.url_2)
                .put("INTENT_DRM_CONFIGURATION", new DrmTodayConfiguration.Builder("https://lic.drmtoday.com", "purchase",
                        "p1", "MERCHANT_ID_PLACEHOLDER",assetId  ,Drm.BestAvailable).offlineId(movie.id).get()).get());
        // Replacing the container and adding to the back stack lets Back return to this search
        // screen.
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, new MovieDetailsFragment(movie)).commit();

    }

    // Searches only once no further edit has arrived within the typing delay
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // A check runs about delay ms after its post, so now normally exceeds last_text_edit +
            // 500; e.g. edit at t=0, run at t=1000, and 1000 > 500 passes.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                performSearch(searchEditText.getText().toString());
            }
        }
    };

    /**
     * The searchProgress null check turns this into a no-op once the views are unbound.
     */
    private void setSearching(boolean enabled) {
        if (enabled && searchProgress != null) {
            searchProgress.setVisibility(View.VISIBLE);
            clearSearch.setVisibility(View.GONE);
            searchEditText.setCompoundDrawables(null, null, null, null);
            // Disabling the field blocks edits, and with them new debounce checks, until the
            // response or failure arrives.
            searchEditText.setEnabled(false);
        } else if (searchProgress != null) {
            Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_search_color_primary);
            searchProgress.setVisibility(View.GONE);
            clearSearch.setVisibility(View.VISIBLE);
            // Restores the search icon at the start of the field, which was removed while
            // searching.
            searchEditText.setCompoundDrawables(icon, null, null, null);
            searchEditText.setEnabled(true);
        }
    }

    private void performSearch(String s) {

        setSearching(true);

        // A service is obtained from RetrofitService for each search.
        ApiInterface service = RetrofitService.initializer();
        Searchreq searchreq = new Searchreq(s);
        // The callback runs later and touches views; setSearching tolerates unbound views, and the
        // response is dropped once the views are unbound.
        service.searchMovie(BaseActivity.testAuthToken, searchreq).enqueue(new Callback<List<Movie>>() {
            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                setSearching(false);
                if (popularTxt == null || searchEditText == null) {
                    return;
                }
                // Only an exact 200 counts; another 2xx code such as 204 passes isSuccessful but
                // falls to the error toast.
                if (response.isSuccessful() && response.code() == 200) {
                    int s = response.body().size();
                    Log.i("search", new GsonBuilder().create().toJson(response.body()));

                    // With zero results the toast shows, but the code still clears the list and
                    // shows an empty grid.
                    if (s < 1) {
                        ToastUtils.showErrorMessageToast(getActivity(), "no Matches found");
                    }
                    // The heading text is replaced by the query so it labels the results instead
                    // of the popular list.
                    popularTxt.setText(searchEditText.getText());
                    // The list is cleared and refilled in place because the adapter and Movie's
                    // static list were given this same object.
                    list.clear();
                    for (int j = 0; j < s; j++) {
                        list.add(response.body().get(j));
                    }


                        Log.i("searchis", String.valueOf(response.raw().toString()));

                    Movie.setSearchMovies(list);
                    mAdapter.swapItems(list);
                } else {
                    // Non-200 responses are logged by code only, then reported with a generic
                    // toast.
                    Log.i("searchError", String.valueOf(response.code()));
                    ToastUtils.showErrorMessageToast(getActivity(), "Something went wrong...");
                }


            }

            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                // Network or parsing failures re-enable the field and clear button just as a
                // response does.
                setSearching(false);
                Log.i("searchError", t.toString());
                ToastUtils.showErrorMessageToast(getActivity(), "Something went wrong...");

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending check is removed before unbinding so it cannot run performSearch against a
        // null searchEditText.
        handler.removeCallbacks(input_finish_checker);
        unbinder.unbind();
    }


}
