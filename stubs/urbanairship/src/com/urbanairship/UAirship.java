// Stand-in for the Urban Airship push SDK (not served by any registry; the push service cannot be
// had here): it keeps the application and one PushManager.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship airship;
    private static Application application;

    private final PushManager pushManager;

    private UAirship(Application app) {
        pushManager = new PushManager(app);
    }

    public static synchronized void takeOff(Application app) {
        application = app;
        airship = new UAirship(app);
    }

    public static synchronized UAirship shared() {
        if (airship == null) {
            throw new IllegalStateException("UAirship.takeOff was not called");
        }
        return airship;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
