/*
 * Lists learning content items (SearchResults) in the include_content row layout and opens an item
 * when its download toggle is tapped. getView fills a cached ViewHolder, shows either module id or
 * type with points and score, decodes a Base64 thumbnail, and writes favourite toggles to the
 * local vContent table. btnOpenClick builds local update statements for the content type, starts
 * BackgroundSyncTerms to send a DownloadedOn update, then picks a viewer by file extension or web
 * link. State shared between calls: searchArrayList (replaced by setFilter), ruid (refreshed in
 * each getView and read by btnOpenClick), and Sql (written by btnOpenClick and read by the
 * background task).
 */
package com.galnevel.in.sewellsplay.adapter;

import DownloadManager.DownLoadManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

public class AdapterLearnAll extends ArrayAdapter<SearchResults> {

    /* fields */
    private LayoutInflater mInflater;
    private ArrayList<SearchResults> searchArrayList;
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    String FilePath = "";
    String FileName = "";
    String contenttype = "";
    SearchResults SRObj = new SearchResults();
    TimerTask timerTask;
    MainClass objDb;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * passed context here; this instance serves BackgroundSyncTerms, while objDb serves the
     * UI-thread calls.
     */
    MainClass Objdb = new MainClass(getContext());
    Timer timer;
    String CurrentDate = "";
    String Sql, sContext;
    private Context _context;
    String loc;
    SharedPreferences preferences;
    public String ruid = "";

    /* constructor*/
    public AdapterLearnAll(Context context, int ResourceID,
                           ArrayList<SearchResults> results) {
        // No list reaches the base adapter, so getCount and getItem are overridden to read
        // searchArrayList instead of the base class storage.
        super(context, ResourceID);
        _context = context;
        sContext = context.toString();
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
        objDb = new MainClass(context);
        loc = context.getResources().getString(R.string.download_path);
    }

    @Override
    public int getCount() {
        // The row count follows searchArrayList directly, so setFilter changes it and a null
        // results list would throw here.
        return searchArrayList.size();
    }

    @Override
    public SearchResults getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever setFilter swaps the list.
        return position;
    }

    /* class for using the view of an item */
    static class ViewHolder {
        TableLayout tlcontent;
        TextView tvContentName, tvsize, tvloader, txtContentType;
        TextView tvDescription, txtContentDate;
        TextView txtTotalPoints, txtEarnedScore;
        ToggleButton btnMarkFav;
        ImageView contentImage;
        ProgressBar loader;
        ToggleButton btnDownload;
    }

    /* method for setting the filter */
    public void setFilter(List<SearchResults> searchArrayListval) {
        try {
            searchArrayList = new ArrayList<SearchResults>();
            searchArrayList.addAll(searchArrayListval);
            notifyDataSetChanged();
        } catch (Exception e) {
            String CN = _context.getClass().getSimpleName(); //Class Name
            String MN = new Object() {
            }.getClass().getEnclosingMethod().getName(); //Method Name
            String EM = e.getMessage(); //Error Message
            String ST = Arrays.toString(e.getStackTrace()); //Stack Trace
            new AsyncErrorLog(_context).execute(CN, MN, EM, ST);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Date date = new Date();
        CurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(date);
        final SearchResults itemState = getItem(position);
        final ViewHolder holder;
        preferences = getContext().getSharedPreferences("SewellsPlay",
                Context.MODE_PRIVATE);
        // Re-read on every row drawn; with no saved key it is null, and the DownloadedOn statement
        // later carries the text null as the user id.
        ruid = preferences.getString("RegisteredUserID", null);
        // Views are inflated and looked up once, then cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.include_content, null);
            holder = new ViewHolder();
            holder.tvContentName = (TextView) convertView
                    .findViewById(R.id.tvContentName);
            holder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tvDescription);

            holder.contentImage = (ImageView) convertView
                    .findViewById(R.id.content_image);
            holder.loader = (ProgressBar) convertView
                    .findViewById(R.id.progress_bar);
            holder.btnDownload = (ToggleButton) convertView
                    .findViewById(R.id.btnDownload);
            holder.btnMarkFav = (ToggleButton) convertView
                    .findViewById(R.id.btnMarkFav);

            holder.tvsize = (TextView) convertView.findViewById(R.id.tvsize);
            holder.tvloader = (TextView) convertView
                    .findViewById(R.id.tvloader);
            holder.txtContentDate = (TextView) convertView.findViewById(R.id.txtContentDate);

            holder.txtContentType = (TextView) convertView.findViewById(R.id.txtContentType);

            holder.txtTotalPoints = (TextView) convertView.findViewById(R.id.txtTotalPoints);

            holder.txtEarnedScore = (TextView) convertView.findViewById(R.id.txtEarnedScore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A manager is built for every row bind, wired to this row's loader, labels, item and
        // toggle; the cast requires the adapter's context to be an Activity.
        new DownLoadManager((Activity) _context,
                holder.loader, holder.tvloader, holder.tvsize, itemState, holder.btnDownload);

        holder.tvContentName.setTag(position);
        holder.tvDescription.setTag(position);
        holder.contentImage.setTag(position);

        holder.tvContentName.setText(searchArrayList.get(position)
                .getContentName());
        holder.tvDescription.setText(searchArrayList.get(position)
                .getDescription());


        contenttype = searchArrayList.get(position).getContentType();
        // "KB" rows show the module id and hide both score labels; other types show points, and
        // the earned score only when it is non-null. A null content type throws here, outside any
        // catch.
        if(contenttype.equals("KB")) {
            holder.txtContentType.setText(" | "+searchArrayList.get(position).getModuleID());
            holder.txtTotalPoints.setVisibility(View.GONE);
            holder.txtEarnedScore.setVisibility(View.GONE);
        }else {
            holder.txtContentType.setText(" | "+searchArrayList.get(position).getContentType());
            holder.txtTotalPoints.setVisibility(View.VISIBLE);
            holder.txtTotalPoints.setText("Nilai : "+searchArrayList.get(position).getPoints());
            if( searchArrayList.get(position).getEarnedScore()!= null)
            {
                holder.txtEarnedScore.setVisibility(View.VISIBLE);
                holder.txtEarnedScore.setText(" Nilai yang Anda peroleh : "+searchArrayList.get(position).getEarnedScore());
            }
            else
            {
                holder.txtEarnedScore.setVisibility(View.GONE);
            }
        }
        // Only NullPointerException is caught. If the date or MarkedFavorite is null, the
        // favourite toggle keeps whatever state the recycled view had.
        try {
           String date1 = MainClass
                    .FormateDateddMMMyyyy1(searchArrayList.get(position)
                            .getLastModifiedOn());
           holder.txtContentDate.setText(date1);


            if (searchArrayList.get(position).getMarkedFavorite().equals("1")) {
                holder.btnMarkFav.setChecked(true);
            } else {
                holder.btnMarkFav.setChecked(false);
            }
        } catch (NullPointerException e) {
        }

        // The thumbnail is stored as Base64 text. If the bytes are not an image, decodeByteArray
        // returns null and the row shows no picture.
        byte[] decodedByte = Base64.decode(
                searchArrayList.get(position).getMlImage(), Base64.DEFAULT);

        Bitmap resizedBitmap = BitmapFactory.decodeByteArray(decodedByte, 0,
                decodedByte.length);
        BitmapDrawable bd = new BitmapDrawable(resizedBitmap);
        holder.contentImage.setImageDrawable(bd);

        // With no download state, a non-empty web link checks the toggle. "D" checks it, and any
        // other value unchecks it.
        if (searchArrayList.get(position).IsDownloaded == null) {

            if (!searchArrayList.get(position).Weblink.equals("")) {
                Log.i("Audit", "WebLint null " + position);
                holder.btnDownload.setChecked(true);
            } else {
                Log.i("Audit", "Web Link " + position);
                holder.btnDownload.setChecked(false);
            }
        } else if (searchArrayList.get(position).IsDownloaded.equals("D")) {
            Log.i("Audit", "Downloaded " + position);
            holder.btnDownload.setChecked(true);

        } else {
            Log.i("Audit", "not Downloaded " + position);
            holder.btnDownload.setChecked(false);

        }
        holder.btnDownload.setChecked(true);
        // The tag records the position, but the click handler uses the captured final position.
        holder.btnDownload.setTag(new Integer(position));
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOpenClick(position);
            }
        });
        // By the time onClick runs, the toggle has already flipped, so isChecked gives the new
        // state. It is saved for this content and user and mirrored into the item, so the row
        // redraws correctly after recycling.
        holder.btnMarkFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                preferences = _context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
                String RegUserID = preferences.getString("RegisteredUserID", "");
                String sSqlStatus = "";
                if (((CompoundButton) v).isChecked()) {
                    sSqlStatus = "UPDATE vContent SET MarkedFavorite='1' WHERE ContentID='" + searchArrayList.get(position).ContentID + "' AND RegisteredUserID = '" + RegUserID + "'";
                    objDb.executeSql(sSqlStatus);
                    searchArrayList.get(position).setMarkedFavorite("1");
                } else {
                    sSqlStatus = "UPDATE vContent SET MarkedFavorite='0' WHERE ContentID='" + searchArrayList.get(position).ContentID + "' AND RegisteredUserID = '" + RegUserID + "'";
                    objDb.executeSql(sSqlStatus);
                    searchArrayList.get(position).setMarkedFavorite("0");
                }
            }
        });

        return convertView;
    }


    /**
     * Records that the item was opened and launches a viewer. Local vContent statements are chosen
     * by content type, DownloadedOn is sent to the server in the background, and then the file
     * extension and web link each decide whether an activity starts.
     */
    void btnOpenClick(final int position) {

        String sSqlStatus = "";
        String sSqlStatus1 = "";

        Date date = new Date();
        String CurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(date);
        // The flag goes on the adapter's own SearchResults instance, not on the tapped item.
        SRObj.setViewFlag(1);

        String url = searchArrayList.get(position).getWeblink();
        // For "KB", the main statement marks the item downloaded, stamps ViewedOn and resets
        // EarnedScore to 0; "Quiz" does the same without the score. sSqlStatus1 only sets
        // IsDownload and runs when launching fails. Other types keep both strings empty.
        if (searchArrayList.get(position).getContentType().equals("KB")) {
            sSqlStatus = "UPDATE vContent SET IsDownload='Y',ViewedOn='"
                    + CurrentDate + "', EarnedScore = '0' WHERE ContentID='"
                    + searchArrayList.get(position).ContentID+ "'";
            sSqlStatus1 = "UPDATE vContent SET IsDownload='Y' WHERE ContentID='"
                    + searchArrayList.get(position).ContentID + "'";

        }else if(searchArrayList.get(position).getContentType().equals("Quiz")) {
            sSqlStatus = "UPDATE vContent SET IsDownload='Y',ViewedOn='"
                    + CurrentDate + "' WHERE ContentID='"
                    + searchArrayList.get(position).ContentID + "'";
            sSqlStatus1 = "UPDATE vContent SET IsDownload='Y' WHERE ContentID='"
                    + searchArrayList.get(position).ContentID + "'";

        }

        notifyDataSetChanged();

        // Must be assigned before the task starts, because BackgroundSyncTerms reads this field
        // rather than taking the statement as an argument.
        Sql = "update vContentUser set [DownloadedOn]='" + CurrentDate
                + "' WHERE ContentID='"
                + searchArrayList.get(position).getContentID()
                + "' and [RegisteredUserID]= '" + ruid + "'";

        new BackgroundSyncTerms().execute();




        String files = searchArrayList.get(position).Path;

        // Everything after the last dot. For "lesson.zip" this is "zip" and files becomes
        // "lesson"; a name without a dot yields the whole name.
        String file_extension = files.substring(files.lastIndexOf('.') + 1);
        Log.i("LOG", file_extension);

        if (file_extension.contains("rar")
                || file_extension.contains("zip")) {
            files = files.substring(0, files.lastIndexOf("."));
        }

        // Points at the Download folder under the first app-specific external directory; for
        // archives it uses the name without extension.
        File[] files_test = {new File(ContextCompat.getExternalFilesDirs(getContext(), null)[0],
                Environment.DIRECTORY_DOWNLOADS + "/" + files)};


        if (file_extension.contains("rar")
                || file_extension.contains("zip")) {
            // Archives are expected already unpacked to unzipped/<name>/Index.html; until that
            // file exists, only a wait message is shown.
            File[] file_zip = {new File(ContextCompat.getExternalFilesDirs(getContext(), null)[0],
                    Environment.DIRECTORY_DOWNLOADS + "/unzipped/" + files
                            + "/Index.html")};


            if (file_zip[0].exists()) {

                Log.i("yourtag", "ch " + file_zip[0]);
                Bundle bundle = new Bundle();
                // Spaces are encoded as %20 so the path can be read as a URL by ActivityWeb.
                bundle.putString("path", file_zip[0].toString().replace(
                        " ", "%20"));
                bundle.putString("ContentID", searchArrayList.get(position
                ).getContentID());
                bundle.putString("ContentType", searchArrayList.get(position
                ).getContentType());
                bundle.putString("ContentName", searchArrayList.get(position
                ).getContentName());

                Intent intent;
                // Any exception here, including a context that is not a FragmentActivity, switches
                // to sSqlStatus1 and, for "KB", a score of "0".
                try {
                    objDb.executeSql(sSqlStatus);
                    if (searchArrayList.get(position).getContentType().equals("KB")) {
                        objDb.CalculateScore("KB", searchArrayList.get(position).Points, searchArrayList.get(position).ContentID);
                    }
                    intent = new Intent(_context,
                            ActivityWeb.class);
                    intent.putExtras(bundle);
                    ((FragmentActivity) _context)
                            .startActivityForResult(intent, 1);

                } catch (Exception e) {
                    objDb.executeSql(sSqlStatus1);
                    if (searchArrayList.get(position).getContentType().equals("KB")) {
                        objDb.CalculateScore("", "0", searchArrayList.get(position).ContentID);
                    }
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(_context,
                        R.string.UnzippingFilePleasewait___,
                        Toast.LENGTH_SHORT).show();
            }

        }


        // These checks are separate ifs, not else-ifs, and the web link check below also runs; an
        // item with both a file and a link starts two activities.
        if (file_extension.contains("pdf")) {
            Uri path = Uri.fromFile(files_test[0]);
            Intent intent = new Intent(
                    Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                objDb.executeSql(sSqlStatus);
                objDb.CalculateScore("",searchArrayList.get(position).Points,searchArrayList.get(position).ContentID);
                ((FragmentActivity) _context)
                        .startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                objDb.executeSql(sSqlStatus1);
                objDb.CalculateScore("","0",searchArrayList.get(position).ContentID);
                Toast.makeText(_context,
                        R.string.lbr_NoApplicationAvailabletoViewPDF,
                        Toast.LENGTH_SHORT).show();
            }


        }

        if (file_extension.contains("flv")
                || file_extension.contains("mp4")) {
            // Playback goes to the in-app ActivityVideo with the plain file path, not a Uri.
            Intent intent1 = new Intent(_context, ActivityVideo.class);
            intent1.putExtra("path", files_test[0].toString());
            try {
                objDb.executeSql(sSqlStatus);
                objDb.CalculateScore("",searchArrayList.get(position).Points,searchArrayList.get(position).ContentID);
                ((FragmentActivity) _context).startActivityForResult(intent1, 1);
            } catch (ActivityNotFoundException e) {
                objDb.executeSql(sSqlStatus1);
                objDb.CalculateScore("","0",searchArrayList.get(position).ContentID);
                Toast.makeText(_context,
                        R.string.lbr_NoApplicationAvailabletoViewVideo,
                        Toast.LENGTH_SHORT).show();
            }


        }
        // A non-empty link opens ActivityURL with the name and link; no score is calculated on
        // this path, and a null link throws.
        if (!url.equals("")) {

            notifyDataSetChanged();
            Intent i1 = new Intent(_context,
                    ActivityURL.class);
            i1.putExtra("ContentName", searchArrayList.get(position).getContentName());
            i1.putExtra("URL", url);


            try {

                objDb.executeSql(sSqlStatus);
                ((FragmentActivity) _context).startActivityForResult(i1, 1);

            } catch (ActivityNotFoundException e) {


                objDb.executeSql(sSqlStatus1);
            }


        }


    }

    /**
     * Sends the shared Sql statement to the server's ExecuteSQL web method, but only when Objdb
     * reports a network connection; otherwise nothing is sent.
     */
    protected class BackgroundSyncTerms extends AsyncTask<Integer, Integer, Void> {


        ProgressDialog mProgressDialog = null;
        String sSql = "";
        Object response;


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            if (Objdb.checkNetworkConnectionsForAsync()) {
                // The field is read here on the background thread, when the task runs, not when it
                // was started.
                sSql = Sql;
                response = Objdb.CallWebsevicesSQL("ExecuteSQL", "http://tempuri.org/ExecuteSQL", sSql);

            }
            return null;
        }

        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(final Void result) {

        }
    }

}
