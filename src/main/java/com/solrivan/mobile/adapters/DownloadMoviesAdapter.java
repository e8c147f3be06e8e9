/*
 * Shows a list of movie downloads in a RecyclerView, with one row per Movie. Row taps, long
 * presses and the play, pause/resume, stop and retry buttons are forwarded to an
 * onMovieClickCallback. swapItems installs the list. onBindViewHolder then passes each Movie to
 * MovieItemViewHolder.bindType, which sets up the row from the download status: COMPLETED, PAUSED,
 * or anything else, which is shown as downloading. The holder's isPlay flag is set while binding
 * and decides whether a tap on the pause button pauses or resumes.
 */
package com.solrivan.mobile.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.solrivan.mobile.fragments.DownloadFragment;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.playback.sdk.downloader.IbakaDownloader;

import java.util.List;
import java.util.Objects;

public class DownloadMoviesAdapter extends RecyclerView.Adapter<DownloadMoviesAdapter.ViewHolder> {

    /**
     * Stays null until the first non-null swapItems call, and getItemCount reports 0 until then.
     */
    private List<Movie> movieList;
    private DownloadFragment fragment;
    /**
     * Only read and written through isCheckMode and setCheckMode, which keep no other state in
     * step with it.
     */
    private boolean CheckMode=false;
    /**
     * Overwritten on every bind, so it holds the most recently bound position, not the position of
     * the row whose button was tapped.
     */
    public int posit;
    private onMovieClickCallback callback;
public IbakaDownloader downloader;
    public DownloadMoviesAdapter(onMovieClickCallback callback,IbakaDownloader downloader) {
        this.callback = callback;
        this.downloader=downloader;
    }


    /**
     * Every button handler in MovieItemViewHolder calls one of these methods. The handlers that
     * pass the holder let the receiver update that row's views directly.
     */
    public interface onMovieClickCallback {
        void onViewMore(Movie movie);

        void onLongPress(Movie movie);

        void onPlayClickOnItem(Movie movie);

        /**
         * The boolean result is not read by the pause handler in this file.
         */
        boolean onPauseClickOnItem(Movie movie, MovieItemViewHolder viewHolder);

        void onRetryClickOnItem(Movie movie, MovieItemViewHolder viewHolder);

        void onStopClickOnItem(Movie movie, MovieItemViewHolder viewHolder);

    }

    /**
     * A null list is ignored. The list is kept by reference, not copied, and the earlier list is
     * left untouched.
     */
    public void swapItems(List<Movie> movieList) {

        if (movieList == null)
            return;

        this.movieList = movieList;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.download_movie_adapter_item, parent, false);
        return new MovieItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int posit) {

        Movie item = movieList.get(posit);
        if (item == null) return;
        // Recorded before binding so the pause handler's log line shows the latest bound position.
        this.posit=posit;


        holder.bindType(item);
        // Stops RecyclerView from reusing this holder for another position, so views hidden for
        // one movie are not carried over to a different one.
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
        public ImageView thumbnail;
        @BindView(R.id.movie_name)
        public TextView movieName;
        Movie item;
        private boolean isPlay;
        @BindView(R.id.download_status)
        public TextView downloadStatus;
        @BindView(R.id.progress_bar)
        public ProgressBar progressBar;
        @BindView(R.id.progress_bar_paused)
        public ProgressBar progressBarPaused;
        @BindView(R.id.action_buttons)
        public ViewGroup group;
        @BindView(R.id.goto_season)
        public ImageButton gotoSeason;
        @BindView(R.id.season_name)
        public TextView seasonName;
        @BindView(R.id.stop_download)
        public ImageButton stopDownloadBtn;
        @BindView(R.id.pause_download)
        public ImageButton pauseBtn;
        @BindView(R.id.retry_download)
        public ImageButton retryBtn;
        @BindView(R.id.play_btn)
        public ImageButton play;

        private MovieItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bindType(Movie item) {
            this.item=item;
            movieName.setText(item.getTitle());

            // Set in every case, even when a later branch hides this bar.
            progressBar.setProgress(item.getDownloadProgress());
            Glide.with(Objects.requireNonNull(thumbnail.getContext()))
                    .load(item.getThumbnail())
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(thumbnail);
            // Hidden by default and shown again only in the COMPLETED branch.
            play.setVisibility(View.GONE);
            if(item.getDownloadStatus()== Movie.Status.COMPLETED){
                group.setVisibility(View.GONE);

                // Bytes are converted to MiB. For example, 524288000 bytes gives 500.00MB, while
                // 1572864000 bytes gives 1500 MiB, which is 999 or more, so the row shows
                // 1500/1024 = 1.46GB.
                double downloadSize=item.getDownloadSize()/(1024.0*1024.0);
                String dSize;
                if(downloadSize<999){
                    // String.format uses the default locale, so the decimal separator follows the
                    // device settings.
                    dSize=String.format( "18+| %.2f%s Completed ",downloadSize,"MB");
                }else{
                    dSize=String.format("18+| %.2f%s Completed ",downloadSize/1024.0,"GB");
                }
                downloadStatus.setText(dSize);
                progressBar.setVisibility(View.GONE);
                progressBarPaused.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                play.setOnClickListener(view -> {
                    callback.onPlayClickOnItem(item);
                });

            }else if(item.getDownloadStatus()== Movie.Status.PAUSED){
                // The progress bars are swapped so the paused bar shows the progress. INVISIBLE
                // keeps the normal bar's space in the layout.
                downloadStatus.setText("Paused");
                progressBarPaused.setVisibility(View.VISIBLE);
                progressBarPaused.setProgress(item.getDownloadProgress());
                progressBar.setVisibility(View.INVISIBLE);
                // The refresh icon and isPlay=false together make the next tap on this button go
                // to onRetryClickOnItem.
                pauseBtn.setImageResource(R.drawable.ic_refresh);
                isPlay=false;

            }else {
                // Reached for every status except COMPLETED and PAUSED, for example 42 gives "42%
                // Downloading...".
                downloadStatus.setText(item.getDownloadProgress()+"% "+"Downloading...");
                pauseBtn.setImageResource(R.drawable.ic_pause);
                isPlay=true;
            }
            // seasonName is only shown or hidden here. Its text is not set in this method.
            if(item.isSeasonal()){
                seasonName.setVisibility(View.VISIBLE);
                gotoSeason.setVisibility(View.VISIBLE);
                gotoSeason.setOnClickListener(view -> {
                    callback.onViewMore(item);
                });
            }else {
                gotoSeason.setVisibility(View.GONE);
                seasonName.setVisibility(View.GONE);

            }
            // The selected state follows the movie's checked flag, so the row's selector drawable
            // can show it.
            if (item.isChecked()) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }

            itemView.setOnClickListener(view -> {
                callback.onViewMore(item);
            });
            // Returning true consumes the long press, so no normal click follows it.
            itemView.setOnLongClickListener(view -> {
                callback.onLongPress(item);
                return true;
            });
            stopDownloadBtn.setOnClickListener(view -> {
                callback.onStopClickOnItem(item,MovieItemViewHolder.this);
            });
            // Uses the isPlay value fixed at bind time. The icon is not changed here, so the row
            // only changes once it is rebound or the callback updates the holder it receives.
            pauseBtn.setOnClickListener(view -> {
                try {
                if(isPlay){
                    callback.onPauseClickOnItem(item,MovieItemViewHolder.this);
                }
                else {
                    callback.onRetryClickOnItem(item,MovieItemViewHolder.this);
                }

                Log.d("ddownload",posit+"");
                }catch (Exception e){}

            });
            retryBtn.setOnClickListener(view -> {
                callback.onRetryClickOnItem(item,MovieItemViewHolder.this);
            });
        }

        /**
         * Forwards to onViewMore, the same as the row tap handler set in bindType.
         */
        @Override
        public void onClick(View view) {
            callback.onViewMore(item);
        }
    }


    public boolean isCheckMode() {
        return CheckMode;
    }

    public void setCheckMode(boolean checkMode) {
        CheckMode = checkMode;
    }
}
