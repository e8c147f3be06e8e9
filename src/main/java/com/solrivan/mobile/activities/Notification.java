/*
 * Lists notifications stored as JSON in shared preferences and plays a tapped notification's
 * stream when canPlayMovie is set. onCreate reads the "notifications" string and parses it with
 * Gson into response objects. It stores their count under "notification_count" and copies titles
 * and messages into the parallel Head and Content lists. The adapter binds each row from Head,
 * Content and notificationresponse at the same position, so all three must keep the same length
 * and order. A row tap builds a Movie from the stored notification and starts SimplePlayBackDemo2
 * with the stream URL and a DRM configuration.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solrivan.mobile.R;
import com.solrivan.mobile.SimplePlayBackDemo2;
import com.solrivan.mobile.adapters.IBKRecyclerAdapter;
import com.solrivan.mobile.adapters.NotificationAdapter;
import com.solrivan.mobile.model.Movie;
import com.solrivan.mobile.utils.MySharedPreferences;
import com.solrivan.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Notification extends BaseActivity implements NotificationAdapter.ItemClickListener {


    @BindView(R.id.back_btn)
    ImageButton backBtn;
    RecyclerView rec;
    /**
     * Filled index for index from notificationresponse, titles in Head and messages in Content.
     */
    ArrayList<String> Head, Content;
    NotificationAdapter adapter;
    private Unbinder unbinder;
    MySharedPreferences mySharedPreferences;
    /**
     * Fully qualified because this activity is itself named Notification, which hides the response
     * type of the same simple name.
     */
    List<com.solrivan.mobile.Apiresponses.Notification> notificationresponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        unbinder = ButterKnife.bind(this);

        backBtn.setOnClickListener((v) -> finish());

        Head = new ArrayList<>();
        Content = new ArrayList<>();

        mySharedPreferences = new MySharedPreferences(this);
        String allnotifications = mySharedPreferences.getSharedPreferencesString("notifications");
        Gson gson = new GsonBuilder().create();
         // The anonymous TypeToken subclass keeps the List element type for Gson; a null result is
         // handled just below.
         notificationresponse   = gson.fromJson(allnotifications, new TypeToken<List<com.solrivan.mobile.Apiresponses.Notification>>() {
        }.getType());
        // A null result becomes an empty list, so the size calls and loops below work and the
        // screen shows no rows.
        if (notificationresponse == null) {
            notificationresponse = new ArrayList<>();
        }

        // Writes the number just parsed, for example 3 for three stored notifications.
        mySharedPreferences.setIntToSharedpreferences("notification_count",notificationresponse.size());

        for (int i = 0; i <= notificationresponse.size() - 1; i++) {
            Head.add(notificationresponse.get(i).title);
            Content.add(notificationresponse.get(i).message);
        }
        // get(0) is reached only when at least one notification exists.
        if(notificationresponse.size()>0){
            Log.i("gotten",notificationresponse.get(0).status);
        }

        // This local adapter, not the adapter field, is the one given to the RecyclerView.
        IBKRecyclerAdapter  adapter = new IBKRecyclerAdapter(R.layout.re_item_notification, ((holder, position) -> {
            TextView head = holder.itemView.findViewById(R.id.notif_head);
            TextView content = holder.itemView.findViewById(R.id.notif_content);
            ImageView image = holder.itemView.findViewById(R.id.thumbnail);

            head.setText(Head.get(position));
            content.setText(Content.get(position));
            // Copies title, banner, message and stream URL from the stored notification at this
            // position into a new Movie.
            holder.itemView.setOnClickListener((v) -> {
                Movie movie = new Movie();
                movie.title = notificationresponse.get(position).title;
                movie.dropdownBanner = notificationresponse.get(position).banner;
                movie.synopsis = notificationresponse.get(position).message;
                movie.url_2 = notificationresponse.get(position).url_2;

                // Without canPlayMovie the tap only shows an info toast and nothing is launched.
                if (canPlayMovie) {
                    // movieTitle and movieCastImg are static fields on Movie, set before the
                    // player activity starts.
                    Movie.movieTitle = movie.title;
                    String movieToplay;
                    // A notification with no stream of its own plays the fixed stream URL.
                    if (movie.url_2.isEmpty()) {
                        movieToplay = "https://cdn.example/dash/movie.mpd";


                    } else {
                        movieToplay = movie.url_2;
                    }
                    Movie.movieCastImg = movie.dropdownBanner;
                    Intent intent = new Intent(Notification.this, SimplePlayBackDemo2.class);
                    intent.putExtra("INTENT_URL", movieToplay);


                    intent.putExtra(
                            "INTENT_DRM_CONFIGURATION",
                            new DrmTodayConfiguration.Builder(
                                    "https://lic.staging.drmtoday.com",
                                    "purchase",
                                    "p0",
                                    "MERCHANT_ID",
                                    "",
                                    Drm.BestAvailable
                            ).get());
                    startActivity(intent);

                } else {
                    ToastUtils.showInfoMessageToast(Notification.this, "you have no subscription");
                }
            });

            //image
            Glide.with(Objects.requireNonNull(image.getContext()))
                    .load(notificationresponse.get(position).banner)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);

        }));

        // Looked up with findViewById rather than bound by ButterKnife, unlike backBtn.
        RecyclerView recyclerView = findViewById(R.id.rec_notif);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Head decides the item count, one row per title; the bind lambda indexes Head, Content
        // and notificationresponse by that same position.
        adapter.swapItems(Head);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();


        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so any menu selection counts as handled.
        return true;

    }

    /**
     * Row taps are handled by the listeners set in the bind lambda, so this interface method stays
     * empty.
     */
    @Override
    public void onItemClick(View view, int position) {

    }


}
