package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.galnevel.in.sewellsplay.activity.ActivityHome;
import com.galnevel.in.sewellsplay.activity.ActivityLogin;
import com.galnevel.in.sewellsplay.activity.ActivitySlider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the web service stand-in that the test command started.
 * AsyncTask work is held until settle() runs it, so a test sees the app's tasks finish in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Tasks handed to this executor wait until runAll() is called, so no AsyncTask of the app runs
     * by itself on another thread.
     */
    protected final PausedExecutorService background = new PausedExecutorService();
    protected static final String ROLE = "10000000-0000-0000-0000-000000000001";
    protected static final String DEMO_ID = "20000000-0000-0000-0000-000000000001";

    protected static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQqzWCIwbiOABnIw3RMyXXWAAAAABJRU5ErkJggg==";

    protected MainClass app;
    /** The lifecycle of the activity next() opened last. */
    protected ActivityController<? extends Activity> controller;
    /** The app's own web service calls, used to put a test's rows on the stand-in. */
    protected MainClass server;

    @Before
    public void setUpApp() {
        // This must happen before any activity is built. Otherwise tasks started in onCreate would
        // go to the default executor and run outside settle().
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = (MainClass) RuntimeEnvironment.getApplication();
        // A second MainClass on the same application, used only by the test helpers to reach the
        // server. The app's own instance is left to the app.
        server = new MainClass(app);
    }

    /** Runs queued AsyncTask work and the main looper until neither has anything left. */
    protected void settle() {
        // Idling the main looper can start new tasks, and running tasks posts their results back
        // to the looper. The loop stops only once a runAll() finds no task to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        // A last idle means settle() never returns with main-looper work still queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A statement run on the stand-in through the app's own ExecuteSQL call. */
    protected void exec(String sql) {
        // ExecuteSQL's answer must read "true" as text. String.valueOf turns a null answer into
        // "null", so the assertion fails instead of throwing. The SQL is the assertion message, so
        // a failing statement is named in the report.
        assertEquals(sql, "true", String.valueOf(server.CallWebsevicesSQL("ExecuteSQL", "http://tempuri.org/ExecuteSQL", sql)));
    }

    /** The rows a query gives on the stand-in, through the app's own GetDataTable call. */
    protected List<SoapObject> query(String sql) {
        // Property 1 of the answer is read as the diffgram.
        SoapObject diffgram = (SoapObject) ((SoapObject) server.CallWebsevicesSQL("GetDataTable",
                "http://tempuri.org/GetDataTable", sql)).getProperty(1);
        List<SoapObject> rows = new ArrayList<>();
        // A query with no rows gives a diffgram with no table inside, so the list stays empty
        // instead of failing on getProperty(0).
        if (diffgram.getPropertyCount() > 0) {
            SoapObject table = (SoapObject) diffgram.getProperty(0);
            for (int i = 0; i < table.getPropertyCount(); i++) {
                rows.add((SoapObject) table.getProperty(i));
            }
        }
        return rows;
    }

    protected static String unique(String prefix) {
        // Takes the first 8 hex digits of a random UUID. For example, "l" gives something like
        // "l3f2a9c1d". Tests that share the server then never clash on user names.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** An approved user of the seeded role, made for one test; returns its RegisteredUserID. */
    protected String newUser(String userName, String password) {
        // The id is chosen here, so the caller can refer to the new row without querying for it.
        String id = UUID.randomUUID().toString();
        // The user name is also used as the local part of the email. Values are pasted into the
        // SQL text, so the user name and password must not contain a single quote.
        exec("INSERT INTO RegisteredUser (RegisteredUserID, FirstName, DealershipName, RoleHolderID, OtherRole, EmailID,"
                + " MobileNo, UserName, Password, Photo, ApprovedBy) VALUES ('" + id + "', N'Tester', N'Test Motors', '"
                + ROLE + "', '', N'" + userName + "@example.com', N'0811', N'" + userName + "', N'" + password + "', '', N'admin')");
        return id;
    }

    /** Content of a new module, given to the user; returns the ContentID. */
    protected String content(String userId, String module, String type, int points, String path, String weblink) {
        // Every call creates its own module, so no two contents share one.
        String moduleId = UUID.randomUUID().toString();
        String contentId = UUID.randomUUID().toString();
        exec("INSERT INTO Module (ModuleID, ModuleName) VALUES ('" + moduleId + "', N'" + module + "')");
        // The name becomes "<module> item" and the description "About <module>". Tests find rows
        // by that name and search on that description. The type also picks the folder in the
        // expected download URL, for example Docs/KB/Welcome.zip. LastModifiedOn is fixed, so a
        // test can move a single row later than the rest.
        exec("INSERT INTO Content (ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID,"
                + " ModuleID, Points, LastModifiedOn, MlDetails, Weblink, MLImage) VALUES ('" + contentId + "', '" + type
                + "', 'C1', N'" + module + " item', N'" + path + "', N'About " + module + "', '" + ROLE + "', '" + moduleId
                + "', " + points + ", '2016-02-01 10:00:00', '', N'" + weblink + "', '" + PNG + "')");
        // This link row is what gives the content to this user.
        exec("INSERT INTO vContentUser (ContentID, RegisteredUserID) VALUES ('" + contentId + "', '" + userId + "')");
        return contentId;
    }

    /** The login screen, as the launcher opens it, with a user name and password typed and sent. */
    protected ActivityLogin typeLogin(String userName, String password) {
        // The user allows storage, which the login screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This activity is not kept in controller; the next next() call sets controller.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserID)).setText(userName);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Runs the login work to completion before the caller looks for the started activity.
        settle();
        return login;
    }

    /** Opens what an activity started last, and lets its work finish. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second call returns the one
        // after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is checked first, so a wrong screen fails here rather than inside
        // buildActivity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume. This replaces the controller of the activity
        // opened before.
        controller = Robolectric.buildActivity(expected, intent).setup();
        settle();
        return expected.cast(controller.get());
    }

    /** The user opens the app again from the launcher: a logged-in user lands on Home, which syncs. */
    protected ActivityHome reopenApp() {
        // The launcher screen is built, and for a logged-in user it starts Home. next() then opens
        // Home and lets its sync finish.
        return next(Robolectric.buildActivity(ActivitySlider.class).setup().get(), ActivityHome.class);
    }

    /** Logs in through the login screen and opens Home with its first sync done. */
    protected ActivityHome loginToHome(String userName, String password) {
        return next(typeLogin(userName, password), ActivityHome.class);
    }

    /** The user pulls a list down: the SwipeRefreshLayout's listener runs as the gesture would run it. */
    protected void pullToRefresh(View swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
    }

    /** Rows of the app's local database. */
    protected Cursor local(String sql) {
        // The database is opened by the same name the app uses, so the rows are the app's own. The
        // caller takes the cursor.
        return app.openOrCreateDatabase("SewellsPlay", 0, null).rawQuery(sql, null);
    }

    protected int count(String sql) {
        return local(sql).getCount();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
    }

    /** Runs the app's queued work until the condition holds, for work started by its own threads and timers. */
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s, polled every 50 ms with a settle() between polls. A timeout
        // returns quietly, so the caller's next assertion reports the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            settle();
        }
    }

    protected void savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window has no screen size here, so the view tree is measured and laid out at a fixed
        // 1080x1920 before drawing. The tests that call this run in NATIVE graphics mode.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs creates target/screens the first
        // time, and a file with the same name is overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
