/*
 * Starts the app the way the launcher does and checks where it leads: on a first run it reaches
 * the login form, with its user field, password field and button shown. When a login is already
 * stored, the app is reopened through reopenApp.
 */
package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galnevel.in.sewellsplay.activity.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class LauncherTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newUserIsLedFromTheLauncherToTheLoginScreen() throws Exception {
        // The launch intent comes from the package manager, so the test starts whichever activity
        // the manifest marks as the launcher, not a class named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        // On a first run with no stored login, the next screen the launcher starts is the login
        // form.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        for (int id : new int[] {R.id.etUserID, R.id.etPassword, R.id.btnLogin}) {
            assertTrue(login.findViewById(id).isShown());
        }
        savePng(login, "launcher");
    }

    @Test
    public void userStillLoggedInReopensOnHome() {
        // LoginKey set to Login together with a RegisteredUserID is the state that a successful
        // login stores; the checks on what opens are in reopenApp.
        prefs().edit().putString("LoginKey", "Login").putString("RegisteredUserID", DEMO_ID).commit();
        reopenApp();
    }
}
