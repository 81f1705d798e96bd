/*
 * A chat screen for one forum group: it shows the group's messages from a local FanWall table,
 * stores new text or image posts there, and keeps the table in step with a remote FanWall table
 * through SOAP calls made via MainClass. Each post is inserted locally first, so it shows at once;
 * AsyncFanWallSend then uploads rows still marked unsent and flags each accepted one. A Timer
 * fires every five seconds and starts AsyncFanWall, which pulls up to ten newer server rows into
 * the local table. GetData reloads the parallel arrays from the table and rebuilds the
 * RecyclerView adapter, and both tasks call it when they finish. The timer is stopped around the
 * camera/gallery dialog and in onStop, and restarted on dismiss and in onResume.
 */
package com.galnevel.in.sewellsplay.activity;

import DownloadManager.Communicator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.adapter.Chat_RecyclerViewList_Adapter;
import com.galnevel.in.sewellsplay.adapter.CustomItemClickListener;
import com.galnevel.in.sewellsplay.adapter.ListAdapter_Msg;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//***************************************************************//
//This class used for dislplay FanWall(Chat)
//on PageLoad events it retrive FanWill chat from server and Local DB and appended both (latest) chat and dislpay in List
//on click of SEND button it store chat message in local db and display message in Messages list
//on click of camera and gallery button open access of camera/gallery and display selected image in message list
//
//Local DB tables - FanWall
//Server DB tables - FanWall
//***************************************************************///
public class ActivityForumDtls extends AppCompatActivity implements Communicator{

    /**
     * Static and never assigned here; the visible title is the toolbar_text view set in onCreate.
     */
    public static TextView tvActionBarTitle;
    private Toolbar toolbar;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the two permission
     * codes below are a separate set, matched only in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLARY_REQUEST = 1889;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA=2;
    private static final int MY_PERMISSIONS_REQUEST_GALLERY =1;

    /**
     * Parallel arrays filled by GetData: the same index in each holds one local FanWall row, in
     * CreatedOn order. They stay null until the group has at least one stored row.
     */
    String FanWallID[], RegisteredUserID[], CreatedOn[], Comment[], Img[], FirstName[], IsSend[];
    /**
     * Image waiting to be posted. It is set from the camera or gallery result and cleared by
     * SendData, and it is kept across recreation through onSaveInstanceState.
     */
    Bitmap resizedBitmap = null;
    RecyclerView recyclerView;
    Chat_RecyclerViewList_Adapter recyclerViewAdapter;
    /**
     * Holds the flag that AsyncFanWall.onPostExecute reads to decide whether to reload the list.
     */
    SearchResults SRobj = new SearchResults();
    EditText etComment;
    ImageView img, ivSend, ivCamera;
    ArrayList<SearchResults> searchResults;
    SharedPreferences preferences;
    ListAdapter_Msg adapter;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startTimer replaces it with a new
     * instance each time and stoptimertask sets this back to null.
     */
    Timer timer = null;
    TimerTask timerTask;
    /**
     * Created on the main thread with the activity, so Runnables posted from the Timer thread run
     * on the UI thread, where AsyncTask.execute has to be called.
     */
    final Handler handler = new Handler();
    /**
     * FanWallGroupID comes from the "ID" extra and limits every local and server query to this
     * group; ForumGroup is only shown as the toolbar title.
     */
    private String FanWallGroupID, ForumGroup;
    /**
     * Row count from the last GetData that found rows.
     */
    Integer iPreviousCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_forum_dtls);
            // Both extras are read before anything else because GetData, run later in this method,
            // filters by FanWallGroupID.
            FanWallGroupID = getIntent().getStringExtra("ID");
            ForumGroup = getIntent().getStringExtra("ForumGroup");
            etComment = (EditText) findViewById(R.id.etComment);
            ivCamera = (ImageView) findViewById(R.id.ivCamera);
            ivSend = (ImageView) findViewById(R.id.ivSend);
            recyclerView = (RecyclerView) findViewById(R.id.list_view_messages);
            img = (ImageView) findViewById(R.id.image);
            preferences = getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            etComment.setText("");
            // Full-screen window; on Lollipop and later the layout also extends under the system
            // bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            toolbar = (Toolbar) findViewById(R.id.toolbar_back);
            TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
            header.setText(ForumGroup);
            setSupportActionBar(toolbar);
            ImageButton header_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);
            setSupportActionBar(toolbar);

            // Tapping the title behaves like the back button: the polling timer is cancelled
            // before finishing so no fetch task starts for a closing screen.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stoptimertask();
                    finish();
                }
            });
            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stoptimertask();
                    finish();
                }
            });

            // A picked image that was not yet posted when the activity was recreated is restored
            // here; it is posted the next time SendData runs.
            if (savedInstanceState != null) {
                if (savedInstanceState.getParcelable("BitmapImage") != null) {
                    resizedBitmap = savedInstanceState.getParcelable("BitmapImage");
                }
            }
            // The list is shown from local data first, then polling starts; the first server fetch
            // comes five seconds later.
            GetData();
            startTimer();
            final MainClass objDB = new MainClass(ActivityForumDtls.this);
            // On open, rows left unsent from earlier sessions are uploaded if a network is
            // available.
            if (objDB.checkNetworkConnections()) {
                AsyncFanWallSend asyncFanWallSend = new AsyncFanWallSend();
                asyncFanWallSend.execute();
            }
//on click of SEND button it store data in local db
            ivSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Newlines are removed before the empty check, so a comment of only "\n\n"
                        // counts as empty and is not stored unless an image is pending. Even then,
                        // the upload below still runs for any older unsent rows.
                        if(!etComment.getText().toString().replace("\n", "").equals("") || resizedBitmap != null) {
                            SendData();
                        }
                        if (objDB.checkNetworkConnections()) {
                            AsyncFanWallSend asyncFanWallSend = new AsyncFanWallSend();
                            asyncFanWallSend.execute();
                            try{
                                // The adapter is still null if GetData never found rows; the
                                // surrounding try catches that case.
                                recyclerViewAdapter.notifyDataSetChanged();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            Log.i("TimerTask", "Executing.................");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
//on click of Camera and gallery button open access of camera/gallery
            ivCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Polling stops while the attachment dialog is open; the dialog's dismiss
                    // listener in clickAttachment restarts it.
                    stoptimertask();
                    clickAttachment();
                }
            });
        } catch (Exception e) {
            // Every catch block in this class logs the same way: the class name, the method name
            // found through an anonymous class's enclosing method, the message and the stack
            // trace, handed to AsyncErrorLog.
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the timer here keeps background fetches from starting while the screen is not
        // visible; onResume starts it again.
        stoptimertask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Doubles single quotes so the text can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // A null input gives back null, which string concatenation then writes as the text null
        // inside the quotes. For example, O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds one message from the pending image or the typed text, shows it at once through
     * setInstantAdapter and then inserts it into the local table. IsSend is left out of the
     * insert, so AsyncFanWallSend, which selects rows whose IsSend IS NULL, will upload it.
     */
    public void SendData() {
        try {
            MainClass objDB = new MainClass(ActivityForumDtls.this);
            String photo = "";
            Date date = new Date();
            // This format sorts as text in time order, so ORDER BY CreatedOn in GetData and
            // MAX(CreatedOn) in AsyncFanWall give chronological results on string values.
            String CurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date).toString();
            String comment;
            // An image and text are never stored together: when an image is pending, the comment
            // is stored empty, and the text field is cleared at the end either way.
            if (resizedBitmap != null) {
                photo = encodeTobase64(resizedBitmap);
                comment = "";
            } else {
                comment = etComment.getText().toString();
            }
            // The message ID is made on the device, so the local row and the server row share the
            // same key, and the upload uses it to mark the local row as sent.
            String fanwallID = UUID.randomUUID().toString();
            SearchResults SRObj = new SearchResults();
            SRObj.setFanWallID(fanwallID);
            SRObj.setRegisteredUserID(preferences.getString("RegisteredUserID", ""));
            SRObj.setComment(comment);
            SRObj.setCreatedOn(CurrentDate);
            SRObj.setImg(photo);
            // "N" only marks the on-screen item as not yet sent; the stored row gets its flag from
            // AsyncFanWallSend.
            SRObj.setIsSend("N");
            // The message is added to the view before the insert, so it shows even if the insert
            // below throws.
            setInstantAdapter(SRObj);
            String sSql = "INSERT INTO FanWall(FanWallID, RegisteredUserID, CreatedOn, Comment, Img,FirstName, FanWallGroupID)" +
                    "VALUES ('" + fanwallID + "','" + preferences.getString("RegisteredUserID", null) + "','" + CurrentDate + "','" + escapeSql(comment) + "','" + photo +"','"+ escapeSql(preferences.getString("FirstName", null)) +"', '"+ FanWallGroupID +"')";
            objDB.executeSql(sSql);
            etComment.setText("");
            // Clearing the bitmap stops the same image from being posted again on the next send or
            // after recreation.
            resizedBitmap = null;
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    public void clickAttachment() {
        try {
            // Index 0 leads to the camera and index 1 to the gallery, each through a permission
            // check first.
            final CharSequence[] items = {"Open Camera", "From Gallery"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.edtpro_ChooseImage);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                       CheckPermissionForCamera();
                    } else if (item == 1) {
                        CheckPermissionForGallery();
                    }
                }
            });

            AlertDialog alert = builder.create();
            // Dismissal fires after either choice and after cancel, so polling always resumes;
            // startTimer cancels any timer already running first.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    startTimer();
                }
            });
            alert.show();
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName , aErrorMsg, aErrorMsgTrace);
        }
    }

    void openCamera()
    {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can take the capture intent, nothing happens and the user gets no message.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                takePictureIntent.putExtra("aspectX", 1);
                takePictureIntent.putExtra("aspectY", 1);
                // The size and aspect extras ask the camera app for a 200x200 square; whether it
                // honours them is up to that app.
                takePictureIntent.putExtra("outputX", 200);
                takePictureIntent.putExtra("outputY", 200);
                try {
                    // "return-data" asks for the image as a Bitmap under the "data" extra, which
                    // onActivityResult reads instead of a file.
                    takePictureIntent.putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                } catch (Exception e) {
                    String aActivityName = this.getClass().getSimpleName();
                    String aMethodName = new Object() {
                    }.getClass().getEnclosingMethod().getName();
                    String aErrorMsg = e.getMessage();
                    String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
                    new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
                }
            }
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName , aErrorMsg, aErrorMsgTrace);
        }
    }

    void openGallery()
    {
        // The "crop" and size extras ask the picker to return a cropped 200x200 bitmap in the
        // "data" extra; a picker that ignores them returns no bitmap, and then nothing is posted.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        galleryIntent.putExtra("crop", "true");
        galleryIntent.putExtra("aspectX", 1);
        galleryIntent.putExtra("aspectY", 1);
        galleryIntent.putExtra("outputX", 200);
        galleryIntent.putExtra("outputY", 200);
        try {
            galleryIntent.putExtra("return-data", true);
            startActivityForResult(Intent.createChooser(galleryIntent, "Complete action using"), GALLARY_REQUEST);
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }
    void CheckPermissionForCamera(){
        // Both branches of the rationale check make the same request, so the rationale result does
        // not change the flow. When permission is granted, onRequestPermissionsResult opens the
        // camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            openCamera();
            // Permission has already been granted
        }
    }
    void CheckPermissionForGallery(){
        try {
            // Same pattern as the camera check, for reading images from storage.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALLERY);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALLERY);
                }
            } else {
                openGallery();
                // Permission has already been granted
            }
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GALLERY:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "you cannot access gallery", Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "you cannot access camera", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Handles both the camera and gallery results, posts any bitmap received and then starts an
     * upload. The upload runs for any request code, including a cancelled pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            MainClass objDB1 = new MainClass(ActivityForumDtls.this);
            if(requestCode == CAMERA_REQUEST && resultCode == RESULT_OK )
            {   Bundle extras = data.getExtras();
                if (extras != null) {
                    resizedBitmap = extras.getParcelable("data");
                }
            }
            if (requestCode == GALLARY_REQUEST && resultCode == RESULT_OK ) {
                if(data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        resizedBitmap = extras.getParcelable("data");
                    }
                }
            }
            // The bitmap may also come from restored saved state rather than from this result.
            if(resizedBitmap !=null){
                SendData();
            }

            if (objDB1.checkNetworkConnections()) {
                AsyncFanWallSend asyncFanWallSend = new AsyncFanWallSend();
                asyncFanWallSend.execute();
                try{
                    recyclerViewAdapter.notifyDataSetChanged();
                } catch(Exception e){
                    e.printStackTrace();
                }
                Log.i("TimerTask", "Executing.................");
            }
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A null bitmap is stored as null; onCreate only restores a non-null value.
        savedInstanceState.putParcelable("BitmapImage", resizedBitmap);
    }

    /**
     * A TimerTask cannot be scheduled twice, so a fresh one is built each time startTimer runs.
     */
    public void initializeTimerTask() {
        try {
            final MainClass objDB = new MainClass(ActivityForumDtls.this);
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // The network check uses checkNetworkConnections1, unlike the other
                            // call sites, which use checkNetworkConnections.
                            if (objDB.checkNetworkConnections1()) {
                                AsyncFanWall asyncFanWall = new AsyncFanWall();
                                asyncFanWall.setFwGroupID(FanWallGroupID);
                                asyncFanWall.execute();
                            }
                        }
                    });
                }
            };
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {}.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    public void startTimer() {
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // First run after 5000 ms, then every 5000 ms on the Timer's own thread; each run only
        // posts work to the handler.
        timer.schedule(timerTask, 5000, 5000);
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A poll cycle. onPreExecute reads the newest local CreatedOn on the UI thread, doInBackground
     * fetches newer server rows and inserts them locally marked sent, and onPostExecute reloads
     * the list.
     */
    public class AsyncFanWall extends AsyncTask<Integer, Integer, Void> {

        private String CurrentDate, ModifiedDate, sSql, FanWallID, FwGroupID,
                RegisteredUserID, CreatedOn, Comment, Img, LocalsSql, aFwGroupID, FirstName;
        String photo = "";
        boolean UpdateFlag = false;
        Object response;
        Date date = new Date();

        /**
         * Gets the "NoUpdate" flag when the server returns an empty result.
         */
        SearchResults srObj = new SearchResults();
        Context context;

        MainClass objDb = new MainClass(ActivityForumDtls.this);
        String comment = "";
        String[] LocalFanWallID;

        public void setFwGroupID(String fwGroupID) {
            FwGroupID = fwGroupID;
        }

        public String getFwGroupID() {
            return FwGroupID;
        }

        @Override
        protected void onPreExecute() {
            try {
                CurrentDate ="";
                // MAX over no matching rows still returns one row holding null. So in an empty
                // group UpdateFlag becomes true with ModifiedDate null, and doInBackground's null
                // check then chooses the full fetch.
                String sql2 = "SELECT MAX(CreatedOn) AS CreatedOn FROM FanWall Where FanWallGroupID ='"+ FanWallGroupID +"'";
                Cursor cursor2 = objDb.getLocalData(sql2);
                if (cursor2.getCount() >= 1) {
                    int i = 0;
                    if (cursor2.moveToFirst()) {
                        do {
                            ModifiedDate = cursor2.getString(0);
                            Log.d("Modified date :", String.valueOf(ModifiedDate));
                            UpdateFlag = true;
                            i++;
                        } while (cursor2.moveToNext());
                        cursor2.close();
                    }
                } else {
                    UpdateFlag = false;
                }
            } catch (Exception e) {
                String aActivityName = this.getClass().getSimpleName();
                String aMethodName = new Object() {}.getClass().getEnclosingMethod().getName();
                String aErrorMsg = e.getMessage();
                String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // With a known latest time, only server rows newer than it are asked for;
                // otherwise the first ten of the group, oldest first. At ten rows per call, 25 new
                // messages arrive over three polls (10, 10, 5), because each batch raises the
                // local MAX(CreatedOn) before the next poll.
                if (UpdateFlag && ModifiedDate != null) {
                    Log.d("Update flag :", "true");
                    sSql = "SELECT TOP (10) FanWall.FanWallID, FanWall.RegisteredUserID, convert(varchar(23),FanWall.CreatedOn ,120) as CreatedOn," +
                            " FanWall.Comment, FanWall.Img, FanWall.Cancelled, FanWall.CancelledOn, FanWall.CancelledBy, FanWall.FanWallGroupID, RegisteredUser.FirstName " +
                            "FROM FanWall LEFT OUTER JOIN RegisteredUser ON FanWall.RegisteredUserID = RegisteredUser.RegisteredUserID WHERE (FanWall.FanWallGroupID = '"+ FanWallGroupID +"') AND " +
                            "CreatedOn > '" + ModifiedDate + "' ORDER BY FanWall.CreatedOn ASC";
                } else {
                    Log.d("No u No m :", "Normal");
                    sSql = "SELECT TOP (10) FanWall.FanWallID, FanWall.RegisteredUserID, convert(varchar(23),FanWall.CreatedOn ,20) as CreatedOn," +
                            " FanWall.Comment, FanWall.Img, FanWall.Cancelled, FanWall.CancelledOn, FanWall.CancelledBy, FanWall.FanWallGroupID, RegisteredUser.FirstName " +
                            "FROM FanWall LEFT OUTER JOIN RegisteredUser ON FanWall.RegisteredUserID = RegisteredUser.RegisteredUserID WHERE (FanWall.FanWallGroupID = '"+ FanWallGroupID +"') " +
                            "ORDER BY FanWall.CreatedOn ASC";
                }
                String aMethodName = "GetDataTable";
                String aURL = "http://tempuri.org/GetDataTable";
                // The query text is sent to the GetDataTable SOAP operation and runs on the
                // server.
                response = objDb.CallWebsevicesSQL(aMethodName, aURL, sSql);
                if (response != null) {
                    // Property 1 of the response holds the result data, and its first child holds
                    // one SoapObject per row. An element that prints as anyType{} is treated as
                    // empty here and for each column below.
                    SoapObject aResults =(SoapObject)((SoapObject) response).getProperty(1);
                    if (aResults.toString().equals("anyType{}")){
                        srObj.setFanWall_Flag("NoUpdate");
                    } else {
                        aResults = (SoapObject) aResults.getProperty(0);
                        if (aResults.getPropertyCount() == 0) {
                        }

                        for (int i = 0; i < aResults.getPropertyCount(); i++) {
                            SoapObject fanWallRow = (SoapObject) aResults.getProperty(i);
                            // Each column falls back to an empty string when it is absent or
                            // empty, so the local insert never gets a Java null from the server
                            // row.
                            if (fanWallRow.hasProperty("FanWallID")) {
                                if (fanWallRow.getProperty("FanWallID").toString().equals("anyType{}")) {
                                    FanWallID = "";
                                } else {
                                    FanWallID = ((SoapPrimitive) fanWallRow.getProperty("FanWallID")).toString();
                                }
                            } else {
                                FanWallID = "";
                            }
                            if (fanWallRow.hasProperty("RegisteredUserID")) {
                                if (fanWallRow.getProperty("RegisteredUserID").toString().equals("anyType{}")) {
                                    RegisteredUserID = "";
                                } else {
                                    RegisteredUserID = ((SoapPrimitive) fanWallRow.getProperty("RegisteredUserID")).toString();
                                }
                            } else {
                                RegisteredUserID= "";
                            }
                            if (fanWallRow.hasProperty("CreatedOn")) {
                                if (fanWallRow.getProperty("CreatedOn").toString().equals("anyType{}")) {
                                    CreatedOn = "";
                                } else {
                                    CreatedOn = ((SoapPrimitive) fanWallRow.getProperty("CreatedOn")).toString();
                                }
                            } else {
                                CreatedOn= "";
                            }
                            if (fanWallRow.hasProperty("Comment")) {
                                if (fanWallRow.getProperty("Comment").toString().equals("anyType{}")) {
                                    Comment = "";
                                } else {
                                    Comment = ((SoapPrimitive) fanWallRow.getProperty("Comment")).toString();
                                }
                            } else {
                                Comment= "";
                            }
                            if (fanWallRow.hasProperty("Img")) {
                                if (fanWallRow.getProperty("Img").toString().equals("anyType{}")) {
                                    Img = "";
                                } else {
                                    Img = ((SoapPrimitive) fanWallRow.getProperty("Img")).toString();
                                }
                            } else {
                                Img= "";
                            }
                            if (fanWallRow.hasProperty("FirstName")) {
                                if (fanWallRow.getProperty("FirstName").toString().equals("anyType{}")) {
                                    FirstName = "";
                                } else {
                                    FirstName = ((SoapPrimitive) fanWallRow.getProperty("FirstName")).toString();
                                }
                            } else {
                                FirstName= "";
                            }
                            if (fanWallRow.hasProperty("FanWallGroupID")) {
                                if (fanWallRow.getProperty("FanWallGroupID").toString().equals("anyType{}")) {
                                    aFwGroupID = "";
                                } else {
                                    aFwGroupID = ((SoapPrimitive) fanWallRow.getProperty("FanWallGroupID")).toString();
                                }
                            } else {
                                aFwGroupID= "";
                            }

                            // Both branches build the same insert; rows stored from the server are
                            // marked IsSend 'Y' so they are never uploaded back.
                            if (UpdateFlag) {
                                LocalsSql = "INSERT INTO FanWall(FanWallID,RegisteredUserID,CreatedOn,Comment,Img,FirstName,IsSend, FanWallGroupID)" +
                                        " VALUES ('" + FanWallID + "','" + RegisteredUserID + "','" + CreatedOn + "','" + escapeSql(Comment) + "','" + Img + "','" + escapeSql(FirstName) + "','Y', '" + aFwGroupID + "')";
                            } else {
                                LocalsSql = "INSERT INTO FanWall(FanWallID,RegisteredUserID,CreatedOn,Comment,Img,FirstName,IsSend, FanWallGroupID)" +
                                        " VALUES ('" + FanWallID + "','" + RegisteredUserID + "','" + CreatedOn + "','" + escapeSql(Comment) + "','" + Img + "','" + escapeSql(FirstName) + "','Y', '" + aFwGroupID + "')";
                            }
                            objDb.executeSql(LocalsSql);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (response != null) {
                    Log.d("RESP FanWallReceive-->", String.valueOf(response.toString().length()));
                    // The flag is read from the activity's SRobj, not from this task's srObj set
                    // above.
                    if(SRobj.getFanWall_Flag()=="NoUpdate")
                    {
                        SRobj.setFanWall_Flag("");
                    }
                    else {
                        Log.d("GetData", "AsyncFanwallReceive");
                        GetData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Uploads every local row whose IsSend is null, across all groups, one ExecuteSQL call per
     * row, and marks each as sent when the server replies "true".
     */
    public class AsyncFanWallSend extends AsyncTask<Integer, Integer, Void> {
        MainClass objDB = new MainClass(ActivityForumDtls.this);
        Object response;
        String[] aFanWallID, aRegisteredUserID, aCreatedOn, aComment, aImg, aFirstName, aFanWallGroupID ;
        Context context;
        /**
         * Starts true and is set false when there is nothing to upload, so doInBackground skips
         * the loop.
         */
        boolean UpdateFlag = true;

        @Override
        protected void onPreExecute() {
            // Rows inserted by SendData match because they leave IsSend out; rows pulled from the
            // server carry 'Y' and are excluded.
            String sql1 = "SELECT FanWallID,RegisteredUserID,CreatedOn,Comment,Img, FanWallGroupID FROM FanWall WHERE IsSend IS NULL";
            try {
                Cursor cursor1 = objDB.getLocalData(sql1);
                if (cursor1.getCount() == 0) {
                    UpdateFlag = false;
                    cursor1.close();
                } else if (cursor1.getCount() >= 1) {
                    int i = 0;
                    aFanWallID = new String[cursor1.getCount()];
                    aRegisteredUserID = new String[cursor1.getCount()];
                    aCreatedOn = new String[cursor1.getCount()];
                    aComment= new String[cursor1.getCount()];
                    aImg= new String[cursor1.getCount()];
                    aFanWallGroupID = new String[cursor1.getCount()];
                    if (cursor1.moveToFirst()) {
                        do {
                            aFanWallID[i] = cursor1.getString(0);
                            aRegisteredUserID[i] = cursor1.getString(1);
                            aCreatedOn[i] = cursor1.getString(2);
                            aComment[i] = cursor1.getString(3);
                            aImg[i] = cursor1.getString(4);
                            aFanWallGroupID[i] = cursor1.getString(5);
                            i++;
                        } while (cursor1.moveToNext());
                        cursor1.close();
                    }
                }
            } catch (Exception e) {
                String aActivityName = this.getClass().getSimpleName();
                String aMethodName = new Object() {}.getClass().getEnclosingMethod().getName();
                String aErrorMsg = e.getMessage();
                String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                if (UpdateFlag) {
                    int i = 0;
                    for (i = 0; i <= (aFanWallID.length - 1); i++) {
                        // The N prefix makes the server treat the comment as a Unicode literal.
                        // FirstName is not uploaded; the server gets it through the join in
                        // AsyncFanWall's query.
                        String sSql = "INSERT INTO FanWall (FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FanWallGroupID) VALUES ('" + aFanWallID[i] + "','" + aRegisteredUserID[i] + "','" + aCreatedOn[i] + "',N'"
                                + escapeSql(aComment[i]) + "','" + aImg[i]+ "', '" + aFanWallGroupID[i] + "')";
                        String aMethodName = "ExecuteSQL";
                        String aURL = "http://tempuri.org/ExecuteSQL";
                        response = objDB.CallWebsevicesSQL(aMethodName, aURL, sSql);

                        // Only a "true" reply marks the row. An exception, such as a null
                        // response, ends the loop, and every row not yet marked stays null and is
                        // retried on a later upload.
                        if (response.toString().equals("true")) {
                            String LocalsSql = "UPDATE FanWall SET IsSend = 'Y' WHERE FanWallID='" + aFanWallID[i] + "'";
                            objDB.executeSql(LocalsSql);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (response != null) {
                    Log.d("RESP FanWallSend-->", String.valueOf(response.toString().length()));
                }
                // Reloading from the local table shows the rows that were just marked sent.
                GetData();
                if (adapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100. Base64.DEFAULT inserts line breaks, and the resulting text is
        // stored as-is in the Img column.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Builds a new adapter over the current arrays each time rather than updating the old one, and
     * jumps to the last item so the newest message is visible.
     */
    public void setAdapter() {
        try {
            searchResults = GetSearchResults();
            LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityForumDtls.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerViewAdapter = new Chat_RecyclerViewList_Adapter(getApplicationContext(), searchResults,new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                }
            });
            recyclerView.scrollToPosition(searchResults.size()-1);
            recyclerView.setAdapter(recyclerViewAdapter);
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {}.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    /**
     * Same as setAdapter, but adds one message that is not yet in the arrays, so a post shows
     * before it is stored. For the first post in an empty group, GetSearchResults returns an empty
     * list and the list shows just this one item.
     */
    public void setInstantAdapter(SearchResults SRObj) {
        try {
            searchResults = GetSearchResults();
            searchResults.add(SRObj);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityForumDtls.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerViewAdapter = new Chat_RecyclerViewList_Adapter(getApplicationContext(), searchResults,new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                }
            });
            recyclerView.scrollToPosition(searchResults.size()-1);
            recyclerView.setAdapter(recyclerViewAdapter);
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {}.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    public ArrayList<SearchResults> GetSearchResults() {
        ArrayList<SearchResults> results = null;
        try {
            results = new ArrayList<>();
            // FanWallID is null until GetData has found a row. The length read then throws, the
            // error is logged, and the empty list made just above is returned, not null.
            for (int index = 0; index < FanWallID.length; index++) {
                SearchResults SRObj = new SearchResults();
                SRObj.setFanWallID(FanWallID[index]);
                SRObj.setRegisteredUserID(RegisteredUserID[index]);
                SRObj.setComment(Comment[index]);
                SRObj.setCreatedOn(CreatedOn[index]);
                SRObj.setImg(Img[index]);
                SRObj.setFirstName(FirstName[index]);
                SRObj.setIsSend(IsSend[index]);
                results.add(SRObj);
            }
        } catch (Exception e1) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e1.getMessage();
            String aErrorMsgTrace = Arrays.toString(e1.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }

        return results;
    }

    /**
     * Reads every local row of this group oldest first into the parallel arrays and rebuilds the
     * adapter. With zero rows, the arrays and the list on screen are left as they were.
     */
    public void GetData() {
        MainClass objDB = new MainClass(ActivityForumDtls.this);
        try {
            String sSql = "SELECT FanWallID, RegisteredUserID, CreatedOn, Comment, Img, FirstName, IsSend FROM FanWall Where FanWallGroupID = '"+ FanWallGroupID +"' ORDER BY CreatedOn";
            int i = 0;
            // Reads through getChatData, while the tasks use getLocalData for their local queries.
            Cursor cursor = objDB.getChatData(sSql);
            if (cursor.getCount() >= 1) {
                iPreviousCount = cursor.getCount();
                FanWallID= new String[cursor.getCount()];
                RegisteredUserID= new String[cursor.getCount()];
                CreatedOn= new String[cursor.getCount()];
                Comment = new String[cursor.getCount()];
                Img= new String[cursor.getCount()];
                FirstName= new String[cursor.getCount()];
                IsSend= new String[cursor.getCount()];

                if (cursor.moveToFirst()) {
                    do {
                        FanWallID[i] = cursor.getString(0);
                        RegisteredUserID[i] = cursor.getString(1);
                        CreatedOn[i] = cursor.getString(2);
                        Comment[i] = cursor.getString(3);
                        Img[i] = cursor.getString(4);
                        FirstName[i] = cursor.getString(5);
                        IsSend[i] = cursor.getString(6);
                        i++;
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                setAdapter();
            }
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
    }

    @Override
    public void response() {

    }

    @Override
    public void onTaskCompleted(String response) {
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The timer is not stopped here; onStop cancels it as the activity leaves the
                    // screen.
                    finish();
                    return ret;
                default:
                    break;
            }
        } catch (Exception e) {
            String aActivityName = this.getClass().getSimpleName();
            String aMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String aErrorMsg = e.getMessage();
            String aErrorMsgTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForumDtls.this).execute(aActivityName, aMethodName, aErrorMsg, aErrorMsgTrace);
        }
        ret = super.onOptionsItemSelected(item);
        return ret;
    }
}
