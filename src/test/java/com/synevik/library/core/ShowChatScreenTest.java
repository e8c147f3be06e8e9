/*
 * Checks that the app's chat button on the create-account screen starts SyneVikMainActivity, and
 * that the started intent builds into that activity without throwing.
 */
package com.synevik.library.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.CreateAccountActivity;
import com.synevik.library.ui.screens.main.SyneVikMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowChatScreenTest {

    @Test
    public void supportChatButtonOpensTheSdkMainScreen() {
        // The app's screens reach its backend: start its stand-in before their clients are made.
        assertNotNull(Backend.SERVER);
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        create.findViewById(R.id.chat_button).performClick();
        // Robolectric records the started intent rather than launching the activity.
        Intent started = shadowOf(create).getNextStartedActivity();
        assertEquals(SyneVikMainActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so any failure in the SDK screen's startup fails
        // the test.
        Robolectric.buildActivity(SyneVikMainActivity.class, started).setup();
    }
}
