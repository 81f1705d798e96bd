/*
 * Brings the user's badge awards from the remote GetDataTable SOAP method into the local Awards
 * table. onPreExecute runs first on the UI thread and reads the local table. An empty table sets
 * UpdateFlag so that every award is requested; otherwise the newest AwardOn, passed through
 * FormateDate, becomes the lower bound. doInBackground then builds the query, unpacks each
 * returned row into the parallel arrays and inserts it locally, storing absent or empty fields as
 * empty strings. onPostExecute only logs the reply length, and the fields carry state between
 * these three steps, which AsyncTask runs in that order.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The Integer parameters passed to execute() are ignored, and the background step always returns
 * null.
 */
public class AsyncAwardMgmnt extends AsyncTask<Integer, Integer, Void> {
    /**
     * Raw SOAP reply, written in doInBackground and read in onPostExecute; it stays null when the
     * call returns nothing or throws before assignment.
     */
    Object response;
    Context context;
    MainClass ObjDB;
    String  RegUId,sSql;
    String[] LocalUserBadgeID, LocalBadgeAwardedOn, Description, LocalBadgeImage, LocalBadgeId;
    /**
     * True only when the local Awards table had no rows; it selects the unbounded query in
     * doInBackground.
     */
    Boolean UpdateFlag = false;
    /**
     * AwardOn ends up as the formatted newest local award time and is used as an inclusive lower
     * bound; it stays empty when the local table is empty.
     */
    String AwardOn = "", LocalSql = "";

    public AsyncAwardMgmnt(Context _context, String ruID){
        this.context = _context;
        ObjDB = new MainClass(context);
        RegUId = ruID;
    }

    @Override
    protected void onPreExecute () {
        String sql1 = "SELECT AwardID FROM Awards ";
        try {
            Cursor cursor1 = ObjDB.getLocalData(sql1);
            // An empty table means nothing has been synced yet, so no cutoff date is read and the
            // full history is requested.
            if (cursor1.getCount() == 0) {
                UpdateFlag = true;
                cursor1.close();
            } else {
                if (cursor1.getCount() >= 1) {
                    LocalBadgeId = new String[cursor1.getCount()];
                    int i = 0;
                    do
                    {
                        LocalBadgeId[i] = cursor1.getString(0);
                        i++;
                    } while (cursor1.moveToNext());
                    cursor1.close();
                }
                // The newest stored award time becomes the cutoff, so only awards at or after it
                // are fetched.
                sql1 = "SELECT MAX(AwardOn) AS AwardOn FROM Awards";
                cursor1 = ObjDB.getLocalData(sql1);
                if (cursor1.getCount() >= 1) {
                    int i = 0;
                    if (cursor1.moveToFirst()) {
                        do {
                            // MAX yields a single row, so the loop body runs once and AwardOn ends
                            // with that value.
                            AwardOn = cursor1.getString(0);
                            i++;
                        } while (cursor1.moveToNext());
                        cursor1.close();
                    }
                    // The raw timestamp is reformatted by FormateDate before it is embedded as
                    // text in the remote WHERE clause.
                    AwardOn = ObjDB.FormateDate(AwardOn);
                }
                cursor1.close();
            }
        } catch (Exception ex) {
            // Failures are only logged. If getLocalData throws, UpdateFlag stays false and AwardOn
            // stays empty, so the bounded query is still sent with the comparison against ''.
            Log.i("Exception Awards:", ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground (Integer...arrayParam){
        try {
            if(UpdateFlag)
            {
                sSql = "SELECT RegisteredUserBadgeID, BadgeAwardedOn, Description, BadgeImage " +
                        "FROM RegisteredUserBadge " +
                        "WHERE (RegisteredUserID = '" + RegUId + "') " +
                        "ORDER BY BadgeAwardedOn DESC";
            }
            else
            {
                // The >= comparison is inclusive, so awards stamped exactly at the newest local
                // time are requested again. There is no space before ORDER BY; the closing
                // parenthesis separates the tokens.
                sSql = "SELECT RegisteredUserBadgeID, BadgeAwardedOn, Description, BadgeImage " +
                        "FROM RegisteredUserBadge " +
                        "WHERE (RegisteredUserID = '" + RegUId + "') " +
                        "AND (BadgeAwardedOn >= '"+ AwardOn +"')" +
                        "ORDER BY BadgeAwardedOn DESC";


            }
            // GetDataTable receives the whole SQL text. The code reads property 1 of the reply,
            // then its property 0, whose children are the rows.
            response = ObjDB.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);
            if (response != null) {
                SoapObject result = (SoapObject) response;
                SoapObject resultOne = (SoapObject) result.getProperty(1);
                // An empty property 1 prints as anyType{}, which means no rows, and nothing is
                // inserted.
                if (resultOne.toString().equals("anyType{}")) {

                } else {
                    SoapObject resultTwo = (SoapObject) resultOne.getProperty(0);
                    if (resultTwo.getPropertyCount() == 0) {
                    }
                    // All four arrays are sized to the row count, so index j in each array
                    // describes the same row.
                    LocalUserBadgeID = new String[resultTwo.getPropertyCount()];
                    LocalBadgeAwardedOn = new String[resultTwo.getPropertyCount()];
                    LocalBadgeImage = new String[resultTwo.getPropertyCount()];
                    Description = new String[resultTwo.getPropertyCount()];
                    // Each child is one row. A column that is missing or prints as anyType{}
                    // becomes an empty string, so the replace calls below never see null.
                    for (int j = 0; j < resultTwo.getPropertyCount(); j++) {
                        SoapObject resultThree = (SoapObject) resultTwo.getProperty(j);
                        if (resultThree.hasProperty("RegisteredUserBadgeID")) {
                            if (resultThree.getProperty("RegisteredUserBadgeID").toString().equals("anyType{}")) {
                                LocalUserBadgeID[j] = "";
                            } else {
                                LocalUserBadgeID[j] = ((SoapPrimitive) resultThree.getProperty("RegisteredUserBadgeID")).toString();
                            }
                        } else {
                            LocalUserBadgeID[j] = "";
                        }
                        if (resultThree.hasProperty("BadgeAwardedOn")) {
                            if (resultThree.getProperty("BadgeAwardedOn").toString().equals("anyType{}")) {
                                LocalBadgeAwardedOn[j] = "";
                            } else {
                                LocalBadgeAwardedOn[j] = ((SoapPrimitive) resultThree.getProperty("BadgeAwardedOn")).toString();
                            }
                        } else {
                            LocalBadgeAwardedOn[j] = "";
                        }
                        if (resultThree.hasProperty("Description")) {
                            if (resultThree.getProperty("Description").toString().equals("anyType{}")) {
                                Description[j] = "";
                            } else {
                                Description[j] = ((SoapPrimitive) resultThree.getProperty("Description")).toString();
                            }
                        } else {
                            Description[j] = "";
                        }
                        if (resultThree.hasProperty("BadgeImage")) {
                            if (resultThree.getProperty("BadgeImage").toString().equals("anyType{}")) {
                                LocalBadgeImage[j] = "";
                            } else {
                                LocalBadgeImage[j] = ((SoapPrimitive) resultThree.getProperty("BadgeImage")).toString();
                            }
                        } else {
                            LocalBadgeImage[j] = "";
                        }
                        // Single quotes are doubled so server text cannot break the SQL literal
                        LocalSql = "INSERT INTO Awards (AwardID, AwardOn, Description, BadgeImage)" +
                                "VALUES ('" + LocalUserBadgeID[j].replace("'", "''") + "','" + LocalBadgeAwardedOn[j].replace("'", "''") + "'," +
                                "'" + Description[j].replace("'", "''") + "','" + LocalBadgeImage[j].replace("'", "''") + "')";
                        // Each row is inserted as soon as it is read; an exception ends the loop
                        // without undoing earlier inserts.
                        ObjDB.executeSql(LocalSql);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    protected void onPostExecute (Void result){
        if(response != null) {
            Log.d("RESP Awards-->", String.valueOf(response.toString().length()));
        }
    }
}
