/*
 * Checks the launcher flow. The launched activity must be the onboarding screen, and its "Sign in"
 * button must start the sign-in screen while its create-account button starts account creation.
 * Robolectric does not open the next activity on a click, so each one is read back as an intent
 * from the shadow activity's queue of started activities.
 */
package com.solrivan.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.solrivan.mobile.activities.CreateAccountActivity;
import com.solrivan.mobile.activities.OnboardingActivity;
import com.solrivan.mobile.activities.SigninActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its manifest's launcher and leads to sign-in and to creating an account. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsOnboardingAndLeadsToSignInAndCreateAccount() throws Exception {
        Activity first = AppStart.launch();
        assertEquals(OnboardingActivity.class, first.getClass());
        Button signIn = first.findViewById(R.id.sign_in_btn);
        assertEquals("Sign in", signIn.getText().toString());

        signIn.performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent from the create-account click.
        assertEquals(SigninActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        first.findViewById(R.id.create_account_btn).performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
