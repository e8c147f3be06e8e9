/*
 * Shows a list of movies fetched with an auth token and starts DRM playback when a row is tapped.
 * onCreate binds views and builds an IBKRecyclerAdapter whose bind lambda reads the list field. It
 * attaches that adapter to the RecyclerView, then calls fetchMyList. fetchMyList shows the
 * progress dialog and enqueues an asynchronous Retrofit call. Every response or failure hides the
 * dialog, then either passes the body to updateList or shows an error toast. Tapping a row calls
 * playmovie, which puts the stream URL and a DRM configuration into an Intent for
 * SimplePlayBackDemo2.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.solrivan.mobile.Api.RetrofitService;
import com.solrivan.mobile.Apiresponses.Playlistresponse;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.adapters.ProgressDialogController;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyList extends BaseActivity {

    @BindView(R.id.my_likes)
    RecyclerView myLikes;

    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;

    /**
     * Backing data for the bind lambda. It starts empty and is replaced wholesale by updateList;
     * the lambda reads the field at bind time, so it always sees the latest list.
     */
    List<Playlistresponse> list = new ArrayList<>();
    IBKRecyclerAdapter adapter;

    private ProgressDialogController mProgressDialogController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_likes);

        unbinder = ButterKnife.bind(this);

        // Must exist before fetchMyList runs, because showProgress dereferences it without a null
        // check.
        mProgressDialogController = new ProgressDialogController(getSupportFragmentManager(), "fetching movies...");

        setTitle("My List");
        // Shows the Up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Runs for each bound row: it looks the row's views up by id, fills them from
        // list.get(position) and installs a fresh click listener that captures that row's movie.
        adapter = new IBKRecyclerAdapter(R.layout.my_likes_item, ((holder, position) -> {
            ImageView movieImage = holder.itemView.findViewById(R.id.movie_image);
            TextView movieName = holder.itemView.findViewById(R.id.movie_name);
            TextView cast = holder.itemView.findViewById(R.id.cast);


            Playlistresponse movie = list.get(position);
            movieName.setText(movie.name);
            StringBuilder sb = new StringBuilder();
            // Every cast member is followed by a comma and a space, the last one included: a cast
            // of A and B gives "A, B, ", and an empty cast gives an empty string.
            for (int i = 0; i <= movie.cast.size() - 1; i++) {
                sb.append(movie.cast.get(i) + ", ");
            }
            cast.setText(sb);

            // Any exception from the image load is swallowed, so a bad banner cannot stop the row
            // from binding; name and cast are already set above.
            try {
                String imgLink = movie.banner;
                Glide.with(Objects.requireNonNull(movieImage.getContext()))
                        .load(imgLink)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(movieImage);
            } catch (Exception ignored) {
            }

            holder.itemView.setOnClickListener((v) -> {
                playmovie(movie.url_2);

            });

        }));

        myLikes.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        myLikes.setItemAnimator(new DefaultItemAnimator());
        myLikes.setAdapter(adapter);

        // Called last, after the adapter is attached, so the response swaps items into an adapter
        // that is already on screen.
        fetchMyList();

    }


    private void fetchMyList() {
        showProgress();
        String authtoken = testAuthToken;
        Call<List<Playlistresponse>> call = RetrofitService.initializer().getMyList(authtoken);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, so they can touch the dialog and toasts directly.
        call.enqueue(new Callback<List<Playlistresponse>>() {
            @Override
            public void onResponse(Call<List<Playlistresponse>> call, Response<List<Playlistresponse>> response) {
                // The dialog is hidden first on both the success and the error path.
                hideProgress();

                Log.i("respCode", String.valueOf(response.code()));
                // isSuccessful is true only for HTTP codes 200 to 299.
                if (response.isSuccessful()) {
                    updateList(response.body());
                } else {
                    String json_error = null;
                    try {
                        // The error body is read once and all double quotes are stripped before
                        // toasting, so a body of "Not found" shows Not found. If reading fails,
                        // only the stack trace is printed and no toast appears.
                        json_error = response.errorBody().string().replaceAll("\"", "");
                        ToastUtils.showErrorMessageToast(MyList.this, json_error);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<List<Playlistresponse>> call, Throwable t) {
                hideProgress();
                ToastUtils.showErrorMessageToast(MyList.this, "Unable to load My List");

            }
        });
    }


    /**
     * An empty result shows a toast and leaves list and adapter untouched, so earlier items stay
     * visible. Otherwise the field and the adapter get the same list object, and get(0) is reached
     * only when size is at least one.
     */
    private void updateList(List<Playlistresponse> myList) {
        if (myList.size() == 0) {
            ToastUtils.showErrorMessageToast(getBaseContext(), "no movies in your list");
        } else {
            list = myList;
            Log.i("listItem", "name is"+myList.get(0).name);
            adapter.swapItems(list);

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();


        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so any menu selection counts as handled.
        return true;

    }


    /**
     * Builds the playback Intent: INTENT_URL carries the row's stream URL and
     * INTENT_DRM_CONFIGURATION carries a configuration built from the license server URL, fixed
     * string arguments and Drm.BestAvailable.
     */
    private void playmovie(String url) {

        Log.i("movieToplay", url);
        String drmlicenseurl = "https://lic.staging.drmtoday.com";

        Intent intent = new Intent(MyList.this, SimplePlayBackDemo2.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra(
                "INTENT_DRM_CONFIGURATION",
                new DrmTodayConfiguration.Builder(
                        drmlicenseurl,
                        "purchase",
                        "p0",
                        "MERCHANT_ID",
                        "ISOKENFINALLY2",
                        Drm.BestAvailable
                ).get());
        startActivity(intent);

    }

    @Override
    public void showProgress() {

        // Starts the dialog only if it is not already showing, so repeated calls do not stack
        // dialogs.
        if (!mProgressDialogController.isProgressVisible()) {
            mProgressDialogController.startProgress();
        }
    }

    @Override
    public void hideProgress() {

        // The null check lets this run even if the controller has not been created yet.
        if (mProgressDialogController != null) {
            mProgressDialogController.finishProgress();
        }

    }
}
