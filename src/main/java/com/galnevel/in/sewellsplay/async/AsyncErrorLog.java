/*
 * Sends one error record to the remote ExecuteSQL SOAP method as an INSERT into ErrorLog.
 * doInBackground gathers the stored user ID, app version name, SDK level and a display device
 * name. It then doubles quotes in the four caller strings and builds the statement. onPreExecute
 * does nothing and onPostExecute only logs the reply. Every failure is swallowed, so the caller
 * gets no sign that logging did not happen.
 */
package com.galnevel.in.sewellsplay.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;
import com.urbanairship.UAirship;

import java.text.DateFormat;
import java.util.Date;

public class AsyncErrorLog extends AsyncTask <String,Integer,Void>{

    Object response;
    Context context;
    MainClass ObjDb;
    SharedPreferences preferences;
    String sUserID, sSql ="";
    boolean UpdateFlag = true;

    public AsyncErrorLog(Activity _context) {
        context = _context;
        ObjDb= new MainClass(context);
    }

    public AsyncErrorLog( Context _context) {
        context = _context;
        ObjDb= new MainClass(context);
    }

    @Override
    protected void onPreExecute () {

    }

    @Override
    protected Void doInBackground (String...arrayParam) {
        String versionName = "", osVersion = "";
        //Current date and time
        String currentDateTimeString = DateFormat.getDateTimeInstance()
                .format(new Date());
        // If reading preferences or package info fails, the version and OS fields keep their empty
        // defaults and the insert still goes ahead. A missing user ID is embedded as the quoted
        // text null.
        try {
            preferences = context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            sUserID = preferences.getString("RegisteredUserID", null);
            PackageInfo packageInfo = UAirship.getPackageManager().getPackageInfo(UAirship.getPackageName(), 0);
            versionName = packageInfo.versionName;
            osVersion = String.valueOf(Build.VERSION.SDK_INT);

        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception ex){
        }
        try {

            String ModuleName, MethodName, ErrorMessage,ErrorMessageDtls;

            // Single quotes are doubled so message text cannot break the SQL literal
            ModuleName = String.valueOf(arrayParam[0]).replace("'", "''");
            MethodName = String.valueOf(arrayParam[1]).replace("'", "''");
            ErrorMessage = String.valueOf(arrayParam[2]).replace("'", "''");
            ErrorMessageDtls = String.valueOf(arrayParam[3]).replace("'", "''");

            // newid() is evaluated by the remote database, which supplies the row key. The date is
            // the device's local time in its locale's default format.
            String sSQL = "INSERT INTO ErrorLog (ErrorLogID, UserID, ErrorDate, InterfaceType, " +
                    "AppVersion,OSVersion,deviceName, ModuleName, MethodName, ErrorMessage, ErrorMessageDtls) " +
                    "VALUES (newid(),'"+sUserID+"','"+currentDateTimeString+"','Android','"+versionName+"','"+osVersion+"', '"+getDeviceName()+"'," +
                    "'"+ModuleName+"','"+MethodName+"','"+ErrorMessage+"','"+ErrorMessageDtls+"')";

            response = ObjDb.CallWebsevicesSQL("ExecuteSQL","http://tempuri.org/ExecuteSQL",sSQL);

        } catch (Exception ex){
        }
        return null;
    }
    protected void onPostExecute (Void result){
        if (response != null)
        {
            Log.d("RESP AsyncSendData-->", response.toString());
        }
    }
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Models that already start with the maker's name are not prefixed again; the check is
        // case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases the first letter at the start and after whitespace. Non-letters leave the flag
     * set, so 'xyz phone 2' becomes 'Xyz Phone 2' and '2nd' becomes '2Nd'. Empty or null input is
     * returned unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
}
