/*
 * Brings the local vContent table up to date for one registered user, using rows fetched through
 * the GetDataTable SOAP call. onPreExecute reads the content IDs already stored and the newest
 * LastModifiedOn. If the table is empty, it sets UpdateFlag so the background step downloads every
 * row for the user and inserts each one. Otherwise it downloads only rows newer than that date,
 * updating IDs already stored and inserting new ones. doInBackground stores each server row in
 * parallel per-column arrays before writing it, and onPostExecute asks the calling screen, chosen
 * by act, to refresh.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.activity.ActivityActivities;
import com.galnevel.in.sewellsplay.activity.ActivityLearn;

import java.util.Arrays;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The Integer parameters and progress values are never read, and the Void result only marks that
 * the task has finished.
 */
public class AsyncGetData extends AsyncTask<Integer, Integer, Void> {
    /**
     * Handles the local database queries, the SOAP calls and the date helpers for every step of
     * the task.
     */
    MainClass ObjDb;
    Context context;

    String sSql = "", LocalsSql = "", sRegUserID;
    /**
     * Parallel column arrays: index i in each array is the same server row, and each array is
     * sized to that response's row count. LocalContentID holds the IDs read in onPreExecute and is
     * left null when the local table is empty.
     */
    String[] RegisteredUserID, ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, MlDetails,Weblink, MLImage, LastModifiedOn, LocalContentID;
    /**
     * Stays empty when the two-argument constructor is used, so onPostExecute then refreshes no
     * screen.
     */
    private String act="";
    private Context fragNewest;
    /**
     * Set in doInBackground and read again in onPostExecute, which only logs it.
     */
    Object response;

    /**
     * Lower bound for the incremental query, filled in onPreExecute from the newest local
     * LastModifiedOn.
     */
    String ModifiedDate="";
    /**
     * True only when vContent had no rows before the sync; it selects the full-download query and
     * the insert-only path.
     */
    boolean UpdateFlag = false;


    /**
     * Builds a task with no screen to refresh afterwards.
     */
    public  AsyncGetData(Context _context, String _sRegUserID) {
            context = _context;
            ObjDb = new MainClass(context);
            sRegUserID = _sRegUserID;
    }

    /**
     * _act must be "activity" or "learn" for onPostExecute to refresh; _context must then be the
     * matching activity class.
     */
    public  AsyncGetData(Context _context, String _act, Context _fragNewest, String _sRegUserID) {
        context = _context;
        fragNewest = _fragNewest;
        ObjDb = new MainClass(context);
        act = _act;
        sRegUserID = _sRegUserID;
    }

    @Override
    protected void onPreExecute() {
        try {
            //check which content is already stored inside local db
            String sql1 ="SELECT ContentID FROM vContent";
            // Runs on the UI thread before doInBackground, so LocalContentID and ModifiedDate are
            // ready before the background step reads them.
            Cursor cursor1 = ObjDb.getLocalData(sql1);
            // An empty table means a first sync: every server row is inserted, and the MAX date is
            // not needed.
            if (cursor1.getCount() == 0) {
                UpdateFlag = true;
                cursor1.close();
            } else {
                if (cursor1.getCount() >= 1) {
                    // Sized to the cursor count so that each stored ID gets one slot, e.g. 3 local
                    // rows fill indices 0 to 2.
                    LocalContentID = new String[cursor1.getCount()];
                    int j = 0;
                    if (cursor1.moveToFirst()) {
                        do {
                            LocalContentID[j] = cursor1.getString(0);
                            j++;
                        } while (cursor1.moveToNext());
                        cursor1.close();
                    }
                }


                // ***********FETCHING MAX MODIFIED DATE FROM LOCAL DB**************
                try {
                    // MAX returns a single row, so the loop below reads one value at most.
                    String sql ="SELECT MAX(LastModifiedOn) AS LastModifiedOn FROM vContent";
                    Cursor cursor = ObjDb.getLocalData(sql);
                    if (cursor.getCount() >= 1) {
                        int i = 0;
                        if (cursor.moveToFirst()) {
                            do {
                                ModifiedDate = cursor.getString(0);
                                i++;
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                        // The adjusted date is compared with ">" in the server query, so rows
                        // already stored at the old maximum are not fetched again.
                        ModifiedDate = ObjDb.AddSecToDate(ModifiedDate);   //adding seconds to max modified date
                    }
                } catch (Exception ex) {
                    // If this block fails, ModifiedDate keeps its earlier value, but UpdateFlag
                    // stays false and the incremental query still runs.
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            // Any failure here leaves UpdateFlag false and LocalContentID possibly null, which the
            // lookup in doInBackground depends on.
            Log.i("exception1:", ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Integer... params) {
        try {
            if (UpdateFlag) {
                // The first sync asks for all of the user's rows. Doubling quotes keeps the ID
                // inside its literal, e.g. O'Neil becomes O''Neil.
                sSql = "SELECT RegisteredUserID, ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, LastModifiedOn, MlDetails,Weblink, MLImage FROM vContent WHERE (RegisteredUserID = '" + sRegUserID.replace("'", "''") + "') ORDER BY LastModifiedOn DESC";
            } else {
                // The incremental sync asks only for rows changed after ModifiedDate, newest
                // first.
                sSql = "SELECT RegisteredUserID, ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, LastModifiedOn, MlDetails, Weblink, MLImage FROM vContent WHERE (RegisteredUserID = '" + sRegUserID.replace("'", "''") + "') AND LastModifiedOn > '" + sqlText(ModifiedDate) + "' ORDER BY LastModifiedOn DESC";
            }
            // The SQL text itself is sent to the service, which returns the result table as a SOAP
            // object graph.
            response = ObjDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);

            if (response != null) {
                SoapObject result = (SoapObject) response;
                // Property 1 of the result holds the data. When its string form is anyType{}, the
                // server returned no rows and nothing is written.
                SoapObject resultOne = (SoapObject) result.getProperty(1);
                if (resultOne.toString().equals("anyType{}")) {
                    // no new data on the server
                } else {
                    // The first child of the data is the table, and each of its properties is one
                    // row.
                    SoapObject myobject2 = (SoapObject) resultOne.getProperty(0);
                    if(myobject2.getPropertyCount()==0){
                    }
                    // With zero rows, every array is empty and the loop below does not run.
                    RegisteredUserID = new String[myobject2.getPropertyCount()];
                    ContentID = new String[myobject2.getPropertyCount()];
                    ContentType = new String[myobject2.getPropertyCount()];
                    ContentCode = new String[myobject2.getPropertyCount()];
                    ContentName = new String[myobject2.getPropertyCount()];
                    Path = new String[myobject2.getPropertyCount()];
                    Description = new String[myobject2.getPropertyCount()];
                    RoleHolderID = new String[myobject2.getPropertyCount()];
                    RoleHolder = new String[myobject2.getPropertyCount()];
                    ModuleID = new String[myobject2.getPropertyCount()];
                    ModuleName = new String[myobject2.getPropertyCount()];
                    Points = new String[myobject2.getPropertyCount()];
                    MlDetails = new String[myobject2.getPropertyCount()];
                    Weblink = new String[myobject2.getPropertyCount()];
                    MLImage = new String[myobject2.getPropertyCount()];
                    LastModifiedOn = new String[myobject2.getPropertyCount()];

                    if(myobject2.getPropertyCount()==0){
                    }
                    for (int i = 0; i < myobject2.getPropertyCount(); i++) {
                        // Each row is a SoapObject whose properties are named after the columns
                        // selected in the query.
                        SoapObject ns_Content = (SoapObject) myobject2.getProperty(i);
                        // Each column follows the same rule: a missing property, or one whose
                        // string form is anyType{}, is stored as "". Otherwise the primitive's
                        // string value is stored.
                        if (ns_Content.hasProperty("RegisteredUserID")) {
                            if (ns_Content.getProperty("RegisteredUserID").toString().equals("anyType{}")) {
                                RegisteredUserID[i] = "";
                            } else {
                                RegisteredUserID[i] = ((SoapPrimitive) ns_Content.getProperty("RegisteredUserID")).toString();
                            }
                        } else {
                            RegisteredUserID[i] = "";
                        }

                        if (ns_Content.hasProperty("ContentID")) {
                            if (ns_Content.getProperty("ContentID").toString().equals("anyType{}")) {
                                ContentID[i] = "";
                            } else {
                                ContentID[i] = ((SoapPrimitive) ns_Content.getProperty("ContentID")).toString();
                            }
                        } else {
                            ContentID[i] = "";
                        }

                        if (ns_Content.hasProperty("ContentType")) {
                            if (ns_Content.getProperty("ContentType").toString().equals("anyType{}")) {
                                ContentType[i] = "";
                            } else {
                                ContentType[i] = ((SoapPrimitive) ns_Content.getProperty("ContentType")).toString();
                            }
                        } else {
                            ContentType[i] = "";
                        }

                        if (ns_Content.hasProperty("ContentCode")) {
                            if (ns_Content.getProperty("ContentCode").toString().equals("anyType{}")) {
                                ContentCode[i] = "";
                            } else {
                                ContentCode[i] = ((SoapPrimitive) ns_Content.getProperty("ContentCode")).toString();
                            }
                        } else {
                            ContentCode[i] = "";
                        }

                        if (ns_Content.hasProperty("ContentName")) {
                            if (ns_Content.getProperty("ContentName").toString().equals("anyType{}")) {
                                ContentName[i] = "";
                            } else {
                                ContentName[i] = ((SoapPrimitive) ns_Content.getProperty("ContentName")).toString();
                            }
                        } else {
                            ContentName[i] = "";
                        }

                        if (ns_Content.hasProperty("Path")) {
                            if (ns_Content.getProperty("Path").toString().equals("anyType{}")) {
                                Path[i] = "";
                            } else {
                                Path[i] = ((SoapPrimitive) ns_Content.getProperty("Path")).toString();
                            }
                        } else {
                            Path[i] = "";
                        }

                        if (ns_Content.hasProperty("Description")) {
                            if (ns_Content.getProperty("Description").toString().equals("anyType{}")) {
                                Description[i] = "";
                            } else {
                                Description[i] = ((SoapPrimitive) ns_Content.getProperty("Description")).toString();
                            }
                        } else {
                            Description[i] = "";
                        }

                        if (ns_Content.hasProperty("RoleHolderID")) {
                            if (ns_Content.getProperty("RoleHolderID").toString().equals("anyType{}")) {
                                RoleHolderID[i] = "";
                            } else {
                                RoleHolderID[i] = ((SoapPrimitive) ns_Content.getProperty("RoleHolderID")).toString();
                            }
                        } else {
                            RoleHolderID[i] = "";
                        }

                        if (ns_Content.hasProperty("RoleHolder")) {
                            if (ns_Content.getProperty("RoleHolder").toString().equals("anyType{}")) {
                                RoleHolder[i] = "";
                            } else {
                                RoleHolder[i] = ((SoapPrimitive) ns_Content.getProperty("RoleHolder")).toString();
                            }
                        } else {
                            RoleHolder[i] = "";
                        }

                        if (ns_Content.hasProperty("ModuleID")) {
                            if (ns_Content.getProperty("ModuleID").toString().equals("anyType{}")) {
                                ModuleID[i] = "";
                            } else {
                                ModuleID[i] = ((SoapPrimitive) ns_Content.getProperty("ModuleID")).toString();
                            }
                        } else {
                            ModuleID[i] = "";
                        }

                        if (ns_Content.hasProperty("ModuleName")) {
                            if (ns_Content.getProperty("ModuleName").toString().equals("anyType{}")) {
                                ModuleName[i] = "";
                            } else {
                                ModuleName[i] = ((SoapPrimitive) ns_Content.getProperty("ModuleName")).toString();
                            }
                        } else {
                            ModuleName[i] = "";
                        }

                        if (ns_Content.hasProperty("Points")) {
                            if (ns_Content.getProperty("Points").toString().equals("anyType{}")) {
                                Points[i] = "";
                            } else {
                                Points[i] = ((SoapPrimitive) ns_Content.getProperty("Points")).toString();
                            }
                        } else {
                            Points[i] = "";
                        }

                        if (ns_Content.hasProperty("LastModifiedOn")) {
                            if (ns_Content.getProperty("LastModifiedOn").toString().equals("anyType{}")) {
                                LastModifiedOn[i] = "";
                            } else {
                                // Only this column is reformatted through FormateDate before
                                // storage. The next sync's MAX query and its ">" comparison read
                                // this stored form.
                                LastModifiedOn[i] = ObjDb.FormateDate(((SoapPrimitive) ns_Content.getProperty("LastModifiedOn")).toString());
                            }
                        } else {
                            LastModifiedOn[i] = "";
                        }

                        if (ns_Content.hasProperty("MlDetails")) {
                            if (ns_Content.getProperty("MlDetails").toString().equals("anyType{}")) {
                                MlDetails[i] = "";
                            } else {
                                MlDetails[i] = ((SoapPrimitive) ns_Content.getProperty("MlDetails")).toString();
                            }
                        } else {
                            MlDetails[i] = "";
                        }

                        if (ns_Content.hasProperty("Weblink")) {
                            if (ns_Content.getProperty("Weblink").toString().equals("anyType{}")) {
                                Weblink[i] = "";
                            } else {
                                Weblink[i] = ((SoapPrimitive) ns_Content.getProperty("Weblink")).toString();
                            }
                        } else {
                            Weblink[i] = "";
                        }

                        if (ns_Content.hasProperty("MLImage")) {
                            if (ns_Content.getProperty("MLImage").toString().equals("anyType{}")) {
                                MLImage[i] = "";
                            } else {
                                MLImage[i] = ((SoapPrimitive) ns_Content.getProperty("MLImage")).toString();
                            }
                        } else {
                            MLImage[i] = "";
                        }

                        // This branch must come first, because LocalContentID is null on a first
                        // sync and the Arrays.asList lookup below would throw.
                        if (UpdateFlag) {
                            LocalsSql = "INSERT INTO vContent(RegisteredUserID, ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, LastModifiedOn, MlDetails, MLImage,Weblink) " +
                                    "VALUES ('" + sqlText(RegisteredUserID[i]) + "','" + sqlText(ContentID[i]) + "','" + sqlText(ContentType[i]) + "','" + sqlText(ContentCode[i]) + "','" + sqlText(ContentName[i]) + "','" + sqlText(Path[i]) + "','" + sqlText(Description[i]) + "','" + sqlText(RoleHolderID[i]) + "','" + sqlText(RoleHolder[i]) + "','" + sqlText(ModuleID[i]) + "','" + sqlText(ModuleName[i]) + "','" + sqlText(Points[i]) + "','" + sqlText(LastModifiedOn[i]) + "','" + sqlText(MlDetails[i]) + "','" + sqlText(MLImage[i]) + "','" + sqlText(Weblink[i]) + "')";
                        } else if (Arrays.asList(LocalContentID).contains(ContentID[i])) {
                            //UPDATE LOCAL DB IF CONTENT ALREADY EXISTS
                            LocalsSql = "UPDATE vContent SET " +
                                       "RegisteredUserID ='" + sqlText(RegisteredUserID[i]) +
                                       "', ContentType ='" + sqlText(ContentType[i]) +
                                       "', ContentCode ='" + sqlText(ContentCode[i]) +
                                       "',ContentName ='" + sqlText(ContentName[i]) +
                                       "', Path ='" + sqlText(Path[i]) +
                                       "', Description ='" + sqlText(Description[i]) +
                                       "', RoleHolderID ='" + sqlText(RoleHolderID[i]) +
                                       "',RoleHolder ='" + sqlText(RoleHolder[i]) +
                                       "', ModuleID ='" + sqlText(ModuleID[i]) +
                                       "', ModuleName ='" + sqlText(ModuleName[i]) +
                                       "', Points ='" + sqlText(Points[i])+ "',LastModifiedOn ='"+sqlText(LastModifiedOn[i])+"', "+
                                       "MlDetails ='" + sqlText(MlDetails[i]) +
                                       "', MLImage ='" + sqlText(MLImage[i])+ "', "+
                                       "Weblink ='" + sqlText(Weblink[i])+ "'" +
                                       " WHERE ContentID ='" + sqlText(ContentID[i]) + "'";
                        } else {
                            // A row whose ContentID is not stored locally is inserted in the same
                            // column order as the first-sync insert.
                            LocalsSql = "INSERT INTO vContent(RegisteredUserID, ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, LastModifiedOn, MlDetails, MLImage,Weblink) " +
                                    "VALUES ('" + sqlText(RegisteredUserID[i]) + "','" + sqlText(ContentID[i]) + "','" + sqlText(ContentType[i]) + "','" + sqlText(ContentCode[i]) + "','" + sqlText(ContentName[i]) + "','" + sqlText(Path[i]) + "','" + sqlText(Description[i]) + "','" + sqlText(RoleHolderID[i]) + "','" + sqlText(RoleHolder[i]) + "','" + sqlText(ModuleID[i]) + "','" + sqlText(ModuleName[i]) + "','" + sqlText(Points[i]) + "','" + sqlText(LastModifiedOn[i]) + "','" + sqlText(MlDetails[i]) + "','" + sqlText(MLImage[i]) + "','" + sqlText(Weblink[i]) + "')";

                        }
                        // Each row is written as soon as it is built. An exception in a later row
                        // stops the loop, but rows already written remain.
                        ObjDb.executeSql(LocalsSql);
                    }
                }
            }
        } catch (Exception ex) {
            // A response with an unexpected shape, such as a failed SoapObject cast, ends the sync
            // here without telling the screen.
            ex.printStackTrace();
        }
        // The return value is ignored, because the result type is Void.
        return null;
    }

    /**
     * Builds a quoted literal by doubling single quotes, e.g. it's becomes it''s. String.valueOf
     * turns a null value into the text "null".
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    protected void onPostExecute(Void result) {

        // refresh the calling screen
        try {
            // The cast requires context to be that activity. A wrong type throws
            // ClassCastException, which the catch blocks below swallow, so no refresh happens.
            if(act.equals("activity")){
                ActivityActivities mActivity = (ActivityActivities) context;
                mActivity.updateOnrefresh();
            }
            if(act.equals("learn")){
                ActivityLearn mActivity = (ActivityLearn) context;
                mActivity.updateOnrefresh();
            }
        } catch(NullPointerException npe){

        }catch ( ClassCastException cce){

        }catch(Exception e){

        }

        if (response != null) {
            // Only the length of the response's string form is logged, not its content.
            Log.d("RESP vContent-->",String.valueOf(response.toString().length()));
        }

    }

}
