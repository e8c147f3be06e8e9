/*
 * Lowers the app's version constant before sign-in, so the home screen's version check finds an
 * older build. The test then taps the popup's update button and checks that it starts a view
 * intent for the app's store page.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    /**
     * Constant.APP_VERSION is static and outlives a single test, so it is set back after each run.
     */
    @After
    public void restoreVersion() {
        Constant.APP_VERSION = "3.6";
    }

    @Test
    public void anOlderBuildIsOfferedTheStoreUpdate() {
        Backend.SERVER.log(); // the stand-in is up and the app pointed at it before Constant loads
        Constant.APP_VERSION = "3.5";
        MainActivity home = Backend.signIn("ada@mail.test", "secret123");
        // The prompt appears only after the version answer, so the latest popup window is awaited
        // rather than read at once.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        prompt.getContentView().findViewById(R.id.update_btn).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.solrivan.mobile", store.getDataString());
    }
}
