/*
 * Shows a season list, opened from DownloadFragment when a seasonal movie is tapped. The rows are
 * four fixed Movie objects built in code each time the view is created, not data from the download
 * service. Creating the view also turns on the host's action bar with an up arrow. The downloader
 * is created in onCreate and receives the fragment's start, stop and permission-result calls, but
 * every listener callback is empty, so its connection changes nothing on screen.
 */
package com.solrivan.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.DownloadSeasonMoviesAdapter;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.playback.sdk.downloader.IbakaDownloader;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DownloadSeasonFragment extends Fragment implements DownloadSeasonMoviesAdapter.onMovieClickCallback , IbakaDownloader.DownloaderListener {

    private Unbinder unbinder;
    private DownloadSeasonMoviesAdapter mAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Package-private and created in onCreate; only the lifecycle forwarding uses it.
     */
    IbakaDownloader downloader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloader = new IbakaDownloader(this);
        downloader.onCreate(this);

    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_download_season, container, false);
        // After binding, the host's action bar is shown with the up arrow. This requires the host
        // to be an AppCompatActivity with a support action bar; otherwise the cast or the call
        // throws.
        unbinder = ButterKnife.bind(this, rootView);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs for each new view, so returning from the back stack rebuilds the adapter and the
        // rows.
        showDownloads();
    }

    private void showDownloads() {
        // A fresh adapter on each call. The layout manager and animator are set again with it
        // because the RecyclerView belongs to the new view.
        mAdapter = new DownloadSeasonMoviesAdapter(this);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);


        // Seasons 1 to 3 are marked COMPLETED with 100, and season 4 is DOWNLOADING with 65; every
        // entry uses the same two image strings.
        List<Movie> movies = new ArrayList<>();

        Movie movie = new Movie("Season 1", "https://m.nigerianmovies.com.ng/wp-content/uploads/2019/02/its-her-day.jpg", "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg", 100, Movie.Status.COMPLETED);
        movies.add(movie);
        movie = new Movie("Season 2", "https://m.nigerianmovies.com.ng/wp-content/uploads/2019/02/its-her-day.jpg", "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg", 100, Movie.Status.COMPLETED);
        movies.add(movie);
        movie = new Movie("Season 3", "https://m.nigerianmovies.com.ng/wp-content/uploads/2019/02/its-her-day.jpg", "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg", 100, Movie.Status.COMPLETED);
        movies.add(movie);
        movie = new Movie("Season 4", "https://m.nigerianmovies.com.ng/wp-content/uploads/2019/02/its-her-day.jpg", "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg", 65, Movie.Status.DOWNLOADING);
        movies.add(movie);


        mAdapter.swapItems(movies);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound RecyclerView field; showDownloads must not run after this.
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
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the downloader after the super call.
        downloader.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    /**
     * Left empty: the rows never change after onViewCreated, whatever the service does.
     */
    @Override
    public void onDownloaderConnected() {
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


}
