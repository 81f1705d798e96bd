/*
 * Fetches up to 20 push-notification messages for one registered user from a remote SQL web
 * service, stores them in the local vMessage table and then refreshes the global notification
 * count. onPreExecute runs first and reads vMessage to choose between a full download (table
 * empty, UpdateFlag set) and an incremental one that asks only for messages newer than SendDate.
 * doInBackground parses the SOAP table row by row into the parallel arrays and inserts each row at
 * once. onPostExecute refreshes the count only when a response object was received. The fields
 * UpdateFlag, SendDate and response carry state from one phase to the next.
 */
package com.galnevel.in.sewellsplay.async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.fragment.FragHome;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import utils.Global;

public class AsyncMessage extends AsyncTask<Integer, Integer, Void>
		{
		Context context;
		MainClass ObjDb;
		String RegUId;

	
		/**
		 * Set only when vMessage had no rows in onPreExecute; it selects the full query rather
		 * than the incremental one.
		 */
		boolean UpdateFlag = false;
		Object response;
		
		String sSql;
		/**
		 * SendDate is the newest local SendOn after passing through AddSecToDate, and it stays ""
		 * if vMessage is empty or the local read fails.
		 */
		String sLocalSql = "",SendDate = "";
		/**
		 * Parallel arrays: index i in each of them describes row i of the downloaded table.
		 */
		String[] PushNotificationID,Message,SendOn,LandingPage,ReadStatus,LocalPushNotificationID;
		
		private FragHome fragHome;
	public AsyncMessage(Context _context,String RUID)
	{
		context =_context;
		ObjDb = new MainClass(context);
		RegUId= RUID;
	}
	
	@Override
	protected void onPreExecute() {	
		 
		String LocalSql1="SELECT MsgID FROM vMessage";
		try
		{
			
		Cursor cursor1 = ObjDb.getLocalData(LocalSql1);
		
		if (cursor1.getCount() == 0) 
		{	UpdateFlag = true;
			cursor1.close();
		}
		else
		{
			
			int index=0;
			if(cursor1.getCount()>=1)
		    {
			// Collects every MsgID already held locally, one slot per cursor row.
			LocalPushNotificationID = new String[cursor1.getCount()]; 	   		   		    	
		    if (cursor1.moveToFirst())
		    {
		     do {
		    	 LocalPushNotificationID[index] = cursor1.getString(0);	
		    	 index++;
		     } while(cursor1.moveToNext());
		      cursor1.close();
		     }
		    }
			
			// MAX over the whole table yields a single row, so the loop below runs once and leaves
			// SendDate set to that value.
			LocalSql1 = "SELECT MAX(SendOn) AS SendOn FROM vMessage ";
			cursor1 = ObjDb.getLocalData(LocalSql1);
			index=0;
			if(cursor1.getCount()>=1)
		    {
		    if (cursor1.moveToFirst())
		    {
		     do {
		    	 SendDate = cursor1.getString(0);	
		    	 index++;
		     } while(cursor1.moveToNext());
		      cursor1.close();
		     }
		    
		    // doInBackground compares against this adjusted value, not the raw maximum, using a
		    // strict SendOn > test.
		    SendDate = ObjDb.AddSecToDate(SendDate);
		    
		    }
		    cursor1.close();
	
		}
		}
		catch (Exception e) 
		{
			// If any step fails, UpdateFlag stays false and SendDate may still be "", so the
			// incremental query is sent with that value.
			Log.i("exception1:", e.toString());
			e.printStackTrace();
		}
		
	
	}
	
	
	@Override
	protected Void doInBackground(Integer... params) 
	{

		try	
		{

			if(UpdateFlag)//Based on this we decided the download method
			{
				// Full load: the 20 newest rows for this user, ordered by SendOn descending.
				sSql = "SELECT DISTINCT TOP(20) PushNotification.PushNotificationID, PushNotification.Message, PushNotification.SendOn, PushNotification.LandingPage, PushNotificationDtls.ReadStatus " +
						 "FROM PushNotification INNER JOIN PushNotificationDtls ON PushNotification.PushNotificationID = PushNotificationDtls.PushNotificationID " +
						 "WHERE (PushNotificationDtls.UserID = '" + RegUId + "') ORDER BY PushNotification.SendOn DESC";			
			}
			else
			{
				// Incremental load: only rows strictly newer than SendDate, still capped at the 20
				// newest.
				sSql = "SELECT DISTINCT TOP(20) PushNotification.PushNotificationID, PushNotification.Message, PushNotification.SendOn, PushNotification.LandingPage, PushNotificationDtls.ReadStatus " +
						 "FROM PushNotification INNER JOIN PushNotificationDtls ON PushNotification.PushNotificationID = PushNotificationDtls.PushNotificationID " +
						 "WHERE (PushNotificationDtls.UserID = '" + RegUId + "') AND (PushNotification.SendOn > '" + SendDate + "')" +
						 		"ORDER BY PushNotification.SendOn DESC";
			}
			// A null result leaves nothing inserted and makes onPostExecute skip the count
			// refresh.
			response =  ObjDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);		
			
			if (response != null)
	 		{
				// Property 1 of the response holds the data table; if it prints as anyType{} there
				// are no rows and nothing is inserted.
				SoapObject resultOne1 = (SoapObject)((SoapObject) response).getProperty(1);	
				if(!resultOne1.toString().equals("anyType{}"))
				{
					// Each child of resultOne2 is one row, so its property count sizes the arrays;
					// 3 rows give indices 0 to 2.
					SoapObject resultOne2 = (SoapObject)resultOne1.getProperty(0);
			
					if(resultOne2.getPropertyCount() == 0)
					{}
							
					PushNotificationID = new String[resultOne2.getPropertyCount()];
					Message = new String[resultOne2.getPropertyCount()];
					SendOn = new String[resultOne2.getPropertyCount()];
					LandingPage = new String[resultOne2.getPropertyCount()];
					ReadStatus = new String[resultOne2.getPropertyCount()];
					
					for ( int i = 0; i< resultOne2.getPropertyCount(); i++)
					{
						SoapObject resultOne3 = (SoapObject)resultOne2.getProperty(i);
							
						// Each field falls back to "" when it is absent or prints as anyType{},
						// which keeps the INSERT below free of null text.
						if(resultOne3.hasProperty("PushNotificationID"))
						{
							if(resultOne3.getProperty("PushNotificationID").toString().equals("anyType{}"))
								PushNotificationID[i] = "";
							
							else
								PushNotificationID[i] = ((SoapPrimitive)resultOne3.getProperty("PushNotificationID")).toString();
				 			
						}
						else
						{
							PushNotificationID[i]="";
						}
						
						if(resultOne3.hasProperty("Message"))
			   			{				   				
			   				if(resultOne3.getProperty("Message").toString().equals("anyType{}"))
			   					Message[i] = "";
			   				
			   				else
			   					Message[i] = ((SoapPrimitive)resultOne3.getProperty("Message")).toString();
			   			
			   			}
			   			else
			   			{
			   				Message[i]="";
			   			}
						
						if(resultOne3.hasProperty("SendOn"))
			   			{
			   				
			   				// SendOn is stored in the form FormateDate returns, and this is the
			   				// form that MAX(SendOn) later reads back.
			   				if(resultOne3.getProperty("SendOn").toString().equals("anyType{}"))
			   					SendOn[i] = "";				   				
			   				else
				   				SendOn[i] = ObjDb.FormateDate( ((SoapPrimitive)resultOne3.getProperty("SendOn")).toString() );
			   				
			   			}
			   			else
			   			{
			    			SendOn[i]="";
			   			}
						
						if(resultOne3.hasProperty("LandingPage"))
						{
							if(resultOne3.getProperty("LandingPage").toString().equals("anyType{}"))
								LandingPage[i] = "";				   				
							else
								LandingPage[i] = ((SoapPrimitive)resultOne3.getProperty("LandingPage")).toString() ;
						}
						else
						{
							LandingPage[i]="";
						}
						
						// Every newly stored row gets ReadStatus "0", whatever the server sent.
						if(resultOne3.hasProperty("ReadStatus"))
			   			{
			   				if(resultOne3.getProperty("ReadStatus").toString().equals("anyType{}"))
			   					ReadStatus[i] = "0";				   				
			   				else
			   					ReadStatus[i] = "0";
			   				
			   			}
			   			else
			   			{
			   				ReadStatus[i]= "0";
			   			}
						
					
						// Single quotes in the message text are doubled so the local insert stays valid
						sLocalSql = "INSERT INTO vMessage" +
			    				"( MsgID, Msg, SendOn, LandingPage, ReadStatus ,RegisteredUserID)" +
			    				" VALUES " +
			    				"('" +PushNotificationID[i] + "','" +Message[i].replace("'", "''") + "','"+ SendOn[i] + "','" + LandingPage[i]+ "','" +ReadStatus[i] + "','" +RegUId + "')";
						// Rows are inserted as they are parsed, so rows handled before a failing
						// row stay in vMessage.
						ObjDb.executeSql(sLocalSql);	

				}
	        			
	
				
			}
					
		}
		
		}
			catch (Exception e) {

							// The exception is swallowed; response may already be set, so
							// onPostExecute can still refresh the count.
							e.printStackTrace();
			}

			
	
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		 
		// Runs on the UI thread after doInBackground, and only when the web call returned
		// something.
		if (response != null)
 		{	
			Log.d("RESP Message-->", String.valueOf(response.toString().length()));	
			Global.getInstance().setgCount(Global.getNotificationCount(context,ObjDb));
			Global.getNotificationCount(context,ObjDb);
		
 		}
	}
	
	
}
