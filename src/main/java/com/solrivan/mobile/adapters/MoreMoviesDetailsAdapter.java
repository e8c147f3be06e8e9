/*
 * Binds a list of Movie episodes to rows that show the title, the length and a thumbnail, and
 * forwards play and download taps to a callback. The owning screen passes the callback once, at
 * construction. It later hands over the list through swapItems, which replaces the whole data set
 * and redraws every row. Until a list arrives, the adapter reports zero rows.
 */
package com.solrivan.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrivan.mobile.R;
import com.solrivan.mobile.model.Movie;

import java.util.List;

/**
 * The episodes of a seasonal title on its details screen, each with a play and a download button.
 */
public class MoreMoviesDetailsAdapter extends RecyclerView.Adapter<MoreMoviesDetailsAdapter.EpisodeViewHolder> {

    /**
     * Null until swapItems is first called; getItemCount treats null as empty.
     */
    private List<Movie> episodes;

    private final onMovieClickCallback callback;

    public MoreMoviesDetailsAdapter(onMovieClickCallback callback) {
        this.callback = callback;
    }

    public interface onMovieClickCallback {
        void onPlayEpisode(Movie movie);

        void onDownloadEpisode(Movie movie);
    }

    public void swapItems(List<Movie> episodes) {
        // The list is kept by reference, not copied, so changes to it show only after another
        // swapItems call.
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpisodeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_movies_details_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        Movie episode = episodes.get(position);
        holder.title.setText(episode.title);
        holder.duration.setText(episode.movieLength);
        // Listeners are set again on every bind because holders are recycled. Each lambda captures
        // this row's episode, so a recycled row never reports an older item.
        holder.play.setOnClickListener(view -> callback.onPlayEpisode(episode));
        holder.download.setOnClickListener(view -> callback.onDownloadEpisode(episode));
        // DiskCacheStrategy.ALL keeps both the fetched image and its resized form on disk, so
        // scrolling back reuses them.
        Glide.with(holder.thumbnail.getContext())
                .load(episode.thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return episodes == null ? 0 : episodes.size();
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title, duration;
        final ImageButton play, download;

        EpisodeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.movie_name);
            duration = view.findViewById(R.id.movie_duration);
            play = view.findViewById(R.id.play_btn);
            download = view.findViewById(R.id.download);
        }
    }
}
