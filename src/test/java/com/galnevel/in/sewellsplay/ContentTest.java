/*
 * Runs the Learn and Activities screens end to end and checks what they leave behind: the local
 * vContent table, the intents they start, their toasts, the server's score table and files on
 * disk. Most tests seed a user and content on the server with the base class helpers, log in, and
 * let Home's sync fill vContent; others write vContent rows directly after CreateTable and only
 * set RegisteredUserID in prefs. Helpers here find a tab's ListView, find a row by name, tap a
 * freshly built row view, and play the device's part of a DownloadManager download up to the
 * completion broadcast. Download progress is seen through the static SearchResults.hashTable, and
 * work on the app's own threads and timers is awaited with waitUntil.
 */
package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import DownloadManager.Decompress;

import com.galnevel.in.sewellsplay.activity.ActivityActivities;
import com.galnevel.in.sewellsplay.activity.ActivityHome;
import com.galnevel.in.sewellsplay.activity.ActivityLearn;
import com.galnevel.in.sewellsplay.activity.ActivityURL;
import com.galnevel.in.sewellsplay.activity.ActivityVideo;
import com.galnevel.in.sewellsplay.activity.ActivityWeb;
import com.galnevel.in.sewellsplay.async.AsyncSendData;
import com.galnevel.in.sewellsplay.fragment.FragActivityAll;
import com.galnevel.in.sewellsplay.fragment.FragActivityFavourite;
import com.galnevel.in.sewellsplay.fragment.FragActivityNewest;
import com.galnevel.in.sewellsplay.fragment.FragLearnAll;
import com.galnevel.in.sewellsplay.fragment.FragLearnFavourite;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 9 to 11: Learn and Activities lists, download, open, quiz score, favourites, search, refresh, deletion. */
public class ContentTest extends AppTestBase {

    /**
     * Reads one column of the local vContent row with this ContentID as a string, and gives null
     * where the column is SQL NULL, which the IsUpload checks rely on. The row must exist, because
     * the cursor is read at its first position without checking moveToFirst.
     */
    private String localValue(String column, String contentId) {
        Cursor row = local("SELECT " + column + " FROM vContent WHERE ContentID = '" + contentId + "'");
        row.moveToFirst();
        return row.getString(0);
    }

    /**
     * Looks only at fragments the support FragmentManager holds now, so a tab counts only once its
     * fragment has been created, for example after the pager has shown it. The first fragment of
     * the class wins, and an AssertionError is thrown when there is none.
     */
    private static ListView list(FragmentActivity host, Class<? extends Fragment> tab) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /**
     * The device's part of a download the app enqueued: fetch the URL into the request's
     * destination, report success, then send ACTION_DOWNLOAD_COMPLETE once to each receiver.
     * Returns the URL fetched.
     */
    private String completeDownload(FragmentActivity host, String contentId) throws Exception {
        // The app keeps the DownloadManager id of its enqueued request as text in
        // vContent.Reference, so the id is parsed back from there to find the request.
        long id = Long.parseLong(localValue("Reference", contentId));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager shadow keeps every enqueued Request, so its source URI and
        // destination can be read back.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        long size = 0;
        // Fetches the real bytes from the request's URI, so the file at the destination is the one
        // the server serves. transferTo returns the byte count, which is then used both as bytes
        // so far and as total size.
        try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(target)) {
            size = in.transferTo(out);
        }
        // Setting bytes so far equal to the total lets the app's progress polling see 100 percent,
        // and the success status tells it the download is finished.
        request.setBytesSoFar(size);
        request.setTotalSize(size);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Waits for the app's own polling to mark the row 'D'. Only then is the broadcast sent, so
        // the app sees the finished download both through its polling and through the broadcast.
        waitUntil(() -> "D".equals(localValue("IsDownload", contentId)));
        // A LinkedHashSet drops a receiver registered more than once, so each receiver gets the
        // broadcast once, in the order it was registered.
        Set<BroadcastReceiver> receivers = new LinkedHashSet<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                receivers.add(wrapper.getBroadcastReceiver());
            }
        }
        // The extra carries the same id the app enqueued, so receivers can match it against their
        // own download.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        for (BroadcastReceiver receiver : receivers) {
            // onReceive is called directly, with the activity as its context, rather than through
            // sendBroadcast.
            receiver.onReceive(host, complete);
        }
        // Lets any AsyncTask that the receivers start, such as unpacking the archive, run to its
        // end before the URL is returned.
        settle();
        return request.getUri().toString();
    }

    /**
     * Learn: a KB zip is listed in Newest, downloaded, unpacked, then opened in ActivityWeb.
     * Opening it credits the content's points and moves it from Newest to All.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void learnDownloadsUnzipsOpensAndCreditsKnowledgeContent() throws Exception {
        // Names get a random suffix so that this test's user and rows stay apart from those of
        // other tests on the same server.
        String name = unique("l");
        String id = newUser(name, "pw");
        // A KB item worth 10 points with path Welcome.zip. The expected URL below is download_url
        // + "Docs/" + ContentType + "/" + Path, which here gives Docs/KB/Welcome.zip.
        String kb = content(id, "Basics", "KB", 10, "Welcome.zip", "");
        ActivityHome home = loginToHome(name, "pw");
        home.findViewById(R.id.btnLearn).performClick();
        ActivityLearn learn = next(home, ActivityLearn.class);

        // Newest holds the items the user has not opened yet, here only this one.
        ListView newest = list(learn, FragActivityNewest.class);
        assertEquals(1, newest.getAdapter().getCount());
        assertEquals("Basics item", ((SearchResults) newest.getAdapter().getItem(0)).getContentName());
        // The first tap on a row that is not downloaded yet enqueues its download and stores the
        // request id in Reference.
        newest.getAdapter().getView(0, null, newest).findViewById(R.id.btnDownload).performClick();
        assertEquals(app.getString(R.string.download_url) + "Docs/KB/Welcome.zip", completeDownload(learn, kb));

        // 'D' marks a finished download that has not been opened yet.
        assertEquals("D", localValue("IsDownload", kb));
        // Writes a screenshot to target/screens/learn.png. Nothing checks it.
        savePng(learn, "learn");
        // The archive is unpacked under the external Download directory into unzipped/<archive
        // name without .zip>, so Welcome.zip gives unzipped/Welcome/Index.html.
        File index = new File(learn.getExternalFilesDir("Download"), "unzipped/Welcome/Index.html");
        assertTrue(index.isFile());

        // A second tap on a downloaded row opens the page with the unpacked Index.html as "path".
        // It also sets EarnedScore to the content's 10 points and IsDownload to 'Y'.
        newest.getAdapter().getView(0, null, newest).findViewById(R.id.btnDownload).performClick();
        Intent web = shadowOf(learn).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals(index.getPath(), web.getStringExtra("path"));
        assertEquals("10", localValue("EarnedScore", kb));
        assertEquals("Y", localValue("IsDownload", kb));
        // Back from the page, the item has left Newest; the All tab lists it once shown
        controller.pause().resume();
        // The controller is the one next() built for Learn. Pausing and resuming it reloads the
        // tabs, and the opened item no longer belongs in Newest.
        assertEquals(0, newest.getAdapter().getCount());
        ((ViewPager) learn.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        // Page 1 of the pager is the All tab, and its list exists only after the pager has shown
        // it.
        assertEquals(1, list(learn, FragLearnAll.class).getAdapter().getCount());
    }

    /** Home -> Activities, or Home -> Learn, after logging in. */
    private ActivityLearn openContent(String name, int button, Class<? extends ActivityLearn> host) {
        // Logs in, taps the given Home button, and opens the screen its click started, after
        // checking it is the expected class.
        ActivityHome home = loginToHome(name, "pw");
        home.findViewById(button).performClick();
        return next(home, host);
    }

    /**
     * Finds a row by its content name, because these tests do not rely on the order of rows. It
     * throws an AssertionError when no row matches.
     */
    private static int rowOf(ListView list, String contentName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contentName.equals(((SearchResults) list.getAdapter().getItem(i)).getContentName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + contentName);
    }

    /**
     * Builds a fresh view for the row through the adapter and clicks one of its buttons. Only the
     * click listener that getView attached matters, because the view is never attached to the
     * list.
     */
    private static void tap(ListView list, int row, int button) {
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
    }

    /**
     * Quiz: a score the page reports is stored locally, sent to the server on the next sync, added
     * to the total in prefs, and shown on the All tab.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quizScoreIsRecordedUploadedOnTheNextSyncAndShown() throws Exception {
        String name = unique("q");
        String id = newUser(name, "pw");
        // The quiz is worth 30 points, yet the score stored below is the 20 the page reports, not
        // the points.
        String quiz = content(id, "Quizzes", "Quiz", 30, "FirstQuiz.zip", "");
        ActivityLearn activities = openContent(name, R.id.btnActivity, ActivityActivities.class);
        ListView newest = list(activities, FragActivityNewest.class);
        assertEquals(1, newest.getAdapter().getCount());
        savePng(activities, "activities");
        // As with Learn, the first tap downloads the quiz and the second tap, once it is unpacked,
        // opens it.
        tap(newest, 0, R.id.btnDownload);
        assertEquals(app.getString(R.string.download_url) + "Docs/Quiz/FirstQuiz.zip", completeDownload(activities, quiz));
        tap(newest, 0, R.id.btnDownload);
        ActivityWeb page = next(activities, ActivityWeb.class);

        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("unzipped/FirstQuiz/Index.html"));
        ((ActivityWeb.QuizScore) shadowOf(web).getJavascriptInterface("Android")).setScore("20");
        assertEquals("20", localValue("EarnedScore", quiz));
        // The score is stored locally at once, but IsUpload stays NULL until a sync sends it.
        assertEquals(null, localValue("IsUpload", quiz));

        // Reopening goes through ActivitySlider to Home, whose sync uploads the score. Afterwards
        // IsUpload is 'Y', the server's RegisteredUserScore row holds 20, and prefs hold the total
        // as "20".
        ActivityHome home = reopenApp();
        assertEquals("Y", localValue("IsUpload", quiz));
        assertEquals("20", query("SELECT Score FROM RegisteredUserScore WHERE RegisteredUserID = '" + id + "' AND ContentID = '"
                + quiz + "'").get(0).getProperty("Score").toString());
        assertEquals("20", prefs().getString("EarnedScore", null));

        home.findViewById(R.id.btnActivity).performClick();
        ActivityLearn again = next(home, ActivityActivities.class);
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        ListView all = list(again, FragActivityAll.class);
        View row = all.getAdapter().getView(0, null, all);
        // The label starts with a space, followed by the app's score caption and the earned value.
        assertEquals(" Nilai yang Anda peroleh : 20", ((TextView) row.findViewById(R.id.txtEarnedScore)).getText().toString());
    }

    /**
     * Opening items of three kinds: a weblink starts ActivityURL, a held video starts
     * ActivityVideo, and a held PDF with no viewer on the device shows a toast.
     */
    @Test
    public void openingLinksVideosAndPdfsWithoutAViewer() {
        String name = unique("o");
        String id = newUser(name, "pw");
        // An empty path with a weblink makes this an online link, which is opened by URL with
        // nothing to download.
        content(id, "Link", "KB", 5, "", "http://localhost:8765/Docs/KB/Welcome/Index.html");
        String video = content(id, "Video", "KB", 5, "clip.mp4", "");
        String pdf = content(id, "Pdf", "KB", 5, "guide.pdf", "");
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        // The device holds the two files already
        new MainClass(app).executeSql("UPDATE vContent SET IsDownload = 'D' WHERE ContentID IN ('" + video + "', '" + pdf + "')");
        // Reloads the lists from the local database so the rows pick up the 'D' flags written just
        // before.
        learn.updateOnrefresh();
        ListView newest = list(learn, FragActivityNewest.class);

        tap(newest, rowOf(newest, "Link item"), R.id.btnDownload);
        Intent link = shadowOf(learn).getNextStartedActivity();
        assertEquals(ActivityURL.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:8765/Docs/KB/Welcome/Index.html", link.getStringExtra("URL"));

        tap(newest, rowOf(newest, "Video item"), R.id.btnDownload);
        Intent play = shadowOf(learn).getNextStartedActivity();
        assertEquals(ActivityVideo.class.getName(), play.getComponent().getClassName());
        // The video path points at the file in the app's Download directory.
        assertTrue(play.getStringExtra("path").endsWith("Download/clip.mp4"));

        // With checkActivities on, Robolectric makes startActivity throw for an intent that no
        // activity resolves, so the PDF viewer intent fails.
        shadowOf(app).checkActivities(true);
        tap(newest, rowOf(newest, "Pdf item"), R.id.btnDownload);
        assertEquals(app.getString(R.string.lbr_NoApplicationAvailabletoViewPDF), ShadowToast.getTextOfLatestToast());
        // The failed open credits nothing: EarnedScore stays "0".
        assertEquals("0", localValue("EarnedScore", pdf));
    }

    /**
     * Tapping the star toggles MarkedFavorite between "1" and "0", and the Favourite tab (page 2)
     * follows it.
     */
    @Test
    public void favouriteStarPutsTheItemInTheFavouriteTab() {
        String name = unique("f");
        String id = newUser(name, "pw");
        String kb = content(id, "Starred", "KB", 5, "Welcome.zip", "");
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        ListView newest = list(learn, FragActivityNewest.class);
        ViewPager pager = (ViewPager) learn.findViewById(R.id.pager);

        // The first tap stars the row. Favourite lists it once that tab is shown and settled.
        tap(newest, 0, R.id.btnMarkFav);
        assertEquals("1", localValue("MarkedFavorite", kb));
        pager.setCurrentItem(2);
        settle();
        assertEquals(1, list(learn, FragLearnFavourite.class).getAdapter().getCount());

        // Page 0 is shown again before the second tap, which takes the star off and empties
        // Favourite.
        pager.setCurrentItem(0);
        tap(newest, 0, R.id.btnMarkFav);
        assertEquals("0", localValue("MarkedFavorite", kb));
        pager.setCurrentItem(2);
        settle();
        assertEquals(0, list(learn, FragLearnFavourite.class).getAdapter().getCount());
    }

    /**
     * The toolbar's search box filters Newest by name or description, ignoring case.
     */
    @Test
    public void searchBoxFiltersByNameOrDescription() {
        String name = unique("s");
        String id = newUser(name, "pw");
        content(id, "Alpha", "Quiz", 5, "FirstQuiz.zip", "");
        content(id, "Beta", "Quiz", 5, "FirstQuiz.zip", "");
        ActivityLearn activities = openContent(name, R.id.btnActivity, ActivityActivities.class);
        ListView newest = list(activities, FragActivityNewest.class);
        Toolbar toolbar = (Toolbar) activities.findViewById(R.id.toolbar_back);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));

        // "ALPHA" matches the name "Alpha item". "about beta" matches only the description "About
        // Beta", and an empty query brings both rows back.
        search.setQuery("ALPHA", false);
        assertEquals(1, newest.getAdapter().getCount());
        assertEquals("Alpha item", ((SearchResults) newest.getAdapter().getItem(0)).getContentName());
        search.setQuery("about beta", false);
        assertEquals("Beta item", ((SearchResults) newest.getAdapter().getItem(0)).getContentName());
        assertEquals(1, newest.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(2, newest.getAdapter().getCount());
    }

    /**
     * Pull to refresh fetches content that changed on the server after the last sync.
     */
    @Test
    public void pullToRefreshFetchesContentAddedSince() {
        String name = unique("p");
        String id = newUser(name, "pw");
        content(id, "First", "KB", 5, "Welcome.zip", "");
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        ListView newest = list(learn, FragActivityNewest.class);
        assertEquals(1, newest.getAdapter().getCount());

        // Later is given to the user after the first sync. Its LastModifiedOn is moved past that
        // of First, so only a fetch of changes since the last sync finds it.
        String later = content(id, "Later", "KB", 5, "Welcome.zip", "");
        exec("UPDATE Content SET LastModifiedOn = '2030-01-01 00:00:00' WHERE ContentID = '" + later + "'");
        // The list's parent is the SwipeRefreshLayout, whose listener pullToRefresh runs directly.
        pullToRefresh(((View) newest.getParent()));
        assertEquals(2, newest.getAdapter().getCount());
    }

    /**
     * A DeletedContentLog row for a content item makes the next sync remove that item from
     * vContent and keep the others.
     */
    @Test
    public void contentTheServerDeletedLeavesAfterTheNextSync() {
        String name = unique("x");
        String id = newUser(name, "pw");
        String kept = content(id, "Kept", "KB", 5, "Welcome.zip", "");
        String gone = content(id, "Gone", "Quiz", 5, "FirstQuiz.zip", "");
        loginToHome(name, "pw");
        assertEquals(2, count("SELECT * FROM vContent"));
        // Logs Gone as deleted on the server. The reopen below syncs and leaves only Kept.
        exec("INSERT INTO DeletedContentLog (ContentID, DeletedBy, ContentType) VALUES ('" + gone + "', N'admin', N'Quiz')");
        reopenApp();
        assertEquals(1, count("SELECT * FROM vContent"));
        assertEquals(1, count("SELECT * FROM vContent WHERE ContentID = '" + kept + "'"));
    }

    /**
     * Which local rows each tab of each screen lists, by ContentType, IsDownload, MarkedFavorite
     * and owner, with no server involved.
     */
    @Test
    public void eachTabHoldsItsRows() {
        // No login happens here; the RegisteredUserID in prefs decides whose rows are shown.
        prefs().edit().putString("RegisteredUserID", "tab-user").commit();
        MainClass db = new MainClass(app);
        // Creates the local tables so rows can be inserted before any screen opens.
        db.CreateTable();
        // k5 belongs to another user and is expected nowhere. The other rows cover the IsDownload
        // values NULL, 'D', 'Y' and 'C', with and without the star.
        String[][] rows = {
                // ContentID, ContentType, IsDownload, MarkedFavorite, RegisteredUserID
                {"k1", "KB", null, "0", "tab-user"}, {"k2", "KB", "D", "0", "tab-user"}, {"k3", "KB", "Y", "0", "tab-user"},
                {"k4", "KB", "Y", "1", "tab-user"}, {"k5", "KB", null, "0", "someone-else"},
                {"q1", "Quiz", "C", "1", "tab-user"}, {"q2", "Quiz", "Y", "0", "tab-user"}};
        for (String[] row : rows) {
            // The ContentID is also used as ContentName, and MLImage gets the PNG constant, so
            // each row can draw its image.
            db.executeSql("INSERT INTO vContent (ContentID, ContentType, ContentName, Path, Description, Points, LastModifiedOn,"
                    + " MLImage, Weblink, IsDownload, MarkedFavorite, RegisteredUserID) VALUES (?, ?, ?, 'x.zip', 'd', '5',"
                    + " '2016-02-01 10:00:00', ?, '', ?, ?, ?)", new Object[] {row[0], row[1], row[0], PNG, row[2], row[3], row[4]});
        }
        // Learn's tabs in order: Newest, All, Favourite.
        String[] learn = shownRows(ActivityLearn.class);
        // For KB: k1 (NULL) and k2 ('D') are in Newest, k3 and k4 ('Y') are in All, and k4, being
        // starred, is also in Favourite.
        assertEquals("k1 k2|k3 k4|k4", learn[0] + "|" + learn[1] + "|" + learn[2]);
        String[] activities = shownRows(ActivityActivities.class);
        // For Quiz: q1 ('C') is in Newest and, being starred, also in Favourite; q2 ('Y') is in
        // All.
        assertEquals("q1|q2|q1", activities[0] + "|" + activities[1] + "|" + activities[2]);
    }

    /** The ContentIDs each tab lists once the user has shown it, sorted. */
    private String[] shownRows(Class<? extends ActivityLearn> host) {
        // Builds a fresh screen of the given class with no login, so it reads only what is already
        // in vContent.
        ActivityLearn screen = Robolectric.buildActivity(host).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        String[] shown = new String[3];
        // Shows each tab from the last to the first and settles before reading it. The adapter's
        // getItem must return the fragment the pager shows, because its view is read.
        for (int tab = 2; tab >= 0; tab--) {
            pager.setCurrentItem(tab);
            settle();
            ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
                    .findViewById(android.R.id.list);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ids.add(((SearchResults) list.getAdapter().getItem(i)).getContentID());
            }
            // Sorting makes the result independent of list order. An empty tab gives the empty
            // string.
            Collections.sort(ids);
            shown[tab] = String.join(" ", ids);
        }
        return shown;
    }

    /**
     * Decompress unpacks nested folders, writing each file's bytes at its path under the target
     * folder.
     */
    @Test
    public void unzipKeepsNestedFolders() throws Exception {
        File zip = new File(app.getCacheDir(), "nested.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry, a file at the top of it, and a file one level further down, so
            // Course/img has to be created as well.
            out.putNextEntry(new ZipEntry("Course/"));
            out.putNextEntry(new ZipEntry("Course/Index.html"));
            out.write("<p>index</p>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("Course/img/logo.txt"));
            out.write("logo".getBytes("UTF-8"));
        }
        File folder = new File(app.getCacheDir(), "unzipped");
        // The activity is built but not set up; here it serves only as the context Decompress is
        // given.
        new Decompress(Robolectric.buildActivity(ActivityLearn.class).get(), zip.getPath(), folder.getPath()).execute();
        // Runs the queued unpacking work before the files are read.
        settle();
        assertEquals("<p>index</p>", new String(Files.readAllBytes(new File(folder, "Course/Index.html").toPath()), "UTF-8"));
        assertEquals("logo", new String(Files.readAllBytes(new File(folder, "Course/img/logo.txt").toPath()), "UTF-8"));
    }

    /**
     * AsyncSendData uploads only quiz rows that have a score, marks those rows as uploaded, and
     * stores the total score in prefs.
     */
    @Test
    public void syncUploadsOnlyScoredQuizzesAndMarksThem() {
        String userId = newUser(unique("u"), "pw");
        prefs().edit().putString("RegisteredUserID", userId).commit();
        MainClass db = new MainClass(app);
        db.CreateTable();
        String up = UUID.randomUUID().toString();
        String unscored = UUID.randomUUID().toString();
        String kb = UUID.randomUUID().toString();
        // Three rows: a quiz scored 15, a quiz with no score, and a KB item with score 5. Only the
        // first is expected on the server and marked 'Y'.
        String[][] rows = {{up, "Quiz", "15"}, {unscored, "Quiz", null}, {kb, "KB", "5"}};
        for (String[] row : rows) {
            // All rows get the same ViewedOn, so only their type and score differ.
            db.executeSql("INSERT INTO vContent (ContentID, ContentType, EarnedScore, ViewedOn, RegisteredUserID)"
                    + " VALUES (?, ?, ?, '2016-08-01 10:00:00', ?)", new Object[] {row[0], row[1], row[2], userId});
        }
        // Runs the sync directly for this user, without any screen, and settle completes it.
        new AsyncSendData(app, userId).execute();
        settle();
        assertEquals("Y", localValue("IsUpload", up));
        assertEquals(null, localValue("IsUpload", unscored));
        assertEquals(null, localValue("IsUpload", kb));
        List<SoapObject> uploaded = query("SELECT ContentID, Score FROM RegisteredUserScore WHERE RegisteredUserID = '" + userId + "'");
        assertEquals(1, uploaded.size());
        assertEquals("15", uploaded.get(0).getProperty("Score").toString());
        assertEquals("15", prefs().getString("EarnedScore", null));
    }

    /** Live threads of java.util.Timer objects. */
    private static Set<Thread> timerThreads() {
        // Thread.getAllStackTraces covers the live threads, and java.util.Timer names its thread
        // "Timer-" plus a number unless given a name.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return threads;
    }

    /** A download of the content runs under this reference and has got this far, as DownLoadManager records it. */
    private void downloading(String contentId, String reference, int percent) {
        // Puts the download in the state its row reads: Reference in vContent, and a {percent,
        // "0"} entry under that reference in SearchResults.hashTable.
        new MainClass(app).executeSql("UPDATE vContent SET Reference = '" + reference + "' WHERE ContentID = '" + contentId + "'");
        SearchResults.hashTable.put(reference, new String[] {String.valueOf(percent), "0"});
    }

    /**
     * Each row shows the progress of its own download, rows with no download start no timer, and
     * the timers started for downloads end once those downloads reach 100 percent.
     */
    @Test
    public void rowsFollowTheirOwnDownloadsAndTheirTimersEnd() throws Exception {
        String name = unique("t");
        String id = newUser(name, "pw");
        String first = content(id, "First", "KB", 5, "Welcome.zip", "");
        String second = content(id, "Second", "KB", 5, "Welcome.zip", "");
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        ListView newest = list(learn, FragActivityNewest.class);
        // Both items are starred, so they appear in Favourite as well as in Newest.
        tap(newest, 0, R.id.btnMarkFav);
        tap(newest, 1, R.id.btnMarkFav);
        learn.updateOnrefresh();
        ListView favourite = list(learn, FragLearnFavourite.class);
        // Timer threads that exist before the rows are drawn. Later checks require that no thread
        // outside this set is still alive.
        Set<Thread> timers = timerThreads();
        // Rows shown with no download running start no timer
        for (int i = 0; i < 3; i++) {
            // Building the same rows three times over must start no Timer while no download runs
            // for them.
            newest.getAdapter().getView(0, null, newest);
            favourite.getAdapter().getView(0, null, favourite);
        }
        assertTrue(timers.containsAll(timerThreads()));

        // nanoTime makes the references unique to this run, and the suffixes 1 and 2 tell the two
        // rows apart.
        String reference = String.valueOf(System.nanoTime());
        downloading(first, reference + "1", 10);
        downloading(second, reference + "2", 10);
        learn.updateOnrefresh();
        // The row views are kept, because the row's timer keeps writing progress into tvloader
        // after getView has returned.
        TextView firstShown = (TextView) newest.getAdapter().getView(rowOf(newest, "First item"), null, newest).findViewById(R.id.tvloader);
        TextView secondShown = (TextView) newest.getAdapter().getView(rowOf(newest, "Second item"), null, newest).findViewById(R.id.tvloader);
        downloading(first, reference + "1", 100);
        // First reaches 100% while Second is still at 10, so each row has to read its own
        // reference.
        waitUntil(() -> "100%".equals(firstShown.getText().toString()));
        downloading(second, reference + "2", 60);
        waitUntil(() -> "60%".equals(secondShown.getText().toString()));
        assertEquals("60%", secondShown.getText().toString());
        downloading(second, reference + "2", 100);
        // Once both downloads are at 100, the timers started for them are expected to stop;
        // waitUntil polls for up to 20 seconds.
        waitUntil(() -> timers.containsAll(timerThreads()));
        assertTrue(timers.containsAll(timerThreads()));
    }

    /**
     * A downloaded archive whose unpacked Index.html does not exist yet is not opened, both while
     * flagged 'D' in Newest and while flagged 'Y' in All.
     */
    @Test
    public void anArchiveNotYetUnpackedIsNotOpened() {
        String name = unique("z");
        String id = newUser(name, "pw");
        String kb = content(id, "Packed", "KB", 5, "Welcome.zip", "");
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        File index = new File(learn.getExternalFilesDir("Download"), "unzipped/Welcome/Index.html");
        // Downloaded, but the archive is still being unpacked
        new MainClass(app).executeSql("UPDATE vContent SET IsDownload = 'D' WHERE ContentID = '" + kb + "'");
        learn.updateOnrefresh();
        tap(list(learn, FragActivityNewest.class), 0, R.id.btnDownload);
        // Instead of opening, the tap shows the "unzipping, please wait" toast and starts no
        // activity.
        assertEquals(app.getString(R.string.UnzippingFilePleasewait___), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(learn).getNextStartedActivity());
        // The tap does not unpack the archive itself either.
        assertTrue(!index.exists());

        // 'Y' moves the row to the All tab, but the unpacked folder is still missing.
        new MainClass(app).executeSql("UPDATE vContent SET IsDownload = 'Y' WHERE ContentID = '" + kb + "'");
        ((ViewPager) learn.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        // Clears the earlier toast so that the check below can only see a new one.
        ShadowToast.reset();
        tap(list(learn, FragLearnAll.class), 0, R.id.btnDownload);
        assertEquals(app.getString(R.string.UnzippingFilePleasewait___), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(learn).getNextStartedActivity());
        assertTrue(!index.exists());
    }

    /**
     * A row view reused by the adapter must hide the earned score label for a quiz with no score.
     */
    @Test
    public void aReusedRowShowsOnlyItsOwnScore() {
        String name = unique("r");
        String id = newUser(name, "pw");
        String scored = content(id, "Scored", "Quiz", 30, "FirstQuiz.zip", "");
        String started = content(id, "Started", "Quiz", 30, "FirstQuiz.zip", "");
        ActivityLearn activities = openContent(name, R.id.btnActivity, ActivityActivities.class);
        // Both quizzes opened, one of them finished
        new MainClass(app).executeSql("UPDATE vContent SET IsDownload = 'Y', EarnedScore = (CASE ContentID WHEN '" + scored
                + "' THEN '20' END) WHERE ContentID IN ('" + scored + "', '" + started + "')");
        ((ViewPager) activities.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        ListView all = list(activities, FragActivityAll.class);
        // The first view is built for the scored quiz, with its score label shown.
        View row = all.getAdapter().getView(rowOf(all, "Scored item"), null, all);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtEarnedScore).getVisibility());
        // Passing that view back as convertView for the unscored quiz checks that the label is
        // hidden again rather than left visible from the reuse.
        row = all.getAdapter().getView(rowOf(all, "Started item"), row, all);
        assertEquals(View.GONE, row.findViewById(R.id.txtEarnedScore).getVisibility());
    }

    /**
     * Opening Activities after Learn leaves Learn's Newest with only its own KB row, not the quiz.
     */
    @Test
    public void learnAndActivitiesOpenTogetherKeepTheirOwnRows() {
        String name = unique("b");
        String id = newUser(name, "pw");
        content(id, "Knowledge", "KB", 5, "Welcome.zip", "");
        content(id, "Quizzes", "Quiz", 5, "FirstQuiz.zip", "");
        ActivityHome home = loginToHome(name, "pw");
        home.findViewById(R.id.btnLearn).performClick();
        ActivityLearn learn = next(home, ActivityLearn.class);
        home.findViewById(R.id.btnActivity).performClick();
        next(home, ActivityActivities.class);
        ListView newest = list(learn, FragActivityNewest.class);
        assertEquals(1, newest.getAdapter().getCount());
        assertEquals("Knowledge item", ((SearchResults) newest.getAdapter().getItem(0)).getContentName());
    }

    /**
     * Tapping a starred row in Favourite whose flag is 'C' downloads its own file: a request for
     * Docs/KB/Library.pdf saved as Download/Library.pdf.
     */
    @Test
    public void aFavouriteNotHeldDownloadsItsOwnFile() throws Exception {
        String name = unique("v");
        String id = newUser(name, "pw");
        String kb = content(id, "Library", "KB", 5, "Library.pdf", "");
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        // Its download flag is set, but not to downloaded, so the row shows it unchecked
        new MainClass(app).executeSql("UPDATE vContent SET IsDownload = 'C', MarkedFavorite = '1' WHERE ContentID = '" + kb + "'");
        learn.updateOnrefresh();
        // The tap on the Favourite row enqueues the download, and its request id lands in
        // Reference.
        tap(list(learn, FragLearnFavourite.class), 0, R.id.btnDownload);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(Long.parseLong(localValue("Reference", kb))));
        assertEquals(app.getString(R.string.download_url) + "Docs/KB/Library.pdf", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("Download/Library.pdf"));
        // The device finishes it
        request.setTotalSize(1);
        request.setBytesSoFar(1);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> "D".equals(localValue("IsDownload", kb)));
    }

    /** The SearchView of the tab shown now: only that tab's menu is in the bar. */
    private static SearchView searchBox(ActivityLearn screen) {
        // Each call reads the toolbar's menu again, because the menu changes with the tab shown.
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar_back);
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    }

    @Test
    public void searchingATabLeftEmptyBringsBackNoRemovedRow() {
        // Rows are inserted directly for this user, as in eachTabHoldsItsRows.
        prefs().edit().putString("RegisteredUserID", "empty-user").commit();
        MainClass db = new MainClass(app);
        db.CreateTable();
        // One opened favourite of each type: it is in the All and Favourite tabs
        for (String type : new String[] {"KB", "Quiz"}) {
            // The ContentIDs are "eKB" and "eQuiz", one for each screen's type.
            db.executeSql("INSERT INTO vContent (ContentID, ContentType, ContentName, Path, Description, Points, LastModifiedOn,"
                    + " MLImage, Weblink, IsDownload, MarkedFavorite, RegisteredUserID) VALUES (?, ?, 'Item', 'x.zip', 'd', '5',"
                    + " '2016-02-01 10:00:00', ?, '', 'Y', '1', 'empty-user')", new Object[] {"e" + type, type, PNG});
        }
        // The same steps run on both screens, and each screen lists only its own type, so each
        // starts with one row.
        for (Class<? extends ActivityLearn> host : Arrays.asList(ActivityLearn.class, ActivityActivities.class)) {
            ActivityController<? extends ActivityLearn> screen = Robolectric.buildActivity(host).setup();
            ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
            FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
            // Favourite: the user takes the star off the only row, comes back to the tab and searches
            pager.setCurrentItem(2);
            settle();
            ListView favourites = (ListView) tabs.getItem(2).getView().findViewById(android.R.id.list);
            // Takes the star off the only favourite, then leaves the tab and comes back to it, so
            // the tab reloads empty.
            tap(favourites, 0, R.id.btnMarkFav);
            pager.setCurrentItem(1);
            pager.setCurrentItem(2);
            settle();
            // Searching the emptied tab must find nothing; the unstarred row must not come back.
            searchBox(screen.get()).setQuery("item", false);
            assertEquals(host.getSimpleName(), 0, favourites.getAdapter().getCount());
            // All: the row leaves, as content the server deleted does, and the user searches
            ListView all = (ListView) tabs.getItem(1).getView().findViewById(android.R.id.list);
            assertEquals(1, all.getAdapter().getCount());
            // With the star gone, this deletes the row from vContent, as the sync does for content
            // the server deleted, before All is shown and searched.
            db.executeSql("DELETE FROM vContent WHERE MarkedFavorite = '0'");
            pager.setCurrentItem(1);
            settle();
            searchBox(screen.get()).setQuery("item", false);
            assertEquals(host.getSimpleName(), 0, all.getAdapter().getCount());
            // The screen is taken through pause, stop and destroy before the next screen class is
            // built.
            screen.pause().stop().destroy();
        }
    }

    /** The device's record of the download the app enqueued for the content. */
    private ShadowDownloadManager.ShadowRequest downloadOf(String contentId) {
        // Looks up the request through the id kept in Reference, as completeDownload does.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(Long.parseLong(localValue("Reference", contentId))));
    }

    /** Each registration of a receiver for ACTION_DOWNLOAD_COMPLETE. */
    private List<BroadcastReceiver> completionListeners() {
        // Unlike the set in completeDownload, this list keeps duplicates, so its size counts every
        // registration still in place.
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                receivers.add(wrapper.getBroadcastReceiver());
            }
        }
        return receivers;
    }

    /** The user taps download on the only Newest row of Learn, in an app process started afresh. */
    private ActivityLearn startDownload(String name) {
        // Empties the progress map so that no entry from an earlier download is present before the
        // tap.
        SearchResults.hashTable.clear();
        ActivityLearn learn = openContent(name, R.id.btnLearn, ActivityLearn.class);
        tap(list(learn, FragActivityNewest.class), 0, R.id.btnDownload);
        return learn;
    }

    /**
     * Once the device reports a failure, the app stops polling the download, and the completion
     * broadcast shows a toast and leaves no receiver registered.
     */
    @Test
    public void aFailedDownloadEndsItsPollingAndItsListener() throws Exception {
        String name = unique("d");
        String kb = content(newUser(name, "pw"), "Failing", "KB", 5, "Welcome.zip", "");
        ActivityLearn learn = startDownload(name);
        ShadowDownloadManager.ShadowRequest download = downloadOf(kb);
        // 400 of 1000 bytes while running, so the app's poll records 40 percent.
        download.setStatus(DownloadManager.STATUS_RUNNING);
        download.setTotalSize(1000);
        download.setBytesSoFar(400);
        String reference = localValue("Reference", kb);
        // Waits for the first poll entry, then gives polling more time; the app must still hold
        // exactly one completion receiver.
        waitUntil(() -> SearchResults.hashTable.containsKey(reference));
        Thread.sleep(1200);
        assertEquals(1, completionListeners().size());

        // The device reports the failure: polls stop, and the completion broadcast follows
        download.setStatus(DownloadManager.STATUS_FAILED);
        // After the failure, the entry read here and the one read 1.2 seconds later must be the
        // same array still reading "40", showing that no poll has replaced it.
        Thread.sleep(1200);
        String[] lastPoll = SearchResults.hashTable.get(reference);
        Thread.sleep(1200);
        assertEquals("40", lastPoll[0]);
        assertSame(lastPoll, SearchResults.hashTable.get(reference));
        Intent failed = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(reference));
        // The set gives each receiver the broadcast once, carrying the failed download's id.
        for (BroadcastReceiver receiver : new LinkedHashSet<>(completionListeners())) {
            receiver.onReceive(learn, failed);
        }
        settle();
        // The failure is reported by a toast reading "STATUS_FAILED", and the receiver is gone
        // afterwards.
        assertEquals("STATUS_FAILED", ShadowToast.getTextOfLatestToast());
        assertEquals(0, completionListeners().size());
    }

    /**
     * Polls that see the whole archive while the download still reports running must not unpack
     * it; it is unpacked once, after success.
     */
    @Test
    public void anArchiveIsUnpackedOnceThoughPollsSawItWholeBeforeItSucceeded() throws Exception {
        String name = unique("z");
        String kb = content(newUser(name, "pw"), "Whole", "KB", 5, "Welcome.zip", "");
        ActivityLearn learn = startDownload(name);
        ShadowDownloadManager.ShadowRequest download = downloadOf(kb);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        download.setTotalSize(1000);
        // 1000 of 1000 bytes while the status is still running, so polls see 100 percent before
        // success is reported.
        download.setBytesSoFar(1000);
        String reference = localValue("Reference", kb);
        waitUntil(() -> SearchResults.hashTable.containsKey(reference) && "100".equals(SearchResults.hashTable.get(reference)[0]));
        Thread.sleep(1200);
        // Only now is success reported and the completion broadcast sent.
        completeDownload(learn, kb);
        // Exactly one entry is logged under the tag "rename", and the unpacked Index.html exists.
        assertEquals(1, ShadowLog.getLogsForTag("rename").size());
        assertTrue(new File(learn.getExternalFilesDir("Download"), "unzipped/Welcome/Index.html").isFile());
    }
}
