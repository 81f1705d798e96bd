/*
 * Sends a user's locally stored scores to the UpdateScore service one content item at a time, and
 * marks each accepted item in vContent with IsUpload='Y'. It then fetches the user's total earned
 * score with GetEarnedScore and saves the result in the "SewellsPlay" preferences under
 * EarnedScore.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;

public class AsyncInsertForumData extends AsyncTask<Integer, Integer, Void> {
    MainClass ObjDb;
    Context context;
    SharedPreferences preferences;
    String sSql = "", LocalsSql = "";
    String RegUserID, RegUserScoreID, ContentID, EarnedScore;
    /**
     * Parallel arrays in which index i describes one score to upload. sEarnedScore and sViewedOn
     * must be at least as long as sContentID.
     */
    String[] sContentID, sRegUserID, sEarnedScore, sViewedOn;
    String sUserID ;

    Object response;
    boolean UpdateFlag = true;

    public AsyncInsertForumData (Context _context, String _sRegUserID) {
        context = _context;
        ObjDb = new MainClass(context);
        RegUserID= _sRegUserID;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Integer... params) {
        try {
            Log.i("Sewellsplay A1","Async doInBackground");

         //upload offline scores yet to update at server
            if (UpdateFlag && sContentID != null) {
                // The upload step runs only when sContentID has been set; otherwise the task only
                // fetches the earned score.
                for (int i = 0; i <= sContentID.length - 1; i++) {
                    response = ObjDb.CallWebsevicesSQLScore("UpdateScore", "http://tempuri.org/UpdateScore", RegUserID, sContentID[i], sEarnedScore[i], sViewedOn[i]);
                    Log.i("Sewellsplay A1",RegUserID+", " +sContentID[i] +", "+sEarnedScore[i] +", "+sViewedOn[i]);
                    Log.i("Sewellsplay A1","Async doinbaground-response "+response);

                    // A null response throws here, and the outer catch then skips the remaining
                    // uploads and the earned-score fetch. Only the exact text Success marks a row
                    // as uploaded.
                    if(response.toString().equals("Success")){
                        LocalsSql = "UPDATE vContent SET IsUpload='Y' WHERE ContentID='"+sContentID[i].replace("'", "''")+"'";
                        ObjDb.executeSql(LocalsSql);
                    }
                }
            }



            // ****************************GET UPDATED EARNEDSCORE FROM SERVER DB*******************************************
            preferences = context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            // If no RegisteredUserID is stored, sUserID stays null and is passed to the service
            // unchanged.
            if (preferences.getString("RegisteredUserID", null) != null) {
                sUserID = preferences.getString("RegisteredUserID", null);
            }

            Object earnedScoreResponse = ObjDb.CallWebsevicesSQLEarnedScore("GetEarnedScore", "http://tempuri.org/GetEarnedScore", sUserID);
            if (earnedScoreResponse != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("EarnedScore", earnedScoreResponse.toString());
                // commit writes synchronously, which is acceptable because this runs on the
                // background thread.
                editor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (response != null) {
            // Only the last upload's response is logged, because each loop pass overwrites
            // response.
            Log.d("RESP AsyncSendData-->", response.toString());
        }

    }

}
