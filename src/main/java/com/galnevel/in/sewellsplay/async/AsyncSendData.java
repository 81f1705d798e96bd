/*
 * Uploads quiz scores that have not yet been sent and then refreshes the user's total earned score
 * kept in SharedPreferences. onPreExecute finds vContent quiz rows that have an EarnedScore and a
 * NULL IsUpload, clears UpdateFlag when there are none, and otherwise copies ContentID,
 * EarnedScore and ViewedOn into parallel arrays. doInBackground sends each row through UpdateScore
 * and marks it IsUpload='Y' only when the reply is "Success", so rows that fail are picked up
 * again on the next run. It then calls GetEarnedScore for the stored RegisteredUserID and saves
 * the reply under "EarnedScore". onPostExecute only logs the last response.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;

public class AsyncSendData extends AsyncTask<Integer, Integer, Void> 
{

	Context context;
	MainClass ObjDb;
	String RegUserID,RegUserScoreID,ContentID,EarnedScore;
	Object response;
	String sSql ="";
	String LocalsSql="";
	/**
	 * Starts true and is cleared only when nothing is pending; if onPreExecute throws before
	 * filling the arrays, the loop below fails and the catch also skips the earned-score refresh.
	 */
	boolean UpdateFlag = true;
	
	SharedPreferences preferences;
	
	String[] sContentID,sEarnedScore,sViewedOn,sRegUserID;
	String sUserID;
	
	
	public AsyncSendData(Context _context,String _RegUserID){
		context=_context;
		ObjDb=new MainClass(context); 
		RegUserID = _RegUserID;			
	}
	
	
	@Override
	protected void onPreExecute() 
	{
		String LocalSql1="";
		// This first query only tests whether any pending quiz rows exist.
		LocalSql1="SELECT ContentID FROM vContent WHERE IsUpload IS NULL AND EarnedScore IS NOT NULL AND ContentType='Quiz'";
			try
			{
				Cursor cursor1 = ObjDb.getLocalData(LocalSql1);				
				if (cursor1.getCount() == 0) 
				{	UpdateFlag = false;
					cursor1.close();
				}
				
				else 
				{
					cursor1.close();
					LocalSql1="";					
					// Same filter as above, now selecting the three values the upload call needs,
					// in the column order used by getString(0..2).
					LocalSql1="SELECT ContentID,EarnedScore,ViewedOn FROM vContent WHERE IsUpload IS NULL AND EarnedScore IS NOT NULL AND ContentType='Quiz'";
	
					Cursor cursor = ObjDb.getLocalData(LocalSql1);
					Log.i("Sewellsplay","Async-pre execute"+ cursor);
					int index=0;
					if(cursor.getCount()>=1)
				    {
				    	sContentID = new String[cursor.getCount()];
				    	sEarnedScore= new String[cursor.getCount()];
				    	sViewedOn = new String[cursor.getCount()];				    				   	
						
				    if (cursor.moveToFirst())
				    {
				     do {
				    	 sContentID[index] = cursor.getString(0);
				    	 sEarnedScore[index] = cursor.getString(1);
				    	 sViewedOn[index] = cursor.getString(2);
				    	 index++;
				     } 
				     while(cursor.moveToNext());
				      cursor.close();
				     }
				    }
				}
				
				
			}
			catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	
	
	@Override
	protected Void doInBackground(Integer... params) 
	{
		try {
			Log.i("Sewellsplay A1","Async doInBackground");
		if(UpdateFlag)
		{	
				// One web call per pending row; response holds only the reply to the last call.
				for(int i=0; i <= sContentID.length-1; i++)
				{												
					response =  ObjDb.CallWebsevicesSQLScore("UpdateScore", "http://tempuri.org/UpdateScore", RegUserID, sContentID[i], sEarnedScore[i], sViewedOn[i]) ;	
					Log.i("Sewellsplay A1",RegUserID+", "+sContentID[i]+", "+sEarnedScore[i]+", "+sViewedOn[i]);
					Log.i("Sewellsplay A1","Async doinbaground-response "+ response);
					// Only the exact text "Success" marks the row uploaded; any other reply leaves
					// IsUpload NULL so the row is sent again next time.
					if (response.toString().equals("Success"))
					{
						LocalsSql = "UPDATE vContent SET IsUpload='Y' WHERE ContentID='"+sContentID[i] +"'";
						ObjDb.executeSql(LocalsSql);
					}	
				}			
		}
		
		// The score refresh uses the RegisteredUserID from preferences, not the constructor's
		// RegUserID; if that key is missing, sUserID stays null and is still passed.
		preferences = context.getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);		
		String sRegUserIDpref = preferences.getString("RegisteredUserID", null);		
		if(sRegUserIDpref != null)
		{			
			sUserID = preferences.getString("RegisteredUserID", null);				
		}				
		// A non-null reply is stored as its string form and replaces any earlier EarnedScore
		// value.
		Object earnedScoreResponse = ObjDb.CallWebsevicesSQLEarnedScore("GetEarnedScore", "http://tempuri.org/GetEarnedScore", sUserID);
		if(earnedScoreResponse != null)
		{
			SharedPreferences.Editor prfeditor = preferences.edit();		
			prfeditor.putString("EarnedScore", earnedScoreResponse.toString());			
			prfeditor.commit();
		}
				
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
		
	}
	
	
	
	@Override
	protected void onPostExecute(Void result)  
	{
		if (response != null){
		
			Log.d("RESP AsyncSendData-->", response.toString());
		}
		
		
	}
	

}
