/*
 * Shows a profile screen with a plan spinner, a top-up button and a horizontal strip of movies.
 * onCreate binds the views with ButterKnife and wires the button to open SelectYourBankPopup. It
 * fills the spinner from a fixed list of strings and builds five Movie objects with identical
 * arguments. Those movies go to a SearchMoviesAdapter2 on the horizontal RecyclerView, with the
 * activity passed in as the adapter's click callback. onDestroy releases the bindings.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrivan.mobile.R;
import com.solrivan.mobile.adapters.SearchMoviesAdapter2;
import com.solrivan.mobile.adapters.TrendingMoviesAdapter;
import com.solrivan.mobile.model.Movie;

import java.util.ArrayList;
import java.util.List;

public class MyProfileActivity extends AppCompatActivity implements TrendingMoviesAdapter.onMovieClickCallback, SearchMoviesAdapter2.onMovieClickCallback {
    /**
     * Empty body: the adapter's view-more callback is accepted and ignored.
     */
    @Override
    public void onViewMore(Movie movie) {

    }

    /**
     * Adapter for the horizontal movie strip shown in recentlyRecyclerView.
     */
    private SearchMoviesAdapter2 mTrendingAdapter;


    @BindView(R.id.plan_spinner)
    AppCompatSpinner planSpinner;

    @BindView(R.id.recycler_view)
    RecyclerView recentlyRecyclerView;

    @BindView(R.id.top_up_btn)
    Button topupBtn;

    private Unbinder unbinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // Must follow setContentView: the bound fields stay null until this call, and the listener
        // and adapters below dereference them.
        unbinder = ButterKnife.bind(this);

        setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each tap starts a new SelectYourBankPopup with no extras in the Intent.
        topupBtn.setOnClickListener((v) -> {
            startActivity(new Intent(this, SelectYourBankPopup.class));
        });


        List<String> planList = new ArrayList<>();
        // Index 0 is the spinner's default selection, so this label shows before any plan is
        // picked.
        planList.add("Data Type");
        planList.add("2GB 1 month");
        planList.add("3GB 8 month");
        planList.add("6GB 1 year");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter <String>(this, android.R.layout.simple_spinner_item, planList);

        // simple_spinner_item draws the closed spinner, and the dropdown resource draws each row
        // of the open list.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        planSpinner.setAdapter(dataAdapter);


        List<Movie> movies = new ArrayList<>();
        // All five entries take the same constructor arguments, so the strip shows five identical
        // cards.
        Movie m1 = new Movie(

                "B.I.G (Banana Island Guest)",
                "",
                "https://i.ytimg.com/vi/nSUrSmLknEQ/maxresdefault.jpg",
                "Everyone in the osayande family worries about isoken, Although she has what appears to have a perfect life, Isoken is still unmarried at 34",
                "1h38m",
                "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg");

        Movie m2 = new Movie(

                "B.I.G (Banana Island Guest)",
                "",
                "https://i.ytimg.com/vi/nSUrSmLknEQ/maxresdefault.jpg",
                "Everyone in the osayande family worries about isoken, Although she has what appears to have a perfect life, Isoken is still unmarried at 34",
                "1h38m",
                "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg");

        Movie m3 = new Movie(

                "B.I.G (Banana Island Guest)",
                "",
                "https://i.ytimg.com/vi/nSUrSmLknEQ/maxresdefault.jpg",
                "Everyone in the osayande family worries about isoken, Although she has what appears to have a perfect life, Isoken is still unmarried at 34",
                "1h38m",
                "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg");

        Movie m4 = new Movie(

                "B.I.G (Banana Island Guest)",
                "",
                "https://i.ytimg.com/vi/nSUrSmLknEQ/maxresdefault.jpg",
                "Everyone in the osayande family worries about isoken, Although she has what appears to have a perfect life, Isoken is still unmarried at 34",
                "1h38m",
                "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg");

        Movie m5 = new Movie(

                "B.I.G (Banana Island Guest)",
                "",
                "https://i.ytimg.com/vi/nSUrSmLknEQ/maxresdefault.jpg",
                "Everyone in the osayande family worries about isoken, Although she has what appears to have a perfect life, Isoken is still unmarried at 34",
                "1h38m",
                "https://upload.wikimedia.org/wikipedia/en/thumb/8/84/Prison_Break_%28miniseries%29.jpg/220px-Prison_Break_%28miniseries%29.jpg");
        // Insertion order is display order, left to right.
        movies.add(m1);
        movies.add(m2);
        movies.add(m3);
        movies.add(m4);
        movies.add(m5);

        // The activity is passed as the click callback, which is why it implements
        // SearchMoviesAdapter2.onMovieClickCallback.
        mTrendingAdapter = new SearchMoviesAdapter2(this);

        // Horizontal and not reversed: the first movie sits at the start edge and the strip
        // scrolls sideways.
        recentlyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recentlyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recentlyRecyclerView.setAdapter( mTrendingAdapter);
        // Items are swapped in after the adapter is attached, so the strip fills on its first
        // layout.
        mTrendingAdapter.swapItems(movies);



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound view fields; a second unbind throws.
        unbinder.unbind();
    }
}
