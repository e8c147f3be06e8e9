/*
 * Opens the search tab of a paid account's home and checks the two titles shown before any query.
 * It types a partial title and waits for the debounced result, then taps that result to open its
 * details.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void popularTitlesFirstThenADebouncedSearchAndATapOpensDetails() throws InterruptedException {
        MainActivity home = Home.open("ada@mail.test", "secret123", true);
        home.findViewById(R.id.nav_search).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());

        ((EditText) home.findViewById(R.id.search_edittext)).setText("harb");
        // Both real time and looper time are advanced, so the debounced search runs whichever
        // clock it waits on.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Backend.await(() -> grid.getAdapter().getItemCount() == 1);

        Home.row(grid, 0).performClick();
        // The details view takes the grid's place, so its name field exists only after the tap's
        // work has run.
        Backend.await(() -> home.findViewById(R.id.movie_name) != null);
        assertEquals("Harbour Season 1", ((TextView) home.findViewById(R.id.movie_name)).getText().toString());
    }
}
