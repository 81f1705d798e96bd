/*
 * Serves as the app's Application object and as a shared helper: onCreate starts UAirship push
 * handling, while instances built with a Context call SOAP web-service methods through ksoap2,
 * check connectivity, and read and write a local SQLite database. Each web call builds a request
 * with its own parameter names, posts it with a ten-second timeout and returns the raw response,
 * or null on any exception. Database helpers open the database by name on every call. GetData
 * copies query rows into parallel field arrays, which GetSearchResults turns into list items for
 * setAdapter. The date helpers reformat server timestamps for display.
 */
package com.galnevel.in.sewellsplay;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.adapter.ListAdapter_Activities;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/*This class includes functions which are use to call functions of webservices and functions of local database (sqlite) and some common functions which are at one place 
 * so that we can call these function from any class
 * */
public class MainClass extends Application {
	/**
	 * Set only by the one-argument constructor. Every web, network and database method reads it,
	 * so those methods need an instance built with a Context.
	 */
	Context context;
	/**
	 * Holds the last list that setAdapter built from the row arrays.
	 */
	ArrayList<SearchResults> searchResults;
	/**
	 * Reassigned for each row in GetSearchResults; the initial instance is never added to a list.
	 */
	SearchResults SRObj = new SearchResults();
	/**
	 * Parallel arrays, where index i in every one of them describes the same row. GetData sizes
	 * and fills them from query columns 0 to 13.
	 */
	String[] sContentID, sContentType, sContentCode, sContentName, sPath,
			sDescription, sRoleHolderID, sRoleHolder, sModuleID, sModuleName,
			sPoints, sLastModifiedOn,  sMlDetails, sWeblink;
	/**
	 * Database name that every local helper passes to openOrCreateDatabase, so they all share one
	 * file.
	 */
	static final String sDbName = "SewellsPlay";

	public MainClass(Context pcontext) {
		this.context = pcontext;

	}

	public MainClass() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// takeOff must run before UAirship.shared(), which the next line uses to install the
		// custom notification factory.
		UAirship.takeOff(this);
		UAirship.shared().getPushManager().setNotificationFactory(new MyNotificationFactory(this));
	}

	// ///////////////////////Function to call Webservice Functions//////////
	public Object CallWebsevicesSQL(final String FunctionName,
			final String httptrans, String sSql) {
		// Sends sSql as the sSQL parameter to FunctionName in the namespace read from resources,
		// with httptrans as the SOAP action. The result stays null if building, sending or parsing
		// fails, because the catch only logs.
		Object response = null;
		try {
			final SoapObject request = new SoapObject(context.getResources()
					.getString(R.string.other_WSDL_TARGET_NAMESPACE),
					FunctionName);
			request.addProperty("sSQL", sSql);
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// Tells ksoap2 to format the request the way a .NET service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// The timeout is in milliseconds, so a stalled server is given up on after ten
			// seconds.
			final HttpTransportSE httpTransport = new HttpTransportSE(context
					.getResources().getString(R.string.other_SOAP_ADDRESS),
					10000);// creating connection
			// Blocking network call. On the main thread Android raises
			// NetworkOnMainThreadException, which the catch turns into a null result.
			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();
			Log.e("respo", response.toString());

		} catch (final Exception e) {
			Log.e("AsyncTask", e.toString());
		}
		return response;

	}
	public Object CallWebsevicesForgotPWD(final String FunctionName,
			final String httptrans, String sSql) {
		// Same steps as CallWebsevicesSQL, but the single value goes in a parameter named sRegID.
		Object response = null;
		try {
			final SoapObject request = new SoapObject(context.getResources()
					.getString(R.string.other_WSDL_TARGET_NAMESPACE),
					FunctionName);
			request.addProperty("sRegID", sSql);
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			final HttpTransportSE httpTransport = new HttpTransportSE(context
					.getResources().getString(R.string.other_SOAP_ADDRESS),
					10000);// creating connection
			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();
			Log.e("respo", response.toString());

		} catch (final Exception e) {
			Log.e("AsyncTask", e.toString());
		}
		return response;

	}

	public Object CallWebsevicesSQLScore(final String FunctionName,
			final String httptrans, String userid, String contentid,
			String score, String viewedon) {
		// Sends four strings as sUserID, sContentID, sScore and sViewedOn. Unlike the two methods
		// above, it does not log the response.
		Object response = null;
		try {
			Log.i("Sewellsplay A1", "CallWebsevicesSQLScore");
			final SoapObject request = new SoapObject(context.getResources()
					.getString(R.string.other_WSDL_TARGET_NAMESPACE),
					FunctionName);
			request.addProperty("sUserID", userid);
			request.addProperty("sContentID", contentid);
			request.addProperty("sScore", score);
			request.addProperty("sViewedOn", viewedon);
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			final HttpTransportSE httpTransport = new HttpTransportSE(context
					.getResources().getString(R.string.other_SOAP_ADDRESS),
					10000);// creating connection
			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();

		} catch (final Exception e) {
			Log.e("AsyncTask", e.toString());
		}
		return response;

	}

	public Object CallGCMUpdate(final String FunctionName,
			final String httptrans, String UserId, String GCMId,
			String ImeiNo, String flag) {
		// Sends the user ID, push registration ID, IMEI and flag under the service's parameter
		// names. The flag is passed on as given, with no check of its value.
		Object response = null;
		try {

			final SoapObject request = new SoapObject(context.getResources()
					.getString(R.string.other_WSDL_TARGET_NAMESPACE),
					FunctionName);
			request.addProperty("sUserID", UserId);
			request.addProperty("sGCMID", GCMId);
			request.addProperty("IMEINo", ImeiNo);
			request.addProperty("GCMONOFF", flag);
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			final HttpTransportSE httpTransport = new HttpTransportSE(context
					.getResources().getString(R.string.other_SOAP_ADDRESS),
					10000);// creating connection
			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();

		} catch (final Exception e) {
			Log.e("AsyncTask", e.toString());
		}
		return response;

	}
	
	public Object CallUniqueUser(final String FunctionName,
			final String httptrans, String UserName) {
		// Sends UserName as sUserName; errors are logged under the tag UniqueUser.
		Object response = null;
		try {

			final SoapObject request = new SoapObject(context.getResources()
					.getString(R.string.other_WSDL_TARGET_NAMESPACE),
					FunctionName);
			request.addProperty("sUserName", UserName);
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			final HttpTransportSE httpTransport = new HttpTransportSE(context
					.getResources().getString(R.string.other_SOAP_ADDRESS),
					10000);// creating connection
			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();

		} catch (final Exception e) {
			Log.e("UniqueUser", e.toString());
			
		}
		return response;
	}

	public Object CallWebsevicesSQLEarnedScore(final String FunctionName,
			final String httptrans, String userid) {
		// Sends only sUserID and returns the service's reply unparsed.
		Object response = null;
		try {
			final SoapObject request = new SoapObject(context.getResources()
					.getString(R.string.other_WSDL_TARGET_NAMESPACE),
					FunctionName);

			request.addProperty("sUserID", userid);
			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			final HttpTransportSE httpTransport = new HttpTransportSE(context
					.getResources().getString(R.string.other_SOAP_ADDRESS),
					10000);// creating connection
			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();

		} catch (final Exception e) {
			Log.e("AsyncTask", e.toString());
		}
		return response;

	}

	/**
	 * A network counts as usable only when an active network exists and reports both connected and
	 * available. Otherwise a short toast is shown, so this must run on a thread with a Looper,
	 * such as the main thread.
	 */
	public boolean checkNetworkConnections() {
		boolean chk = false;
		final ConnectivityManager mConnectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo i = mConnectionManager.getActiveNetworkInfo();
		if (i == null) {
			chk = false;
		} else if (!i.isConnected()) {
			chk = false;
		} else if (!i.isAvailable()) {
			chk = false;
		} else {
			chk = true;
		}
		if (!chk) {
			Toast.makeText(context, R.string.lgn_check_internet, Toast.LENGTH_SHORT).show();
		}

		return chk;
	}
	/**
	 * Same test without the toast, so background threads can call it.
	 */
	public boolean checkNetworkConnectionsForAsync() {
		boolean chk = false;
		final ConnectivityManager mConnectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo i = mConnectionManager.getActiveNetworkInfo();
		if (i == null) {
			chk = false;
		} else if (!i.isConnected()) {
			chk = false;
		} else if (!i.isAvailable()) {
			chk = false;
		} else {
			chk = true;
		}
		return chk;
	}

	/**
	 * Gives the same result as checkNetworkConnectionsForAsync and also shows no toast.
	 */
	public boolean checkNetworkConnections1() {
		boolean chk = false;
		final ConnectivityManager mConnectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo i = mConnectionManager.getActiveNetworkInfo();
		if (i == null) {
			chk = false;
		} else if (!i.isConnected()) {
			chk = false;
		} else if (!i.isAvailable()) {
			chk = false;
		} else {
			chk = true;
		}

		return chk;
	}

	// /////////////////////////////////////////////////
	// ///////////////Functions of Local SQLite Database/////////////
	public void executeSql(String sSql)
	{
		// Opens the database for each statement and closes it on both the success and error paths.
		// A failing statement is only printed, so callers get no signal.
		final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
		        SQLiteDatabase.OPEN_READWRITE, null);
		try{
			localDb.execSQL(sSql);
			
			localDb.close();
			}catch(Exception e)
			{
				localDb.close();
				e.printStackTrace();
			}
		
	}

	// Runs a statement with bound arguments instead of concatenated values
	public void executeSql(String sSql, Object[] bindArgs)
	{
		// bindArgs fill the ? placeholders in order, so values are never spliced into the SQL
		// text. It uses the same open and close pattern as the one-argument version.
		final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
		        SQLiteDatabase.OPEN_READWRITE, null);
		try{
			localDb.execSQL(sSql, bindArgs);
			
			localDb.close();
			}catch(Exception e)
			{
				localDb.close();
				e.printStackTrace();
			}
		
	}

	public void DropTable() {
		final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
				SQLiteDatabase.OPEN_READWRITE, null);

		try {
			// Table names are collected first and the cursor is closed before any DROP runs, so
			// the schema is not changed while it is being read.
			Cursor c = localDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			List<String> tables = new ArrayList<String>();
			while (c.moveToNext()) {
			    tables.add(c.getString(0));
			}
			c.close();

			for (String table : tables) {
			    String dropQuery = "DROP TABLE IF EXISTS " + table;
			    localDb.execSQL(dropQuery);
			}
			} catch (Exception e) {

			e.printStackTrace();
			}
		// Sits after the try, so it runs whether or not a drop failed.
		localDb.close();
		}
	public Cursor getLocalData(String sSql) throws Exception {
		final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
				SQLiteDatabase.OPEN_READWRITE, null);
		Cursor cursor;
		// Closing the cursor also closes the database opened for it
		cursor = new CursorWrapper(localDb.rawQuery(sSql, null)) {
			@Override
			public void close() {
				super.close();
				localDb.close();
			}
		};
		// Leaves the cursor on the last row, or on no row if the result is empty. Callers that
		// walk the rows must call moveToFirst, as GetData does.
		cursor.moveToLast();
		return cursor;		
	}
	
	public Cursor getChatData(String sSql) throws Exception {
		final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
				SQLiteDatabase.OPEN_READWRITE, null);
		// Returns the raw cursor. Unlike getLocalData, closing it does not close the database, and
		// it starts before the first row.
		return localDb.rawQuery(sSql, null);
		
	}

	// To Add Seconds to String Date
	public String AddSecToDate(String Maxdate) {
		// Parses Maxdate as yyyy-MM-dd HH:mm:ss, adds 10000 ms and formats it back; for example, a
		// time part of 12:00:55 becomes 12:01:05. If the string does not parse, offdate stays
		// null.
		Date offdate = null;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			offdate = format.parse(Maxdate);
		} catch (Exception e) {

			e.printStackTrace();
		}
		long t = offdate.getTime();

		Date afterAddingSec = new Date(t + (10000)); // 10 seconds

		try {
			Maxdate = format.format(afterAddingSec);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return Maxdate;
	}

	//formate date 
	public String FormateDate(String date) {

		// Only the separator changes: the T between date and time becomes a space, and every
		// field, such as 14:05:09, is kept as is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		String formattedTime = output.format(d);
		return formattedTime;
	}
	public String FormateDateddMMMyyyy(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Output uses 12-hour time with a marker and an abbreviated month, and drops the seconds,
		// so 14:05:09 becomes 02:05 PM. No locale is passed, so month names and markers follow the
		// device default.
		SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		String formattedTime = output.format(d);
		return formattedTime;
	}
	/**
	 * Static, so it can be called without an instance. It keeps only the day, abbreviated month
	 * and year.
	 */
	public static String FormateDateddMMMyyyy1(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy");
		
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		String formattedTime = output.format(d);
		return formattedTime;
	}
	public String FormateDateddMMMyyyy2(String date) {

		// The z field lets the input carry a time zone. The parsed instant is then formatted in
		// the device zone, so the printed day can differ from the day written in the input.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
		
		Date d = null;String date2=	"2015-11-27T17:58:01+00:00";
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			
			// If the input does not parse, a fixed timestamp literal is parsed instead, so the
			// method returns that literal's day rather than failing.
			try {
				d = sdf.parse(date2);
			} catch (ParseException e1) {
				
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		String formattedTime = output.format(d);
		return formattedTime;
	}
	public String FormateDateddMMMyyyy3(String date) {

		// This pattern has no zone field. SimpleDateFormat.parse(String) ignores any text after
		// the match, so trailing zone suffixes such as the one in the fallback literal are
		// accepted, and the time is read in the device zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// 12-hour output that keeps the seconds, so 14:05:09 becomes 02:05:09 PM.
		SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		
		Date d = null;String date2=	"2015-11-27T17:58:01+00:00";
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			
			try {
				d = sdf.parse(date2);
			} catch (ParseException e1) {
				
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		String formattedTime = output.format(d);
		return formattedTime;
	}
	
	
	public String FormateDateddMMMyyyy4(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		// Same parsing and fallback as FormateDateddMMMyyyy2. The output is day, abbreviated month
		// and year, separated by spaces.
		SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy");
		
		Date d = null;String date2=	"2015-11-27T17:58:01+00:00";
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			
			try {
				d = sdf.parse(date2);
			} catch (ParseException e1) {
				
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		String formattedTime = output.format(d);
		return formattedTime;
	}

	//Create Tables
	public void CreateTable() {
		// Every keyed table declares UNIQUE ... ON CONFLICT REPLACE, so inserting an existing key
		// replaces the whole row instead of failing. IF NOT EXISTS lets the method run again over
		// existing tables without error.
		final String sSQL1 = "CREATE TABLE  IF NOT EXISTS  vContent( "
				+ "ContentID TEXT PRIMARY KEY, " + "ContentType TEXT , "
				+ "ContentCode TEXT," + "ContentName TEXT, " + "Path TEXT, "
				+ " Description TEXT, " + "RoleHolderID TEXT, "
				+ "RoleHolder TEXT, " + "ModuleID TEXT, " + "ModuleName TEXT, "
				+ "Points TEXT, " + "LastModifiedOn TEXT, "
				+ "MlDetails TEXT, " + "MLImage TEXT, " + "EarnedScore TEXT,"
				+ "IsDownload TEXT , " + "IsUpload TEXT, "
				+ "Reference TEXT,"+ "ViewedOn TEXT,"+ "Weblink TEXT,"+"MarkedFavorite TEXT,"+"RegisteredUserID TEXT, "
				+ "UNIQUE(ContentID) ON CONFLICT REPLACE);";

		executeSql(sSQL1);
	
		// This table has no key, so repeated inserts add duplicate rows.
		final String sSQL2 = "CREATE TABLE  IF NOT EXISTS  vLeaderBoard( "
				+ "FirstName TEXT, " + "DealershipName TEXT, "
				+ "TotalScore TEXT );";

		
		executeSql(sSQL2);

		final String sSQl3 = "CREATE TABLE  IF NOT EXISTS  RoleHolder( "
				+ "RoleHolderID TEXT PRIMARY KEY, "
				+ "RoleHolder TEXT, "
				+ "UNIQUE(RoleHolderID) ON CONFLICT REPLACE); ";

		
		executeSql(sSQl3);

		final String sSql4 = "CREATE TABLE  IF NOT EXISTS vMessage ( "
				+ "MsgID TEXT PRIMARY KEY, " + "Msg TEXT , "
				+ "SendOn TEXT, " + "LandingPage TEXT, " + "ReadStatus TEXT,"+"RegisteredUserID TEXT,  "
				+ "UNIQUE(MsgID) ON CONFLICT REPLACE);";

		executeSql(sSql4);

		final String sSql5 = "CREATE TABLE IF NOT EXISTS Awards (AwardID TEXT PRIMARY KEY, "
				+ "AwardOn TEXT, "
				+ "Description TEXT, "
				+ "BadgeImage  TEXT, "
				+ "UNIQUE(AwardID) ON CONFLICT REPLACE);";

		executeSql(sSql5);
		final String sSql6 = "CREATE TABLE IF NOT EXISTS FanWall (FanWallID TEXT PRIMARY KEY, "
				+ "RegisteredUserID TEXT, "
				+ "CreatedOn TEXT, "
				+ "Comment  TEXT, "
				+ "Img TEXT, "
				+ "FirstName TEXT, "
				+ "IsSend TEXT, "
				+ "FanWallGroupID Text, "
				+ "UNIQUE(FanWallID) ON CONFLICT REPLACE);";

		executeSql(sSql6);
		// This table has no key either, so rows accumulate until deleted.
		final String sSql7 = "CREATE TABLE IF NOT EXISTS vCategryWiseScore (RegisteredUserID TEXT,"
				+ "ModuleName TEXT,"
				+ "MaxScore TEXT,"
				+ "EarnedScore TEXT);";

		executeSql(sSql7);
		
		final String sSql8 = "CREATE TABLE IF NOT EXISTS FanWallGroup (FanWallGroupID TEXT PRIMARY KEY, "
				+ "FanWallGroupName TEXT, "
				+ "RoleHolderID TEXT, "
				+ "FanWallGroupDesc  TEXT, "
				+"FanWallGroupImage TEXT, "
				+ "UNIQUE(FanWallGroupID) ON CONFLICT REPLACE);";

		executeSql(sSql8);
		
	}
//Delete Recodes from Table
	 public void DeleteTableRecord(){
			// Empties seven tables but keeps their schema; vCategryWiseScore is not cleared here.
			String sSQL1 = "DELETE FROM vContent";
		    executeSql(sSQL1);
			String sSQL2 = "DELETE FROM vLeaderBoard";
		    executeSql(sSQL2);
			String sSQl3 = "DELETE FROM RoleHolder";
		    executeSql(sSQl3);
			String sSql4 = "DELETE FROM vMessage";
		    executeSql(sSql4);
			String sSql5 = "DELETE FROM Awards";
		    executeSql(sSql5);
			String sSql6 = "DELETE FROM FanWall";
		    executeSql(sSql6);
			String sSql7 = "DELETE FROM FanWallGroup";
		    executeSql(sSql7);
	
	 }
	
	//Get data from sqlite table and pass to the list
	public void GetData(String sSql,ListView listView)
	{
		try{
		// getLocalData leaves the cursor on the last row, so the moveToFirst below is what starts
		// the walk.
		Cursor cursor= getLocalData(sSql);
		
		// The arrays are reallocated only when there is at least one row. An empty result leaves
		// the earlier arrays and the list unchanged.
		if (cursor.getCount() >= 1) {

			sContentID = new String[cursor.getCount()];
			sContentType = new String[cursor.getCount()];
			sContentCode = new String[cursor.getCount()];
			sContentName = new String[cursor.getCount()];
			sPath = new String[cursor.getCount()];
			sDescription = new String[cursor.getCount()];
			sRoleHolderID = new String[cursor.getCount()];
			sRoleHolder = new String[cursor.getCount()];
			sModuleID = new String[cursor.getCount()];
			sModuleName = new String[cursor.getCount()];
			sPoints = new String[cursor.getCount()];
			sLastModifiedOn = new String[cursor.getCount()];
			
			sMlDetails = new String[cursor.getCount()];
			sWeblink = new String[cursor.getCount()];
			
			int i=0;
			if (cursor.moveToFirst())
				{
				do {
						// Columns are read by position 0 to 13, so sSql must select them in
						// exactly this order.
						sContentID[i] = (cursor.getString(0));
						sContentType[i] = (cursor.getString(1));
						sContentCode[i] = (cursor.getString(2));
						sContentName[i] = (cursor.getString(3));
						sPath[i] = (cursor.getString(4));
						sDescription[i] = (cursor.getString(5));
						sRoleHolderID[i] = (cursor.getString(6));
						sRoleHolder[i] = (cursor.getString(7));
						sModuleID[i] = (cursor.getString(8));
						sModuleName[i] = (cursor.getString(9));
						sPoints[i] = (cursor.getString(10));
						sLastModifiedOn[i] = (cursor.getString(11));
						
						sMlDetails[i] = (cursor.getString(12));
						sWeblink[i] = (cursor.getString(13));
						i +=1;
						// Runs after every row and rebuilds the adapter from the full-length
						// arrays. Entries past i are still null until later iterations fill them.
						setAdapter(listView);
					} while (cursor.moveToNext());
					cursor.close();
				}
			
			}
	}
catch(Exception e)
{
	e.printStackTrace();
}
}
	
	 public ArrayList<SearchResults> GetSearchResults() {
			ArrayList<SearchResults> results = new ArrayList<SearchResults>();
								// Builds one SearchResults per array index, so GetData must have
								// set sContentID first. The list length equals the row count of
								// the last query.
								for (int i = 0; i < sContentID.length; i++) {
						
						SRObj = new SearchResults();
						SRObj.setContentID(sContentID[i]);
						SRObj.setContentType(sContentType[i]);
						SRObj.setContentCode(sContentCode[i]);
						SRObj.setContentName(sContentName[i]);
						SRObj.setPath(sPath[i]);
						SRObj.setDescription(sDescription[i]);
						SRObj.setRoleHolderID(sRoleHolderID[i]);
						SRObj.setRoleHolder(sRoleHolder[i]);
						SRObj.setModuleID(sModuleID[i]);
						SRObj.setModuleName(sModuleName[i]);
						SRObj.setPoints(sPoints[i]);
						SRObj.setLastModifiedOn(sLastModifiedOn[i]);
						
						SRObj.setMlDetails(sMlDetails[i]);
						
						SRObj.setWeblink(sWeblink[i]);
						results.add(SRObj);
					}
				
			return results;
			
		}
	 /**
	  * Each call puts a new adapter over searchResults into the ListView.
	  */
	 public void setAdapter(ListView listView) {
			searchResults = GetSearchResults();
			ListAdapter_Activities adapter = new ListAdapter_Activities(context,
					searchResults);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	 public void DeleteItem(String ContentID){
		 String sSql="DELETE FROM vContent Where ContentID=?";
		 
		executeSql(sSql, new Object[] { ContentID }); 
	 }
	 
	 public void DeleteLocalSql(String ContID,File DeleteFile)
		{
			try{
			final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
					SQLiteDatabase.OPEN_READWRITE, null);
			// Removes the vContent row and then the file. The result of File.delete is ignored, so
			// a file that could not be deleted is not reported.
			localDb.delete("vContent", "ContentID = ?", new String[] { ContID });
			DeleteFile.delete();
		}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		
}
	 
	 public void DeleteLocalSqlDb(String ContID)
		{
			try{
			final SQLiteDatabase localDb = context.openOrCreateDatabase(sDbName,
					SQLiteDatabase.OPEN_READWRITE, null);
			// Same row removal as DeleteLocalSql, without touching any file.
			localDb.delete("vContent", "ContentID = ?", new String[] { ContID });
			
		}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		
}
	 
	 /**
	  * Deletes children first, because File.delete removes a directory only when it is empty. The
	  * directory itself is removed only if the recursion emptied it.
	  */
	 public static void DeleteDir(File file) throws IOException{
			
			//Checks if file is a directory
			if(file.isDirectory()){
				
				//Gets all files in the folder
				if(file.list().length==0)
				{
						file.delete();
					
				}
				else
				{
					String[] files = file.list();
					for (String temp : files) {
						File fileDelete = new File(file, temp);
						DeleteDir(fileDelete);
					}
					if(file.list().length==0){
						file.delete();
					}
				}
			}else{
				file.delete();
			}
		}
	 
	public void CalculateScore(String ContentType, String EarnedScore,String ContentID)
	{
		    
			String sSql = "UPDATE vContent SET EarnedScore=? WHERE ContentID=?";
					
			// Stores the score as text on the vContent row whose ContentID matches; no row is
			// changed if none matches.
			executeSql(sSql, new Object[] { EarnedScore, ContentID });
		
	}
	
	public void FillRoleHolder(){
		String sSql = "SELECT RoleHolderID,RoleHolder FROM RoleHolder";
		// Runs the query on the server through the GetDataTable service and copies the returned
		// role holders into the local RoleHolder table.
		final Object respRoleholder = CallWebsevicesSQL("GetDataTable",
				"http://tempuri.org/GetDataTable", sSql);
		if (respRoleholder != null) { // Parsing objects of SOAPObject
			// Property 1 of the response holds the result. ksoap2 prints an empty SoapObject as
			// anyType{}, which here means no rows came back.
			final SoapObject resultOne1 = (SoapObject) ((SoapObject) respRoleholder)
					.getProperty(1);
			if (!resultOne1.toString().equals("anyType{}")) {
				final SoapObject resultOne2 = (SoapObject) resultOne1
						.getProperty(0);
				// One slot per property of resultOne2, which is one per returned row.
				final String[] RoleHolderID = new String[resultOne2
						.getPropertyCount()];
				final String[] RoleHolder = new String[resultOne2
						.getPropertyCount()];

				for (int i = 0; i < resultOne2.getPropertyCount(); i++) {
					final SoapObject resultOne3 = (SoapObject) resultOne2
							.getProperty(i);
					RoleHolderID[i] = ((SoapPrimitive) resultOne3
							.getProperty("RoleHolderID")).toString();
					RoleHolder[i] = ((SoapPrimitive) resultOne3
							.getProperty("RoleHolder")).toString();
					String LocalsSql = "INSERT INTO RoleHolder (RoleHolderID, RoleHolder) VALUES "
								+ "(?,?)";
					
					// RoleHolderID is the key with ON CONFLICT REPLACE, so running the fill again
					// refreshes rows instead of duplicating them.
					executeSql(LocalsSql, new Object[] { RoleHolderID[i], RoleHolder[i] });
					
			}
				// Adds a fixed Other entry after the server rows, on every fill whose response is
				// non-empty.
				String LocalsSql = "INSERT INTO RoleHolder (RoleHolderID, RoleHolder) VALUES "
						+ "('"+ "00000000-0000-0000-0000-000000000000" + "','" + "Other"+ "')";

	executeSql(LocalsSql);
}
		}
	}

}
