/*
 * Signs in a paid account and checks what the home screen builds from the server's catalogue. It
 * reads the first trending category with its two titles and a loaded poster, and the first
 * category row. It then applies a genre filter and uses the menu entry that opens My List.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.MyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeBrowseTest {

    /**
     * Counts the titles in a category row's nested list from its adapter, so the count does not
     * depend on which rows are laid out.
     */
    private static int moviesIn(View categoryRow) {
        return ((RecyclerView) categoryRow.findViewById(R.id.movies)).getAdapter().getItemCount();
    }

    @Test
    public void homeListsTheStandInsCategoriesFiltersByGenreAndOpensMyList() {
        MainActivity home = Home.open("ada@mail.test", "secret123", true);
        RecyclerView trending = home.findViewById(R.id.trending);
        View newReleases = Home.row(trending, 0);
        assertEquals("New Releases", ((TextView) newReleases.findViewById(R.id.category_title)).getText().toString());
        assertEquals(2, moviesIn(newReleases));
        ImageView poster = (ImageView) Home.row(newReleases.findViewById(R.id.movies), 0);
        Backend.await(() -> poster.getDrawable() instanceof BitmapDrawable); // the stand-in's poster, in place of the placeholder shape
        assertEquals("TV Shows", ((TextView) Home.row(home.findViewById(R.id.categories), 0).findViewById(R.id.category_title)).getText().toString());

        home.findViewById(R.id.tv_series_btn).performClick();
        // The filter rebinds the first trending row in place, leaving one title in it.
        Home.choose(2); // All Genre, Drama, Comedy
        assertEquals(1, moviesIn(Home.row(trending, 0)));

        home.findViewById(R.id.movies_btn).performClick();
        Home.choose(3); // All, Tv Shows, Movies, My List
        // The fourth entry starts an activity instead of filtering, so the assertion reads the
        // intent the home screen queued.
        assertEquals(MyList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
