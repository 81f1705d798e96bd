/*
 * Shows one stored picture full screen. On creation it takes the "image" id from the launching
 * intent's extras and reads the Img column of the matching FanWall row from the local database
 * through MainClass. It then decodes that column with Utils.decodeBase64 and places the bitmap in
 * the layout's ImageView. Any exception in this sequence is passed to AsyncErrorLog as class name,
 * method name, message and stack trace.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.adapter.ListAdapter_ForumGroup;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.ArrayList;
import java.util.Arrays;

import utils.Utils;

public class ActivityZoomImageView extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 1888;
    private static final int REQUEST_CODE = 6384;
    private static final int GALLARY_REQUEST = 1889;
    String FilePath = "";


    String FileName = "";
    SearchResults SRObj = new SearchResults();
    Bitmap photo;
    Bitmap resizedBitmap = null;
    private String aImg;
    private ImageView forumImage;
    private EditText name;
    private EditText desc;
    ImageView profileImage;
    private String sRoleHolder;
    private Button btnAdd;
    private Button btnCancle;
    private SharedPreferences preferences;
    BitmapDrawable bd;
    String[] sRoleHolderID, sFanWallGroupID, sFanWallGroupName, sFanWallGroupImg, sFanWallGroupDesc;
    private String[] sMLImage;
    SwipeRefreshLayout swipe2Refresh;
    ListView listView;
    ArrayList<SearchResults> searchResults;

    ListAdapter_ForumGroup adapter;

    /**
     * Built during field initialization with the activity as its context, so it exists before
     * onCreate runs the query.
     */
    MainClass objDB = new MainClass(this);
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_zoom_image);

            // to get full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // lay the content out behind the status bar on Lollipop and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            // A launch without extras leaves bundle null; getString then throws, the outer catch
            // logs it, and no image is set.
            Bundle bundle = getIntent().getExtras();
            String imageId = bundle.getString("image");

            ImageView image = (ImageView) findViewById(R.id.img);

            // The id is placed between single quotes, so FanWallID is compared as text.
            String sql1 = "SELECT Img FROM FanWall WHERE FanWallID = '" + imageId + "'";
            try {
                Cursor cursor1 = objDB.getLocalData(sql1);
                // When several rows match, the loop keeps the last row's Img; when none match,
                // aImg stays null.
                if (cursor1.getCount() >= 1 && cursor1.moveToFirst()) {
                    do {
                        aImg = cursor1.getString(0);
                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            image.setImageBitmap(Utils.decodeBase64(aImg));
        } catch (Exception e) {
            String CN = getClass().getSimpleName(); //Class Name
            // An anonymous class reports its enclosing method, so MN is "onCreate" at runtime
            // without hard-coding the name.
            String MN = new Object() {
            }.getClass().getEnclosingMethod().getName(); //Method Name
            String EM = e.getMessage(); //Error Message
            String ST = Arrays.toString(e.getStackTrace()); //Stack Trace
            new AsyncErrorLog(ActivityZoomImageView.this).execute(CN, MN, EM, ST);
        }

    }
}
