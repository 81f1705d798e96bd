/*
 * Shows a list of content items, each row with its name, description, date, type, points, image, a
 * download toggle and a favourite toggle. getView binds each row from searchArrayList. A tap on
 * the download toggle either opens the item through btnOpenClick or starts downloads through
 * btnDownloadClick and a DownLoadManager built for that row. Download progress is read from
 * SRObj.hashTable, where value index 0 is a percent and index 1 a size in KB; timers built by
 * loderProgress and scheduled in getView copy those values into the row. Opening and downloading
 * both write an update statement into the Sql field and then run BackgroundSyncTerms, which sends
 * that field to a web service, so Sql must be set before each execute.
 */
package com.galnevel.in.sewellsplay.adapter;

import DownloadManager.DownLoadManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.activity.ActivityURL;
import com.galnevel.in.sewellsplay.activity.ActivityVideo;
import com.galnevel.in.sewellsplay.activity.ActivityWeb;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import utils.Utils;

/**
 * Keeps its own list in searchArrayList and passes no list to the superclass, which is why
 * getCount and getItem are overridden to read that list instead.
 */
public class AdapterLearnFavourite extends ArrayAdapter<SearchResults> {

    /**
     * Scratch values overwritten on each use: contenttype is set once per row bind in getView, and
     * FilePath and FileName are rebuilt before every startDownload call in btnDownloadClick.
     */
    String FilePath = "", FileName = "", contenttype = "";

    private LayoutInflater mInflater;
    /**
     * Used only to reach hashTable for download progress and to call setViewFlag when an item is
     * opened.
     */
    SearchResults SRObj = new SearchResults();
    private Context _context;
    String sContext;
    private ArrayList<SearchResults> searchArrayList;
    /**
     * Field initializers run after the super(context, ...) call, so getContext() here already
     * returns the constructor's context; this instance is used only by BackgroundSyncTerms.
     */
    MainClass Objdb = new MainClass(getContext());
    /**
     * Local database helper for the favourite, open and download statements, created in the
     * constructor.
     */
    MainClass objDb;
    /**
     * Replaced by every loderProgress call; getView schedules timerTask on it right after that
     * call, so the two always belong to the same call.
     */
    Timer timer;
    String loc;

    /**
     * Refreshed on every getView and read by btnDownloadClick for the DownloadedOn value;
     * btnOpenClick uses a local variable of the same name instead.
     */
    String CurrentDate = "";
    SharedPreferences preferences;

    /**
     * Reloaded from preferences on every getView; a missing key leaves it null, which string
     * concatenation writes into Sql as the text null.
     */
    public String ruid = "";

    /**
     * Written just before each BackgroundSyncTerms execute and read only when that task's
     * doInBackground runs, so a later write made before the task starts changes what is sent.
     */
    String Sql;

    /**
     * Stores the caller's list by reference, so changes the caller makes to it show up here after
     * notifyDataSetChanged.
     */
    public AdapterLearnFavourite(Context context, int rowLayout,
                                 ArrayList<SearchResults> searchResults) {
        super(context, rowLayout);
        this._context = context;
        this.sContext = context.toString();
        this.searchArrayList = searchResults;
        mInflater = LayoutInflater.from(context);
        this.objDb = new MainClass(context);
        // Download folder name taken from the string resource download_path.
        loc = context.getResources().getString(R.string.download_path);
    }

    @Override
    public int getCount() {
        // Count comes from searchArrayList, not from the superclass storage, which stays empty.
        return searchArrayList.size();
    }

    @Override
    public SearchResults getItem(int i) {
        return searchArrayList.get(i);
    }


    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Swaps in a new list and refreshes the rows. The new list is assigned before addAll, so a
     * null argument throws inside the try, is logged, and leaves the adapter showing an empty
     * list.
     */
    public void setFilter(List<SearchResults> searchResultsRet) {
        try {
            this.searchArrayList = new ArrayList<SearchResults>();
            // Copies the element references, so later adding to or removing from the caller's list
            // does not change this adapter.
            this.searchArrayList.addAll(searchResultsRet);
            notifyDataSetChanged();
        } catch (Exception e) {
            String className = _context.getClass().getSimpleName();
            // An empty anonymous class declared inside the method lets getEnclosingMethod return
            // this method's name for the error log.
            String name = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            // Hands class name, method name, message and stack trace to AsyncErrorLog as four
            // strings.
            new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
        }
    }

    TimerTask timerTask;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Date date = new Date();
        // Timestamp in yyyy-MM-dd HH:mm:ss form with a 24-hour clock, in the device's default time
        // zone.
        CurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        preferences = getContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
        ruid = preferences.getString("RegisteredUserID", null);

        final ViewHolder holder;

        // A fresh row is inflated only when there is no view to recycle; the holder is kept in the
        // view's tag so recycled rows skip the findViewById lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.include_content, null);
            holder = new ViewHolder();

            holder.tvContentName = (TextView) view.findViewById(R.id.tvContentName);
            holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            holder.contentImage = (ImageView) view.findViewById(R.id.content_image);
            holder.loader = (ProgressBar) view.findViewById(R.id.progress_bar);
            holder.btnDownload = (ToggleButton) view.findViewById(R.id.btnDownload);
            holder.btnMarkFav = (ToggleButton) view.findViewById(R.id.btnMarkFav);
            holder.tvsize = (TextView) view.findViewById(R.id.tvsize);
            holder.tvloader = (TextView) view.findViewById(R.id.tvloader);

            holder.txtContentDate = (TextView) view.findViewById(R.id.txtContentDate);
            holder.txtContentType = (TextView) view.findViewById(R.id.txtContentType);
            holder.txtTotalPoints = (TextView) view.findViewById(R.id.txtTotalPoints);
            holder.txtEarnedScore = (TextView) view.findViewById(R.id.txtEarnedScore);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Tags are reset to the current position on every bind; the progress timer compares the
        // loader's tag with its own position to tell whether the row has since been recycled for
        // another item.
        holder.tvContentName.setTag(position);
        holder.tvDescription.setTag(position);
        holder.contentImage.setTag(position);
        holder.loader.setTag(position);

        holder.tvContentName.setText(searchArrayList.get(position).getContentName());
        holder.tvDescription.setText(searchArrayList.get(position).getDescription());

        // KB rows show the module ID and hide both score fields; other types show the content type
        // and points, and show the earned score only when one is set.
        contenttype = searchArrayList.get(position).getContentType();
        if (contenttype.equals("KB")) {
            holder.txtContentType.setText(" | " + searchArrayList.get(position).getModuleID());
            holder.txtTotalPoints.setVisibility(View.GONE);
            holder.txtEarnedScore.setVisibility(View.GONE);
        } else {
            holder.txtContentType.setText(" | " + searchArrayList.get(position).getContentType());
            holder.txtTotalPoints.setVisibility(View.VISIBLE);
            holder.txtTotalPoints.setText("Nilai : " + searchArrayList.get(position).getPoints());
            if (searchArrayList.get(position).getEarnedScore() != null) {
                holder.txtEarnedScore.setVisibility(View.VISIBLE);
                holder.txtEarnedScore.setText(" Nilai yang Anda peroleh : " + searchArrayList.get(position).getEarnedScore());
            } else {
                holder.txtEarnedScore.setVisibility(View.GONE);
            }
        }

        // A null last-modified date or a null MarkedFavorite throws here and is logged; if the
        // date step throws, the favourite toggle keeps whatever state the recycled view last had.
        try {
            String date1 = MainClass.FormateDateddMMMyyyy1(searchArrayList.get(position).getLastModifiedOn());
            holder.txtContentDate.setText(date1);
            if (searchArrayList.get(position).getMarkedFavorite().equals("1")) {
                holder.btnMarkFav.setChecked(true);
            } else {
                holder.btnMarkFav.setChecked(false);
            }
        } catch (NullPointerException e) {
            String className = this.getClass().getSimpleName();
            String name = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
        }

        // The row image arrives as Base64 text in MlImage; decodeByteArray returns null when the
        // bytes are not a readable image.
        byte[] decodedByte = Base64.decode(searchArrayList.get(position).getMlImage(), Base64.DEFAULT);
        Bitmap resizedBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

        BitmapDrawable bd = new BitmapDrawable(resizedBitmap);
        holder.contentImage.setImageDrawable(bd);

        //if downloaded
        if (searchArrayList.get(position).IsDownloaded == null) {
            // With no download status, the toggle shows checked when the item has a non-empty web
            // link (it can be opened directly) and unchecked otherwise.
            if (!searchArrayList.get(position).Weblink.equals("")) {
                Log.i("Audit", "WebLint null " + position);
                holder.btnDownload.setChecked(true);
            } else {
                Log.i("Audit", "Web Link " + position);
                holder.btnDownload.setChecked(false);
            }
        } else if (searchArrayList.get(position).IsDownloaded.equals("D") || searchArrayList.get(position).IsDownloaded.equals("Y")) {
            Log.i("Audit", "Downloaded " + position);
            holder.btnDownload.setChecked(true);
        } else {
            Log.i("Audit", "not Downloaded " + position);
            holder.btnDownload.setChecked(false);
        }

        int index;

        try {
            // The tag was set to position a few lines above, so this normally equals position; the
            // catch falls back to position if the tag is missing.
            index = (Integer) holder.tvContentName.getTag();
        } catch (NullPointerException e) {
            index = position;
        }
        SearchResults itemState = getItem(index);

        // A new DownLoadManager is made on every bind, holding this row's loader, labels, size
        // text, item and toggle; the click listener below captures this instance.
        final DownLoadManager download = new DownLoadManager((Activity) _context, holder.loader, holder.tvloader, holder.tvsize, itemState, holder.btnDownload);

        Log.d("Audit-Index", " " + index + " " + holder.tvContentName.getText());


        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton has already flipped its own checked state by the time this
                // runs. Not yet downloaded: a web link opens at once; otherwise, with a network,
                // the button is hidden and made unclickable while downloads start, and without one
                // the toggle is set back to unchecked.
                if (searchArrayList.get(position).IsDownloaded == null || !(searchArrayList.get(position).IsDownloaded.equals("D") || searchArrayList.get(position).IsDownloaded.equals("Y"))) {
                    if (!searchArrayList.get(position).Weblink.equals("")) {
                        btnOpenClick(position);
                    } else {
                        if (Utils.checkNetworkConnections(_context)) {
                            v.setVisibility(View.INVISIBLE);
                            btnDownloadClick(position, download);
                            holder.btnDownload.setClickable(false);
                        } else {
                            holder.btnDownload.setChecked(false);
                        }
                    }
                } else {
                    // Status D or Y goes straight to opening the item.
                    btnOpenClick(position);
                }
            }
        });

        // For an item whose download was started, the bound row takes its progress from the item's
        // own state; clicks are allowed again only when that download was canceled.
        if (itemState.ItemClicked) {
            holder.tvloader.setText(itemState.getLoaderProgress() + "%");
            holder.tvsize.setText(itemState.getDl_Size() + " KB");
            holder.loader.setProgress(itemState.getLoaderProgress());
            if (itemState.getLoaderProgress() == 100) {
            }
            if (itemState.DownloadCanceled) {
                holder.btnDownload.setClickable(true);
            }
        } else {
            // Otherwise, a download still listed in the progress table below 100 percent gets a
            // fresh timer so the row keeps updating after scrolling.
            if (searchArrayList.get(position).getDownloadReference() != null) {
                if (searchArrayList.get(position).getContentType().equals("ML")) {
                    try {
                        // The reference is split on "<>" and element 0 is skipped; for "a<>k1<>k2"
                        // the loop checks keys k1 and k2. Each key below 100 percent creates and
                        // schedules its own timer.
                        final String[] reference = searchArrayList.get(position)
                                .getDownloadReference().split("<>");
                        for (int i = 0; i < (reference.length-1); i++) {
                            if (SRObj.hashTable.containsKey(reference[(i + 1)])) {
                                if (Integer.parseInt(SRObj.hashTable.get(reference[(i + 1)])[0]) < 100) {


                                    loderProgress(holder, position, reference);
                                    // Must follow loderProgress, which sets both timer and
                                    // timerTask; runs first after 100 ms and then every 1000 ms.
                                    timer.schedule(timerTask, 100, 1000);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        String className = _context.getClass().getSimpleName();
                        String name = new Object() {
                        }.getClass().getEnclosingMethod().getName();
                        String errorMsg = e.getMessage();
                        String errorMsgDetails = Arrays.toString(e.getStackTrace());
                        new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
                    }
                } else {
                    try {
                        if (SRObj.hashTable.containsKey(searchArrayList.get(position).getDownloadReference())) {

                            // Empty because the non-ML path of the timer task reads the item's own
                            // download reference and never this array.
                            final String[] ref = {};
                            // A non-numeric percent throws NumberFormatException, which is logged,
                            // and no timer is started for the row.
                            if (Integer.parseInt(SRObj.hashTable.get(searchArrayList.get(position).getDownloadReference())[0]) < 100) {
                                loderProgress(holder, position, ref);
                                timer.schedule(timerTask, 100, 1000);
                            }
                        }
                    } catch (NumberFormatException e) {
                        String className = _context.getClass().getSimpleName();
                        String name = new Object() {
                        }.getClass().getEnclosingMethod().getName();
                        String errorMsg = e.getMessage();
                        String errorMsgDetails = Arrays.toString(e.getStackTrace());
                        new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
                    }
                }
            }

        }

        // By the time this runs the toggle has already flipped, so isChecked is the new state. The
        // local vContent row for this content and user is updated, and the in-memory item is
        // updated too so a later rebind shows the same state.
        holder.btnMarkFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences = _context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
                // Defaults to an empty string here, while getView's ruid defaults to null.
                String RegUserID = preferences.getString("RegisteredUserID", "");
                if (((CompoundButton) view).isChecked()) {
                    String sSqlStatus = "UPDATE vContent SET MarkedFavorite='1' WHERE ContentID='" + searchArrayList.get(position).ContentID + "' AND RegisteredUserID = '" + RegUserID + "'";
                    objDb.executeSql(sSqlStatus);
                    searchArrayList.get(position).setMarkedFavorite("1");
                } else {
                    String sSqlStatus = "UPDATE vContent SET MarkedFavorite='0' WHERE ContentID='" + searchArrayList.get(position).ContentID + "' AND RegisteredUserID = '" + RegUserID + "'";
                    objDb.executeSql(sSqlStatus);
                    searchArrayList.get(position).setMarkedFavorite("0");
                }
            }
        });
        return view;
    }

    /**
     * Starts downloads for items whose status is not D. KB and Quiz build one path each; ML reads
     * its file list from the local database and may start several downloads for the same row.
     */
    void btnDownloadClick(int position, DownLoadManager download) {
        try {
			Log.i("button_download_click", ""+position);
            if (searchArrayList.get(position).IsDownloaded == null || !searchArrayList.get(position).getIsDownloaded().equals("D")) {

            if (searchArrayList.get(position).getContentType().equals("KB")) {
                // A trailing .rar becomes .zip and spaces become %20 only in the path passed on;
                // Path "My File.rar" gives "Docs/KB/My%20File.zip" and FileName "My File.zip".
                FilePath = "Docs/KB/" + searchArrayList.get(position).Path.replaceAll("\\.rar$", ".zip");
                FileName = searchArrayList.get(position).Path.replaceAll("\\.rar$", ".zip");
                download.startDownload("KB", FilePath.replace(" ", "%20"), FileName, searchArrayList.get(position).ContentID, position);
            } else if (searchArrayList.get(position).getContentType().equals("Quiz")) {
                FilePath = "Docs/Quiz/" + searchArrayList.get(position).Path.replaceAll("\\.rar$", ".zip");
                FileName = searchArrayList.get(position).Path.replaceAll("\\.rar$", ".zip");
                download.startDownload("Quiz", FilePath.replace(" ", "%20"), FileName, searchArrayList.get(position).ContentID, position);
            } else if (searchArrayList.get(position).getContentType().equals("ML")) {
                String sMlDtls = "";
                // ML file details are read from the local vContent row for this content rather
                // than from the in-memory item.
                String sSql = "SELECT MlDetails, MLImage FROM vContent WHERE ContentID='" + searchArrayList.get(position).ContentID + "'";
                try {
                    Cursor cursor = objDb.getLocalData(sSql);
                    // With no matching row sMlDtls stays empty, the split below yields one empty
                    // entry, and that entry is skipped, so only the toast appears and nothing is
                    // downloaded.
                    if (cursor.getCount() >= 1) {
                        sMlDtls = cursor.getString(0);
                    } else {
                        Toast.makeText(_context, R.string.lbr_Novideolesson, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    String className = this.getClass().getSimpleName();
                    String name = new Object() {
                    }.getClass().getEnclosingMethod().getName();
                    String errorMsg = e.getMessage();
                    String errorMsgDetails = Arrays.toString(e.getStackTrace());
                    new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
                }
                // Entries are separated by "<->" and fields inside an entry by "<>"; field 3 is
                // the file name. For "1<>x<>y<>a.mp4<->2<>x<>y<>b.mp4" two downloads start, a.mp4
                // and b.mp4.
                String[] MlDetails = sMlDtls.split("<->");
                for (int i = 0; i < MlDetails.length; i++) {
                    String[] MLSubDtls = MlDetails[i].split("<>");
                    if (!MLSubDtls[0].equals("")) {
                        FileName = MLSubDtls[3];
                        // Here "rar" is replaced wherever it occurs in ContentCode, not only at
                        // the end as in the KB and Quiz branches.
                        FilePath = "Docs/ML/" + searchArrayList.get(position).ContentCode.replace("rar", "zip") + "/" + MLSubDtls[3];
                        download.startDownload("ML", FilePath.replace(" ", "%20"), FileName, searchArrayList.get(position).ContentID, position);
                    }
                }
            }
            }

            // Set and sent even when the status was D and no download started, because this sits
            // outside the status check.
            Sql = "update vContentUser set [DownloadedOn]='" + CurrentDate + "' WHERE ContentID='" + searchArrayList.get(position).getContentID() + "' and [RegisteredUserID]= '" + ruid + "'";
            new BackgroundSyncTerms().execute();

        } catch (Exception e) {
            String className = _context.getClass().getSimpleName();
            String name = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
        }
    }

    /**
     * Opens a downloaded file or web link and records the view. sSqlStatus marks the item
     * downloaded and viewed (KB also resets EarnedScore); sSqlStatus1 only marks it downloaded and
     * is the one run when no activity can be launched. For types other than KB and Quiz both stay
     * empty strings.
     */
    void btnOpenClick(int position) {

        try {

            String sSqlStatus = "", sSqlStatus1 = "";
            Date date = new Date();
            String CurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            String url;
            SRObj.setViewFlag(1);

            url = searchArrayList.get(position).getWeblink();

            if (searchArrayList.get(position).getContentType().equals("KB")) {
                sSqlStatus = "UPDATE vContent SET IsDownload='Y',ViewedOn='" + CurrentDate + "', EarnedScore = '0' WHERE ContentID='" + searchArrayList.get(position).ContentID + "'";
                sSqlStatus1 = "UPDATE vContent SET IsDownload='Y' WHERE ContentID='" + searchArrayList.get(position).ContentID + "'";
            } else if (searchArrayList.get(position).getContentType().equals("Quiz")) {
                sSqlStatus = "UPDATE vContent SET IsDownload='Y',ViewedOn='" + CurrentDate + "' WHERE ContentID='" + searchArrayList.get(position).ContentID + "'";
                sSqlStatus1 = "UPDATE vContent SET IsDownload='Y' WHERE ContentID='" + searchArrayList.get(position).ContentID + "'";

            }

            // Refreshes the list before launching so rows pick up the changed state when the user
            // returns.
            notifyDataSetChanged();
            Sql = "update vContentUser set [DownloadedOn]='" + CurrentDate + "' WHERE ContentID='" + searchArrayList.get(position).getContentID() + "' and [RegisteredUserID]= '" + ruid + "'";
            new BackgroundSyncTerms().execute();

            String files = searchArrayList.get(position).Path;
            // The extension is the text after the last dot; "lesson.zip" gives "zip" and base name
            // "lesson". With no dot, lastIndexOf returns -1 and the whole name becomes the
            // extension.
            String file_extension = files.substring(files.lastIndexOf('.') + 1);
            Log.i("LOG", file_extension);
            if (file_extension.contains("rar") || file_extension.contains("zip")) {

                files = files.substring(0, files.lastIndexOf("."));
            }
            // Points to the name inside the Downloads folder of the app's first external files
            // directory; for archives that name has no extension.
            File[] files_test = {new File(ContextCompat.getExternalFilesDirs(getContext(), null)[0], Environment.DIRECTORY_DOWNLOADS + "/" + files)};

            if (file_extension.contains("rar") || file_extension.contains("zip")) {
                // An archive counts as ready only when its unzipped folder holds Index.html; until
                // then the user sees the unzipping message and nothing opens.
                File[] file_zip = {new File(ContextCompat.getExternalFilesDirs(getContext(), null)[0], Environment.DIRECTORY_DOWNLOADS + "/unzipped/" + files + "/Index.html")};
                if (file_zip[0].exists()) {
                    Log.i("yourtag", "ch " + file_zip[0]);

                    Bundle mbundle1 = new Bundle();

                    mbundle1.putString("path", file_zip[0].toString().replace(" ", "%20"));
                    mbundle1.putString("ContentID", searchArrayList.get(position).getContentID());
                    mbundle1.putString("ContentType", searchArrayList.get(position).getContentType());
                    mbundle1.putString("ContentName", searchArrayList.get(position).getContentName());
                    try {

                        objDb.executeSql(sSqlStatus);
                        if (searchArrayList.get(position).getContentType().equals("KB")) {
                            // KB items are scored with their points when opened, and scored with
                            // "0" in the catch below when the launch fails.
                            objDb.CalculateScore("KB", searchArrayList.get(position).Points, searchArrayList.get(position).ContentID);
                        }
                        Intent intent = new Intent(_context, ActivityWeb.class);
                        intent.putExtras(mbundle1);
                        ((FragmentActivity) _context).startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        objDb.executeSql(sSqlStatus1);
                        if (searchArrayList.get(position).getContentType().equals("KB")) {
                            objDb.CalculateScore("", "0", searchArrayList.get(position).ContentID);
                        }
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(_context, R.string.UnzippingFilePleasewait___, Toast.LENGTH_SHORT).show();
                }
            }

            // The extension tests use contains, so any extension that includes pdf, zip, rar, flv
            // or mp4 as a substring matches those branches.
            if (file_extension.contains("pdf")) {
                Uri path = Uri.fromFile(files_test[0]);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // ActivityNotFoundException means no installed app handles PDF; the fallback
                // update and a zero score are applied and a message is shown.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                try {
                    objDb.executeSql(sSqlStatus);
                    objDb.CalculateScore("", searchArrayList.get(position).Points, searchArrayList.get(position).ContentID);
                    ((FragmentActivity) _context).startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    objDb.executeSql(sSqlStatus1);
                    objDb.CalculateScore("", "0", searchArrayList.get(position).ContentID);
                    Toast.makeText(_context, R.string.lbr_NoApplicationAvailabletoViewPDF, Toast.LENGTH_SHORT).show();
                }
            }
            // Video files open in ActivityVideo with the full local file path as an extra.
            if (file_extension.contains("flv") || file_extension.contains("mp4")) {
                Intent intent = new Intent(_context, ActivityVideo.class);
                intent.putExtra("path", files_test[0].toString());
                try {
                    objDb.executeSql(sSqlStatus);
                    objDb.CalculateScore("", searchArrayList.get(position).Points, searchArrayList.get(position).ContentID);
                    ((FragmentActivity) _context).startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    objDb.executeSql(sSqlStatus1);
                    objDb.CalculateScore("", "0", searchArrayList.get(position).ContentID);
                    Toast.makeText(_context, R.string.lbr_NoApplicationAvailabletoViewVideo, Toast.LENGTH_SHORT).show();
                }
            }


            // Checked after the file branches and independently of them, so a row with a matching
            // extension and a web link launches both.
            if (!url.equals("")) {
                notifyDataSetChanged();
                Intent i = new Intent(_context, ActivityURL.class);
                i.putExtra("ContentName", searchArrayList.get(position).getContentName());
                i.putExtra("URL", url);
                try {
                    objDb.executeSql(sSqlStatus);
                    ((FragmentActivity) _context).startActivityForResult(i, 1);
                } catch (ActivityNotFoundException e) {
                    objDb.executeSql(sSqlStatus1);
                }

            }

        } catch (Resources.NotFoundException e) {
            String className = _context.getClass().getSimpleName();
            String name = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
        }
    }

    // Builds a timer task that copies the shared download progress into this row's views, and the
    // timer of its own that runs it until the download is done
    public void loderProgress(final ViewHolder holder, final int position, final String[] reference) {
        // The task cancels this local timer rather than the field, so it still stops the right
        // timer after a later call replaces the field.
        final Timer ownTimer = new Timer();
        timer = ownTimer;
        // Built on the calling thread, the UI thread when called from getView; the Timer runs the
        // task on its own thread, and posting through this handler moves the view updates back to
        // the UI thread.
        final Handler handler = new Handler();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // ML rows write every key's values into the same views in turn, so
                            // each tick ends up showing the last key's progress. The timer stops
                            // once every key reads 100; with "a<>k1<>k2" that is when done reaches
                            // 2.
                            if (searchArrayList.get(position).getContentType().equals("ML")) {

                                int done = 0;
                                for (int i = 0; i < (reference.length - 1); i++) {
                                    int s = Integer.parseInt(SRObj.hashTable.get(reference[(i + 1)])[0]);
                                    Log.i("Loader_TAG_adapter", holder.loader.getTag().toString());
                                    holder.loader.setProgress(s);
                                    holder.tvloader.setText(SRObj.hashTable.get(reference[(i + 1)])[0] + "%");
                                    holder.tvsize.setText(SRObj.hashTable.get(reference[(i + 1)])[1] + " KB");
                                    if (Integer.parseInt(SRObj.hashTable.get(reference[(i + 1)])[0]) == 100) {
                                        done++;
                                    }
                                }
                                if (done == (reference.length - 1)) {
                                    ownTimer.cancel();
                                }

                            } else {


                                // Non-ML rows update only while the loader is on screen and still
                                // tagged with this position; otherwise the loader is hidden and
                                // the download button shown again.
                                int s = Integer.parseInt(SRObj.hashTable.get(searchArrayList.get(position).getDownloadReference())[0]);
                                if (holder.loader.isShown() && holder.loader.getTag().equals(position)) {


                                    holder.loader.setProgress(s);
                                    holder.btnDownload.setVisibility(View.GONE);
                                    Log.i("Loader_TAG_adapter", holder.loader.getTag().toString());
                                    holder.tvloader.setText(SRObj.hashTable.get(searchArrayList.get(position).getDownloadReference())[0] + "%");
                                    holder.tvsize.setText(SRObj.hashTable.get(searchArrayList.get(position).getDownloadReference())[1] + " KB");
                                } else {
                                    holder.loader.setVisibility(View.GONE);
                                    holder.btnDownload.setVisibility(View.VISIBLE);
                                }
                                // Stops this timer once the percent for the item's reference reads
                                // 100.
                                if (Integer.parseInt(SRObj.hashTable.get(searchArrayList.get(position).getDownloadReference())[0]) == 100) {
                                    ownTimer.cancel();
                                }
                            }
                        } catch (Exception e) {
                            // Inside the posted Runnable, getClass and the enclosing-method lookup
                            // name the anonymous classes, not the adapter.
                            String className = this.getClass().getSimpleName();
                            String name = new Object() {
                            }.getClass().getEnclosingMethod().getName();
                            String errorMsg = e.getMessage();
                            String errorMsgDetails = Arrays.toString(e.getStackTrace());
                            new AsyncErrorLog(_context).execute(className, name, errorMsg, errorMsgDetails);
                        }

                    }
                });

            }
        };

    }

    /**
     * Caches a row's views in the view tag so getView can reuse them.
     */
    static class ViewHolder {
        TableLayout tlcontent;

        TextView tvContentName;
        TextView tvDescription;

        TextView txtContentDate;
        TextView txtContentType;
        TextView txtTotalPoints;
        TextView txtEarnedScore;

        ImageView contentImage;
        ToggleButton btnDownload;
        ToggleButton btnMarkFav;
        ProgressBar loader;
        TextView tvloader;
        TextView tvsize;


    }


    /**
     * Sends the statement held in the adapter's Sql field to a web service off the UI thread; if
     * Objdb reports no network, nothing is sent.
     */
    protected class BackgroundSyncTerms extends AsyncTask<Integer, Integer, Void> {
        ProgressDialog mProgressDialog = null;
        String sSql = "";
        Object response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (Objdb.checkNetworkConnectionsForAsync()) {
                // Sql is read here, when the background work runs, not when execute was called.
                sSql = Sql;
                // Called with an operation name, an action identifier and the statement.
                response = Objdb.CallWebsevicesSQL("ExecuteSQL", "http://tempuri.org/ExecuteSQL", sSql);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
