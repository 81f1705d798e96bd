/*
 * Robolectric tests that drive the account screens through their views. They check results in
 * three places: the stored preferences, the local database, and the web-service stub's database
 * through query and exec. Each test makes its own user with a name from unique, so no test relies
 * on another test's rows. The helpers at the top fill fields, read a user's server password and
 * open Settings from Home. changePassword runs one complete attempt on a fresh screen.
 */
package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.activity.ActivityAbout;
import com.galnevel.in.sewellsplay.activity.ActivityChangePassword;
import com.galnevel.in.sewellsplay.activity.ActivityEditProfile;
import com.galnevel.in.sewellsplay.activity.ActivityForgotPswd;
import com.galnevel.in.sewellsplay.activity.ActivityHome;
import com.galnevel.in.sewellsplay.activity.ActivityHomeLanguages;
import com.galnevel.in.sewellsplay.activity.ActivityHomeSettings;
import com.galnevel.in.sewellsplay.activity.ActivityLogin;
import com.galnevel.in.sewellsplay.activity.ActivityNotificationOff;
import com.galnevel.in.sewellsplay.activity.ActivitySlider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Jobs 2, 3, 4 and 16 to 20: login and its failures, logout, forgot password, settings. */
public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly on the EditText with this id. No key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the Password column of the first row the server returns for this user id.
     */
    private String serverPassword(String userId) {
        return query("SELECT Password FROM RegisteredUser WHERE RegisteredUserID = '" + userId + "'").get(0)
                .getProperty("Password").toString();
    }

    /** Home -> drawer -> Settings. */
    private ActivityHomeSettings openSettings(ActivityHome home) {
        ListView drawer = (ListView) home.findViewById(R.id.fragment_navigation_drawer);
        // Position 1 is the drawer's second row, which the test expects to start the Settings
        // screen.
        shadowOf(drawer).performItemClick(1);
        return next(home, ActivityHomeSettings.class);
    }

    @Test
    public void loginKeepsTheProfileFillsRolesAndSendsTheTermsRow() throws Exception {
        String name = unique("u");
        String id = newUser(name, "secret1");
        loginToHome(name, "secret1");

        assertEquals(id, prefs().getString("RegisteredUserID", null));
        assertEquals(name, prefs().getString("UserName", null));
        // Checks only that the stored password is not the typed text. How it is transformed is not
        // tested here.
        assertNotEquals("secret1", prefs().getString("Password", null));
        assertEquals(ROLE, prefs().getString("RoleHolderID", null));
        assertEquals("Sales Consultant", prefs().getString("RoleHolder", null));
        // Sorted by name, so the two role rows come back with Other first and Sales Consultant
        // last.
        Cursor roles = local("SELECT RoleHolder FROM RoleHolder ORDER BY RoleHolder");
        assertEquals(2, roles.getCount());
        roles.moveToLast();
        assertEquals("Sales Consultant", roles.getString(0));
        roles.moveToFirst();
        assertEquals("Other", roles.getString(0));
        // Exactly one terms row for the new user. A second row would mean login sent it twice.
        assertEquals(1, query("SELECT MobilePlatform FROM RegisteredUserTermsNCondition WHERE RegisteredUserID = '" + id + "'").size());
    }

    @Test
    public void loginRefusals() {
        // Empty password: a toast and no call to the server
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Only the user id is filled in, and the password field stays empty.
        type(login, R.id.etUserID, "demo");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.lgn_fieldscant_blank), ShadowToast.getTextOfLatestToast());
        // No queued background work shows that the check stopped the login before any request was
        // made.
        assertFalse(background.hasQueuedTasks());

        // Registered but not approved
        typeLogin("pending", "pending123");
        assertEquals(app.getString(R.string.lgn_notapprove_user), ShadowToast.getTextOfLatestToast());
        // A refused login leaves LoginKey unset, so the launcher would still open the login
        // screen.
        assertNull(prefs().getString("LoginKey", null));
    }

    @Test
    public void serverDownShowsTryLater() throws Exception {
        // Finds the stub server's process by the jar name in its command line. get fails the test
        // if no such process is running.
        ProcessHandle stub = ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("webservice-stub.jar")).findFirst().get();
        // SIGSTOP freezes the stub while it keeps its sockets, so the login request gets no answer
        // and the app has to take its failure path.
        signal("-STOP", stub);
        try {
            typeLogin("demo", "demo123");
        } finally {
            // Resumed in finally, so a failing login step cannot leave the stub frozen for the
            // tests that follow.
            signal("-CONT", stub);
        }
        assertEquals(app.getString(R.string.lgn_error_trylater), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("LoginKey", null));
    }

    private static void signal(String signal, ProcessHandle process) throws Exception {
        // Runs the system kill command and waits for it to finish, so the signal has been sent
        // before the next step starts.
        new ProcessBuilder("kill", signal, String.valueOf(process.pid())).start().waitFor();
    }

    @Test
    public void logoutThenTheSameUserAndThenAnotherUserLogIn() {
        String first = unique("a");
        newUser(first, "pw1");
        ActivityHome home = loginToHome(first, "pw1");
        // Position 2 is the drawer's third row, which the test expects to log out.
        shadowOf((ListView) home.findViewById(R.id.fragment_navigation_drawer)).performItemClick(2);
        assertEquals("LoggedOut", prefs().getString("LoginKey", null));
        assertTrue(home.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A wrong password keeps the user logged out, on the login screen, and says so
        assertNull(shadowOf(typeLogin(first, "wrong")).getNextStartedActivity());
        assertEquals("LoggedOut", prefs().getString("LoginKey", null));
        // This dialog carries the invalid-login text in its title, not in its message.
        assertEquals(app.getString(R.string.lgn_Invalid_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The same user gets in from the stored credentials, even with the server's password changed since
        exec("UPDATE RegisteredUser SET Password = N'changed' WHERE UserName = N'" + first + "'");
        next(typeLogin(first, "pw1"), ActivityHome.class);
        assertEquals("Login", prefs().getString("LoginKey", null));

        // Another user: the stored profile and local tables are cleared and the server is asked
        prefs().edit().putString("LoginKey", "LoggedOut").commit();
        String second = unique("b");
        String secondId = newUser(second, "pw2");
        next(typeLogin(second, "pw2"), ActivityHome.class);
        // The stored profile now belongs to the second user, so the first user's id and name have
        // been replaced.
        assertEquals(secondId, prefs().getString("RegisteredUserID", null));
        assertEquals(second, prefs().getString("UserName", null));
    }

    @Test
    public void forgotPasswordMailsTheUser() {
        String name = unique("f");
        newUser(name, "mailme1");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tvforgotpswd).performClick();
        ActivityForgotPswd forgot = next(login, ActivityForgotPswd.class);
        type(forgot, R.id.etuserid, name);
        forgot.findViewById(R.id.btnsubmit).performClick();
        settle();
        // The confirmation is checked against the dialog's message text.
        assertEquals(app.getString(R.string.pswd_send), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stub keeps sent mail in MailOutbox. The test looks the mail up by the user name at
        // example.com.
        String body = query("SELECT Body FROM MailOutbox WHERE ToAddress = N'" + name + "@example.com'").get(0)
                .getProperty("Body").toString();
        // The body must contain both the user name and the current password. Passing the body as
        // the failure message shows what was actually sent.
        assertTrue(body, body.contains(name) && body.contains("mailme1"));
    }

    @Test
    public void forgotPasswordRefusesUnknownAndEmptyNames() {
        ActivityForgotPswd forgot = Robolectric.buildActivity(ActivityForgotPswd.class).setup().get();
        // With nothing typed, the request is refused on the device and no request is queued.
        forgot.findViewById(R.id.btnsubmit).performClick();
        assertFalse(background.hasQueuedTasks());
        assertEquals(app.getString(R.string.invalid_udername), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clears the latest dialog so the next assertion cannot pass on the dialog shown for the
        // empty name.
        ShadowAlertDialog.reset();
        // A fresh name that no user has, so this time the server is asked and has to refuse it.
        type(forgot, R.id.etuserid, unique("nobody"));
        forgot.findViewById(R.id.btnsubmit).performClick();
        settle();
        assertEquals(app.getString(R.string.invalid_udername), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        String name = unique("s");
        newUser(name, "pw");
        ActivityHomeSettings settings = openSettings(loginToHome(name, "pw"));
        // rows[i] must open screens[i], so the two arrays have to keep the same order and length.
        int[] rows = {R.id.tvEditProfile, R.id.tvNotification, R.id.tvChangePwd, R.id.tvLanguage, R.id.tvAbout};
        Class<?>[] screens = {ActivityEditProfile.class, ActivityNotificationOff.class, ActivityChangePassword.class,
                ActivityHomeLanguages.class, ActivityAbout.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen that its own click started.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private ActivityChangePassword changePassword(String current, String password, String confirm) {
        // A fresh screen for each attempt, so field errors and text from an earlier attempt do not
        // carry over.
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        type(screen, R.id.p_crntpswd, current);
        type(screen, R.id.p_pswd, password);
        type(screen, R.id.p_cpswd, confirm);
        screen.findViewById(R.id.btnsavechng).performClick();
        settle();
        return screen;
    }

    @Test
    public void changePasswordUpdatesServerAndStoredPassword() {
        String name = unique("c");
        String id = newUser(name, "old1");
        loginToHome(name, "old1");
        ActivityChangePassword screen = changePassword("old1", "new2", "new2");
        // The server holds the new password exactly as typed, while the stored copy is not the
        // plain text.
        assertEquals("new2", serverPassword(id));
        assertNotEquals("new2", prefs().getString("Password", null));
        // A successful change opens Home.
        assertEquals(ActivityHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The stored password is now the new one
        changePassword("new2", "new4", "new4");
        // After the second change the server row holds new4.
        assertEquals("new4", serverPassword(id));
    }

    @Test
    public void changePasswordRefusals() {
        String name = unique("r");
        String id = newUser(name, "old1");
        loginToHome(name, "old1");
        // Kept so the end of the test can show that no refused attempt touched the stored
        // password.
        String stored = prefs().getString("Password", null);

        // All three empty: errors on the current and new fields, and one toast for the blanks.
        ActivityChangePassword screen = changePassword("", "", "");
        assertNotNull(((EditText) screen.findViewById(R.id.p_crntpswd)).getError());
        assertNotNull(((EditText) screen.findViewById(R.id.p_pswd)).getError());
        assertEquals(app.getString(R.string.chngpswd_CurrentPasswordPasswordConfirmPasswordshouldnotbeempty),
                ShadowToast.getTextOfLatestToast());

        // new-2 is refused on the new-password field, while new2 is accepted in the other tests,
        // and the current password field shows no error.
        screen = changePassword("old1", "new-2", "new-2");
        assertNotNull(((EditText) screen.findViewById(R.id.p_pswd)).getError());
        assertNull(((EditText) screen.findViewById(R.id.p_crntpswd)).getError());

        // A wrong current password gets its own toast.
        changePassword("bad", "new2", "new2");
        assertEquals(app.getString(R.string.chngpswd_Pleaseentercorrectcurrentpassword), ShadowToast.getTextOfLatestToast());

        // The new password and its confirmation differ, new2 against new3.
        changePassword("old1", "new2", "new3");
        assertEquals(app.getString(R.string.chngpswd_PasswordandConfirmPasswordisnotmatch), ShadowToast.getTextOfLatestToast());

        // After four refusals, both the server password and the stored password are unchanged.
        assertEquals("old1", serverPassword(id));
        assertEquals(stored, prefs().getString("Password", null));
    }

    @Test
    public void editProfileSavesOnServerAndLocally() {
        String name = unique("e");
        String id = newUser(name, "pw");
        loginToHome(name, "pw");
        ActivityEditProfile edit = Robolectric.buildActivity(ActivityEditProfile.class).setup().get();
        // The form starts from the stored profile, which holds Tester and Test Motors for this
        // user.
        assertEquals("Tester", ((TextView) edit.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("Test Motors", ((TextView) edit.findViewById(R.id.etDealership)).getText().toString());
        type(edit, R.id.etFirstName, "Rina");
        type(edit, R.id.etMobile, "0822");
        // Only the first name and mobile change. The other two fields go to the server as they
        // were.
        edit.findViewById(R.id.btnSave).performClick();
        settle();
        // Checked first on the server row and then in preferences, which the screen writes only
        // after the server answers "true".
        assertEquals("Rina", query("SELECT FirstName FROM RegisteredUser WHERE RegisteredUserID = '" + id + "'").get(0)
                .getProperty("FirstName").toString());
        assertEquals("Rina", prefs().getString("FirstName", null));
        assertEquals("0822", prefs().getString("MobileNo", null));
        // The screen closes after a successful save.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void languageIsStoredAppliedAndRestartsAtTheLauncher() {
        ActivityHomeLanguages languages = Robolectric.buildActivity(ActivityHomeLanguages.class).setup().get();
        // ROWBahasa is expected to store the language code "in".
        languages.findViewById(R.id.ROWBahasa).performClick();
        assertEquals("in", prefs().getString("Language", null));
        // The choice is applied at once, so Locale.getDefault now returns the "in" locale.
        assertEquals(new Locale("in"), Locale.getDefault());
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(ActivitySlider.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart drop the old screens, so every screen is rebuilt in the new
        // language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A second screen reads the stored choice back: Img2 marks the chosen row, and Img1 is
        // hidden.
        ActivityHomeLanguages again = Robolectric.buildActivity(ActivityHomeLanguages.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.Img2).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.Img1).getVisibility());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // Checks the whole text, so both the about_version format and the package's versionName
        // affect the result.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }
}
