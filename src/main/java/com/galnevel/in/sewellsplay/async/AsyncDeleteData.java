/*
 * Removes locally stored content that the server lists in DeletedContentLog. onPreExecute collects
 * the ContentIDs from the local vContent view, and an empty view clears DeleteFlag so
 * doInBackground does nothing. doInBackground fetches the whole deletion log through GetDataTable.
 * For each logged ID that matches a local one, it deletes the files on disk and then removes the
 * database entries through MainClass. MicroLessons delete each file listed in their MlDetails;
 * other types delete the file at Path, plus its unzipped folder when it is an archive.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;

import java.io.File;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class AsyncDeleteData extends AsyncTask<Integer, Integer, Void> {
    String[] LocalContentID;
    Object response;
    Context context;
    String  sSql;
    MainClass objDb;
    /**
     * Starts true and is set false only when vContent is empty. If the local query throws instead,
     * LocalContentID stays null and the background step fails at its length read, inside its own
     * catch.
     */
    boolean DeleteFlag = true;
    String ContentID, ContentType;
    String loc = "";
    public AsyncDeleteData(Context _context) {
        this.context = _context;
        this.objDb = new MainClass(context);
        // Download folder prefix taken from a string resource; file names and the unzipped/ folder
        // are appended to it with no separator added.
        loc = context.getResources().getString(R.string.download_path);
    }

    @Override
    protected void onPreExecute () {
        String sSql1 = "SELECT ContentID FROM vContent";
        try {
            Cursor cursor1 = objDb.getLocalData(sSql1);
            // No local content means there is nothing that could need deleting.
            if (cursor1.getCount() == 0) {
                DeleteFlag = false;
                cursor1.close();
            } else if (cursor1.getCount() >= 1) {
                LocalContentID = new String[cursor1.getCount()];
                int i = 0;
                if (cursor1.moveToFirst()) {
                    do
                    {
                        LocalContentID[i] = cursor1.getString(0);
                        i++;
                    } while (cursor1.moveToNext());
                    cursor1.close();
                }
            }
        } catch (Exception ex) {
            Log.i("exceptionDelete:", ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Integer... params) {
        try {
            if(DeleteFlag)	{
                // The count comes from the snapshot taken in onPreExecute, not from a fresh query.
                int localContentCount = LocalContentID.length;
                // The whole log is requested without any filter, so each run rescans every row of
                // DeletedContentLog.
                sSql = "SELECT DeletedContentLogID, ContentID, DeletedOn, DeletedBy, ContentType FROM DeletedContentLog";
                response = objDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);
                if (response != null) {
                    SoapObject result = (SoapObject) response;
                    SoapObject resultOne = (SoapObject) result.getProperty(1);
                    if (resultOne.toString().equals("anyType{}")) {

                    } else {
                        SoapObject resultTwo = (SoapObject) resultOne.getProperty(0);
                        if (resultTwo.getPropertyCount() == 0) {
                        }
                        for (int j = 0; j < resultTwo.getPropertyCount(); j++) {
                            SoapObject resultThree = (SoapObject) resultTwo.getProperty(j);
                            if (resultThree.hasProperty("ContentID")) {
                                if (resultThree.getProperty("ContentID").toString().equals("anyType{}")) {
                                    ContentID = "";
                                } else {
                                    ContentID = ((SoapPrimitive) resultThree.getProperty("ContentID")).toString();
                                }
                            } else {
                                ContentID = "";
                            }
                            if (resultThree.hasProperty("ContentType")) {
                                if (resultThree.getProperty("ContentType").toString().equals("anyType{}")) {
                                    ContentType = "";
                                } else {
                                    ContentType = ((SoapPrimitive) resultThree.getProperty("ContentType")).toString();
                                }
                            } else {
                                ContentType = "";
                            }

                            // Linear scan of the local IDs for each log row; a missing ContentID
                            // becomes empty and can only match an empty local ID.
                            for (int m=0 ; m<localContentCount; m++)
                            {
                                if(ContentID.equals(LocalContentID[m]))
                                {
                                    // The type test ignores case, so MICROLESSONS also takes this
                                    // branch.
                                    if (ContentType.equalsIgnoreCase("MicroLessons"))
                                    {
                                        String sMlDtls = "";
                                        String sSql = "SELECT MlDetails, MLImage FROM vContent WHERE ContentID='"
                                                +LocalContentID[m]+"'";
                                        try {

                                            Cursor cursorML = objDb.getLocalData(sSql);
                                            if (cursorML.getCount() >= 1) {
                                                sMlDtls = cursorML.getString(0);
                                            } else {
                                                Toast.makeText(context, R.string.lbr_Novideolesson, Toast.LENGTH_SHORT);
                                            }
                                        }
                                        catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                        String FileName = "";

                                        // MlDetails is a list of entries separated by <->, each
                                        // split by <> with the file name in the fourth field. For
                                        // example, a<>b<>c<>v1.mp4<->d<>e<>f<>v2.mp4 deletes
                                        // loc+v1.mp4 and loc+v2.mp4. An empty MlDetails yields one
                                        // empty entry, which the empty-first-field check skips.
                                        String[] MlDetails = sMlDtls.split("<->");
                                        for (int i = 0; i < MlDetails.length; i++) {
                                            String[] MLSubDtls = MlDetails[i].split("<>");
                                            if(!MLSubDtls[0].equals("")){

                                                // A non-empty entry with fewer than four fields
                                                // throws here, and the outer catch then ends the
                                                // whole pass over the log.
                                                FileName = MLSubDtls[3];
                                                File file = new File(loc + "" + FileName);
                                                // The delete result is ignored, so a file that is
                                                // already gone does not stop the loop.
                                                file.delete();

                                            }
                                        }
                                        // Database entries are removed after the file loop,
                                        // whatever the individual deletions returned.
                                        objDb.DeleteLocalSqlDb(ContentID);
                                    }
                                    else
                                    {
                                        String files="";
                                        String sSql = "SELECT Path FROM vContent where ContentID='"+LocalContentID[m]+"'";
                                        try {
                                            Cursor cursor1 = objDb.getLocalData(sSql);
                                            if (cursor1.getCount() == 0) {
                                                cursor1.close();
                                            } else if (cursor1.getCount() >= 1) {
                                                files = cursor1.getString(0);
                                                cursor1.close();
                                            }
                                        } catch (Exception ex) {
                                            Log.i("exceptionDeletedFile:", ex.toString());
                                            ex.printStackTrace();
                                        }
                                        // When no file exists at Path, only the database entry is
                                        // removed.
                                        File file = new File(loc + "" + files);
                                        if (file.exists()){
                                            // Example: Path pack.v2.zip gives extension zip and
                                            // folder loc + unzipped/pack.v2. The contains() test
                                            // also accepts extensions such as zipx.
                                            int lastindex = files.lastIndexOf('.');
                                            String file_extension = files.substring(lastindex + 1);
                                            if (file_extension.contains("rar") || file_extension.contains("zip")){
                                                int lastIndex = files.lastIndexOf(".");
                                                String filesUnZip = files.substring(0, lastIndex);
                                                File fileZip = new File(loc + "unzipped/" + filesUnZip);
                                                try {
                                                    // DeleteDir runs first; if it throws IOException,
                                                    // DeleteLocalSql in the same try is skipped and the
                                                    // entry stays.
                                                    MainClass.DeleteDir(fileZip);
                                                    objDb.DeleteLocalSql(ContentID, file);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }else {
                                                File file1 = new File(loc + "" + files);
                                                objDb.DeleteLocalSql(ContentID, file1);
                                            }
                                        }
                                        else {
                                            objDb.DeleteLocalSqlDb(ContentID);
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public void onPostExecute (Void result){
        // Logs only when the task had local content to check and the server answered.
        if (response != null && DeleteFlag) {
            Log.d("RESP Delete-->", String.valueOf(response.toString().length()));
        }
    }
}
