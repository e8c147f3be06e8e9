/*
 * Shows the movies that have downloads in the bound download service and polls the service every
 * two seconds on the main thread to refresh their progress and status. A long press starts a
 * selection mode in which the user can delete downloads. Each download id is resolved to a Movie,
 * either directly or by the part before the first underscore, and showDownloads rebuilds the
 * shared list that the adapter displays. Selection state lives in the movies' checked flags plus
 * selectionMode and a counter; while selectionMode is on, refreshes are skipped so the list does
 * not change under the selection. Adapter callbacks send taps, long presses and pause, resume and
 * play actions back here, and lifecycle calls are forwarded to the downloader.
 */
package com.solrivan.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.branovex.sdk.downloader.Download;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.adapters.DownloadMoviesAdapter;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.playback.sdk.downloader.IbakaDownloader;
import com.solrivan.mobile.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DownloadFragment extends Fragment implements DownloadMoviesAdapter.onMovieClickCallback, IbakaDownloader.DownloaderListener {
    private Unbinder unbinder;
     /**
      * Shared with the adapter through its constructor. Its downloadServiceBinder is null until
      * the service is bound, and the refresh chain and delete handler check it before use.
      */
     public IbakaDownloader downloader;
    private DownloadMoviesAdapter mAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.cancel)
    ImageButton cancle_btn;
    @BindView(R.id.delete)
    ImageButton delete_button;

    @BindView(R.id.delete_bar)
    RelativeLayout delete_bar;
    @BindView(R.id.select_txt)
    TextView select_text;


    /**
     * Movies currently shown. showDownloads clears and refills this same instance and hands it to
     * the adapter, and the selection code reads checked flags from it.
     */
    List<Movie> list = new ArrayList<>();

    /**
     * While true, taps toggle selection, showDownloads returns early and the delete bar is
     * visible.
     */
    private boolean selectionMode = false;
    /**
     * Kept by handleSelection; when it drops to zero, selection mode ends. It is separate from the
     * count that updateSeletedMovies derives from the checked flags.
     */
    private int numberOfSelectedItems = 0;
    /**
     * Bound to the main looper so the periodic refresh runs on the UI thread, where the views and
     * the adapter are touched.
     */
    private final Handler hander = new Handler(Looper.getMainLooper());

    public DownloadFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The downloader exists before any view, so onStart, onResume and the adapter created in
        // onCreateView can all use it.
        downloader = new IbakaDownloader(this);
        downloader.onCreate(this);

    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        mAdapter = new DownloadMoviesAdapter(this,downloader);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delete_button.setVisibility(View.GONE);
        delete_button.setOnClickListener(v -> {

            // Without a bound service nothing is deleted and selection mode stays on.
            if (downloader.downloadServiceBinder != null) {


                try {
                    List<Download> downloadList = downloader.downloadServiceBinder.getDownloads();
                    for (Download item : downloadList
                    ) {

                        String itemId = item.getId();
                        Movie movie = Movie.getMovieWithID(itemId);

                        // Episode downloads are stored as "<movieId>_<suffix>"
                        if (movie == null) {
                            if (itemId.contains("_")) {
                                String movieTitle = itemId.split("_")[0];
                                movie = Movie.getMovieWithID(movieTitle);
                            }

                        }


                        if (movie != null) {


                            // Every download whose id resolves to a checked movie is removed, so
                            // checking a series row deletes all of its episode downloads; for
                            // example, ids "7_a" and "7_b" both resolve to movie 7.
                            if (selectionMode) {
                                if (movie.isChecked()) {
                                    downloader.downloadServiceBinder.deleteDownload(item.getId());
                                }
                            }
                        }
                    }
                    // Reached only when every deletion ran; an IOException skips it and leaves
                    // selection mode on. The next refresh rebuilds the list without the deleted
                    // items.
                    exitSelectionMode();

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }


        });


        delete_bar.setVisibility(View.GONE);

        cancle_btn.setOnClickListener(v -> {

            exitSelectionMode();

        });
        // selectionMode and the checked flags outlive the view, so a recreated view starts with
        // them reset.
        exitSelectionMode();

    }

    private void enterSelectionMode() {
        selectionMode = true;
        delete_bar.setVisibility(View.VISIBLE);
        delete_button.setVisibility(View.VISIBLE);
        updateSeletedMovies();
    }

    private void exitSelectionMode() {

        selectionMode = false;
        numberOfSelectedItems = 0;
        delete_bar.setVisibility(View.GONE);
        delete_button.setVisibility(View.GONE);

        for (Movie movie : list) {
            movie.setChecked(false);
        }


        // Checked flags are also cleared on the movies from Movie.getTestMovies, which may include
        // movies not in the list; a null result skips this step.
        List<Movie> movies = Movie.getTestMovies();
        if (movies == null) {
            return;
        }
        for (Movie movie : movies) {
            movie.setChecked(false);
        }


    }


    /**
     * Also called from onResume. Each call replaces any 2 s refresh chain that is already running.
     */
    @Override
    public void onDownloaderConnected() {
        hander.removeCallbacksAndMessages(null);
        showDownloads();
        // Refresh the download list every 2 seconds while the service is bound
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The chain stops once the binder is null or the fragment pauses. A chain keeps holding this
                // fragment until then.
                if (downloader.downloadServiceBinder != null) {
                    showDownloads();


                    hander.postDelayed(this, 2* 1000);
                }

            }
        }, 2 * 1000);


    }

    /**
     * Rebuilds the list from the service's downloads and passes it to the adapter. If the binder
     * is null, the resulting NullPointerException is caught after the list was cleared, so the
     * adapter receives an empty list.
     */
    private void showDownloads() {

        if (selectionMode) {
            return;
        }

        list.clear();
        try {
            List<Download> downloadList = downloader.downloadServiceBinder.getDownloads();

            for (Download item : downloadList
            ) {


                // Percent as a double; for example, 30 MB of 120 MB gives 25.0, shown as 25. An
                // estimated size of zero gives Infinity, which is clamped to 99 below, or NaN when
                // nothing is downloaded, which the int cast turns into 0.
                double progress = (((double) item.getDownloadedSize() / item.getEstimatedSize()) * 100);


                // Values above 100 are held at 99, so only the completed case sets 100.
                if (progress > 100) {
                    progress = 99;
                }
                Movie.Status itemStatus;
                Movie.Status status = Movie.Status.UNKNOWN;


                int state = item.getState();
                switch (state) {
                    case 0:
                        itemStatus = Movie.Status.PENDING;
                        break;

                    case 4:
                        itemStatus = Movie.Status.PAUSED;
                        break;
                    case 1:
                        itemStatus = Movie.Status.DOWNLOADING;


                        break;
                    case 3:
                        itemStatus = Movie.Status.COMPLETED;
                        // A completed download always shows 100, whatever the size ratio.
                        progress = 100;


                        break;
                    default:
                        itemStatus = status;
                        break;

                }


                String itemId = item.getId();

                Movie movie = Movie.getMovieWithID(itemId);

                if (movie == null) {
                    if (itemId.contains("_")) {
                        String movieTitle = itemId.split("_")[0];
                        movie = Movie.getMovieWithID(movieTitle);
                    }

                }

                // Downloads whose id matches no movie, even by prefix, are left out of the list.
                if (movie == null) {
                    continue;
                }

                // When several episode downloads resolve to the same movie, each overwrites these
                // fields, so the movie shows the values of the last one the service returned.
                movie.setDownloadProgress((int) progress);
                movie.setDownloadStatus(itemStatus);
                movie.setDownloadSize(item.getDownloadedSize());


                // Keeps one entry per movie even when several downloads map to it.
                if (!list.contains(movie)) {
                    list.add(movie);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also runs after an exception, so the adapter gets whatever the list held when the loop
        // stopped.
        mAdapter.swapItems(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; nothing may touch them after this call.
        unbinder.unbind();
    }


    @Override
    public void onStart() {
        downloader.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        downloader.onStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the refresh chain on every resume, whether or not the service is bound yet. If
        // the binder is still null when the first delayed run fires, the chain ends until the next
        // connect or resume.
        onDownloaderConnected();
    }

    @Override
    public void onPause() {
        // Stops the refresh chain while paused; onResume starts a new one.
        hander.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        downloader.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }
    @Override
    public void onDownloaderDisconnected() {
    }

    @Override
    public void onDownloadRequestFailed() {
    }

    @Override
    public void onDownloadRequestSuccess() {
    }


    /**
     * Toggles the checked flag and adjusts numberOfSelectedItems. When the count reaches zero or
     * below, it is reset to 0 and selection mode ends, which also clears every checked flag; the
     * adapter is then redrawn.
     */
    private void handleSelection(Movie movie){
        if (movie.isChecked()) {
            movie.setChecked(false);
            numberOfSelectedItems--;

        } else {
            movie.setChecked(true);
            numberOfSelectedItems++;

        }
        if (numberOfSelectedItems <= 0) {
            numberOfSelectedItems = 0;
            exitSelectionMode();

        }

        mAdapter.notifyDataSetChanged();
    }
    /**
     * Counts the checked movies in the list and sums their downloaded bytes for the header text.
     * For example, 300 MiB plus 200 MiB gives 524288000 bytes, shown as 500.00 MB, while 1536 MiB
     * is at least 999 MB and shows as 1.50 GB. With nothing checked, the text is left unchanged.
     */
    private void updateSeletedMovies() {

        int numberOfMovies = 0;
        long selectedSize = 0;
        for (Movie movie : list) {
            if (movie.isChecked()) {
                numberOfMovies ++;
                selectedSize += movie.getDownloadSize();
            }

        }

        if (numberOfMovies > 0) {


            double sizeInMb = selectedSize / 1048576.0;

            String sizeString;

            if (sizeInMb < 999) {
                // String.format uses the default locale here, so the decimal separator follows the
                // device settings.
                sizeString = String.format("Select movies to delete ( %d , %.2f%s )", numberOfMovies, sizeInMb, "MB");
            } else {

                sizeString = String.format("Select movies to delete ( %d , %.2f%s )", numberOfMovies, (sizeInMb / 1024.0), "GB");

            }


            select_text.setText(sizeString);


        }
    }

    @Override
    public void onViewMore(Movie movie) {
        // In selection mode a tap toggles the row. Otherwise it hides the delete controls and, for
        // seasonal movies, opens the season screen.
        if (selectionMode) {

            handleSelection(movie);

            updateSeletedMovies();


        }

        else {

            delete_bar.setVisibility(View.GONE);

            delete_button.setVisibility(View.GONE);


            if (movie.isSeasonal()) {
                // Replaces the content of R.id.container and adds the transaction to the back
                // stack, so Back returns to this list.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, new DownloadSeasonFragment()).commit();

            }
        }


    }

    @Override
    public void onLongPress(Movie movie) {
        // The first enterSelectionMode updates the header before the toggle. The second call runs
        // only if the toggle did not end selection mode, and it refreshes the header with the new
        // selection.
        enterSelectionMode();
        handleSelection(movie);
        mAdapter.notifyDataSetChanged();


        if (selectionMode) {

            enterSelectionMode();
        }


    }

    @Override
    public boolean onPauseClickOnItem(Movie movie, DownloadMoviesAdapter.MovieItemViewHolder movieItemViewHolder) {
        // Returns true only when the service knows a download with this movie's id; for an unknown
        // id it does nothing and returns false.
        if (downloader.downloadServiceBinder.findDownloadById(movie.getId()) != null) {
            downloader.downloadServiceBinder.pauseDownload(movie.getId());

            return true;
        }

        return false;

    }

    @Override
    public void onRetryClickOnItem(Movie movie, DownloadMoviesAdapter.MovieItemViewHolder movieItemViewHolder) {
        if (downloader.downloadServiceBinder.findDownloadById(movie.getId()) != null) {
            downloader.downloadServiceBinder.resumeDownload(movie.getId());


        }
    }

    @Override
    public void onStopClickOnItem(Movie movie, DownloadMoviesAdapter.MovieItemViewHolder movieItemViewHolder) {
        // Pauses the download with the same service call as the pause action; unknown ids are
        // ignored.
        if (downloader.downloadServiceBinder.findDownloadById(movie.getId()) != null) {
            downloader.downloadServiceBinder.pauseDownload(movie.getId());

        }


    }

    @Override
    public void onPlayClickOnItem(Movie movie) {

        // These static Movie fields are set before playMovie, so they hold this movie whichever
        // playback path is taken.
        Movie.movieToPlay = movie.url_2;
        Movie.movieCastImg = movie.banner;
        Movie.movieTitle = movie.title;

        playMovie(movie);

    }



    public void playMovie(Movie movieToPlay) {
        // -1 means the service has no download for this id.
        int state = -1;


        Download download = downloader.downloadServiceBinder.findDownloadById(movieToPlay.getId());

        if (download != null) {
            state = download.getState();
        }


        // Completed downloads play offline, everything else streams online
        switch (state) {
            // State 3, which showDownloads maps to COMPLETED, plays the local copy through an
            // asset keyed by the movie id.
            case 3:

                IbakaDownloader.DownloadAsset asset = new IbakaDownloader.DownloadAsset(movieToPlay.getId());
                downloader.playOfflineAction(asset);

                break;

            default:
                // A download in any other state shows a toast first; with no download at all, the
                // movie streams without a message.
                if (state != -1) {
                    ToastUtils.showInfoMessageToast(getActivity(), "This movie is currently downloading ! Playing Online");
                }
                Intent movie = new Intent(getActivity(), SimplePlayBackDemo2.class);
                // The player activity receives the movie's bundle plus its id under "movie_id".
                movie.putExtras(movieToPlay.getBundle());
                movie.putExtra("movie_id", movieToPlay.getId());
                startActivity(movie);
                break;
        }


    }
 
}
