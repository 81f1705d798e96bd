/*
 * Drives the forum screens through Robolectric against a backing store that the tests write to and
 * read back through exec, query and count. Group tests reach the forum from the home screen, then
 * check the list, the add-group dialog and what reached the server. Chat tests build the chat
 * screen straight from an intent carrying a group ID and wait for its periodic fetch. They then
 * bind message rows by hand, send text and pictures, and compare rows held by the app with those
 * on the server. Pictures come from a faked gallery result, and later tests check that the fetch
 * stops while the chat is off screen, that sending skips rows already sent, and that permissions
 * are requested.
 */
package com.galnevel.in.sewellsplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.activity.ActivityForum;
import com.galnevel.in.sewellsplay.activity.ActivityForumDtls;
import com.galnevel.in.sewellsplay.activity.ActivityHome;
import com.galnevel.in.sewellsplay.activity.ActivityZoomImageView;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Jobs 14 and 15: forum groups, adding a group, the chat with text and pictures, zoom. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest extends AppTestBase {

    /**
     * Logs in, taps the home screen's forum button and returns the forum screen that the tap
     * started, so each group test begins with a logged-in user.
     */
    private ActivityForum openForum(String name) {
        ActivityHome home = loginToHome(name, "pw");
        home.findViewById(R.id.btnForum).performClick();
        return next(home, ActivityForum.class);
    }

    /**
     * Reads names from the adapter's items rather than from row views, so groups scrolled off
     * screen are still counted.
     */
    private static List<String> groupNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SearchResults) list.getAdapter().getItem(i)).getFanWallGroupName());
        }
        return names;
    }

    /** The gallery's part: the picture the user picked comes back to the screen that asked. */
    private static void pickFromGallery(Activity screen, int item) {
        // The item index is the position in the picture chooser: the chat's chooser takes 1 for
        // the gallery, and the new-group dialog's chooser is driven with 0 here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The pending request is taken so that the result below is delivered against the same
        // request the screen made.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The 40-pixel size is checked again on the zoom screen, where the image's intrinsic width
        // must still be 40.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 40));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /**
     * Inserts a group under ROLE with a fixed image and returns its random ID, which the chat
     * tests pass as the "ID" extra.
     */
    private String newGroup(String name) {
        String id = UUID.randomUUID().toString();
        exec("INSERT INTO FanWallGroup (FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage)"
                + " VALUES ('" + id + "', N'" + name + "', '" + ROLE + "', N'About " + name + "', '" + PNG + "')");
        return id;
    }

    @Test
    public void groupsOfTheRoleAreListedOpenedAndRefreshed() throws Exception {
        String name = unique("g");
        newUser(name, "pw");
        ActivityForum forum = openForum(name);
        ListView list = (ListView) forum.findViewById(android.R.id.list);
        // indexOf gives -1 when the seeded group is absent, which the next assertion rejects.
        int seeded = groupNames(list).indexOf("Sales Corner");
        assertTrue(seeded >= 0);
        assertEquals("Share tips with other sales consultants",
                ((SearchResults) list.getAdapter().getItem(seeded)).getFanWallGroupDesc());
        savePng(forum, "forum");

        // Robolectric records the started activity without launching it, so the chat is then built
        // from that recorded intent.
        shadowOf(list).performItemClick(seeded);
        Intent chat = shadowOf(forum).getNextStartedActivity();
        assertEquals(ActivityForumDtls.class.getName(), chat.getComponent().getClassName());
        assertEquals("50000000-0000-0000-0000-000000000001", chat.getStringExtra("ID"));
        ActivityForumDtls room = Robolectric.buildActivity(ActivityForumDtls.class, chat).setup().get();
        assertEquals("Sales Corner", ((TextView) room.findViewById(R.id.toolbar_text)).getText().toString());

        String later = unique("Later ");
        newGroup(later);
        // The group is inserted after the list has loaded, so it can only appear through the
        // refresh gesture and the pause and resume cycle that follow.
        pullToRefresh(forum.findViewById(R.id.swipe2Refresh));
        controller.pause().resume();
        assertTrue(groupNames(list).contains(later));
    }

    @Test
    public void addingAGroupSendsItAndKeepsItListed() {
        String name = unique("n");
        newUser(name, "pw");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityForum forum = openForum(name);
        forum.findViewById(R.id.toolbar_add_forum).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A missing picture: the toast, and nothing sent
        ((EditText) dialog.findViewById(R.id.name)).setText("Incomplete");
        ((EditText) dialog.findViewById(R.id.description)).setText("No picture");
        // Confirming with no picture chosen must stop at validation: a toast appears and nothing
        // is queued on background.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app.getString(R.string.forum_AllfieldsAreMandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(background.hasQueuedTasks());

        dialog.findViewById(R.id.profilePic).performClick();
        // Read storage was granted above, so choosing item 0 goes straight to the faked gallery
        // result instead of a permission request.
        pickFromGallery(forum, 0);
        assertNotNull(((ImageView) dialog.findViewById(R.id.profilePic)).getDrawable());
        String group = unique("Group ");
        ((EditText) dialog.findViewById(R.id.name)).setText(group);
        ((EditText) dialog.findViewById(R.id.description)).setText("Talk about cars");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Waits for the queued upload to finish before the server is queried.
        settle();

        List<SoapObject> sent = query("SELECT FanWallGroupDesc, FanWallGroupImage FROM FanWallGroup WHERE FanWallGroupName = N'"
                + group + "' AND RoleHolderID = '" + ROLE + "'");
        assertEquals(1, sent.size());
        assertEquals("Talk about cars", sent.get(0).getProperty("FanWallGroupDesc").toString());
        assertTrue(groupNames((ListView) forum.findViewById(android.R.id.list)).contains(group));
        // Confirms the rejected first attempt never reached the server.
        assertEquals(0, count("SELECT * FROM FanWallGroup WHERE FanWallGroupName = 'Incomplete'"));
    }

    /** Binds one chat row as the list does, and returns it. */
    private static View row(ActivityForumDtls room, int position) {
        RecyclerView list = (RecyclerView) room.findViewById(R.id.list_view_messages);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Asks the adapter for the view type of this position and then binds, as RecyclerView
        // would, so rows can be inspected without being laid out on screen.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatShowsTheGroupSendsTextAndPicturesAndReceivesPosts() throws Exception {
        String name = unique("c");
        String me = newUser(name, "pw");
        String other = newUser(unique("o"), "pw");
        String group = newGroup(unique("Chat "));
        exec("INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FanWallGroupID) VALUES (newid(), '"
                + other + "', '2016-01-02 15:04:05', N'Hello from Tester', '', '" + group + "')");
        exec("INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FanWallGroupID) VALUES (newid(), '"
                + me + "', '2016-01-03 09:00:00', N'My earlier post', '', '" + group + "')");
        loginToHome(name, "pw");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityForumDtls room = Robolectric.buildActivity(ActivityForumDtls.class,
                new Intent(app, ActivityForumDtls.class).putExtra("ID", group).putExtra("ForumGroup", "Chat")).setup().get();
        // The chat's refresh timer (every 5 seconds) fetches the group's messages
        waitUntil(() -> count("SELECT * FROM FanWall WHERE Comment = 'My earlier post'") == 1);

        // Row 0 is the other user's post and uses the left half, while row 1 is the user's own
        // post and uses the right half with its message view.
        View first = row(room, 0);
        assertEquals(View.GONE, first.findViewById(R.id.RightView).getVisibility());
        assertEquals("Hello from Tester", text(first, R.id.messagel));
        assertEquals("Tester", text(first, R.id.txtuserleft));
        assertEquals("2016-01-02 15:04:05", text(first, R.id.timestampl));
        View second = row(room, 1);
        assertEquals(View.GONE, second.findViewById(R.id.LeftView).getVisibility());
        assertEquals("My earlier post", text(second, R.id.message));

        ((EditText) room.findViewById(R.id.etComment)).setText("Good morning");
        room.findViewById(R.id.ivSend).performClick();
        // The sent text shows at position 2 at once, before settle lets the upload run.
        assertEquals("Good morning", text(row(room, 2), R.id.message));
        settle();
        List<SoapObject> morning = query("SELECT convert(varchar(23), CreatedOn, 120) AS CreatedOn FROM FanWall WHERE FanWallGroupID = '"
                + group + "' AND Comment = N'Good morning'");
        assertEquals(1, morning.size());
        // The time kept and shown is the server's own form of it (24-hour), which orders the chat and its sync
        assertEquals(morning.get(0).getProperty("CreatedOn").toString(), text(row(room, 2), R.id.timestamp));
        // After the upload no stored chat row is left without its sent mark.
        assertEquals(0, count("SELECT * FROM FanWall WHERE IsSend IS NULL"));

        room.findViewById(R.id.ivCamera).performClick();
        pickFromGallery(room, 1);
        settle();
        List<SoapObject> pictures = query("SELECT FanWallID, Img FROM FanWall WHERE FanWallGroupID = '" + group
                + "' AND RegisteredUserID = '" + me + "' AND Comment = N''");
        assertEquals(1, pictures.size());
        // More than 100 characters in Img shows that image data, not an empty value, was uploaded.
        assertTrue(pictures.get(0).getProperty("Img").toString().length() > 100);
        View picture = row(room, 3);
        assertNotNull(((ImageView) picture.findViewById(R.id.image)).getDrawable());
        savePng(room, "chat");
        // Rows fill the list's width: the user's own messages sit at its right edge
        RecyclerView list = (RecyclerView) room.findViewById(R.id.list_view_messages);
        // Position 1 is the user's own post; unlike the row helper, this takes the holder laid out
        // on screen so that real positions can be compared.
        View mine = list.findViewHolderForAdapterPosition(1).itemView;
        // The row's left offset plus the right half's right edge inside the row must equal the
        // list width minus its right padding, so the bubble ends flush with the padded edge.
        assertEquals(list.getWidth() - list.getPaddingRight(), mine.getLeft() + mine.findViewById(R.id.RightView).getRight());
        // A row bound again to other messages shows the half and text of the last one
        RecyclerView.ViewHolder again = list.getAdapter().onCreateViewHolder(list, 0);
        // The order binds the other user's post, then the picture, then the user's own text, so
        // the last binding has to undo any visibility the two earlier ones set.
        for (int position : new int[] {0, 3, 1}) {
            list.getAdapter().onBindViewHolder(again, position);
        }
        assertEquals(View.VISIBLE, again.itemView.findViewById(R.id.RightView).getVisibility());
        assertEquals(View.VISIBLE, again.itemView.findViewById(R.id.message).getVisibility());

        // Zoom: tapping the picture shows it full screen
        picture.findViewById(R.id.image).performClick();
        // The tap starts the zoom screen from the application context, so the intent is taken from
        // the application's shadow, not the room's.
        Intent zoom = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityZoomImageView.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen is handed the message's FanWallID under "image", not the picture data
        // itself.
        assertEquals(pictures.get(0).getProperty("FanWallID").toString(), zoom.getStringExtra("image"));
        ActivityZoomImageView zoomed = Robolectric.buildActivity(ActivityZoomImageView.class, zoom).setup().get();
        assertEquals(40, ((ImageView) zoomed.findViewById(R.id.img)).getDrawable().getIntrinsicWidth());

        // Another user posts: it shows within the refresh period
        exec("INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FanWallGroupID) VALUES (newid(), '"
                + other + "', '2030-01-01 10:00:00', N'Late news', '', '" + group + "')");
        // This post's time is later than every other post in the group, so it sorts last, at
        // position 4, in the time-ordered chat.
        waitUntil(() -> count("SELECT * FROM FanWall WHERE Comment = 'Late news'") == 1);
        assertEquals(1, count("SELECT * FROM FanWall WHERE Comment = 'Late news'"));
        assertEquals("Late news", text(row(room, 4), R.id.messagel));
    }

    @Test
    public void onlyUnsentChatRowsAreSent() {
        String me = newUser(unique("u"), "pw");
        String group = newGroup(unique("Sent "));
        // Putting the user ID in preferences lets the chat run without the login flow.
        prefs().edit().putString("RegisteredUserID", me).commit();
        MainClass db = new MainClass(app);
        // The local tables must exist before the two rows are inserted into them.
        db.CreateTable();
        // Only the first row carries IsSend 'Y', and the second is left null, so it is the only
        // one that should be uploaded when the chat opens.
        db.executeSql("INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, IsSend, FanWallGroupID)"
                + " VALUES (?, ?, '2016-01-02 03:04:05 PM', 'already sent', '', 'Y', ?)", new Object[] {UUID.randomUUID().toString(), me, group});
        db.executeSql("INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FanWallGroupID)"
                + " VALUES (?, ?, '2016-01-02 03:05:05 PM', 'waiting', '', ?)", new Object[] {UUID.randomUUID().toString(), me, group});
        Robolectric.buildActivity(ActivityForumDtls.class,
                new Intent(app, ActivityForumDtls.class).putExtra("ID", group).putExtra("ForumGroup", "Sent")).setup();
        settle();
        List<SoapObject> sent = query("SELECT Comment, CreatedOn FROM FanWall WHERE FanWallGroupID = '" + group + "'");
        assertEquals(1, sent.size());
        assertEquals("waiting", sent.get(0).getProperty("Comment").toString());
        // The 12-hour local time 03:05:05 PM reaches the server as 15:05:05.
        assertEquals("2016-01-02T15:05:05", sent.get(0).getProperty("CreatedOn").toString());
        assertEquals(0, count("SELECT * FROM FanWall WHERE IsSend IS NULL"));
    }

    private ActivityController<ActivityForumDtls> openChat(String group) {
        // Each chat opened this way runs as a newly registered user whose tables are created
        // before setup.
        prefs().edit().putString("RegisteredUserID", newUser(unique("r"), "pw")).commit();
        new MainClass(app).CreateTable();
        return Robolectric.buildActivity(ActivityForumDtls.class,
                new Intent(app, ActivityForumDtls.class).putExtra("ID", group).putExtra("ForumGroup", "Chat")).setup();
    }

    @Test
    public void chatFetchesOnlyWhileShown() throws Exception {
        String group = newGroup(unique("Away "));
        ActivityController<ActivityForumDtls> room = openChat(group);
        // Pause and stop take the chat off screen before the other post is added on the server.
        room.pause().stop();
        exec("INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FanWallGroupID) VALUES (newid(), '"
                + DEMO_ID + "', '2030-01-01 10:00:00', N'While away', '', '" + group + "')");
        // Six seconds is longer than the five-second refresh period, so a fetch would have run had
        // the timer kept going while the chat was stopped.
        Thread.sleep(6000);
        settle();
        assertEquals(0, count("SELECT * FROM FanWall WHERE Comment = 'While away'"));
        // Bringing the chat back to the foreground must restart the fetch, after which the post
        // arrives.
        room.restart().resume();
        waitUntil(() -> count("SELECT * FROM FanWall WHERE Comment = 'While away'") == 1);
        assertEquals(1, count("SELECT * FROM FanWall WHERE Comment = 'While away'"));
    }

    @Test
    public void cameraAndGalleryAskAgainAfterADenial() {
        ActivityForumDtls room = openChat(newGroup(unique("Ask "))).get();
        // The user said no once to each: the system would show its question again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With a rationale to show for both permissions, each chooser item has to request its
        // permission again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Item 0 asks for the camera and item 1 for reading storage, in the order of the asked
        // array.
        for (int item = 0; item < 2; item++) {
            room.findViewById(R.id.ivCamera).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertEquals(asked[item], shadowOf(room).getLastRequestedPermission().requestedPermissions[0]);
        }

        // No storage permission is granted in this test, so the new-group dialog's item 0 also has
        // to end in a permission request.
        ActivityForum forum = Robolectric.buildActivity(ActivityForum.class).setup().get();
        forum.findViewById(R.id.toolbar_add_forum).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profilePic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull(shadowOf(forum).getLastRequestedPermission());
    }
}
