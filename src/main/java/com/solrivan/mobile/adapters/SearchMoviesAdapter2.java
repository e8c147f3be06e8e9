/*
 * Shows each movie of a list as a thumbnail tile and passes a tapped movie to the callback given
 * at construction. swapItems replaces the list and redraws all tiles; until it is called, or when
 * it is given null, the row is empty.
 */
package com.solrivan.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.Movie;

import java.util.List;

/**
 * A row of movie thumbnails; a tap hands the movie to onViewMore.
 */
public class SearchMoviesAdapter2 extends RecyclerView.Adapter<SearchMoviesAdapter2.MovieItemViewHolder> {

    private List<Movie> movieList;

    private final onMovieClickCallback callback;

    public SearchMoviesAdapter2(onMovieClickCallback callback) {
        this.callback = callback;
    }

    public interface onMovieClickCallback {
        void onViewMore(Movie movie);
    }

    /**
     * Keeps the caller's list by reference; later edits to it show only after another swapItems or
     * notify call.
     */
    public void swapItems(List<Movie> movieList) {
        this.movieList = movieList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MovieItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_movie_adapter_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MovieItemViewHolder holder, int position) {
        Movie item = movieList.get(position);
        // Set on each bind because holders are recycled; the lambda captures the movie at this
        // position.
        holder.itemView.setOnClickListener(view -> callback.onViewMore(item));
        // thumbnail(0.5f) first shows a half-size load of the same image until the full one
        // arrives. ALL caches both the source image and the resized image on disk.
        Glide.with(holder.thumbnail.getContext())
                .load(item.thumbnail)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return movieList == null ? 0 : movieList.size();
    }

    static class MovieItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        MovieItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
