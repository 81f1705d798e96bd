package com.galnevel.in.sewellsplay.activity;

import DownloadManager.Communicator;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.adapter.ListAdapter_ForumGroup;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;
import com.galnevel.in.sewellsplay.async.AsyncForumGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import utils.Utils;

public class ActivityForum extends AppCompatActivity implements Communicator {

    ImageView profileImage;
    String[] sFanWallGroupID, sFanWallGroupName, sRoleHolderID, sFanWallGroupDesc, sFanWallGroupImg;
    Bitmap photo;
    private SharedPreferences preferences;
    ArrayList<SearchResults> searchResults;
    String FilePath = "", FileName = "";
    SearchResults SRObj = new SearchResults();
    /**
     * These codes tell the camera and gallery results apart in onActivityResult. The permission
     * codes below are matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLARY_REQUEST = 1889;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_GALLERY = 1;
    private static final int REQUEST_CODE = 6384;
    Bitmap resizedBitmap = null;
    ListView listView;
    SwipeRefreshLayout swipe2Refresh;
    ListAdapter_ForumGroup adapter;
    private Toolbar toolbar;
    BitmapDrawable bd;
    private String sRoleHolder;
    private EditText name, desc;
    private Button btnAdd, btnCancle;
    private ImageView forumImage;
    private String[] sMLImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.frag_forum);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The layout flags apply only from API 21. Below that, the window uses only
            // FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar_back);
            toolbar.setTitle("Learn");
            setSupportActionBar(toolbar);
            getSupportActionBar();
            final TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
            header.setText(R.string.prfl_Forum);
            ImageButton header_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);
            ImageButton forum_add = (ImageButton) toolbar.findViewById(R.id.toolbar_add_forum);
            setSupportActionBar(toolbar);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            forum_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayDialogWindow();
                }
            });


            listView = (ListView) findViewById(android.R.id.list);
            preferences = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            // sRoleHolder stays null when the preference is missing, and GetData is still called
            // with it.
            if (preferences.getString("RoleHolderID", null) != null) {
                sRoleHolder = preferences.getString("RoleHolderID", null);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // position indexes the arrays rebuilt by GetSearchResults, which follow the
                    // same query order as the rows the adapter shows.
                    String sFroumGroupID = (GetSearchResults().get(position).getWallGroupID());
                    String sFroumGroup = (GetSearchResults().get(position).getFanWallGroupName());
                    startActivity(new Intent(ActivityForum.this, ActivityForumDtls.class).putExtra("ID", sFroumGroupID).putExtra("ForumGroup", sFroumGroup));
                }
            });


            swipe2Refresh = (SwipeRefreshLayout) findViewById(R.id.swipe2Refresh);
            swipe2Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AsyncForumGroup asyncGetForumGroupData = new AsyncForumGroup(ActivityForum.this, "forum", sRoleHolder);
                    asyncGetForumGroupData.execute();

                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {

                        }
                    };
                    timer.schedule(task, 8000L);
                    // This reads the local table straight away, without waiting for the
                    // AsyncForumGroup task started above.
                    GetData(sRoleHolder);
                    swipe2Refresh.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            // The anonymous class reports its enclosing method, which gives the current method
            // name for the error log. Every catch below uses the same pattern.
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    /**
     * Reloads from the local table and stops the refresh spinner.
     */
    public void refreshOnUpdate() {
        GetData(sRoleHolder);
        swipe2Refresh.setRefreshing(false);
    }

    /**
     * Loads this role holder's groups from the local FanWallGroup table into the parallel arrays
     * and binds them to the list.
     */
    public void GetData(String roleHolderID) {

        MainClass objDb = new MainClass(ActivityForum.this);
        try {
            // A null role holder ID is concatenated as the text null, so the query then matches
            // only rows stored with that text.
            String sSql = "SELECT FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage " +
                    " FROM FanWallGroup WHERE (RoleHolderID = '" + roleHolderID + "') ORDER BY FanWallGroupName";
            Cursor cursor = objDb.getLocalData(sSql);
            if (cursor.getCount() >= 1) {
                Log.i("SwellsPlay", "Cursor " + cursor.getCount());
                // Five parallel arrays sized to the row count. Index i in each one holds a column
                // of the same row, in FanWallGroupName order.
                sFanWallGroupID = new String[cursor.getCount()];
                sFanWallGroupName = new String[cursor.getCount()];
                sRoleHolderID = new String[cursor.getCount()];
                sFanWallGroupDesc = new String[cursor.getCount()];
                sFanWallGroupImg = new String[cursor.getCount()];
                int counter = 0;
                if (cursor.moveToFirst()) {
                    do {
                        sFanWallGroupID[counter] = cursor.getString(0);
                        sFanWallGroupName[counter] = cursor.getString(1);
                        sRoleHolderID[counter] = cursor.getString(2);
                        sFanWallGroupDesc[counter] = cursor.getString(3);
                        sFanWallGroupImg[counter] = cursor.getString(4);
                        counter++;
                    }
                    while (cursor.moveToNext());
                    cursor.close();

                }

                setAdapter();

            } else {
                cursor.close();
                // With no rows the list is bound to an empty adapter, so rows shown earlier
                // disappear from the view.
                searchResults = new ArrayList<SearchResults>();
                adapter = new ListAdapter_ForumGroup(ActivityForum.this, searchResults);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    /**
     * Builds one SearchResults per row from the parallel arrays, keeping their order.
     */
    public ArrayList<SearchResults> GetSearchResults() {
        ArrayList<SearchResults> results = null;
        try {


            results = new ArrayList<SearchResults>();

            // If GetData has never filled the arrays, reading length throws. The exception is
            // logged and the method returns null.
            for (int i = 0; i < sFanWallGroupID.length; i++) {
                SRObj = new SearchResults();
                SRObj.setmFanWallGroupID(sFanWallGroupID[i]);
                SRObj.setmFanWallGroupName(sFanWallGroupName[i]);
                SRObj.setmRoleHolderID(sRoleHolderID[i]);
                SRObj.setmFanWallGroupDesc(sFanWallGroupDesc[i]);
                SRObj.setFanWallGroupImage(sFanWallGroupImg[i]);
                results.add(SRObj);
            }

        } catch (Exception e1) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e1.getMessage();
            String sStringTrace = Arrays.toString(e1.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }

        return results;

    }

    public void setAdapter() {

        try {

            Log.i("SwellsPlay", "Call to set adapter");
            searchResults = GetSearchResults();

            // This local adapter shadows the field, so the field keeps the adapter last set by the
            // empty-result branch of GetData.
            ListAdapter_ForumGroup adapter = new ListAdapter_ForumGroup(ActivityForum.this,
                    searchResults);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    /**
     * Shows the add-forum dialog. A new group is sent only when both text fields and an image are
     * set.
     */
    public void displayDialogWindow() {

        try {

            final AlertDialog forumDialog = new AlertDialog.Builder(ActivityForum.this)
                    .create();
            View dia = LayoutInflater.from(ActivityForum.this).inflate(R.layout.activity_forum_dialog, null);
            // These views are kept in fields because onActivityResult, which runs after the picker
            // returns, shows the chosen image in forumImage, and the Add handler reads name and
            // desc. Each opening of the dialog replaces them.
            forumImage = (ImageView) dia.findViewById(R.id.profilePic);
            name = (EditText) dia.findViewById(R.id.name);
            desc = (EditText) dia.findViewById(R.id.description);
            btnAdd = (Button) dia.findViewById(R.id.btnConfirm);
            btnCancle = (Button) dia.findViewById(R.id.btnCancel);


            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String forumName = ActivityForum.this.name.getText().toString().trim();
                    String forumDesc = ActivityForum.this.desc.getText().toString().trim();
                    // With no network the click does nothing: no toast is shown and the dialog
                    // stays open.
                    if (Utils.checkNetworkConnections(ActivityForum.this)) {

                        // All three are required: a non-blank name, a non-blank description and an
                        // image set through onActivityResult.
                        if (forumName.length() > 0 && forumDesc.length() > 0 && resizedBitmap != null) {
                            AsyncFanWallSend apiCall = new AsyncFanWallSend(forumName, forumDesc);
                            // The execute arguments are not read. doInBackground builds its SQL
                            // from the escaped fields set in the constructor.
                            apiCall.execute(forumName, forumDesc);
                            forumDialog.dismiss();
                        } else {
                            Toast.makeText(ActivityForum.this, R.string.forum_AllfieldsAreMandatory, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forumDialog.dismiss();
                }
            });

            // Not cancelable, so back or an outside tap does not close it; only the two buttons
            // dismiss it.
            forumDialog.setCancelable(false);
            forumDialog.setView(dia);
            forumDialog.show();
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }

    }

    @Override
    public void onTaskCompleted(String result) {

    }

    @Override
    public void response() {

        MainClass mainClass = new MainClass(ActivityForum.this);
        // Communicator callback. Binding the list is handed to MainClass.
        mainClass.setAdapter(listView);
    }

    public void clickAttachment(View v) {

        try {
            // The chooser offers only the gallery, so a selection arrives as index 0. The camera
            // path is reached only through CheckPermissionForCamera.
            final CharSequence[] items = {"Open Gallery"};
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityForum.this);
            builder.setTitle(R.string.edtpro_ChooseImage);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        CheckPermissionForGallery();
                    } else if (item == 1) {
                        CheckPermissionForGallery();
                    }
                }
            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    void openCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                takePictureIntent.putExtra("aspectX", 1);
                takePictureIntent.putExtra("aspectY", 1);
                takePictureIntent.putExtra("outputX", 300);
                takePictureIntent.putExtra("outputY", 225);
                try {
                    // onActivityResult reads the camera result from the "data" extra under
                    // CAMERA_REQUEST.
                    takePictureIntent.putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                } catch (Exception e) {
                    String sClassName = this.getClass().getSimpleName();
                    String sMethodName = new Object() {
                    }.getClass().getEnclosingMethod().getName();
                    String sStringMessage = e.getMessage();
                    String sStringTrace = Arrays.toString(e.getStackTrace());
                    new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
                }
            }
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    void openGallery() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_PICK);
            galleryIntent.putExtra("crop", "true");
            galleryIntent.putExtra("aspectX", 1);
            galleryIntent.putExtra("aspectY", 1);
            galleryIntent.putExtra("outputX", 250);
            galleryIntent.putExtra("outputY", 250);

            try {
                galleryIntent.putExtra("return-data", true);
                // The chooser wraps the pick intent, and its result still returns under
                // GALLARY_REQUEST.
                startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), GALLARY_REQUEST);
            } catch (Exception e) {
                String sClassName = this.getClass().getSimpleName();
                String sMethodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String sStringMessage = e.getMessage();
                String sStringTrace = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
            }
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    /**
     * Opens the camera at once when permission is held. Otherwise the result arrives in
     * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CAMERA, which then opens it.
     */
    void CheckPermissionForCamera() {
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
            } else {
                openCamera();
            }
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    /**
     * Opens the gallery at once when read permission is held. Otherwise onRequestPermissionsResult
     * opens it after a grant under MY_PERMISSIONS_REQUEST_GALLERY.
     */
    void CheckPermissionForGallery() {
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_GALLERY);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_GALLERY);
                }
            } else {
                openGallery();
            }
        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }
    }

    /**
     * The codes here must match those passed to requestPermissions. A denial shows a toast and
     * opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();

                } else {
                    Toast.makeText(this, "you cannot access camera", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_GALLERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();

                } else {
                    Toast.makeText(this, "you cannot access gallery", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // With no extras nothing is stored, and resizedBitmap keeps its previous value.
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // Scales to a fixed 250 by 250 without keeping the aspect ratio, so a 160 by
                    // 120 thumbnail is stretched to a square. The false flag turns off bilinear
                    // filtering.
                    photo = Bitmap.createScaledBitmap(photo, 250, 250, false);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    photo.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
                    forumImage.setImageBitmap(photo);
                    resizedBitmap = photo;
                }
            }
            if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The gallery bitmap is stored as returned, without the 250 by 250 scaling the
                    // camera path applies.
                    Bitmap photo = extras.getParcelable("data");
                    forumImage.setImageBitmap(photo);
                    resizedBitmap = photo;
                }
            }

        } catch (Exception e) {
            String sClassName = this.getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sStringMessage = e.getMessage();
            String sStringTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForum.this).execute(sClassName, sMethodName, sStringMessage, sStringTrace);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example after ActivityForumDtls or the image
        // picker closes.
        GetData(sRoleHolder);
    }

    // Doubles single quotes so text can sit inside a SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil, which reads back as O'Neil inside quotes. Null stays
        // null, and string concatenation then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Adds a forum group. It inserts locally, sends the same insert to the server, and deletes the
     * local row if the server does not confirm.
     */
    public class AsyncFanWallSend extends AsyncTask<String, Integer, Void> {

        private String forumName;

        private final String forumDesc;

        public AsyncFanWallSend(String forumName, String forumDesc) {
            // Escaping happens once here. Both INSERT statements then use these fields as they
            // are.
            this.forumName = escapeSql(forumName);
            this.forumDesc = escapeSql(forumDesc);
        }

        Context context;
        MainClass objDB = new MainClass(ActivityForum.this);
        private UUID FanWallGroupID = null;
        Object response;

        @Override
        protected void onPreExecute() {

            try {
                // One ID is made here, on the UI thread before doInBackground starts. The local
                // insert, the server insert and the delete all use it, so they all address the
                // same row.
                FanWallGroupID = UUID.randomUUID();
                String sLocalSql;
                if (resizedBitmap == null) {

                    sLocalSql = "INSERT INTO FanWallGroup "
                            + "(FanWallGroupID, FanWallGroupName,RoleHolderID,FanWallGroupDesc) "
                            + "VALUES ('"
                            + FanWallGroupID
                            + "', '"
                            + forumName
                            + "','"
                            + sRoleHolder
                            + "','"
                            + forumDesc + "')";

                } else {
                    sLocalSql = "INSERT INTO FanWallGroup "
                            + "(FanWallGroupID, FanWallGroupName,RoleHolderID,FanWallGroupDesc,FanWallGroupImage) "
                            + "VALUES ('"
                            + FanWallGroupID
                            + "', '"
                            + forumName
                            + "','"
                            + sRoleHolder
                            + "','" + forumDesc + "','" +
                            Utils.encodeTobase64(resizedBitmap) + "')";
                }
                // The row goes into the local table before the server call. onPostExecute deletes
                // it again by FanWallGroupID unless the server answers exactly "true".
                objDB.executeSql(sLocalSql);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                String sSql;
                if (resizedBitmap == null) {

                    sSql = "INSERT INTO FanWallGroup "
                            + "(FanWallGroupID, FanWallGroupName,RoleHolderID,FanWallGroupDesc) "
                            + "VALUES ('"
                            + FanWallGroupID
                            + "', '"
                            + forumName
                            + "','"
                            + sRoleHolder
                            + "','"
                            + forumDesc + "')";

                } else {
                    sSql = "INSERT INTO FanWallGroup "
                            + "(FanWallGroupID, FanWallGroupName,RoleHolderID,FanWallGroupDesc,FanWallGroupImage) "
                            + "VALUES ('"
                            + FanWallGroupID
                            + "', '"
                            + forumName
                            + "','"
                            + sRoleHolder
                            + "','" + forumDesc + "','" +
                            Utils.encodeTobase64(resizedBitmap) + "')";
                }
                // The server receives the same INSERT text as the local table. If the call throws,
                // response stays null and onPostExecute takes the delete path.
                response = objDB.CallWebsevicesSQL(
                        "ExecuteSQL",
                        "http://tempuri.org/ExecuteSQL", sSql);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (response != null) {
                    Log.d("RESP FanWallSend-->", String.valueOf(response
                            .toString().length()));
                    // Only the exact string "true" counts as success. Any other reply, including
                    // "True" or an error text, removes the local row.
                    if (!response.toString().equals("true")) {
                        try {
                            String sLocaldeleteSql = "DELETE FROM FanWallGroup "
                                    + "WHERE FanWallGroupID = '" + FanWallGroupID
                                    + "' ";
                            objDB.executeSql(sLocaldeleteSql);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The picked image is dropped only when the server answered, so the next
                        // dialog needs a new image. After a null response the old bitmap stays
                        // set.
                        resizedBitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response also removes the local row, so a call that returned nothing
                    // leaves no row behind locally.
                    try {
                        String sLocaldeleteSql = "DELETE FROM FanWallGroup "
                                + " WHERE FanWallGroupID = '" + FanWallGroupID
                                + "' ";
                        objDB.executeSql(sLocaldeleteSql);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reloads the list after either outcome, so an added or removed row shows at once.
                GetData(sRoleHolder);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads in doInBackground, then rebinds the adapter in onPostExecute.
     */
    public class AsyncgetLocalData extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            GetData(sRoleHolder);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setAdapter();
        }

    }
}
