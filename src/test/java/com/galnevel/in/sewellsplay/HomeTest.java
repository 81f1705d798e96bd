/*
 * Checks the home screen and the screens it opens, under Robolectric, against a server database
 * that the tests write to with SQL. Most tests make a user with a unique login name, seed its push
 * messages, badges or content through exec, log in with loginToHome, then compare rows read back
 * with count or query against the widgets on screen. A click is judged by the intent it starts,
 * taken from the shadow's queue, and next is used where the following screen itself is examined.
 * The scorecard tests that store RegisteredUserID and vCategryWiseScore rows through MainClass
 * open that screen without a login.
 */
package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galnevel.in.sewellsplay.activity.ActivityAchivement;
import com.galnevel.in.sewellsplay.activity.ActivityActivities;
import com.galnevel.in.sewellsplay.activity.ActivityForum;
import com.galnevel.in.sewellsplay.activity.ActivityHome;
import com.galnevel.in.sewellsplay.activity.ActivityHomeSettings;
import com.galnevel.in.sewellsplay.activity.ActivityLearn;
import com.galnevel.in.sewellsplay.activity.ActivityNotificationMessages;
import com.galnevel.in.sewellsplay.activity.ActivityNotificationOff;
import com.galnevel.in.sewellsplay.activity.ActivityScoreCard;
import com.galnevel.in.sewellsplay.activity.ActivityZoomImageView;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.List;
import java.util.UUID;

import utils.DonutProgress;

/** Jobs 5 to 8, 12, 13 and 21: Home and its sync, messages, push, scorecard, achievements, error log. */
public class HomeTest extends AppTestBase {

    /**
     * Adds one message for the user: the PushNotification row and its PushNotificationDtls row
     * share a fresh random id, and ReadStatus 0 leaves the message unread for the Home badge and
     * the read checks; the N prefix makes the text a Unicode literal.
     */
    private void message(String userId, String text, String sendOn) {
        String id = UUID.randomUUID().toString();
        exec("INSERT INTO PushNotification (PushNotificationID, Message, SendOn, LandingPage) VALUES ('" + id + "', N'"
                + text + "', '" + sendOn + "', N'Home')");
        exec("INSERT INTO PushNotificationDtls (PushNotificationID, UserID, ReadStatus) VALUES ('" + id + "', '" + userId + "', 0)");
    }

    /**
     * Awards a badge dated awardedOn; newid() lets the database pick the row id, and the PNG
     * constant fills the image that the achievements list decodes into ivBadge.
     */
    private void badge(String userId, String description, String awardedOn) {
        exec("INSERT INTO RegisteredUserBadge (RegisteredUserBadgeID, RegisteredUserID, BadgeAwardedOn, Description, BadgeImage)"
                + " VALUES (newid(), '" + userId + "', '" + awardedOn + "', N'" + description + "', '" + PNG + "')");
    }

    /**
     * The count sits at child index 1 of the notification_click layout, so a change to that
     * layout's child order breaks this lookup.
     */
    private TextView badgeCount(ActivityHome home) {
        return (TextView) ((RelativeLayout) home.findViewById(R.id.notification_click)).getChildAt(1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeSyncsGreetsAndCountsUnreadMessages() throws Exception {
        String name = unique("h");
        String id = newUser(name, "pw");
        message(id, "First news", "2016-03-01 08:00:00");
        message(id, "Second news", "2016-03-02 08:00:00");
        content(id, "Sales", "KB", 10, "Welcome.zip", "");
        badge(id, "Starter", "2016-03-03 09:00:00");

        ActivityHome home = loginToHome(name, "pw");

        // The name in the greeting is not the login name passed in, so it comes from what newUser
        // stored for the user.
        assertEquals("Selamat Datang, Tester!", ((TextView) home.findViewById(R.id.txtWelcome)).getText().toString());
        assertEquals(2, count("SELECT * FROM vMessage"));
        // The content's Sales category shows up twice after the sync: as the item name Sales item
        // and as the fan wall group Sales Corner.
        assertEquals(1, count("SELECT * FROM vContent WHERE ContentName = 'Sales item'"));
        assertEquals(1, count("SELECT * FROM FanWallGroup WHERE FanWallGroupName = 'Sales Corner'"));
        assertEquals(1, count("SELECT * FROM Awards WHERE Description = 'Starter'"));
        // Two unread messages give "02": counts under ten are padded to two digits, and a non-zero
        // count makes the view visible.
        assertEquals("02", badgeCount(home).getText().toString());
        assertEquals(View.VISIBLE, badgeCount(home).getVisibility());

        // buttons and screens are paired by index, so both arrays must change together;
        // getNextStartedActivity takes each intent off the queue, so every click is checked only
        // against its own start.
        int[] buttons = {R.id.btnLearn, R.id.btnActivity, R.id.btnForum, R.id.btnAchivment, R.id.notification_click};
        Class<?>[] screens = {ActivityLearn.class, ActivityActivities.class, ActivityForum.class, ActivityAchivement.class,
                ActivityNotificationMessages.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // NATIVE graphics mode lets the screenshot hold real pixels rather than the blank drawing
        // of the default shadows.
        savePng(home, "home");
    }

    @Test
    public void emptyServerAnswersLeaveHomeEmptyWithoutBadge() {
        String name = unique("n");
        newUser(name, "pw");
        ActivityHome home = loginToHome(name, "pw");
        // With nothing seeded, the sync stores no rows and the badge is hidden as INVISIBLE, which
        // keeps its place in the layout rather than removing it.
        assertEquals(0, count("SELECT * FROM vMessage"));
        assertEquals(0, count("SELECT * FROM vContent"));
        assertEquals(0, count("SELECT * FROM Awards"));
        assertEquals(View.INVISIBLE, badgeCount(home).getVisibility());
    }

    @Test
    public void badgeShowsTwoDigitsFromTen() {
        String name = unique("t");
        String id = newUser(name, "pw");
        // i runs from 10 to 21, giving 12 messages dated 10 to 21 April; each day has two digits,
        // so every date string is valid, and a count of 12 needs no padding.
        for (int i = 10; i < 22; i++) {
            message(id, "News " + i, "2016-04-" + i + " 08:00:00");
        }
        ActivityHome home = loginToHome(name, "pw");
        assertEquals("12", badgeCount(home).getText().toString());
    }

    @Test
    public void drawerOpensScorecardAndSettings() {
        String name = unique("d");
        newUser(name, "pw");
        ActivityHome home = loginToHome(name, "pw");
        ListView drawer = (ListView) home.findViewById(R.id.fragment_navigation_drawer);
        // Drawer entry 0 opens the scorecard and entry 1 the settings, so reordering the drawer's
        // entries breaks these checks.
        shadowOf(drawer).performItemClick(0);
        assertEquals(ActivityScoreCard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(drawer).performItemClick(1);
        assertEquals(ActivityHomeSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesAreListedNewestFirstMarkedReadAndRefreshed() {
        String name = unique("m");
        String id = newUser(name, "pw");
        message(id, "Older", "2016-05-01 08:00:00");
        message(id, "Newer", "2016-05-02 08:00:00");
        ActivityHome home = loginToHome(name, "pw");
        home.findViewById(R.id.notification_click).performClick();
        ActivityNotificationMessages messages = next(home, ActivityNotificationMessages.class);

        ListView list = (ListView) messages.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Newer was inserted second but heads the list, because rows come ordered by SendOn with
        // the latest first.
        assertEquals("Newer", ((SearchResults) list.getAdapter().getItem(0)).getMsg());
        // SendOn 2016-05-02 08:00:00 is shown as day, month name and year with a 12-hour time:
        // 02-May-2016 08:00 AM.
        assertEquals("02-May-2016 08:00 AM", ((SearchResults) list.getAdapter().getItem(0)).getSendOn());
        // Opening the list marks every shown message read, so no row with a ReadStatus other than
        // 1 is left.
        assertEquals(0, count("SELECT * FROM vMessage WHERE ReadStatus != '1'"));

        message(id, "Newest", "2016-05-03 08:00:00");
        // The third message is added after the screen opened, so only the pull-to-refresh fetch
        // can bring it into vMessage.
        pullToRefresh(messages.findViewById(R.id.swipe2Refresh));
        assertEquals(3, count("SELECT * FROM vMessage"));
        // The list shows the fetched row when the fetch ends, without a resume
        assertEquals("Newest", ((SearchResults) list.getAdapter().getItem(0)).getMsg());
    }

    @Test
    public void pushChannelIsSentAndPushesAreShown() {
        String name = unique("p");
        String id = newUser(name, "pw");
        loginToHome(name, "pw");
        // The push channel id was stored as GCMID in the user's server row during login, and
        // HAS_GCMSEND records that it was sent.
        String channel = UAirship.shared().getPushManager().getChannelId();
        assertEquals(channel, query("SELECT GCMID FROM RegisteredUser WHERE RegisteredUserID = '" + id + "'").get(0)
                .getProperty("GCMID").toString());
        assertTrue(prefs().getBoolean("HAS_GCMSEND", false));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes leave one notification, titled with the app label and holding the later text,
        // so a new push replaces the one already shown.
        UAirship.shared().getPushManager().deliverPush(new PushMessage("Quiz ready"));
        UAirship.shared().getPushManager().deliverPush(new PushMessage("New badge"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.app_label), shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("New badge", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void notificationsSwitchOffAndOn() {
        String name = unique("o");
        String id = newUser(name, "pw");
        loginToHome(name, "pw");
        String channel = UAirship.shared().getPushManager().getChannelId();
        String gcmId = "SELECT GCMID FROM RegisteredUser WHERE RegisteredUserID = '" + id + "'";

        // A fresh screen starts with the toggle on, since notifications are on after login.
        ActivityNotificationOff screen = Robolectric.buildActivity(ActivityNotificationOff.class).setup().get();
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        settle();
        // Switching off empties GCMID on the server; the empty element reads back as a SoapObject
        // with no children and prints as anyType{}. The off state is kept in the toggle
        // preference, which a newly built screen reads so that it starts unchecked.
        assertEquals("anyType{}", query(gcmId).get(0).getProperty("GCMID").toString());
        assertFalse(prefs().getBoolean("toggle", true));
        assertFalse(((ToggleButton) Robolectric.buildActivity(ActivityNotificationOff.class).setup().get()
                .findViewById(R.id.toggle)).isChecked());

        // Switching on again writes the same channel id back and stores true.
        toggle.performClick();
        settle();
        assertEquals(channel, query(gcmId).get(0).getProperty("GCMID").toString());
        assertTrue(prefs().getBoolean("toggle", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scorecardDrawsModuleRingsAndTheMessage() throws Exception {
        String name = unique("k");
        String id = newUser(name, "pw");
        // Alpha is worth 20 points and Beta 10; quiz and beta hold the ids that the scores are
        // posted against.
        String quiz = content(id, "Alpha", "Quiz", 20, "FirstQuiz.zip", "");
        String beta = content(id, "Beta", "Quiz", 10, "FirstQuiz.zip", "");
        // Before login, 18 of Alpha's 20 points are posted through the server's UpdateScore, so
        // the scorecard shows Alpha at 90% and Beta, which has no score, at 0%.
        server.CallWebsevicesSQLScore("UpdateScore", "http://tempuri.org/UpdateScore", id, quiz, "18", "2016-06-01 10:00:00");
        ActivityHome home = loginToHome(name, "pw");
        shadowOf((ListView) home.findViewById(R.id.fragment_navigation_drawer)).performItemClick(0);
        ActivityScoreCard card = next(home, ActivityScoreCard.class);

        assertEquals(2, count("SELECT * FROM vCategryWiseScore WHERE RegisteredUserID = '" + id + "'"));
        assertEquals("Alpha", ((TextView) card.findViewById(R.id.tvCat1)).getText().toString());
        assertEquals("Beta", ((TextView) card.findViewById(R.id.tvCat2)).getText().toString());
        // Only two modules exist, so the label of the third ring is hidden.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.tvCat3).getVisibility());
        // (90% + 0%) / 2 modules = 45% average
        assertEquals(app.getString(R.string.scrcrd_Candomuchbetter), ((TextView) card.findViewById(R.id.tvMessage)).getText().toString());
        DonutProgress alpha = (DonutProgress) card.findViewById(R.id.score1);
        // The ring animates toward its value, so the test waits until 90 is reached and then
        // checks that it stopped exactly there.
        waitUntil(() -> alpha.getProgress() >= 90);
        assertEquals(90, alpha.getProgress());
        assertEquals(45, ((DonutProgress) card.findViewById(R.id.score_total)).getProgress());
        savePng(card, "scorecard");

        // A later score reaches the module rows stored on the first visit: (90% + 100%) / 2
        server.CallWebsevicesSQLScore("UpdateScore", "http://tempuri.org/UpdateScore", id, beta, "10", "2016-06-02 10:00:00");
        shadowOf((ListView) home.findViewById(R.id.fragment_navigation_drawer)).performItemClick(0);
        // Beta's 10 of 10 points make it 100%, which lifts the average to 95% and selects the top
        // message.
        card = next(home, ActivityScoreCard.class);
        assertEquals(app.getString(R.string.scrcrd_FANTASTIC), ((TextView) card.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void scorecardDrawsStoredScoresWhenTheServerCannotBeReached() throws Exception {
        // The screen gets stored state only: one module, Only, with 5 of 10 points (50%), for a
        // user set straight in preferences without a login.
        prefs().edit().putString("RegisteredUserID", "stored-user").commit();
        new MainClass(app).CreateTable();
        new MainClass(app).executeSql("INSERT INTO vCategryWiseScore VALUES ('stored-user', 'Only', '10', '5')");
        // Port 0 gets a free port; closing the socket leaves nothing listening there, so every
        // proxied connection is refused.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        ProxySelector before = ProxySelector.getDefault();
        // Online, but every connection goes through a proxy that is down
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", gone.getLocalPort())));
        // The finally block puts the old selector back, so a failed check does not leave later
        // tests routed through the dead proxy.
        try {
            ActivityScoreCard card = Robolectric.buildActivity(ActivityScoreCard.class).setup().get();
            settle();
            DonutProgress only = (DonutProgress) card.findViewById(R.id.score1);
            waitUntil(() -> only.getProgress() >= 50);
            assertEquals(50, only.getProgress());
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void scorecardMessageFollowsTheAverage() {
        prefs().edit().putString("RegisteredUserID", "offline-user").commit();
        new MainClass(app).CreateTable();
        // With no active network, the screen reads vCategryWiseScore without trying the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Each case pairs the points scored out of 10 with the id of the expected message, kept as
        // a string and parsed back: 1 gives 10% and the work-hard message, and 8 gives 80% and
        // FANTASTIC.
        String[][] cases = {{"1", R.string.scrcrd_NooneeverdrownedinsweatWorkHard + ""}, {"8", R.string.scrcrd_FANTASTIC + ""}};
        for (String[] c : cases) {
            // Clearing first leaves a single row, so the average equals that row's percentage.
            new MainClass(app).executeSql("DELETE FROM vCategryWiseScore");
            new MainClass(app).executeSql("INSERT INTO vCategryWiseScore VALUES ('offline-user', 'Only', '10', '" + c[0] + "')");
            ActivityScoreCard card = Robolectric.buildActivity(ActivityScoreCard.class).setup().get();
            assertEquals(app.getString(Integer.parseInt(c[1])), ((TextView) card.findViewById(R.id.tvMessage)).getText().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void achievementsAreListedNewestFirstAndRefreshed() throws Exception {
        String name = unique("a");
        String id = newUser(name, "pw");
        badge(id, "Bronze", "2016-07-01 09:00:00");
        badge(id, "Silver", "2016-07-02 09:00:00");
        ActivityHome home = loginToHome(name, "pw");
        home.findViewById(R.id.btnAchivment).performClick();
        ActivityAchivement achievements = next(home, ActivityAchivement.class);

        ListView list = (ListView) achievements.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with no recycled view builds the first row directly, so its texts and image can
        // be read without laying out the list.
        View first = list.getAdapter().getView(0, null, list);
        // Silver, awarded on 2 July, comes before Bronze of 1 July, so the list is newest first;
        // the date is shown as 02-Jul-2016, without the time.
        assertEquals("Silver", ((TextView) first.findViewById(R.id.tvBadgeDescription)).getText().toString());
        assertEquals("02-Jul-2016", ((TextView) first.findViewById(R.id.tvAwardedOn)).getText().toString());
        assertNotNull(((android.widget.ImageView) first.findViewById(R.id.ivBadge)).getDrawable());
        savePng(achievements, "achievements");

        badge(id, "Gold", "2016-07-03 09:00:00");
        pullToRefresh(achievements.findViewById(R.id.swipe2Refresh));
        // On refresh, the Gold badge reaches both the Awards rows and the adapter without the
        // screen being reopened.
        assertEquals(3, count("SELECT * FROM Awards"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void caughtErrorsReachTheServerErrorLog() throws Exception {
        String userId = UUID.randomUUID().toString();
        // A random user id ties the ErrorLog row to this test alone.
        prefs().edit().putString("RegisteredUserID", userId).commit();
        // Opened without the image extra, the zoom screen's handler catches the failure
        Robolectric.buildActivity(ActivityZoomImageView.class).setup();
        settle();
        List<org.ksoap2.serialization.SoapObject> rows =
                query("SELECT ModuleName, MethodName, ErrorMessage, ErrorDate FROM ErrorLog WHERE UserID = '" + userId + "'");
        // There is exactly one row, so the failure is logged once, naming the class and the method
        // where it was caught.
        assertEquals(1, rows.size());
        assertEquals("ActivityZoomImageView", rows.get(0).getProperty("ModuleName").toString());
        assertEquals("onCreate", rows.get(0).getProperty("MethodName").toString());
        assertTrue(rows.get(0).getProperty("ErrorMessage").toString().length() > 0);
        // ErrorDate must be in the default locale's date-time format; otherwise parse throws and
        // the test fails.
        DateFormat.getDateTimeInstance().parse(rows.get(0).getProperty("ErrorDate").toString());
    }
}
