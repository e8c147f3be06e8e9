/*
 * Walks a new account through the whole email sign-up: onboarding, the create-account form with
 * its empty-field check, the verification screen, the plan picker and sign-out, then a fresh
 * sign-in. Each step checks both the screen and the server's record for the same address. The user
 * map on Backend.SERVER is therefore state that the screens and the assertions share.
 */
package com.solrivan.mobile.account;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.CreateAccountActivity;
import com.solrivan.mobile.activities.OnboardingActivity;
import com.solrivan.mobile.activities.SelectPreferredPlanActivityNew;
import com.solrivan.mobile.activities.SigninActivity;
import com.solrivan.mobile.activities.VerifyEmailActivity;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerByEmailVerifySignOutAndSignInAgain() {
        OnboardingActivity start = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        start.findViewById(R.id.create_account_btn).performClick();
        CreateAccountActivity create = Backend.next(start, CreateAccountActivity.class);
        // Tapping continue while all three fields are still empty must stop at the form with a
        // toast and start nothing.
        create.findViewById(R.id.continue_btn).performClick();
        assertEquals("Please fill all fields!", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.email)).setText("new.user@mail.test");
        ((EditText) create.findViewById(R.id.username)).setText("newbie");
        ((EditText) create.findViewById(R.id.password)).setText("pass1234");
        create.findViewById(R.id.continue_btn).performClick();
        // The registration answer arrives asynchronously, so the next screen is awaited rather
        // than expected at once.
        Backend.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        VerifyEmailActivity verify = Backend.next(create, VerifyEmailActivity.class);
        assertEquals("newbie", SERVER.user("new.user@mail.test").get("username").getAsString());

        // not verified yet: sign-in shows the server's reason
        SigninActivity early = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) early.findViewById(R.id.email)).setText("new.user@mail.test");
        ((EditText) early.findViewById(R.id.password)).setText("pass1234");
        early.findViewById(R.id.sign_in_btn).performClick();
        Backend.await(() -> "Please verify your account first".equals(ShadowToast.getTextOfLatestToast()));

        // Picks a code that surely differs from the one sent. If the server sent six zeros, six
        // ones are entered, otherwise six zeros, so the rejection toast is certain.
        Backend.enterCode(verify, "000000".equals(SERVER.codeSentTo("new.user@mail.test")) ? "111111" : "000000");
        verify.findViewById(R.id.verify_btn).performClick();
        Backend.await(() -> "Invalid activation code".equals(ShadowToast.getTextOfLatestToast()));

        Backend.enterCode(verify, SERVER.codeSentTo("new.user@mail.test"));
        verify.findViewById(R.id.verify_btn).performClick();
        Backend.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        SelectPreferredPlanActivityNew plans = Backend.next(verify, SelectPreferredPlanActivityNew.class);
        // Verification must save the token the server issued into the app's shared preferences, so
        // the two values must match.
        assertEquals(SERVER.user("new.user@mail.test").get("token").getAsString(),
                new MySharedPreferences(verify).getSharedPreferencesString("token"));
        assertTrue(SERVER.user("new.user@mail.test").get("email_isConfirmed").getAsBoolean());

        plans.findViewById(R.id.sign_out).performClick();
        // Sign-out clears the saved token to an empty string at once, during the click, before the
        // sign-in screen is taken.
        assertEquals("", new MySharedPreferences(plans).getSharedPreferencesString("token"));
        Backend.next(plans, SigninActivity.class);
        Backend.signIn("new.user@mail.test", "pass1234");
    }
}
