/*
 * Drives the app's account screens end to end against the server in Backend.SERVER. The flows
 * covered are phone registration, sign-in, password reset and change, e-mail and phone change,
 * profile creation and editing, and sub-profile add, edit and delete. Each test fills fields with
 * type and clicks buttons, then waits with await until the reply shows as a toast, a popup or a
 * started activity. Started activities are built with Backend.next. Results are checked both in
 * the app (shared preferences, the User singleton) and in the user JSON the server stores.
 * Verification codes are read from the server with codeSentTo.
 */
package com.solrivan.mobile.account;

import static com.solrivan.mobile.account.Backend.SERVER;
import static com.solrivan.mobile.account.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.Account;
import com.solrivan.mobile.activities.ChangeEmail;
import com.solrivan.mobile.activities.ChangePassSecondScreen;
import com.solrivan.mobile.activities.ChangePassword;
import com.solrivan.mobile.activities.ChangePhoneNumber;
import com.solrivan.mobile.activities.CreateProfileActivity;
import com.solrivan.mobile.activities.ForgotPasswordEnterEmailActivity;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.ProfileSettings;
import com.solrivan.mobile.activities.SelectPreferredPlanActivityNew;
import com.solrivan.mobile.activities.SigninActivity;
import com.solrivan.mobile.activities.SubProfileEdit;
import com.solrivan.mobile.Api.Constant;
import com.solrivan.mobile.activities.VerifyChangeEmailActivity;
import com.solrivan.mobile.activities.VerifyChangeNumberActivity;
import com.solrivan.mobile.activities.VerifyNumberActivity;
import com.solrivan.mobile.Interface.RegisterListener;
import com.solrivan.mobile.model.CreateAccount;
import com.solrivan.mobile.utils.General;
import com.solrivan.mobile.utils.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The text is set through TextView, so the helper works for EditText and any other text view;
     * an id missing from the layout gives NullPointerException.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerByPhoneAndVerifyTheCode() {
        // The verification screen is created first, so its context can back MySharedPreferences
        // and its verify button is ready once a code exists.
        VerifyNumberActivity verify = Robolectric.buildActivity(VerifyNumberActivity.class,
                new Intent().putExtra("type", "register")).setup().get();
        String[] said = new String[1];
        // The listener records whichever message comes back, success or failure, so the await
        // below ends either way.
        new CreateAccount(new RegisterListener() {
            public void registrationSuccesful(String message) { said[0] = message; }
            public void RegistrationFailed(String error) { said[0] = error; }
        }, new MySharedPreferences(verify)).registerUser("phone", "kofi", "pw123456", "233200000001");
        // Once the reply is in, the server has a code recorded for the number, which the next line
        // reads.
        await(() -> said[0] != null);
        Backend.enterCode(verify, SERVER.codeSentTo("233200000001"));
        verify.findViewById(R.id.verify_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(SelectPreferredPlanActivityNew.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        // The token saved by the app under "token" must be the one the server holds for this user.
        assertEquals(SERVER.user("233200000001").get("token").getAsString(), new MySharedPreferences(verify).getSharedPreferencesString("token"));
    }

    @Test
    public void logInRefusesAWrongPasswordThenOpensHome() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.email, "ada@mail.test");
        type(signin, R.id.password, "wrong");
        signin.findViewById(R.id.sign_in_btn).performClick();
        // A wrong password is refused with a toast and no new screen opens; after that, signing in
        // with the right password must reach home.
        await(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity home = Backend.signIn("ada@mail.test", "secret123");
        assertEquals(SERVER.user("ada@mail.test").get("token").getAsString(), new MySharedPreferences(home).getSharedPreferencesString("token"));
    }

    @Test
    public void forgotPasswordResetsItWithTheMailedCode() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.email, "gus@mail.test");
        type(signin, R.id.password, "forgotten");
        // This failed sign-in ends in a popup rather than a toast, and the popup's
        // change_pass_btn_pop opens the forgot-password screen.
        signin.findViewById(R.id.sign_in_btn).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.change_pass_btn_pop).performClick();
        ForgotPasswordEnterEmailActivity forgot = Backend.next(signin, ForgotPasswordEnterEmailActivity.class);
        type(forgot, R.id.email, "gus@mail.test");
        forgot.findViewById(R.id.proceed).performClick();
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        ChangePassSecondScreen reset = Backend.next(forgot, ChangePassSecondScreen.class);
        // The test types a code certain to differ from the one sent, "111111" when the real code
        // is "000000" and otherwise "000000", so the first attempt must be refused.
        type(reset, R.id.code, "000000".equals(SERVER.codeSentTo("gus@mail.test")) ? "111111" : "000000");
        type(reset, R.id.password, "newsecret1");
        type(reset, R.id.confirm_password, "newsecret1");
        reset.findViewById(R.id.proceed).performClick();
        await(() -> "Invalid or expired reset code".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.code, SERVER.codeSentTo("gus@mail.test"));
        type(reset, R.id.password, "newsecret1");
        // A mismatched confirmation is caught by the screen itself, so the toast is checked at
        // once with no await.
        type(reset, R.id.confirm_password, "other");
        reset.findViewById(R.id.proceed).performClick();
        assertEquals("passwords do not match", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confirm_password, "newsecret1");
        reset.findViewById(R.id.proceed).performClick();
        await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(SigninActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The server now stores the new password, and signing in with it must succeed.
        assertEquals("newsecret1", SERVER.user("gus@mail.test").get("password").getAsString());
        Backend.signIn("gus@mail.test", "newsecret1");
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        Backend.signIn("bo@mail.test", "bopass12");
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.old_password, "not-it");
        type(change, R.id.new_password, "bopass34");
        change.findViewById(R.id.proceed).performClick();
        await(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the stored password as it was.
        assertEquals("bopass12", SERVER.user("bo@mail.test").get("password").getAsString());
        type(change, R.id.old_password, "bopass12");
        change.findViewById(R.id.proceed).performClick();
        await(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("bopass34", SERVER.user("bo@mail.test").get("password").getAsString());
    }

    /** Signs in, lets home keep the member's details, and opens the account screen of the main profile. */
    private static Account account(String login, String password) {
        MainActivity home = Backend.signIn(login, password);
        // The callback is ignored; the test waits only until the "user" preference is non-empty.
        General.checkIfuserHasSubscription(home, (ok, user) -> { });
        await(() -> !new MySharedPreferences(home).getSharedPreferencesString("user").isEmpty());
        // The account screen reads its profile as JSON from the SUB_PROFILE extra.
        return Robolectric.buildActivity(Account.class, new Intent().putExtra(Constant.SUB_PROFILE, "{\"name\":\"Me\"}")).setup().get();
    }

    @Test
    public void changeEmailFromAccountWithTheCodeSentToTheNewAddress() {
        Account account = account("cy@mail.test", "cypass12");
        account.findViewById(R.id.change_email).performClick();
        ChangeEmail change = Backend.next(account, ChangeEmail.class);
        // This address already belongs to another user, so the server refuses it as in use.
        type(change, R.id.email, "ada@mail.test");
        change.findViewById(R.id.proceed).performClick();
        await(() -> "That email is already in use".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.email, "cy.new@mail.test");
        change.findViewById(R.id.proceed).performClick();
        await(() -> shadowOf(change).peekNextStartedActivity() != null);
        VerifyChangeEmailActivity verify = Backend.next(change, VerifyChangeEmailActivity.class);
        // The code is read from the new address's record, not the old one's.
        Backend.enterCode(verify, SERVER.codeSentTo("cy.new@mail.test"));
        verify.findViewById(R.id.verify_btn).performClick();
        await(() -> "Email changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The server now files the user under the new address.
        assertNotNull(SERVER.user("cy.new@mail.test"));
    }

    @Test
    public void changePhoneFromAccountWithTheTextedCode() {
        Account account = account("di@mail.test", "dipass12");
        account.findViewById(R.id.change_phone).performClick();
        ChangePhoneNumber change = Backend.next(account, ChangePhoneNumber.class);
        // The country code field fills in asynchronously, and the number sent is that code joined
        // with the typed digits, which is also the value later stored in the user's phone field.
        await(() -> !((TextView) change.findViewById(R.id.country_code)).getText().toString().isEmpty());
        // On this screen the phone digits go into the field whose id is email.
        type(change, R.id.email, "8030000099");
        change.findViewById(R.id.proceed).performClick();
        await(() -> shadowOf(change).peekNextStartedActivity() != null);
        VerifyChangeNumberActivity verify = Backend.next(change, VerifyChangeNumberActivity.class);
        Backend.enterCode(verify, SERVER.codeSentTo("+2348030000099"));
        verify.findViewById(R.id.verify_btn).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals("+2348030000099", SERVER.user("di@mail.test").get("phone").getAsString());
    }

    @Test
    public void createProfileAfterSignUp() {
        Backend.signIn("ed@mail.test", "edpass12");
        CreateProfileActivity create = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        create.findViewById(R.id.proceed).performClick();
        // An empty name is refused on the screen itself, so the toast is there without waiting.
        assertEquals("Please enter a profile name", ShadowToast.getTextOfLatestToast());
        type(create, R.id.name, "Ed");
        create.findViewById(R.id.proceed).performClick();
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals("Ed", SERVER.user("ed@mail.test").getAsJsonObject("profile").get("name").getAsString());
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileSendsTheFormOnceEmailAndPhoneAreTheVerifiedOnes() {
        Backend.signIn("fay@mail.test", "faypass1");
        CreateProfileActivity create = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
        type(create, R.id.name, "Fay");
        create.findViewById(R.id.proceed).performClick();
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        // Setting the User singleton's email to the account's own address keeps the email check
        // from blocking the save.
        com.solrivan.mobile.model.User.getInstance().setEmail("fay@mail.test");
        ProfileSettings settings = Robolectric.buildActivity(ProfileSettings.class).setup().get();
        type(settings, R.id.phoneET, "2348030000007");
        settings.findViewById(R.id.save_btn).performClick();
        // The typed phone differs from the singleton's phone, so the save is refused on the screen
        // with no request.
        assertEquals("Please verify your phone number", ShadowToast.getTextOfLatestToast());
        // Making the singleton's phone equal the typed one lets the next save go to the server.
        com.solrivan.mobile.model.User.getInstance().setPhone("2348030000007");
        type(settings, R.id.firstNameET, "Fay B");
        settings.findViewById(R.id.save_btn).performClick();
        await(() -> "Profile saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Fay B", SERVER.user("fay@mail.test").getAsJsonObject("profile").get("name").getAsString());
    }

    @Test
    public void backingOutOfTheEmailCheckLeavesTheNewEmailUnsaved() {
        com.solrivan.mobile.model.User.getInstance().setEmail("gus@mail.test");
        ProfileSettings settings = Robolectric.buildActivity(ProfileSettings.class).setup().get();
        type(settings, R.id.emailET, "gus.new@mail.test");
        settings.findViewById(R.id.save_btn).performClick();
        settings.findViewById(R.id.verify_email).performClick();
        ShadowLooper.idleMainLooper(); // ButterKnife's click debounce enables clicks again on the next loop
        // RESULT_CANCELED with no data is delivered for the intent that the verify click started,
        // as backing out of that screen would.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        assertEquals("gus@mail.test", com.solrivan.mobile.model.User.getInstance().getEmail());
    }

    private static SubProfileEdit openSubProfile(String json) {
        return Robolectric.buildActivity(SubProfileEdit.class, new Intent().putExtra(Constant.SUB_PROFILE, json)).setup().get();
    }

    @Test
    public void subProfilesAreAddedEditedAndDeleted() {
        Backend.signIn("ada@mail.test", "secret123");
        // The name "add" with isDummy true opens the screen to create a sub-profile rather than to
        // edit one.
        SubProfileEdit add = openSubProfile("{\"name\":\"add\",\"isDummy\":true}");
        type(add, R.id.name, "Teen");
        add.findViewById(R.id.save_btn).performClick();
        await(add::isFinishing);
        com.google.gson.JsonArray subs = SERVER.user("ada@mail.test").getAsJsonArray("subProfiles");
        // The new sub-profile is appended at index 1. The one at index 0 already existed, and its
        // _id is kept for the edit and delete steps.
        assertEquals("Teen", subs.get(1).getAsJsonObject().get("name").getAsString());
        String kid = subs.get(0).getAsJsonObject().get("_id").getAsString();

        // The JSON carries the sub-profile's current maturityLevel and avatar, which the save must
        // send back unchanged.
        SubProfileEdit edit = openSubProfile("{\"_id\":\"" + kid + "\",\"name\":\"Kid\",\"maturityLevel\":\"7+\",\"avatar\":\"avatar2\"}");
        type(edit, R.id.name, "Kiddo");
        edit.findViewById(R.id.save_btn).performClick();
        await(edit::isFinishing);
        com.google.gson.JsonObject edited = SERVER.user("ada@mail.test").getAsJsonArray("subProfiles").get(0).getAsJsonObject();
        assertEquals("Kiddo", edited.get("name").getAsString());
        assertEquals("7+", edited.get("maturityLevel").getAsString()); // the level and avatar it had, not the spinners' first items
        assertEquals("avatar2", edited.get("avatar").getAsString());

        SubProfileEdit delete = openSubProfile("{\"_id\":\"" + kid + "\",\"name\":\"Kiddo\"}");
        delete.findViewById(R.id.delete_btn).performClick();
        await(delete::isFinishing);
        // Two sub-profiles before the delete leave one after it.
        assertEquals(1, SERVER.user("ada@mail.test").getAsJsonArray("subProfiles").size());
    }
}
