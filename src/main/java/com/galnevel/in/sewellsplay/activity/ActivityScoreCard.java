package com.galnevel.in.sewellsplay.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import utils.DonutProgress;

/**
 * Shows the user's score per module from the local vCategryWiseScore table as up to nine rings
 * plus an overall ring. When a network is available the table is refreshed from the web service
 * first.
 */
public class ActivityScoreCard extends AppCompatActivity {

    MainClass objDb;
    Toolbar toolbar;
    SharedPreferences preferences;
    private Timer timer;
    private Vibrator vibrator;

    /**
     * Filled by GetData, one entry per local row in ModuleName order. Rows beyond the ninth are
     * kept here but get no ring.
     */
    String[] sRegisteredUserID, sModuleName, sMaxScore, sEarnedScore;
    /**
     * dpScore1 to dpScore9 map to rows 0 to 8. dpScore10 has no score target and serves as the
     * stop condition for the animation timer in Progress.
     */
    private DonutProgress dpScoreTotal,dpScore1,dpScore2,dpScore3,dpScore4,dpScore5,dpScore6,dpScore7,dpScore8,dpScore9,dpScore10;
    TextView tvCat1, tvCat2, tvCat3, tvCat4, tvCat5, tvCat6, tvCat7, tvCat8, tvCat9, tvMessage, tvMessage2;

    float fScore1=0,fScoreMax1=0,fScorePer1=0;
    String sCat1="";

    float fScore2=0,fScoreMax2=0,fScorePer2=0;
    String sCat2="";

    float fScore3=0,fScoreMax3=0,fScorePer3=0;
    String sCat3="";

    float fScore4=0,fScoreMax4=0,fScorePer4=0;
    String sCat4="";

    float fScore5=0,fScoreMax5=0,fScorePer5=0;
    String sCat5="";

    float fScore6=0,fScoreMax6=0,fScorePer6=0;
    String sCat6="";

    float fScore7=0,fScoreMax7=0,fScorePer7=0;
    String sCat7="";

    float fScore8=0,fScoreMax8=0,fScorePer8=0;
    String sCat8="";

    float fScore9=0,fScoreMax9=0,fScorePer9=0;
    String sCat9="";

    float fScoreTot=0,fScoreMaxTot=0,fTotalScorePer=0,fScorePerTot=0;
    float fTotalItem=0,fAverage=0;

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
        setContentView(R.layout.act_score_card);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar_back);
            TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
            header.setText(R.string.prfl_Scorecard);
            final ImageButton header_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);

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

            preferences = getSharedPreferences("SewellsPlay",MODE_PRIVATE);

            SetLayoutAndFonts();

            objDb = new MainClass(ActivityScoreCard.this);

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            SetLayoutAndFonts();

            // Online, AsyncLeaderBoard calls Progress and GetData itself after syncing, so they
            // must not also run here. Offline, the screen shows whatever the local table already
            // holds.
            if(objDb.checkNetworkConnections()){
                new AsyncLeaderBoard(ActivityScoreCard.this).execute();
            }else {
                // Progress is started before GetData but its first tick is delayed one second and
                // runs on the UI thread. The targets are therefore set by then.
                Progress();
                GetData();
            }

        } catch (final Exception ee) {

            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            String errorMsg = ee.getMessage();
            String errorMsgDetails = Arrays.toString(ee.getStackTrace());

            new AsyncErrorLog(ActivityScoreCard.this).execute(className, methodName, errorMsg,
                    errorMsgDetails);
        }
    }

    private void SetLayoutAndFonts() {
        try {
            dpScoreTotal = (DonutProgress) findViewById(R.id.score_total);
            dpScore1 = (DonutProgress) findViewById(R.id.score1);
            dpScore2 = (DonutProgress) findViewById(R.id.score2);
            dpScore3 = (DonutProgress) findViewById(R.id.score3);
            dpScore4 = (DonutProgress) findViewById(R.id.score4);
            dpScore5 = (DonutProgress) findViewById(R.id.score5);
            dpScore6 = (DonutProgress) findViewById(R.id.score6);
            dpScore7 = (DonutProgress) findViewById(R.id.score7);
            dpScore8 = (DonutProgress) findViewById(R.id.score8);
            dpScore9 = (DonutProgress) findViewById(R.id.score9);
            dpScore10 = (DonutProgress) findViewById(R.id.score10);

            tvMessage = (TextView)findViewById(R.id.tvMessage);
            tvMessage.setText("");

            tvMessage2 = (TextView)findViewById(R.id.tvMessage2);

            tvCat1 = (TextView)findViewById(R.id.tvCat1);
            tvCat2 = (TextView)findViewById(R.id.tvCat2);
            tvCat3 = (TextView)findViewById(R.id.tvCat3);
            tvCat4 = (TextView)findViewById(R.id.tvCat4);
            tvCat5 = (TextView)findViewById(R.id.tvCat5);
            tvCat6 = (TextView)findViewById(R.id.tvCat6);
            tvCat7 = (TextView)findViewById(R.id.tvCat7);
            tvCat8 = (TextView)findViewById(R.id.tvCat8);
            tvCat9 = (TextView)findViewById(R.id.tvCat9);

            // Every ring and label starts hidden. GetData reveals only the slots that have a row,
            // so a user with three modules sees three rings.
            dpScore1.setVisibility(View.INVISIBLE);
            dpScore2.setVisibility(View.INVISIBLE);
            dpScore3.setVisibility(View.INVISIBLE);
            dpScore4.setVisibility(View.INVISIBLE);
            dpScore5.setVisibility(View.INVISIBLE);
            dpScore6.setVisibility(View.INVISIBLE);
            dpScore7.setVisibility(View.INVISIBLE);
            dpScore8.setVisibility(View.INVISIBLE);
            dpScore9.setVisibility(View.INVISIBLE);
            dpScore10.setVisibility(View.INVISIBLE);

            tvCat1.setVisibility(View.INVISIBLE);
            tvCat2.setVisibility(View.INVISIBLE);
            tvCat3.setVisibility(View.INVISIBLE);
            tvCat4.setVisibility(View.INVISIBLE);
            tvCat5.setVisibility(View.INVISIBLE);
            tvCat6.setVisibility(View.INVISIBLE);
            tvCat7.setVisibility(View.INVISIBLE);
            tvCat8.setVisibility(View.INVISIBLE);
            tvCat9.setVisibility(View.INVISIBLE);

        } catch (final Exception ee) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            String errorMsg = ee.getMessage();
            String errorMsgDetails = Arrays.toString(ee.getStackTrace());

            new AsyncErrorLog(ActivityScoreCard.this).execute(className, methodName, errorMsg,
                    errorMsgDetails);
        }
    }

    public void GetData() {
        MainClass mainClass = new MainClass(ActivityScoreCard.this);

        try {

            int i = 0;

            // If no RegisteredUserID is stored, getString returns null and toString throws. The
            // catch below logs it and nothing is shown.
            String sSql = "SELECT RegisteredUserID, ModuleName, MaxScore, EarnedScore "
                    + "FROM "
                    + "vCategryWiseScore "
                    + "WHERE "
                    + "(RegisteredUserID  = '"
                    + escapeSql(preferences.getString("RegisteredUserID", null)
                    .toString())
                    + "') "
                    + "ORDER BY ModuleName";


            Cursor cursor = mainClass.getLocalData(sSql);

            // With no rows the arrays stay null, every ring stays hidden and tvMessage keeps the
            // empty text set in SetLayoutAndFonts.
            if (cursor.getCount() >= 1) {

                sRegisteredUserID = new String[cursor.getCount()];
                sModuleName = new String[cursor.getCount()];
                sMaxScore = new String[cursor.getCount()];
                sEarnedScore = new String[cursor.getCount()];

                if (cursor.moveToFirst()) {
                    do {

                        sRegisteredUserID[i] = cursor.getString(0);
                        sModuleName[i] = cursor.getString(1);
                        sMaxScore[i] = cursor.getString(2);
                        sEarnedScore[i] = cursor.getString(3);

                        if(i==0){

                            sCat1 = sModuleName[i];

                            // Float.parseFloat throws on an empty or non-numeric value, and
                            // AsyncLeaderBoard stores "" for missing fields. Such a row ends the
                            // loop through the outer catch, and later rows are not read.
                            fScoreMax1 = Float.parseFloat(sMaxScore[i]);
                            fScore1 = Float.parseFloat(sEarnedScore[i]);
                            // Percentage of this module, for example earned 30 of max 40 gives 75.
                            // A MaxScore of 0 gives Infinity or NaN under float division rather
                            // than an exception.
                            fScorePer1 = (fScore1 * 100)/fScoreMax1;

                            dpScore1.setVisibility(View.VISIBLE);
                            // The ring scale is 0 to 100 because the targets are percentages, not
                            // raw scores.
                            dpScore1.setMax(100);

                            tvCat1.setVisibility(View.VISIBLE);
                            tvCat1.setText(sCat1);

                            fTotalItem=fTotalItem+1;
                        }

                        if(i==1){
                            sCat2 = sModuleName[i];

                            fScoreMax2 = Float.parseFloat(sMaxScore[i]);
                            fScore2 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer2 = (fScore2 * 100)/fScoreMax2;

                            dpScore2.setVisibility(View.VISIBLE);
                            dpScore2.setMax(100);

                            tvCat2.setVisibility(View.VISIBLE);
                            tvCat2.setText(sCat2);
                            fTotalItem=fTotalItem+1;
                        }

                        if(i==2){

                            sCat3 = sModuleName[i];

                            fScoreMax3 = Float.parseFloat(sMaxScore[i]);
                            fScore3 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer3 = (fScore3 * 100)/fScoreMax3;

                            dpScore3.setVisibility(View.VISIBLE);
                            dpScore3.setMax(100);

                            tvCat3.setVisibility(View.VISIBLE);
                            tvCat3.setText(sCat3);
                            fTotalItem=fTotalItem+1;
                        }

                        if(i==3){
                            sCat4 = sModuleName[i];

                            fScoreMax4 = Float.parseFloat(sMaxScore[i]);
                            fScore4 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer4 = (fScore4 * 100)/fScoreMax4;

                            dpScore4.setVisibility(View.VISIBLE);
                            dpScore4.setMax(100);

                            tvCat4.setVisibility(View.VISIBLE);
                            tvCat4.setText(sCat4);
                            fTotalItem=fTotalItem+1;
                        }

                        if(i==4){
                            sCat5 = sModuleName[i];

                            fScoreMax5 = Float.parseFloat(sMaxScore[i]);
                            fScore5 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer5 = (fScore5 * 100)/fScoreMax5;

                            dpScore5.setVisibility(View.VISIBLE);
                            dpScore5.setMax(100);

                            tvCat5.setVisibility(View.VISIBLE);
                            tvCat5.setText(sCat5);
                            fTotalItem=fTotalItem+1;
                        }

                        if(i==5){
                            sCat6 = sModuleName[i];

                            fScoreMax6 = Float.parseFloat(sMaxScore[i]);
                            fScore6 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer6 = (fScore6 * 100)/fScoreMax6;

                            dpScore6.setVisibility(View.VISIBLE);
                            dpScore6.setMax(100);

                            tvCat6.setVisibility(View.VISIBLE);
                            tvCat6.setText(sCat6);

                            fTotalItem=fTotalItem+1;
                        }

                        if(i==6){
                            sCat7 = sModuleName[i];

                            fScoreMax7 = Float.parseFloat(sMaxScore[i]);
                            fScore7 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer7 = (fScore7 * 100)/fScoreMax7;

                            dpScore7.setVisibility(View.VISIBLE);
                            dpScore7.setMax(100);

                            tvCat7.setVisibility(View.VISIBLE);
                            tvCat7.setText(sCat7);
                            fTotalItem=fTotalItem+1;
                        }

                        if(i==7){
                            sCat8 = sModuleName[i];

                            fScoreMax8 = Float.parseFloat(sMaxScore[i]);
                            fScore8 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer8 = (fScore8 * 100)/fScoreMax8;

                            dpScore8.setVisibility(View.VISIBLE);
                            dpScore8.setMax(100);

                            tvCat8.setVisibility(View.VISIBLE);
                            tvCat8.setText(sCat8);

                            fTotalItem=fTotalItem+1;
                        }

                        if(i==8){
                            sCat9 = sModuleName[i];

                            fScoreMax9 = Float.parseFloat(sMaxScore[i]);
                            fScore9 = Float.parseFloat(sEarnedScore[i]);
                            fScorePer9 = (fScore9 * 100)/fScoreMax9;

                            dpScore9.setVisibility(View.VISIBLE);
                            dpScore9.setMax(100);

                            tvCat9.setVisibility(View.VISIBLE);
                            tvCat9.setText(sCat9);

                            fTotalItem=fTotalItem+1;
                        }


                        // Totals are recomputed after every row, so only the values after the last
                        // row matter. Slots not yet filled still hold 0 and add nothing.
                        fScoreTot = fScore1 + fScore2 + fScore3 + fScore4 + fScore5 + fScore6 + fScore7 + fScore8 + fScore9;
                        fTotalScorePer = fScorePer1 + fScorePer2 + fScorePer3 + fScorePer4 + fScorePer5
                                + fScorePer6 + fScorePer7 + fScorePer8 + fScorePer9;

                        fScoreMaxTot = fScoreMax1 + fScoreMax2 + fScoreMax3 + fScoreMax4 + fScoreMax5 +
                                fScoreMax6 + fScoreMax7 + fScoreMax8 + fScoreMax9;
                        // fScoreTot becomes the percentage over all modules combined. For example
                        // 30/40 and 10/20 give 40/60, about 66.7.
                        fScoreTot = (fScoreTot * 100)/fScoreMaxTot;

                        // fAverage is the mean of the module percentages, not fScoreTot. For the
                        // same example it is (75 + 50) / 2 = 62.5, and it drives both the overall
                        // ring and the message.
                        fAverage = fTotalScorePer/fTotalItem;

                        // The message is rewritten on every row and the last write stands. Bands
                        // are below 20, 40, 60 and 80, then 80 and above. For example 62.5 falls
                        // in the band below 80.
                        if(fAverage<20){
                            tvMessage.setText(R.string.scrcrd_NooneeverdrownedinsweatWorkHard);
                        }else if(fAverage<40){
                            tvMessage.setText(R.string.scrcrd_Youneedtopullyoursocksup);
                        }else if(fAverage<60){
                            tvMessage.setText(R.string.scrcrd_Candomuchbetter);
                        }else if(fAverage<80){
                            tvMessage.setText(R.string.scrcrd_Nowyouhavethehangofit);
                        }else {
                            tvMessage.setText(R.string.scrcrd_FANTASTIC);
                        }

                        i++;
                    } while (cursor.moveToNext());

                }

            }
            // Reached only when no exception occurs above.
            cursor.close();

        } catch (final Exception ee) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();

            String errorMsg = ee.getMessage();
            String errorMsgDetails = Arrays.toString(ee.getStackTrace());

            new AsyncErrorLog(ActivityScoreCard.this).execute(className, methodName, errorMsg,
                    errorMsgDetails);
        }
    }

    private void Progress(){

        // A new Timer is made on each call. onPause cancels whichever one this field holds last.
        timer = new Timer();
        // After a 1000 ms delay it ticks every 20 ms, raising each ring by one step per tick until
        // it reaches its target.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, and views may only be changed on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // The overall ring animates toward fAverage, the mean of the module
                            // percentages.
                            if (dpScoreTotal.getProgress() < fAverage) {

                                dpScoreTotal.setProgress(dpScoreTotal.getProgress() + 1);
                            }

                            if (dpScore1.getProgress() < fScorePer1) {

                                dpScore1.setProgress(dpScore1.getProgress() + 1);
                            }
                            if (dpScore2.getProgress() < fScorePer2) {

                                dpScore2.setProgress(dpScore2.getProgress() + 1);
                            }

                            if (dpScore3.getProgress() < fScorePer3) {

                                dpScore3.setProgress(dpScore3.getProgress() + 1);
                            }

                            if (dpScore4.getProgress() < fScorePer4) {

                                dpScore4.setProgress(dpScore4.getProgress() + 1);
                            }
                            if (dpScore5.getProgress() < fScorePer5) {

                                dpScore5.setProgress(dpScore5.getProgress() + 1);
                            }
                            if (dpScore6.getProgress() < fScorePer6) {

                                dpScore6.setProgress(dpScore6.getProgress() + 1);
                            }
                            if (dpScore7.getProgress() < fScorePer7) {

                                dpScore7.setProgress(dpScore7.getProgress() + 1);
                            }
                            if (dpScore8.getProgress() < fScorePer8) {

                                dpScore8.setProgress(dpScore8.getProgress() + 1);
                            }
                            if (dpScore9.getProgress() < fScorePer9) {

                                dpScore9.setProgress(dpScore9.getProgress() + 1);
                            }
                            // dpScore10 counts from its start to 101 and then ends the timer.
                            // Every other ring therefore has about 100 ticks, a little over two
                            // seconds, to reach its target.
                            if (dpScore10.getProgress() < 101) {

                                dpScore10.setProgress(dpScore10.getProgress() + 1);
                            }else {

                                // Cancelling from inside the task stops further ticks. The tick in
                                // progress still completes.
                                timer.cancel();
                                timer.purge();
                            }
                        } catch (Exception e ) {

                            e.printStackTrace();

                        }

                    }

                });

            }}, 1000, 20);
    }

    @Override
    public void onPause () {

        super.onPause();
        // timer is null if Progress has not run yet, for example when paused before the sync
        // finishes.
        if (timer !=null) {
            timer.cancel();
            timer.purge();
        }

    }

    /**
     * Fetches this user's category scores from the web service, then upserts each row into the
     * local vCategryWiseScore table before showing it.
     */
    protected class AsyncLeaderBoard extends AsyncTask<Void, Void, Void> {

        Object response;
        MainClass ObjDB;
        String sSql="", sLocalSql="";
        private final Context context;
        String[]  LocalRegisteredUserID, LocalModuleName, LocalMaxScore, LocalEarnedScore;

        public AsyncLeaderBoard(Context _context) {

            this.context = _context;
            ObjDB = new MainClass(context);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The web service takes the SQL text itself and returns the result as a ksoap2
                // table.
                sSql = "SELECT RegisteredUserID, ModuleName, MaxScore, EarnedScore "
                        + "FROM "
                        + "vCategryWiseScore "
                        + "WHERE "
                        + "(RegisteredUserID  = '"
                        + escapeSql(preferences.getString("RegisteredUserID", null)
                        .toString())
                        + "') "
                        + "ORDER BY ModuleName";

                // Logs the full query text, including the user id.
                Log.i("log", "url-" + sSql);
                response = objDb.CallWebsevicesSQL("GetDataTable",
                        "http://tempuri.org/GetDataTable", sSql);
                // response stays null if the call throws, and onPostExecute then skips syncing.
                Log.i("log", "LOG-" + response);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        /**
         * Runs on the UI thread, so the local inserts and updates below happen there too.
         */
        @Override
        protected void onPostExecute(Void result) {
            Log.i("log", "onPostExecuteLOG-" + response);

            if (response != null) {


                // The row table is read from property 1 of the response.
                SoapObject obj = (SoapObject) ((SoapObject) response)
                        .getProperty(1);

                // ksoap2 renders an empty element as "anyType{}". Here that means no rows came
                // back and nothing is synced.
                if(!obj.toString().equals("anyType{}")){

                    // Property 0 holds one child per row.
                    SoapObject obj1 = (SoapObject) obj.getProperty(0);

                    if (obj1.getPropertyCount()==0){

                    }

                    LocalRegisteredUserID = new String[obj1.getPropertyCount()];
                    LocalModuleName = new String[obj1.getPropertyCount()];
                    LocalMaxScore = new String[obj1.getPropertyCount()];
                    LocalEarnedScore = new String[obj1.getPropertyCount()];


                    for (int i = 0; i < obj1
                            .getPropertyCount(); i++) {

                        try{
                            SoapObject obj11 = (SoapObject) obj1
                                    .getProperty(i);

                            // Each field falls back to "" when it is absent or empty, so the
                            // arrays never hold null.
                            if(obj11.hasProperty("RegisteredUserID")){
                                if(obj11.getProperty("RegisteredUserID").toString().equals("anyType{}")){
                                    LocalRegisteredUserID[i] = "";
                                }else{
                                    LocalRegisteredUserID[i] = ((SoapPrimitive) obj11.getProperty("RegisteredUserID")).toString();
                                }

                            }else{
                                LocalRegisteredUserID[i] = "";
                            }

                            if(obj11.hasProperty("ModuleName")){
                                if(obj11.getProperty("ModuleName").toString().equals("anyType{}")){
                                    LocalModuleName[i] = "";
                                }else{
                                    LocalModuleName[i] = ((SoapPrimitive) obj11.getProperty("ModuleName")).toString();
                                }

                            }else{
                                LocalModuleName[i] = "";
                            }


                            if(obj11.hasProperty("MaxScore")){
                                if(obj11.getProperty("MaxScore").toString().equals("anyType{}")){
                                    LocalMaxScore[i] = "";
                                }else{
                                    LocalMaxScore[i] = ((SoapPrimitive) obj11.getProperty("MaxScore")).toString();
                                }

                            }else{
                                LocalMaxScore[i] = "";
                            }


                            if(obj11.hasProperty("EarnedScore")){
                                if(obj11.getProperty("EarnedScore").toString().equals("anyType{}")){
                                    LocalEarnedScore[i] = "";
                                }else{
                                    LocalEarnedScore[i] = ((SoapPrimitive) obj11.getProperty("EarnedScore")).toString();
                                }

                            }else{
                                LocalEarnedScore[i] = "";
                            }



                            // The lookup key is the stored user id plus the module name from the
                            // server. One local row per module per user is the intent of the
                            // upsert.
                            String sql1 = "SELECT RegisteredUserID, ModuleName, MaxScore, EarnedScore FROM vCategryWiseScore"
                                    + " WHERE (RegisteredUserID = '" + escapeSql(preferences.getString("RegisteredUserID", null).toString()) + "'"
                                    + " and ModuleName= '" + escapeSql(LocalModuleName[i])  + "') ";


                            try {
                                Cursor cursor = ObjDB.getLocalData(sql1);
                                int rowCount = 0;

                                // Only whether any row matched is used. The count itself decides
                                // nothing beyond zero or not.
                                if(cursor.getCount() == 0) {
                                    cursor.close();
                                }else if (cursor.getCount() >= 1)
                                {
                                    do {
                                        rowCount++;

                                    } while (cursor.moveToNext());
                                    cursor.close();
                                }

                                if(rowCount==0){
                                    // Inserts with the RegisteredUserID from the server row, while
                                    // the lookup and update use the stored id.
                                    sLocalSql = "INSERT INTO vCategryWiseScore (ModuleName,RegisteredUserID , MaxScore, EarnedScore)" +
                                            "VALUES ('"+  escapeSql(LocalModuleName[i])
                                            +"','" +escapeSql(LocalRegisteredUserID[i])
                                            +"','" +escapeSql(LocalMaxScore[i])
                                            +"','" +escapeSql(LocalEarnedScore[i]) +"')";
                                    ObjDB.executeSql(sLocalSql);
                                }else{
                                    // The update binds its values as parameters, so no escaping is
                                    // needed on this path.
                                    ObjDB.executeSql("UPDATE vCategryWiseScore SET MaxScore = ?, EarnedScore = ? WHERE RegisteredUserID = ? AND ModuleName = ?",
                                            new Object[]{LocalMaxScore[i], LocalEarnedScore[i], preferences.getString("RegisteredUserID", null), LocalModuleName[i]});
                                }

                            } catch (Exception e) {
                                // A failing local write for one row is logged, and the remaining
                                // rows are still processed.
                                Log.i("Exception Awards:",e.toString());
                                e.printStackTrace();
                            }



                        } catch (Exception e) {
                        }

                    }

                }
            }

            // Also reached when response is null, so the screen then shows the existing local
            // rows. Progress first for the same reason as in onCreate.
            ActivityScoreCard.this.Progress();
            ActivityScoreCard.this.GetData();
        }
    }
}
