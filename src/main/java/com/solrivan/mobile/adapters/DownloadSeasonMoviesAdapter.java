/*
 * Lists the episodes of a season download, showing a thumbnail, title and status line in each row.
 * swapItems installs the list. onBindViewHolder passes each Movie to MovieItemViewHolder.bindType,
 * which sets the status text and progress bars for COMPLETED, PAUSED or any other status. No click
 * handling is wired up here: the callback interface declares no methods and onClick has an empty
 * body.
 */
package com.solrivan.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.Movie;

import java.util.List;
import java.util.Objects;

public class DownloadSeasonMoviesAdapter extends RecyclerView.Adapter<DownloadSeasonMoviesAdapter.ViewHolder> {

    private List<Movie> movieList;

    private onMovieClickCallback callback;

    public DownloadSeasonMoviesAdapter( onMovieClickCallback callback) {
        this.callback = callback;
    }



    /**
     * Declares no methods, yet the constructor still takes an instance of it.
     */
    public interface onMovieClickCallback {

    }

    public void swapItems(List<Movie> movieList) {

        if (movieList == null)
            return;

        // The earlier list is emptied in place when a different list replaces it. The identity
        // check skips this when the same list is passed again, because clearing it would empty the
        // list that is about to be shown.
        if (this.movieList != null && this.movieList != movieList) {
            this.movieList.clear();
        }

        this.movieList = movieList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.download_season_movie_adapter_item, parent, false);
        return new MovieItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Throws if the list has not been set, though getItemCount is 0 in that state, so binding
        // should not be reached.
        Movie item = movieList.get(position);
        if (item == null) return;

        holder.bindType(item);
        // Keeps this holder tied to its position, so visibility changes made for one status never
        // show up on another row.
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

    public class MovieItemViewHolder extends ViewHolder implements View.OnClickListener {

        @BindView(R.id.thumbnail)
        ImageView thumbnail;
        @BindView(R.id.movie_name)
        TextView movieName;
        @BindView(R.id.download_status)
        TextView downloadStatus;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.progress_bar_paused)
        ProgressBar progressBarPaused;
        @BindView(R.id.action_buttons)
        ViewGroup group;

        private MovieItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindType(Movie item) {

            movieName.setText(item.getTitle());
            progressBar.setProgress(item.getDownloadProgress());
            // The image address comes from getThumb in this adapter.
            String url=item.getThumb();
            Glide.with(Objects.requireNonNull(thumbnail.getContext()))
                    .load(url)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnail);

            // The text is fixed at "100% Completed" whatever value getDownloadProgress returns.
            if(item.getDownloadStatus()== Movie.Status.COMPLETED){
                group.setVisibility(View.GONE);
                downloadStatus.setText("100% "+"Completed");
            }else if(item.getDownloadStatus()== Movie.Status.PAUSED){
                // The paused bar takes over the progress display. INVISIBLE keeps the hidden bar's
                // space in the layout.
                downloadStatus.setText("Paused");
                progressBarPaused.setVisibility(View.VISIBLE);
                progressBarPaused.setProgress(item.getDownloadProgress());
                progressBar.setVisibility(View.INVISIBLE);

            }else {
                // Covers every status other than COMPLETED and PAUSED, for example 75 gives "75%
                // Downloading...".
                downloadStatus.setText(item.getDownloadProgress()+"% "+"Downloading...");

            }


        }

        @Override
        public void onClick(View view) {

        }
    }

}
