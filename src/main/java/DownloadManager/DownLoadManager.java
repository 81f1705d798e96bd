/*
 * Starts a file download through the Android DownloadManager, stores the download id in the local
 * vContent table, and then tracks the download in two ways. A background thread queries the
 * manager every half second. It puts the percent and kilobytes into the SearchResults tables, and
 * on the UI thread it updates the given progress bar, text views and toggle button. When the
 * download succeeds, that thread renames and unzips zip files and marks the row downloaded. A
 * broadcast receiver, registered by the same call, handles the completion of the latest id and
 * shows a status toast. startDownload must run first, because it sets downloadManager and
 * downloadReference, which the receiver and checkStatus read.
 */
package DownloadManager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;

import java.io.File;

public class DownLoadManager{

    /**
     * Variable Declaration
     */
    private Activity activity ;
    /**
     * Local database helper that runs every vContent query and update in this class.
     */
    MainClass objDb;
    ProgressBar loader;
    TextView tvloader;
    TextView tvsize;
    private final ToggleButton btnDownload;
    Communicator comm;
    /**
     * These are overwritten by each startDownload call, so checkStatus marks the row of the most
     * recent ContentID.
     */
    String file_from,ContentID,ContentType;
    /**
     * Shared progress table keyed by download id as text.
     */
    SearchResults searchResults = new SearchResults();
    /**
     * Base path that the poller puts in front of fileName when it renames a finished zip; it is
     * read from the download_path string resource.
     */
    String loc;
    /**
     * Prefix from the download_url resource; startDownload appends filePath to it with no
     * separator added.
     */
    String downloadUrl;
    /**
     * SearchResults supplied by the caller, which gets the latest progress and size on every poll.
     */
    SearchResults SRObj;
    /**
     * Starts empty and keeps its last value between calls on this instance; only the ML path uses
     * it.
     */
    String sRefID="";
    /**
     * Constructor Method
     * @param act
     * @param pb
     * @param tvLoader
     * @param tvSize
     */
    public DownLoadManager(Activity act, ProgressBar pb, TextView tvLoader, TextView tvSize,SearchResults sr,ToggleButton btnDownload) {
        activity = act;
        objDb = new MainClass(activity);
        loader = pb;
        tvloader = tvLoader;
        tvsize = tvSize;
        this.btnDownload =btnDownload;
        SRObj = sr;
        loc = act.getResources().getString(R.string.download_path);
        downloadUrl = act.getResources().getString(R.string.download_url);
        Log.d("Downloader_called"," "+tvLoader.getTag());
    }

    /**
     * Function Declaration for Start Download
     * @param ContentType
     * @param filePath
     * @param fileName
     */
    private long downloadReference; // id

    /**
     * Set only in startDownload; the receiver and the polling thread both query through it.
     */
    private DownloadManager downloadManager;

    /**
     * pos must equal the loader's tag (compared as a boxed Integer) for the UI updates to go to
     * this row.
     */
    public void startDownload(String ContentType,String filePath,String fileName,String ContentID,int pos) {
        this.file_from = fileName;
        this.ContentID =ContentID;
        this.ContentType = ContentType;
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String strURL = downloadUrl + filePath;
        Uri Download_Uri = Uri.parse(strURL);
        Log.i("URI",""+Download_Uri);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(fileName.replace("%20", " "));
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Android Data download using DownloadManager.");
        // The file is saved under fileName exactly as given; the %20 replacement applies only to
        // the notification title.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS , fileName);

        //Enqueue a new download and save the referenceId

        downloadReference = downloadManager.enqueue(request);
        // ML content keeps a chain of ids in Reference, while other types overwrite it with the
        // single new id.
        if(ContentType.equals("ML"))
        {
            String sSql1 = "SELECT Reference FROM vContent WHERE ContentID="+sqlLiteral(ContentID);
            try
            {
                Cursor cursor = objDb.getLocalData(sSql1);
                if (cursor.moveToFirst() && cursor.getString(0) != null)
                {
                    sRefID=cursor.getString(0);
                }
                if(sRefID!=null)
                {
                    // Example: a stored Reference of 5 and a new id of 9 give 5<>9; with no stored
                    // value on a first call the result is <>9.
                    sRefID = sRefID+"<>"+downloadReference;
                }

                String sSql2 = "UPDATE vContent SET Reference="+sqlLiteral(sRefID)+" WHERE ContentID="+sqlLiteral(ContentID);
                objDb.executeSql(sSql2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            String sSql = "UPDATE vContent SET Reference='"+downloadReference+"' WHERE ContentID="+sqlLiteral(ContentID);
            objDb.executeSql(sSql);
        }
        // The thread keeps this call's id, so a later startDownload on this instance does not change
        // the download it polls.
        final long reference = downloadReference;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered once per download; onReceive unregisters it.
        activity.registerReceiver(downloadReceiver, filter);
        new Thread(new Runnable() {

            @Override
            public void run() {

                boolean downloading = true;

                // Polls the download every half second until the manager reports
                // STATUS_SUCCESSFUL or STATUS_FAILED, or no longer lists it (cancelled).
                while (downloading) {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(reference);

                    Cursor cursor = downloadManager.query(q);
                    try {
                        // When the manager no longer lists the id, moveToFirst is false and getInt
                        // below throws; the empty catch swallows it and the loop then ends.
                        downloading = cursor.moveToFirst();
                        final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }
                        final int DOWNLOADED_BYTES_SO_FAR_INT = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int TOTAL_BYTES_INT = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // The multiply is done in long so the product cannot overflow before the
                        // divide. Example: 512000 of 1024000 bytes gives 50. If the total is 0,
                        // the divide throws and this poll is skipped.
                        final int dl_progress = (int) ((DOWNLOADED_BYTES_SO_FAR_INT * 100L) / TOTAL_BYTES_INT);
                        // Whole kilobytes by integer division: 512000 bytes gives 500.
                        final int dl_size=(DOWNLOADED_BYTES_SO_FAR_INT /1024);
                        searchResults.setDl_Size(dl_size);
                        String[] array = new String[2];
                        SRObj.setLoaderProgress(dl_progress);
                        SRObj.setDl_Size(dl_size);
                        array[0] =String.valueOf(dl_progress);
                        array[1] = String.valueOf(dl_size);
                        // The entry is keyed by this download's id as text and holds the percent
                        // and then the size in KB.
                        searchResults.hashTable.put(String.valueOf(reference), array);

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (loader != null) {
                                    Log.i("Loader_TAG",loader.getTag().toString());
                                    // If the row now shows another position, progress is hidden
                                    // and the button is shown. The return also skips the rename,
                                    // unzip and IsDownload update below.
                                    if (!loader.getTag().equals(pos))
                                    {
                                        loader.setVisibility(View.GONE);
                                        btnDownload.setVisibility(View.VISIBLE);
                                        loader.invalidate();
                                        return;
                                    }

                                    loader.setProgress(dl_progress);
                                    tvloader.setText(dl_progress + "%");
                                    tvsize.setText(dl_size + " KB");
                                    loader.setVisibility(View.VISIBLE);
                                    btnDownload.setVisibility(View.GONE);
                                    loader.invalidate();
                                }
                                // Only the poll that sees STATUS_SUCCESSFUL, which ends the loop,
                                // runs the rename, unzip and update, so they run once.
                                if (dl_progress == 100 && status == DownloadManager.STATUS_SUCCESSFUL) {
                                    // With no dot in the name, lastIndexOf gives -1, so the whole
                                    // name is compared.
                                    String ext_name = fileName.substring(fileName.lastIndexOf('.') + 1);
                                    if (ext_name.equals("zip")) {

                                        //zipfile and its dir
                                        String zipName = fileName.substring(0, fileName.lastIndexOf("."))+".zip";
                                        // The first entry is the primary external volume; the
                                        // finished file is moved there under the zip's name.
                                        File[] to = ContextCompat.getExternalFilesDirs(activity, Environment.DIRECTORY_DOWNLOADS+"/"+zipName);
                                        // The outcome of the rename is only logged; the unzip runs
                                        // whatever it returns.
                                        boolean new_file = new File(loc + fileName).renameTo(to[0]);

                                        Log.i("rename",new_file+""+zipName+""+to[0]);
                                        unzip(to[0].toString());

                                    }

                                     // checkStatus writes the same value when the completion
                                     // broadcast arrives, so the row can be set to D twice.
                                     String sSql = "UPDATE vContent SET IsDownload='D' WHERE ContentID="+sqlLiteral(ContentID);
                                        objDb.executeSql(sSql);
                                  }
                            }
                        });
                        // The loop ends only after the UI runnable for this final poll has been
                        // posted.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;


                        }
                        // The pause comes after the cursor is read, so each poll sees the status as it is now
                        Thread.sleep(500);
                    } catch (Exception e) {
                    } finally {
                        // The cursor is closed on every pass, including when reading it threw.
                        cursor.close();
                    }
                }
            }
        }).start();
    }
   // ---------------Broadcast Receiver-------------------
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Every receiver gets every completed download; only the completion of this
            // instance's latest download is acted on, and only it unregisters the receiver that
            // startDownload registered.
            String referenceId = String.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            // This compares against the field, so after a second startDownload only the newer id
            // matches.
            if(referenceId.equals(String.valueOf(downloadReference)))
            {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(downloadReference);

                Cursor cursor = downloadManager.query(myDownloadQuery);
                // If the id has been removed, the status is not checked, but the receiver is still
                // unregistered.
                if (cursor.moveToFirst())
                {
                    checkStatus(cursor);
                }
                activity.unregisterReceiver(downloadReceiver);
            }
        }
    };

    /**
     * Paused and failed downloads show their own toast and return early; every other status falls
     * through to the single toast at the end.
     */
    private void checkStatus(Cursor cursor) {

        String statusText = "";
        String reasonText = "";

        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = cursor.getInt(columnReason);
        int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        String filename = cursor.getString(filenameIndex);

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                Toast toast= Toast.makeText(activity, statusText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
                return;
            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
            // On success, progress is reset, the button is re-enabled as checked, in-app listeners
            // are notified, and the row is marked downloaded.
            case DownloadManager.STATUS_SUCCESSFUL:
                if (loader != null) {
                    loader.setProgress(0);
                }
                if (btnDownload != null) {
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setChecked(true);
                    btnDownload.setClickable(true);

                }
                // A local broadcast with the action download reaches only receivers in this
                // process that are registered through LocalBroadcastManager.
                Intent pushNotification = new Intent("download");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(pushNotification);
                statusText = "DownLoad Completed Successfully";
                reasonText = "Filename:\n" + filename;
                String sSql = "UPDATE vContent SET IsDownload='D' WHERE ContentID="+sqlLiteral(ContentID);
                objDb.executeSql(sSql);

                break;
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                Toast toast1= Toast.makeText(activity, statusText, Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.TOP, 25, 400);
                toast1.show();
                return;
            // Any status code not listed above is reported as stopped.
            default:
                statusText = "DownLoading Stopped";
                reasonText = "Filename:\n" + filename;
                break;
        }

        Toast toast;
        toast = Toast.makeText(activity, statusText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 25, 400);
        toast.show();
    }

    /**
     * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in quotes
     * and doubles inner quotes, so O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Function Declaration for Unzip the files
     *
     * @param _zipfile
     */
    private void unzip(String _zipfile) {

        // The files are extracted into an unzipped folder under the app's Downloads directory on
        // the first external volume.
        File[] files = (activity.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS+"/unzipped/"));
        String unzipLocation = files[0].toString();

        // %20 in the archive path becomes a space before the path is passed to Decompress.
        new Decompress(activity, _zipfile.replace("%20", " "), unzipLocation).execute();

    }
}
