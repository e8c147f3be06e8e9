/*
 * Checks the details screen reached by tapping a title on the signed-in home screen. The tests
 * cover its title, recommendations, share intent and saved-state restore, a series' seasons and
 * episodes, adding to My List and recording a like. Answers arrive asynchronously from the test
 * backend, so the tests wait with Backend.await before checking, and read the stored account back
 * from SERVER.
 */
package com.solrivan.mobile.content;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.Episodes;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.MyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric runs the activities on the JVM, and the tests drive the main looper themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsTest {

    /** Taps the title at this position of the home screen's first row and returns the details screen's home. */
    private static MainActivity details(int category, int position) {
        // Signs in with a test account on the home screen.
        MainActivity home = Home.open("ada@mail.test", "secret123", true);
        // Each category section holds rows, and the first row holds the horizontal movies list
        // tapped below.
        RecyclerView row = Home.row(home.findViewById(category), 0).findViewById(R.id.movies);
        Home.row(row, position).performClick();
        // Runs the tasks the click posted so the details screen is showing before the helper
        // returns.
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void detailsShowTheTitleItsRecommendationsAndShareIt() {
        MainActivity home = details(R.id.trending, 0);
        assertEquals("River Town", ((TextView) home.findViewById(R.id.movie_name)).getText().toString());
        RecyclerView more = home.findViewById(R.id.more_movie);
        // Recommendations load after the title, so the test waits for at least one.
        Backend.await(() -> more.getAdapter().getItemCount() > 0);
        home.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share starts a chooser; the real share intent is nested in EXTRA_INTENT, and its
        // text must name the title.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("River Town"));
    }

    @Test
    public void detailsRecreatedByTheSystemShowTheSameTitle() {
        MainActivity home = details(R.id.trending, 0);
        android.os.Bundle state = new android.os.Bundle();
        // Saves the state as the system would, then builds a new activity from the same intent and
        // that bundle.
        new android.app.Instrumentation().callActivityOnSaveInstanceState(home, state);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup(state).get();
        ShadowLooper.idleMainLooper();
        assertEquals("River Town", ((TextView) recreated.findViewById(R.id.movie_name)).getText().toString());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.movie_name)).getText().toString();
    }

    @Test
    public void aSeriesOffersItsSeasonsAndListsItsEpisodesWithTitles() {
        MainActivity home = details(R.id.categories, 0);
        // The season spinner must hold six entries for this series.
        assertEquals(6, ((Spinner) home.findViewById(R.id.season_spinner)).getAdapter().getCount());
        assertEquals("Harbour 2: The Storm", title(Home.row(home.findViewById(R.id.more_movie), 1)));
        // the player's episode picker, as the player opens it for this series
        Episodes picker = Robolectric.buildActivity(Episodes.class, new Intent().putExtra(SimplePlayBackDemo2.MOVIE_ID, "m3")).setup().get();
        RecyclerView episodes = picker.findViewById(R.id.episodes_list);
        assertEquals("Harbour 1: Low Tide", title(Home.row(episodes, 0)));
        // The series has exactly two episodes in the list.
        assertEquals(2, episodes.getAdapter().getItemCount());
    }

    @Test
    public void addToMyListStoresItAndMyListShowsIt() {
        MainActivity home = details(R.id.trending, 1);
        home.findViewById(R.id.add).performClick();
        // Waits until the add reaches the account's stored list.
        Backend.await(() -> SERVER.user("ada@mail.test").getAsJsonArray("myList").size() > 0);
        MyList list = Robolectric.buildActivity(MyList.class).setup().get();
        Backend.await(() -> list.<RecyclerView>findViewById(R.id.my_likes).getAdapter().getItemCount() > 0);
        boolean found = false;
        // found becomes true as soon as any stored id equals m2, and then stays true.
        for (JsonElement id : SERVER.user("ada@mail.test").getAsJsonArray("myList")) found |= id.getAsString().equals("m2");
        assertTrue(found);
    }

    @Test
    public void likingATitleRecordsTheLike() {
        MainActivity home = details(R.id.trending, 0);
        home.findViewById(R.id.like).performClick();
        // The like button opens a popup, and its like option records the choice.
        Home.popup().findViewById(R.id.like_movie).performClick();
        // String.valueOf of a JSON string keeps its quotes, so "like" arrives quoted and the
        // quotes are stripped. A missing field gives the text null, which never matches.
        Backend.await(() -> "like".equals(String.valueOf(SERVER.user("ada@mail.test").get("liked_m1")).replace("\"", "")));
    }
}
