/*
 * Plain data class that Gson fills from the backend's JSON. It also carries transient download
 * fields the app sets itself, and process-wide statics that hold the loaded catalogue, the search
 * results and the title picked for playback. Other screens set the static lists and read them back
 * here. getMovieWithID searches the catalogue and, one level down, each title's episodes.
 * getBundle lazily builds the player's start parameters from url_2.
 */
package com.solrivan.mobile.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie or episode as the backend lists it, with the download state the downloads screen keeps
 * on it and the statics that carry the chosen title to the player screen.
 */
public class Movie {

    public enum Status { UNKNOWN, PENDING, DOWNLOADING, PAUSED, COMPLETED }

    /** The stream, title and cast image of the title last chosen for playback. */
    public static String movieToPlay = "";
    public static String movieTitle = "";
    public static String movieCastImg = "";

    /**
     * Null until setTestMovies runs; until then getMovieWithID returns null for any id.
     */
    private static List<Movie> testMovies;
    private static List<Movie> searchMovies;
    private static Movie currentlyPlayingMovie;

    /**
     * The JSON keys "_id" and "movie_length" map to id and movieLength; the other fields use their
     * own names as keys.
     */
    @SerializedName("_id")
    public String id = "";
    public String title = "";
    public String url_1 = "";
    public String url_2 = "";
    public String banner = "";
    public String thumbnail = "";
    public String dropdownBanner = "";
    public String synopsis = "";
    @SerializedName("movie_length")
    public String movieLength = "";
    /**
     * Defaults are empty rather than null, so a JSON object lacking these keys still yields empty
     * arrays and an empty episode list.
     */
    public String[] cast = {};
    public String[] genre = {};
    public String[] category = {};
    public boolean hasOtherSeasons;
    /** The episodes of a seasonal title, in playing order. */
    public List<Movie> seasons = new ArrayList<>();

    /**
     * Transient, so Gson neither reads nor writes these; they exist only in memory.
     */
    private transient String thumb;
    private transient Bundle bundle;
    private transient boolean checked;
    private transient int downloadProgress;
    private transient Status downloadStatus = Status.UNKNOWN;
    private transient long downloadSize;

    public Movie() {
    }

    public Movie(String title, String url_2, String banner, String synopsis, String movieLength, String thumbnail) {
        this.title = title;
        this.url_2 = url_2;
        this.banner = banner;
        this.synopsis = synopsis;
        this.movieLength = movieLength;
        this.thumbnail = thumbnail;
        // In this constructor, thumb starts equal to thumbnail.
        this.thumb = thumbnail;
    }

    public Movie(String title, String thumb, String thumbnail, int downloadProgress, Status downloadStatus) {
        this.title = title;
        this.thumb = thumb;
        this.thumbnail = thumbnail;
        this.downloadProgress = downloadProgress;
        this.downloadStatus = downloadStatus;
    }

    /** The loaded movie with this id (an episode's id finds the episode), or null. */
    public static Movie getMovieWithID(String id) {
        if (testMovies == null) return null;
        for (Movie movie : testMovies) {
            // id must not be null, since equals is called on it.
            if (id.equals(movie.id)) return movie;
            // Only a title's direct episodes are searched. Example: with one title "a" whose
            // seasons hold episode "e1", looking up "e1" misses "a" and returns the episode.
            Movie episode = getMovieWithID(movie.seasons, id);
            if (episode != null) return episode;
        }
        return null;
    }

    public static Movie getMovieWithID(List<Movie> movies, String id) {
        for (Movie movie : movies) {
            // Returns the first match, so when ids repeat, a later item is never found.
            if (movie.id.equals(id)) return movie;
        }
        return null;
    }

    public static List<Movie> getTestMovies() {
        return testMovies;
    }

    public static void setTestMovies(List<Movie> movies) {
        testMovies = movies;
    }

    public static List<Movie> getSearchMovies() {
        return searchMovies;
    }

    public static void setSearchMovies(List<Movie> movies) {
        searchMovies = movies;
    }

    public static void setCurrentlyPlayingMovie(Movie movie) {
        currentlyPlayingMovie = movie;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isSeasonal() {
        return hasOtherSeasons;
    }

    public List<Movie> getSeasons() {
        return seasons;
    }

    /**
     * The player's open parameters: the bundle a screen set, else the stream URL that the play
     * buttons put under INTENT_URL.
     */
    public Bundle getBundle() {
        // Built once and cached, so changing url_2 afterwards does not alter it; setBundle(null)
        // makes the next call rebuild it.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("INTENT_URL", url_2);
        }
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public Status getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Status downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
