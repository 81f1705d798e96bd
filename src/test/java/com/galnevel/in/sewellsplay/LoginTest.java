/*
 * Logs in through the real form against the server. The seeded demo user reaches Home, with its
 * name in the greeting and its session kept in preferences. A wrong password raises the
 * invalid-login alert and starts no screen.
 */
package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.activity.ActivityHome;
import com.galnevel.in.sewellsplay.activity.ActivityLogin;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

    @Test
    public void seededUserLogsInAndHomeGreetsHim() {
        ActivityHome home = loginToHome("demo", "demo123");
        assertEquals("Selamat Datang, Budi!", ((TextView) home.findViewById(R.id.txtWelcome)).getText().toString());
        // These are the same two entries that LauncherTest stores to have the app reopen straight
        // on Home.
        assertEquals("Login", prefs().getString("LoginKey", null));
        assertEquals(DEMO_ID, prefs().getString("RegisteredUserID", null));
    }

    @Test
    public void wrongPasswordShowsTheInvalidLoginAlert() {
        ActivityLogin login = typeLogin("demo", "wrong");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lgn_Invalid_login), shadowOf(alert).getTitle().toString());
        // No intent was started, so a wrong password leaves the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
