/*
 * Drives the episodes popup list. swapItems installs the list, and onBindViewHolder passes each
 * Movie to MovieItemViewHolder.bindType. bindType reads the movie's title and thumbnail fields
 * directly and attaches a fresh click listener for that movie. Holders are bound once per position
 * and marked non-recyclable, so each row keeps the movie it was bound to.
 */
package com.solrivan.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.Movie;

import java.util.List;

/**
 * Adapter for the episodes popup; each row shows an episode's thumbnail and title and forwards taps
 * to onViewMore.
 */
public class EpisodesMoviesAdapter extends RecyclerView.Adapter<EpisodesMoviesAdapter.ViewHolder> {

    /**
     * Null until the first non-null swapItems call, and getItemCount returns 0 while it is null.
     */
    private List<Movie> movieList;

    private onMovieClickCallback callback;

    public EpisodesMoviesAdapter( onMovieClickCallback callback) {
        this.callback = callback;
    }



    public interface onMovieClickCallback {
        void onViewMore(Movie movie);
    }

    /**
     * A null list is ignored. A different earlier list is cleared in place before being replaced,
     * which empties it for any other holder of it.
     */
    public void swapItems(List<Movie> movieList) {

        if (movieList == null)
            return;

        if (this.movieList != null && this.movieList != movieList) {
            this.movieList.clear();
        }

        this.movieList = movieList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EpisodesMoviesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.popup_episodes_adapter_item, parent, false);
        return new EpisodesMoviesAdapter.MovieItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodesMoviesAdapter.ViewHolder holder, int position) {

        // Throws for a missing list. Because getItemCount is 0 when the list is null, RecyclerView
        // asks for no positions in that case.
        Movie item = movieList.get(position);
        if (item == null) return;

        holder.bindType(item);
        // Prevents RecyclerView from reusing this holder for a different position while the flag
        // is set.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return movieList == null ? 0 : movieList.size();
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View view) {
            super(view);
        }

        public abstract void bindType(Movie item);
    }

    public class MovieItemViewHolder extends EpisodesMoviesAdapter.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private TextView movieName;
        private TextView movieDuration;
        private TextView movieDescription;

        private MovieItemViewHolder(View view) {
            super(view);
            // The views are looked up once per holder, so bindType does no searching of the view
            // tree.
            thumbnail = view.findViewById(R.id.thumbnail);
            movieName = view.findViewById(R.id.movie_name);
        }

        @Override
        public void bindType(Movie item) {
            // Reads the public title and thumbnail fields directly, not through getters.
            movieName.setText(item.title);
            // Glide runs here with its default caching and no reduced-size preview, unlike the
            // download adapters.
            Glide.with(thumbnail.getContext()).load(item.thumbnail).into(thumbnail);

            // The listener is replaced on each bind, so it always captures the movie currently
            // shown in this row.
            itemView.setOnClickListener(view -> {
                callback.onViewMore(item);
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

}
