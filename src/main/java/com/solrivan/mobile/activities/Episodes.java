/*
 * Looks the movie up by the id extra, fills the list with the entries from its getSeasons(), and
 * on a tap returns that entry's id and closes. An id with no matching movie shows an empty list
 * instead of failing.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.adapters.EpisodesMoviesAdapter;
import com.solrivan.mobile.model.Movie;

import java.util.ArrayList;

/**
 * The player's episode picker: lists the episodes of the movie in the MOVIE_ID extra and returns
 * the tapped one as "episode_id".
 */
public class Episodes extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);
        Movie movie = Movie.getMovieWithID(getIntent().getStringExtra(SimplePlayBackDemo2.MOVIE_ID));
        EpisodesMoviesAdapter adapter = new EpisodesMoviesAdapter(episode -> {
            setResult(RESULT_OK, new Intent().putExtra("episode_id", episode.getId()));
            finish();
        });
        RecyclerView list = findViewById(R.id.episodes_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The list is copied, so the adapter does not hold the movie's own collection.
        adapter.swapItems(movie == null ? new ArrayList<>() : new ArrayList<>(movie.getSeasons()));
    }
}
