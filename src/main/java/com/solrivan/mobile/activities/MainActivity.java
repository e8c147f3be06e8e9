/*
 * Hosts one fragment at a time in R.id.container, swapping it through show() from the bottom
 * navigation buttons and from the menu callback datapassed, and checks the backend's app version
 * once on creation. It also receives popup menu choices and Cast callbacks through the interfaces
 * it implements, storing the latest Cast image URL in castImageUrl.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.Interface.CheckChromeCast;
import com.solrivan.mobile.R;
import com.solrivan.mobile.fragments.DownloadFragment;
import com.solrivan.mobile.fragments.MoreFragment;
import com.solrivan.mobile.fragments.MoviesFragment;
import com.solrivan.mobile.fragments.SearchFragment;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.Popups;

/**
 * The home screen: hosts the movies, search, downloads and more screens in its container, and
 * takes the choices of the home screen's All / TV shows / Movies / My List menu.
 */
public class MainActivity extends BaseActivity implements Popups.passdata, CheckChromeCast, MoviesFragment.updateCasteForMovie {

    public static int isDownload;

    /** The image of the title last sent towards a Cast session. */
    String castImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.nav_movies).setOnClickListener(v -> show(new MoviesFragment()));
        findViewById(R.id.nav_search).setOnClickListener(v -> show(new SearchFragment()));
        findViewById(R.id.nav_downloads).setOnClickListener(v -> show(new DownloadFragment()));
        findViewById(R.id.nav_more).setOnClickListener(v -> show(new MoreFragment()));
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, so adding one here would replace it with a new movies screen.
        if (savedInstanceState == null) show(new MoviesFragment());
        checkAppVersion();
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in the container and no back stack entry is added,
        // so each tap gives a fresh instance and Back leaves the activity instead of returning to
        // the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** Offers the update prompt when the backend's app version differs from this build's. */
    private void checkAppVersion() {
        General.getAppVersion(this, (isDone, response) -> {
            // An empty version from the backend never prompts; any other difference from this
            // build's version, older or newer, does.
            if (isDone && !response.version.isEmpty() && !response.version.equals(Constant.APP_VERSION)) {
                Popups popups = new Popups();
                popups.createPopUpdate(this, getPackageName());
                popups.showPopUpdate();
            }
        });
    }

    public void finished() {
    }

    @Override
    public void datapassed(Object item, int position) {
        if ("My List".equals(item)) startActivity(new Intent(this, MyList.class));
        else if ("All".equals(item)) show(new MoviesFragment());
    }

    @Override
    public void isCastAvailable() {
    }

    @Override
    public void updateForCast(String url) {
        castImageUrl = url;
    }
}
