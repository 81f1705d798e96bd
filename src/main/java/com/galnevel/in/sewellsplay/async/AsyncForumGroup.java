/*
 * Downloads the forum groups of one role holder from the remote GetDataTable SOAP method and
 * inserts each into the local FanWallGroup table. onPreExecute checks whether the local table is
 * empty. doInBackground builds the query, turns each returned row into five parallel arrays with
 * empty strings for missing values, and writes one INSERT per row. onPostExecute runs on the UI
 * thread and, when the task was built with act "forum" from an ActivityForum, asks that activity
 * to refresh.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.activity.ActivityForum;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AsyncForumGroup extends AsyncTask<Integer, Integer, Void>{
    Object response;
    Context context;
    MainClass ObjDb;
    String  sRoleHolderId,sSql;
    /**
     * Null when the two-argument constructor is used; onPostExecute then skips the refresh through
     * its NullPointerException catch.
     */
    private String act;
    String[] FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage;

    /**
     * Set only when the local FanWallGroup table has no rows.
     */
    boolean UpdateFlag = false;
    String sLocalSql ="", SendDate = "";

    public AsyncForumGroup(Context _context, String roleHolderId){
        this.context = _context;
        ObjDb = new MainClass(context);
        sRoleHolderId = roleHolderId;
    }
    public AsyncForumGroup(Context _context, String act, String roleHolderId){
        this.context = _context;
        this.act = act;
        ObjDb = new MainClass(context);
        sRoleHolderId = roleHolderId;
    }

    @Override
    protected void onPreExecute () {
        String sql1 = "SELECT FanWallGroupID FROM FanWallGroup";
        try {
            Cursor cursor1 = ObjDb.getLocalData(sql1);
            if (cursor1.getCount() == 0) {
                UpdateFlag = true;
                cursor1.close();

            }
        } catch (Exception ex) {
            Log.i("exception1:", ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground (Integer...arrayParam){
        try {
            if(UpdateFlag)
            {
                sSql = "SELECT FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage " +
                        " FROM FanWallGroup " +
                        " WHERE (RoleHolderID = '" + sRoleHolderId + "') " +
                        " ORDER BY FanWallGroupName";
            }
            else
            {
                sSql = "SELECT FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage " +
                        " FROM FanWallGroup " +
                        " WHERE (RoleHolderID = '" + sRoleHolderId + "') " +
                        " ORDER BY FanWallGroupName";
            }
            // The call receives the full SQL text. Rows come back ordered by group name, so the
            // inserts follow that order.
            response = ObjDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);
            if (response != null) {
                SoapObject resultOne = (SoapObject) response;
                SoapObject resultOne1 = (SoapObject) resultOne.getProperty(1);
                // anyType{} here means the reply holds no table, and nothing is inserted.
                if (resultOne1.toString().equals("anyType{}")) {

                } else {
                    SoapObject resultOne2 = (SoapObject) resultOne1.getProperty(0);
                    if (resultOne2.getPropertyCount() == 0) {
                    }
                    // All five arrays are sized to the row count, so index i in each describes the
                    // same row.
                    FanWallGroupID = new String[resultOne2.getPropertyCount()];
                    FanWallGroupName = new String[resultOne2.getPropertyCount()];
                    RoleHolderID = new String[resultOne2.getPropertyCount()];
                    FanWallGroupDesc = new String[resultOne2.getPropertyCount()];
                    FanWallGroupImage = new String[resultOne2.getPropertyCount()];
                    // Each field becomes an empty string when it is missing or prints as
                    // anyType{}, so the replace calls below never see null.
                    for (int i = 0; i < resultOne2.getPropertyCount(); i++) {
                        SoapObject resultOne3 = (SoapObject) resultOne2.getProperty(i);
                        if (resultOne3.hasProperty("FanWallGroupID")) {
                            if (resultOne3.getProperty("FanWallGroupID").toString().equals("anyType{}")) {
                                FanWallGroupID[i] = "";
                            } else {
                                FanWallGroupID[i] = ((SoapPrimitive) resultOne3.getProperty("FanWallGroupID")).toString();
                            }
                        } else {
                            FanWallGroupID[i] = "";
                        }
                        if (resultOne3.hasProperty("FanWallGroupName")) {
                            if (resultOne3.getProperty("FanWallGroupName").toString().equals("anyType{}")) {
                                FanWallGroupName[i] = "";
                            } else {
                                FanWallGroupName[i] = ((SoapPrimitive) resultOne3.getProperty("FanWallGroupName")).toString();
                            }
                        } else {
                            FanWallGroupName[i] = "";
                        }
                        if (resultOne3.hasProperty("RoleHolderID")) {
                            if (resultOne3.getProperty("RoleHolderID").toString().equals("anyType{}")) {
                                RoleHolderID[i] = "";
                            } else {
                                RoleHolderID[i] = ((SoapPrimitive) resultOne3.getProperty("RoleHolderID")).toString();
                            }
                        } else {
                            RoleHolderID[i] = "";
                        }
                        if (resultOne3.hasProperty("FanWallGroupDesc")) {
                            if (resultOne3.getProperty("FanWallGroupDesc").toString().equals("anyType{}")) {
                                FanWallGroupDesc[i] = "";
                            } else {
                                FanWallGroupDesc[i] = ((SoapPrimitive) resultOne3.getProperty("FanWallGroupDesc")).toString();
                            }
                        } else {
                            FanWallGroupDesc[i] = "";
                        }
                        if (resultOne3.hasProperty("FanWallGroupImage")) {
                            if (resultOne3.getProperty("FanWallGroupImage").toString().equals("anyType{}")) {
                                FanWallGroupImage[i] = "";
                            } else {
                                FanWallGroupImage[i] = ((SoapPrimitive) resultOne3.getProperty("FanWallGroupImage")).toString();
                            }
                        } else {
                            FanWallGroupImage[i] = "";
                        }
                        // Single quotes are doubled so server text cannot break the SQL literal
                        sLocalSql = "INSERT INTO FanWallGroup( FanWallGroupID, FanWallGroupName, RoleHolderID, FanWallGroupDesc, FanWallGroupImage) " +
                                " VALUES ('" + FanWallGroupID[i].replace("'", "''") + "','" + FanWallGroupName[i].replace("'", "''") + "','" + RoleHolderID[i].replace("'", "''") + "','" + FanWallGroupDesc[i].replace("'", "''") + "', '" + FanWallGroupImage[i].replace("'", "''") + "')";
                        // One insert runs per row; an exception ends the loop without undoing
                        // earlier inserts.
                        ObjDb.executeSql(sLocalSql);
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
            Log.d("RESP Message-->", String.valueOf(response.toString().length()));
        }
        try{
            // A null act throws here and is caught, and a context that is not an ActivityForum
            // throws ClassCastException, also caught. In either case no refresh happens and
            // nothing is logged.
            if(act.equals("forum")) {
                ActivityForum activity = (ActivityForum) context;
                // Runs on the UI thread after every insert in doInBackground has been attempted.
                activity.refreshOnUpdate();
            }
        }
        catch (NullPointerException ex){
        }
        catch (ClassCastException ex){
        }
        catch (Exception ex){
        }
    }
}
