package com.galnevel.in.sewellsplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the app under Robolectric against the web service stand-in that the test command started.
 * AsyncTask work is held until settle() runs it, so a test sees the app's tasks finish in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final PausedExecutorService background = new PausedExecutorService();
    protected MainClass app;
    /** The app's own web service calls, used to put a test's rows on the stand-in. */
    protected MainClass server;

    @Before
    public void setUpApp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = (MainClass) RuntimeEnvironment.getApplication();
        server = new MainClass(app);
    }

    /** Runs queued AsyncTask work and the main looper until neither has anything left. */
    protected void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
