/*
 * Drives the app's account screens under Robolectric. Each test builds or starts real activities,
 * types into their fields, clicks their buttons, and then checks toasts, TextInputLayout errors,
 * the next started activity, and the Profile and Setting shared preferences. Users are set up by
 * calling the API directly over HTTP through helpers inherited from AppTest. Some checks read the
 * server's own state back, such as the push status or the reset code written to its log. Mobile
 * numbers are made fresh from the clock so that tests do not collide on existing accounts.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import np.com.pesalaya.onlinegharbazar.activity.ChangePasswordActivity;
import np.com.pesalaya.onlinegharbazar.activity.EditProfileActivity;
import np.com.pesalaya.onlinegharbazar.activity.LoginActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.NotificationOnOff;
import np.com.pesalaya.onlinegharbazar.activity.ProfileActivity;
import np.com.pesalaya.onlinegharbazar.activity.RegisterActivity;
import np.com.pesalaya.onlinegharbazar.activity.ResetPasswordActivity;
import np.com.pesalaya.onlinegharbazar.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * The account: register, sign in, reset and change the password, the profile, editing it, push
 * notifications on and off, and signing out, each from the app's start against the API stand-in.
 */
public class AccountTest extends AppTest {

    /**
     * The password every user made by registerUser gets. Tests that need the signed-in user's
     * password read user[2] instead.
     */
    private static final String PASSWORD = "secret1";

    @Test
    public void registerFromTheHeaderThenSignIn() throws Exception {
        MainActivity main = start();
        // The register link in the main screen's header starts RegisterActivity, which follow then
        // picks up.
        main.findViewById(R.id.txt_register).performClick();
        RegisterActivity register = follow(main, RegisterActivity.class);
        String mobile = newMobile();
        // The name, password and address use escaped non-ASCII text, checking that it passes
        // through the form, the server and the stored profile unchanged.
        String name = "\u0938\u0940\u0924\u093e \u0936\u0930\u094d\u092e\u093e";
        String password = "secret\u0967";
        fillRegister(register, mobile, password, password);
        type(register, R.id.et_full_name, name);
        type(register, R.id.et_current_address, "\u0932\u0932\u093f\u0924\u092a\u0941\u0930");
        register.findViewById(R.id.btn_register).performClick();
        // A successful registration closes the form and leads to sign-in. The toast tells the user
        // to sign in; they are not signed in yet.
        waitFor("the registration", register::isFinishing);
        assertEquals("Registration successful. Please sign in", ShadowToast.getTextOfLatestToast());
        LoginActivity login = follow(register, LoginActivity.class);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the sign-in", login::isFinishing);
        // After sign-in, the Profile preferences hold the registered name and address exactly as
        // typed.
        assertEquals(name, profile().getString("name", ""));
        assertEquals("\u0932\u0932\u093f\u0924\u092a\u0941\u0930", profile().getString("current_address", ""));
    }

    @Test
    public void registerChecksTheMobileAndPasswordsBeforeSending() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 9912345678 is ten digits yet is refused with err_msg_mobile1, a different message from
        // the one the five-digit number gets below.
        fillRegister(register, "9912345678", PASSWORD, PASSWORD);
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.err_msg_mobile1), error(register, R.id.input_layout_number));

        type(register, R.id.et_mobile_number, "98123");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.err_msg_mobile), error(register, R.id.input_layout_number));

        // With a valid fresh mobile, abcd is refused with err_msg_password, while PASSWORD is
        // accepted in the next step.
        fillRegister(register, newMobile(), "abcd", "abcd");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.err_msg_password), error(register, R.id.input_layout_password));

        // With mobile and password valid, a confirm value that differs gets err_msg_match_password
        // on the confirm field.
        fillRegister(register, newMobile(), PASSWORD, "secret2");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.err_msg_match_password), error(register, R.id.input_layout_c_password));
        // No toast and no started activity after all four clicks shows that every refusal stayed
        // on the form.
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void signInFromTheHeaderShowsTheUserAndPackages() throws Exception {
        // registerUser makes the account over HTTP, so only the sign-in goes through the UI.
        String mobile = registerUser();
        MainActivity main = start();
        main.findViewById(R.id.txt_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the sign-in", login::isFinishing);

        SharedPreferences profile = profile();
        assertTrue(profile.getBoolean("login", false));
        assertEquals(mobile, profile.getString("mobile", ""));
        assertEquals("user" + mobile + "@example.com", profile.getString("email", ""));
        assertEquals("Baneshwor, Kathmandu", profile.getString("current_address", ""));
        assertFalse(profile.getString("user_id", "").isEmpty());
        // Only the presence of photo and cover_image is checked, not their values.
        assertTrue(profile.contains("photo") && profile.contains("cover_image"));
        // After resume, the header shows the user's name, hides the rel block and shows the
        // packages drawer item. logOutFromTheProfileMenu checks the reverse.
        resume(main);
        assertEquals("Test User " + mobile, text(main, R.id.txt_username));
        assertEquals(View.GONE, main.findViewById(R.id.rel).getVisibility());
        assertTrue(drawerItem(main, R.id.nav_packagee).isVisible());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        String mobile = registerUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the password is typed, so the empty username gets err_msg_username. Zero toasts
        // after idle shows nothing came back from a request.
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.err_msg_username), error(login, R.id.input_layout_username));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password does reach the server. Its refusal comes back as a toast, the screen
        // stays open, and login stays false.
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(profile().getBoolean("login", false));
    }

    @Test
    public void resetPasswordFromSignInWithTheTextedCode() throws Exception {
        String mobile = registerUser();
        MainActivity main = start();
        main.findViewById(R.id.txt_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.txt_forgot_password).performClick();
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);
        type(reset, R.id.et_mobile_number, mobile);
        // The first send uses code 0 and gets the toast that a reset code has been sent; the
        // screen stays open for the code.
        type(reset, R.id.et_code, "0");
        type(reset, R.id.et_n_password, "newpass1");
        type(reset, R.id.et_co_password, "newpass1");
        reset.findViewById(R.id.btn_send).performClick();
        waitFor("the code", () -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A reset code has been sent"));
        assertFalse(reset.isFinishing());

        // textedCode reads the code the server logged for this mobile. Sending again with it
        // closes the screen, and signing in with newpass1 then succeeds.
        type(reset, R.id.et_code, textedCode(mobile));
        reset.findViewById(R.id.btn_send).performClick();
        waitFor("the reset", reset::isFinishing);
        assertEquals("true", signIn(mobile, "newpass1").getString("success"));
    }

    @Test
    public void resetAnswersAgainAfterATimedOutRequest() throws Exception {
        String mobile = registerUser();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // setField puts true into the activity's timeout field before any request is made.
        setField(reset, "timeout", true); // an earlier request timed out
        type(reset, R.id.et_mobile_number, mobile);
        type(reset, R.id.et_code, "0");
        type(reset, R.id.et_n_password, "newpass1");
        type(reset, R.id.et_co_password, "newpass1");
        reset.findViewById(R.id.btn_send).performClick();
        // The first click only shows the timeout toast. The second click reaches the server and
        // shows its answer to code 0, so the flag affects a single reply.
        waitFor("the timeout", () -> "Connection timed out. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        reset.findViewById(R.id.btn_send).performClick();
        waitFor("the answer", () -> "The reset code is wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetMarksAnEmptyCodeAndClearsItWhileTyping() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_mobile_number, "9841000001");
        reset.findViewById(R.id.btn_send).performClick();
        assertEquals(reset.getString(R.string.err_msg_code), error(reset, R.id.input_layout_code));
        // Typing into the code field clears its error at once, with no further click.
        type(reset, R.id.et_code, "123456");
        assertNull(error(reset, R.id.input_layout_code));
        // Zero toasts confirms the empty code was caught on the form.
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void changePasswordFromTheProfileMenuSignsOut() throws Exception {
        // user[0] is the mobile, which is also the sign-in username, and user[2] is the password.
        String[] user = signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_my_profile);
        // The change-password entry is in the toolbar menu shown once the My Profile section is
        // open.
        menu(main).performIdentifierAction(R.id.change_password, 0);
        ChangePasswordActivity change = follow(main, ChangePasswordActivity.class);
        type(change, R.id.et_c_password, user[2]);
        type(change, R.id.et_n_password, "changed1");
        type(change, R.id.et_co_password, "changed1");
        change.findViewById(R.id.sent).performClick();
        // A dialog is already showing right after the click, before the change finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the change", change::isFinishing);
        assertEquals("Password changed. Please sign in again", ShadowToast.getTextOfLatestToast());
        // Changing the password signs the user out on the device: login is false, and the new
        // password works against the server.
        assertFalse(profile().getBoolean("login", true));
        assertEquals("true", signIn(user[0], "changed1").getString("success"));
    }

    @Test
    public void changePasswordButtonChecksThatTheNewPasswordsMatch() throws Exception {
        signInNewUser();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_c_password, PASSWORD);
        type(change, R.id.et_n_password, "changed1");
        type(change, R.id.et_co_password, "changed2");
        change.findViewById(R.id.sent).performClick();
        assertEquals(change.getString(R.string.err_msg_match_password), error(change, R.id.input_layout_co_password));
        // Mismatched new passwords are refused on the form before any dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordChecksTheFormAndLinksToReset() throws Exception {
        String[] user = signInNewUser();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_c_password, user[2]);
        type(change, R.id.et_n_password, "abc");
        // The Done action on the confirm field, sent below, submits the form like a button. abc as
        // the new password is refused with err_msg_new_password, with no toast.
        type(change, R.id.et_co_password, "abc");
        ((TextView) change.findViewById(R.id.et_co_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(change.getString(R.string.err_msg_new_password), error(change, R.id.input_layout_n_password));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // A wrong current password passes the form, but the server refuses it: a toast appears,
        // the screen stays open and the user stays signed in.
        type(change, R.id.et_c_password, "not-mine");
        type(change, R.id.et_n_password, "changed1");
        type(change, R.id.et_co_password, "changed1");
        ((TextView) change.findViewById(R.id.et_co_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("Your current password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertTrue(profile().getBoolean("login", false));

        // A ClickableSpan overlapping the first 16 characters of the forgot-password text is
        // clicked, and it must start ResetPasswordActivity.
        TextView link = (TextView) change.findViewById(R.id.txt_forgot_password);
        ((Spanned) link.getText()).getSpans(0, 16, ClickableSpan.class)[0].onClick(link);
        follow(change, ResetPasswordActivity.class);
    }

    @Test
    public void myProfileFromTheHeaderAndAsItsOwnScreen() throws Exception {
        String[] user = signInNewUser();
        MainActivity main = start();
        main.findViewById(R.id.txt_username).performClick();
        // Tapping the header name opens the profile section in the main screen's frame. Its texts,
        // in order, are the name, the mobile, user[1] and the address.
        idle();
        List<String> shown = texts(main.findViewById(R.id.frame_container));
        assertEquals(List.of("Test User " + user[0], user[0], user[1], "Baneshwor, Kathmandu"), shown);

        // The standalone ProfileActivity must show the same texts in the same order.
        Activity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(shown, texts(screen.findViewById(R.id.main)));
    }

    @Test
    public void editProfileFromTheMenuIsSavedAndShown() throws Exception {
        String[] user = signInNewUser();
        String name = "\u0938\u0940\u0924\u093e \u0936\u0930\u094d\u092e\u093e"; // in Devanagari
        MainActivity main = start();
        openSection(main, R.id.nav_my_profile);
        menu(main).performIdentifierAction(R.id.edit_profile, 0);
        EditProfileActivity edit = follow(main, EditProfileActivity.class);
        // The edit screen opens already filled with the signed-in mobile.
        assertEquals(user[0], text(edit, R.id.et_mobile_number));
        type(edit, R.id.et_full_name, name);
        type(edit, R.id.et_current_address, "Lalitpur");
        // The update is checked in three places: the Profile preferences, the main screen after
        // resume and idle, and the name in the server's own sign-in reply.
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor("the update", edit::isFinishing);

        assertEquals(name, profile().getString("name", ""));
        assertEquals("Lalitpur", profile().getString("current_address", ""));
        resume(main);
        idle();
        assertEquals(name, text(main, R.id.txt_username));
        assertEquals(List.of(name, user[0], user[1], "Lalitpur"), texts(main.findViewById(R.id.frame_container)));
        assertEquals(name, signIn(user[0], user[2]).getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void pushToggleInTheProfileMenuFollowsTheServer() throws Exception {
        MainActivity main = start();
        // The server's setting is set to disable directly while Constant.status says enable. The
        // title can then read Notification OFF only if the profile section fetched the setting
        // from the server.
        api("misc/updatePushSetting", "device_token", "robolectric-device-1", "push_status", "disable");
        Constant.status = "enable"; // as on a fresh start
        openSection(main, R.id.nav_my_profile);
        waitFor("the stored status", () -> "Notification OFF".equals(title(main)));

        // The title flips to ON at once, before the reply toast. The server's status afterwards is
        // enable.
        menu(main).performIdentifierAction(R.id.notification, 0);
        assertEquals("Notification ON", title(main));
        waitFor("the reply", () -> "Sucess".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("enable", pushStatus());
    }

    @Test
    public void notificationScreenSendsAndKeepsTheToggle() throws Exception {
        // With the server's status at enable, the screen opens with the toggle checked.
        api("misc/updatePushSetting", "device_token", "robolectric-device-1", "push_status", "enable");
        start();
        ToggleButton toggle = (ToggleButton) Robolectric.buildActivity(NotificationOnOff.class).setup().get()
                .findViewById(R.id.switch1);
        assertTrue(toggle.isChecked());
        // One click sends disable to the server and stores false under push_notification in
        // Setting. A new screen then opens unchecked, and clicking it sends enable again.
        toggle.performClick();
        waitFor("the new status", () -> "disable".equals(pushStatus()));
        waitFor("the stored toggle", () -> !setting().getBoolean("push_notification", true));

        toggle = (ToggleButton) Robolectric.buildActivity(NotificationOnOff.class).setup().get()
                .findViewById(R.id.switch1);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        waitFor("the status back on", () -> "enable".equals(pushStatus()));
    }

    @Test
    public void notificationScreenStoresTheToggleAgainAfterATimedOutRequest() throws Exception {
        start();
        NotificationOnOff screen = Robolectric.buildActivity(NotificationOnOff.class).setup().get();
        // With timeout set, the first click gets the timeout toast and stores nothing in Setting.
        // Only the second click stores the toggle.
        setField(screen, "timeout", true); // an earlier request timed out
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.switch1);
        toggle.performClick();
        waitFor("the timeout", () -> "Connection timed out. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(setting().contains("push_notification"));
        toggle.performClick();
        waitFor("the stored toggle", () -> setting().contains("push_notification"));
    }

    @Test
    public void profileScreenLogsOutAfterATimedOutRequest() throws Exception {
        signInNewUser();
        // A value other than enable or disable lets the test wait until the screen's push-status
        // request has set Constant.status, before the timeout flag is set.
        Constant.status = "unknown";
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("the push status", () -> !"unknown".equals(Constant.status));
        setField(screen, "timeout", true); // an earlier request timed out
        menu(screen).performIdentifierAction(R.id.log_out, 0);
        waitFor("the timeout", () -> "Connection timed out. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout toast the user is still signed in. The second log-out opens sign-in
        // and leaves only login=false in Profile.
        assertTrue(profile().getBoolean("login", false));
        menu(screen).performIdentifierAction(R.id.log_out, 0);
        waitFor("the sign-in screen", screen::isFinishing);
        follow(screen, LoginActivity.class);
        assertEquals("{login=false}", profile().getAll().toString());
    }

    @Test
    public void logOutAfterATimedOutRequestAndAPushReplyAfterLeaving() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_my_profile);
        // The fragment in the frame container is the profile section. deliver is given this
        // fragment, a task name and a reply body, null here.
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        setField(profile, "timeout", true);
        deliver(profile, "SettingTask", null);
        // The timeout flag shows the timeout toast for the first null reply only. The next null
        // LogOutTask reply gets the general failure toast, so one reply consumes the flag.
        assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        deliver(profile, "LogOutTask", null);
        assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());

        // With the flag set again, the LogOutTask reply becomes the timeout toast. A real log-out
        // from the menu afterwards still signs out.
        setField(profile, "timeout", true);
        deliver(profile, "LogOutTask", null);
        assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        menu(main).performIdentifierAction(R.id.log_out, 0);
        waitFor("the sign-in screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());

        // the push setting's reply comes after the user went to another screen
        openSection(main, R.id.nav_alllist);
        // Nothing is asserted after this; the test passes as long as handling the late reply does
        // not throw.
        deliver(profile, "SettingTask", "{\"success\":\"true\",\"push_status\":\"enable\"}");
    }

    @Test
    public void logOutFromTheProfileMenu() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_my_profile);
        menu(main).performIdentifierAction(R.id.log_out, 0);
        waitFor("the sign-in screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        follow(main, LoginActivity.class);
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        // Log-out removes every stored user field and leaves login=false alone in Profile.
        assertEquals("{login=false}", profile().getAll().toString());

        resume(main);
        // Back on the main screen the header is signed out: rel is visible, the name is empty and
        // the packages item is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel).getVisibility());
        assertEquals("", text(main, R.id.txt_username));
        assertFalse(drawerItem(main, R.id.nav_packagee).isVisible());
    }

    // --- set-up and reading -----------------------------------------------------------------

    private static String newMobile() {
        // Builds 97 plus eight digits of the microsecond clock. For example, 5,012,345,678 µs %
        // 100,000,000 = 12,345,678, giving 9712345678. The %08d padding keeps it at ten digits.
        // Values repeat every 100 seconds, and two calls in the same microsecond give the same
        // number.
        return "97" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Registers a fresh user over HTTP, as set-up, and returns its mobile. */
    private static String registerUser() throws Exception {
        String mobile = newMobile();
        // The email and address registered here are the values the sign-in and profile tests
        // expect to read back.
        api("auth/register", "name", "Test User " + mobile, "mobile", mobile, "email", "user" + mobile + "@example.com",
                "current_address", "Baneshwor, Kathmandu", "password", PASSWORD, "confirm_password", PASSWORD);
        return mobile;
    }

    private static JSONObject signIn(String username, String password) throws Exception {
        // Uses the same device token that pushStatus queries and the push tests set.
        return api("auth/login", "username", username, "password", password, "device_token", "robolectric-device-1");
    }

    private static String pushStatus() {
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body. Any failure becomes an AssertionError, so the waitFor lambdas that call this need
        // no checked exception.
        try (Scanner in = new Scanner(new URL(API + "misc/getPushStatus?device_token=robolectric-device-1&device_type=android")
                .openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getString("push_status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last reset code the stand-in "texted" to the mobile (it writes them to its log). */
    private static String textedCode(String mobile) throws Exception {
        // The loop overwrites code on each match, so a later resend wins. The result is null when
        // the log has no code for this mobile.
        Matcher m = Pattern.compile("SMS to " + mobile + ": your password reset code is (\\d+)")
                .matcher(new String(Files.readAllBytes(Paths.get("stubs/server/run/server.log")), "UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Fills every register field with valid values; tests then overwrite single fields with type.
     */
    private static void fillRegister(Activity register, String mobile, String password, String confirm) {
        type(register, R.id.et_full_name, "Test User " + mobile);
        type(register, R.id.et_mobile_number, mobile);
        type(register, R.id.et_email, "user" + mobile + "@example.com");
        type(register, R.id.et_current_address, "Baneshwor, Kathmandu");
        type(register, R.id.et_password, password);
        type(register, R.id.et_c_password, confirm);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // Returns null when the layout shows no error, which tests check with assertNull.
        return error == null ? null : error.toString();
    }

    private static android.view.Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String title(Activity activity) {
        android.view.MenuItem item = menu(activity).findItem(R.id.notification);
        // Returns null when the toolbar menu has no notification item.
        return item == null ? null : item.getTitle().toString();
    }

    private static android.view.MenuItem drawerItem(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The main screen coming back to the front after another screen closed. */
    private static void resume(Activity activity) {
        // Pause comes before resume so the activity goes through a real lifecycle step. idle then
        // lets the work started on resume run before the test reads the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    private static SharedPreferences profile() {
        // The Profile file holds the login flag and the signed-in user's fields.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Profile", Context.MODE_PRIVATE);
    }

    private static SharedPreferences setting() {
        // The Setting file holds the push_notification toggle.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }
}
