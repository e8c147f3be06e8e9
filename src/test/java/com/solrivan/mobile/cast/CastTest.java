package com.solrivan.mobile.cast;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.android.gms.dynamite.DynamiteModule;
import com.solrivan.mobile.SimplePlayBackDemo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player screen's Cast set-up reads the app's Cast options and runs to Play services' Cast module, absent here. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void playerScreenCastRunsToPlayServices() {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), SimplePlayBackDemo2.class)
                .putExtra("INTENT_URL", "http://127.0.0.1:1/demo.mpd").putExtra("movie_id", "m1");
        try {
            Robolectric.buildActivity(SimplePlayBackDemo2.class, play).create();
            fail("CastContext needs Play services");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), e.getCause() instanceof DynamiteModule.LoadingException);
        }
    }
}
