/*
 * Home screen that lays itself out full screen with a toolbar and navigation drawer, reads the
 * user and role ids from the "SewellsPlay" preferences, and starts background tasks that sync data
 * with the server when a network connection exists. When offline it shows the home fragment at
 * once. When online, the home fragment appears only after the inner AsyncMessages task has run.
 * AsyncMessages fetches up to 20 push notifications for the user from a SOAP web service and
 * inserts them into the local vMessage table. It fetches all of them when the table is empty, and
 * otherwise only those sent after the newest stored SendOn. UpdateGCM sends the push channel id
 * once through CallGCMUpdate and stores a flag on success so later launches skip it.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.FragmentDrawer;
import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.async.AsyncAwardMgmnt;
import com.galnevel.in.sewellsplay.async.AsyncDeleteData;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;
import com.galnevel.in.sewellsplay.async.AsyncForumGroup;
import com.galnevel.in.sewellsplay.async.AsyncGetData;
import com.galnevel.in.sewellsplay.async.AsyncSendData;
import com.galnevel.in.sewellsplay.fragment.FragHome;
import com.urbanairship.UAirship;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import java.util.Arrays;

/**
 * Implements the drawer listener so that onDrawerItemSelected receives drawer taps once onCreate
 * calls setDrawerListener(this).
 */
public class ActivityHome extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

	//  Toolbar Elements ........
	private ImageButton navMenuClick;
	private FragmentDrawer drawerFragment;
	private DrawerLayout drawerLayout;
	private ImageView profileImage;
	private TextView profileName;
	String sRoleHolder, ruId;
	private String sRoleHolderId;
	/**
	 * Built with this activity as its context when the instance is created, before onCreate runs;
	 * onCreate uses it for the network check.
	 */
	MainClass objDb= new MainClass(this);

	/**
	 * Assigned in onCreate; UpdateGCM's field initializer reads it, so an UpdateGCM may only be
	 * created after onCreate has set it.
	 */
	SharedPreferences preferences ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole setup is wrapped so that any exception is sent to AsyncErrorLog as class name,
		// method name, message and stack trace instead of ending the activity.
		try{
		setContentView(R.layout.act_home);
		//	.................FULL SCREEN
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// From API 21 the content is laid out as if the status bar were hidden, and LAYOUT_STABLE
		// keeps the insets from shifting when system bars change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		drawerLayout = (DrawerLayout)findViewById(R.id.nav_drawer_layout);
		drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer,(DrawerLayout) findViewById(R.id.nav_drawer_layout), toolbar);
		drawerFragment.setDrawerListener(this);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		preferences = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
		// May be null if no user id was ever stored; it is passed to the tasks as is.
		ruId = preferences.getString("RegisteredUserID", null);

		// Role values are copied only when present, so both fields stay null when the keys are
		// missing.
		if (preferences.getString("RoleHolder", null) != null)
		{
			sRoleHolder = preferences.getString("RoleHolder", null);
		}

		if (preferences.getString("RoleHolderID", null) != null)
		{
			sRoleHolderId = preferences.getString("RoleHolderID", null);
		}

		try {
			// The flag becomes true only when UpdateGCM gets "Success", so the channel id is sent
			// again on every onCreate until the server accepts it.
			Boolean flag = preferences.getBoolean("HAS_GCMSEND", false);
			if(!flag) {

				// If the channel id is null, length() throws NullPointerException, the empty catch
				// absorbs it and no update is sent on this launch.
				String registrationID = UAirship.shared().getPushManager().getChannelId();
				if (registrationID.length() > 0) {
					new UpdateGCM().execute(registrationID);
				}
			}
		}
		catch (NullPointerException e)
		{

		}
		catch (IllegalAccessError e)
		{

		}


		// Only AsyncMessages calls displayView when it finishes, so online the home fragment
		// appears after the message sync; offline it is shown straight away.
		if (objDb.checkNetworkConnections())
		{
			new AsyncMessages(getApplicationContext(),ruId).execute();

			new AsyncGetData(getApplicationContext(),ruId).execute();

			new AsyncForumGroup(getApplicationContext(),sRoleHolderId).execute();

			Log.i("Sewellsplay A1","Before AsyncSendData");
			// Reads the same RegisteredUserID preference that ruId already holds.
			new AsyncSendData(getApplicationContext(),preferences.getString("RegisteredUserID", null)).execute();
			Log.i("Sewellsplay A1","After AsyncSendData");

			new AsyncDeleteData(getApplicationContext()).execute();

			new AsyncAwardMgmnt(getApplicationContext(),ruId).execute();
		}
		else
		{
			displayView();
		}
	}
			catch (Exception e)
	{
		String TAG = this.getClass().getSimpleName(); //this line gets the class name.
		// The anonymous class's enclosing method is onCreate, so TAG1 names the method where the
		// exception was caught.
		String TAG1 = new Object(){}.getClass().getEnclosingMethod().getName(); //this line gets the method name in which the exception caught.
		String errmsg = e.getMessage();
		String errDet = Arrays.toString(e.getStackTrace());
		new AsyncErrorLog(ActivityHome.this).execute(TAG , TAG1 , errmsg , errDet);
	}
}

	//****************************************************************************************************************
	public class AsyncMessages extends AsyncTask<Integer,Integer,Void>
	{
			/**
			 * Parallel arrays: index k in each one holds a field of row k of the server's result.
			 */
			String[] PushNotificationID,Message,SendOn,LandingPage,ReadStatus;
			Object response;
			String sSql;
			Context context;
		    String[] LocalPushNotificationID;
		    /**
		     * True when vMessage holds no rows, which makes doInBackground request the latest 20
		     * messages without a date filter.
		     */
		    boolean UpdateFlag = false;
		    String sLocalSql = "";
		    MainClass ObjDb;
			/**
			 * Stays "" when the table is empty; otherwise it becomes the lower bound for the
			 * server's SendOn filter.
			 */
			String RegUId, SendDate ="";

		    public AsyncMessages(Context _context,String ruID)
		    {
			    this.context = _context;
			    ObjDb = new MainClass(context);
				RegUId = ruID;
		    }

			@Override
			protected void onPreExecute() {

			// Runs on the UI thread before doInBackground and decides between a full fetch and an
			// incremental one from what vMessage already holds.
			String sql1 = "SELECT MsgID FROM vMessage";
			try {
				Cursor cursor1 = ObjDb.getLocalData(sql1);
				int i = 0;
				if (cursor1.getCount() == 0){
					UpdateFlag = true;
					cursor1.close();
				}
				else{

					if (cursor1.getCount() >= 1) {
						LocalPushNotificationID = new String[cursor1.getCount()];
						if (cursor1.moveToFirst()) {
							do {
								LocalPushNotificationID[i] = cursor1.getString(0);
								i++;
							} while (cursor1.moveToNext());

							cursor1.close();
						}
					}
					// MAX yields one row. Its value goes through ObjDb.AddSecToDate before it is
					// used as the exclusive lower bound in the server query.
					String sql2 ="SELECT MAX(SendOn) AS SendOn FROM vMessage";
					Cursor cursor2 = ObjDb.getLocalData(sql2);
						i = 0;
					if (cursor2.getCount() >= 1)
					{
					    if (cursor2.moveToFirst())
					    {
						    do {
							    SendDate = cursor2.getString(0);
							    i = i+1;
						    } while (cursor2.moveToNext());

						    cursor2.close();
					    }
					SendDate =ObjDb.AddSecToDate(SendDate);
					}
					cursor2.close();
				}
			} catch (Exception e1) {
				Log.i("exception1:", e1.toString());
				e1.printStackTrace();
			}

	    }

			@Override
			protected Void doInBackground(Integer... params) {
				try
				{
                    // Both queries return at most 20 distinct rows, newest first by SendOn, for
                    // RegUId; the second query also requires SendOn > SendDate.
                    if (UpdateFlag){
					   sSql = "SELECT DISTINCT TOP(20) PushNotification.PushNotificationID, " +
							   "PushNotification.Message, PushNotification.SendOn, PushNotification.LandingPage, PushNotificationDtls.ReadStatus " +
							   "FROM PushNotification INNER JOIN PushNotificationDtls ON PushNotification.PushNotificationID = PushNotificationDtls.PushNotificationID " +
							   "WHERE (PushNotificationDtls.UserID = '" + RegUId + "') " +
							   "ORDER BY PushNotification.SendOn DESC";
				    }
                    else{
                        sSql = "SELECT DISTINCT TOP(20) PushNotification.PushNotificationID, " +
								"PushNotification.Message, PushNotification.SendOn, PushNotification.LandingPage, PushNotificationDtls.ReadStatus " +
								"FROM PushNotification INNER JOIN PushNotificationDtls ON PushNotification.PushNotificationID = PushNotificationDtls.PushNotificationID " +
								"WHERE (PushNotificationDtls.UserID = '" + RegUId + "') " +
								"AND (PushNotification.SendOn > '" + SendDate + "')" +
								"ORDER BY PushNotification.SendOn DESC";
                    }
					// The response is read as nested SoapObjects: property 1, then property 0,
					// then one child per row.
					response = ObjDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);


					SoapObject resultOne, resultTwo, resultThree;
					if (response!= null)
					{
						resultOne = (SoapObject) ((SoapObject) response).getProperty(1);
						// "anyType{}" is how an empty SOAP value prints, so an empty result
						// inserts nothing and the task goes straight to onPostExecute.
						if (resultOne.toString().equals("anyType{}"))
						{

						}
						else
						{
							resultTwo = (SoapObject) resultOne.getProperty(0);

							int ii = 0;
							if (resultTwo.getPropertyCount() == 0)
							{

							}
							// Each array is sized to the row count. With 3 rows, for example,
							// indexes 0 to 2 are filled and three inserts run.
							PushNotificationID = new String[resultTwo.getPropertyCount()];

							Message = new String[resultTwo.getPropertyCount()];
							SendOn = new String[resultTwo.getPropertyCount()];
							LandingPage = new String[resultTwo.getPropertyCount()];
							ReadStatus = new String[resultTwo.getPropertyCount()];
							for (int k = 0; k < resultTwo.getPropertyCount(); k++)
							{
								ii = k;
								resultThree = (SoapObject) resultTwo.getProperty(ii);

								// Each field follows the same rule: a missing property or one that
								// prints as "anyType{}" becomes "", anything else becomes the
								// primitive's text.
								if (resultThree.hasProperty("PushNotificationID"))
								{
									if (resultThree.getProperty("PushNotificationID").toString().equals("anyType{}"))
									{
										PushNotificationID[ii] = "";
									}
									else
									{
										PushNotificationID[ii] = ((SoapPrimitive) resultThree.getProperty("PushNotificationID")).toString();
									}
								}
								else
								{
									PushNotificationID[ii] = "";
								}

								if (resultThree.hasProperty("Message"))
								{
									if (resultThree.getProperty("Message").toString().equals("anyType{}"))
									{
										Message[ii] = "";
									}
									else
									{
										Message[ii] = ((SoapPrimitive) resultThree.getProperty("Message")).toString();
									}
								}
								else
								{
									Message[ii] = "";
								}

								if (resultThree.hasProperty("SendOn"))
								{
									if (resultThree.getProperty("SendOn").toString().equals("anyType{}"))
									{
										SendOn[ii] = "";
									} else {
										// SendOn is stored as returned by ObjDb.FormateDate, and
										// that stored form is what the next MAX(SendOn) in
										// onPreExecute reads back.
										SendOn[ii] = ObjDb.FormateDate(((SoapPrimitive) resultThree.getProperty("SendOn")).toString());
									}
								}
								else
								{
									SendOn[ii] = "";
								}

								if (resultThree.hasProperty("LandingPage"))
								{
									if (resultThree.getProperty("LandingPage").toString().equals("anyType{}"))
									{
										LandingPage[ii] = "";
									}
									else
									{
                                        LandingPage[ii] = ((SoapPrimitive) resultThree.getProperty("LandingPage")).toString();

									}
								}
								else
								{
									LandingPage[ii] = "";
								}
								// Every branch assigns "0", so each inserted message is stored
								// with ReadStatus "0" whatever the server sends.
								if (resultThree.hasProperty("ReadStatus"))
								{
									if (resultThree.getProperty("ReadStatus").toString().equals("anyType{}"))
									{
										ReadStatus[ii]="0";
									}
									else
									{
										ReadStatus[ii]="0";
									}
								}
								else
								{
									ReadStatus[ii]="0";
								}

								// To insert the data in VMessage table; quotes in the text are doubled for SQL
								sLocalSql = "INSERT INTO vMessage( MsgID, " +
										"Msg, " +
										"SendOn, " +
										"LandingPage, " +
										"ReadStatus " +
										") VALUES ('" +
										PushNotificationID[ii] + "','" +
										Message[ii].replace("'", "''") + "','" +
										SendOn[ii] + "','" +
										LandingPage[ii].replace("'", "''") + "','" +
										ReadStatus[ii] +
										"')";

                                // One insert per row, with no duplicate check here; rows already
                                // stored are kept out only by the SendOn filter in the query.
                                ObjDb.executeSql(sLocalSql);
							}
						}
					}
				}
				catch (Exception e)
				{
					// An exception stops the loop, and rows inserted before it remain.
					// onPostExecute still runs, so the home fragment is shown anyway.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				displayView();
			}
	}


		/**
		 * Replaces whatever is in container_body with a new FragHome and adds the transaction to
		 * the back stack. It is called offline from onCreate and online after the message sync.
		 */
		void displayView()
		{
			try	{
				Fragment fragment = new FragHome();
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack(null).commit();
			}
			catch (Exception e)
			{
				// Here TAG1 is "displayView", and this.getClass() is ActivityHome, because the
				// anonymous Object is used only for the method name.
				String TAG1 = new Object(){}.getClass().getEnclosingMethod().getName(); //this line gets the method name in which the exception caught.
				String errmsg1 = e.getMessage();
				String errDet1 = Arrays.toString(e.getStackTrace());
				new AsyncErrorLog(ActivityHome.this).execute(this.getClass().getSimpleName(), TAG1, errmsg1, errDet1);
			}
		}


	@Override
	public void onDrawerItemSelected(View view, int position) {
		// Position 0 opens the score card, 1 opens settings and 2 logs out; any other position
		// does nothing.
		switch (position) {
			case 0:
				startActivity(new Intent(this, ActivityScoreCard.class));
				break;
			case 1:
				startActivity(new Intent(this, ActivityHomeSettings.class));
				break;
			case 2:
				// commit() writes synchronously, so LoginKey is already "LoggedOut" when the login
				// screen starts.
				preferences.edit().putString("LoginKey", "LoggedOut").commit();
				startActivity(new Intent(this, ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				break;
		}
	}

	/**
	 * The empty body ignores the back button on this screen.
	 */
	@Override
	public void onBackPressed() {

	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	//***************************************************************************************************



	protected class UpdateGCM extends AsyncTask<String,Integer,Object>
	{
		Object response;
		String StrRegID = "";
		/**
		 * Never changed, so "" is always sent as the GCMONOFF value.
		 */
		String GCMONOFF = "";
		/**
		 * Evaluated when the task is constructed, which is why preferences must already be set by
		 * onCreate.
		 */
		String userid = preferences.getString("RegisteredUserID", null);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(String... params) {
			// Blocking SOAP call on the background thread. params[0] is the channel id and the
			// IMEI is sent as "".
			response =  CallGCMUpdate("UpdateGCMID", "http://tempuri.org/UpdateGCMID", userid, params[0], "",GCMONOFF);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// A failed call returns null, and toString() then throws into the catch, so no
				// flags are saved and the update is retried on the next launch.
				if (result.toString().equals("Success")) {
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("HAS_GCMSEND", true);
					edit.putBoolean("toggle", true);
					edit.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a SOAP 1.1 request for FunctionName with four properties and posts it to the address
	 * in the other_SOAP_ADDRESS string resource. It returns the envelope's response, or null if
	 * any exception occurs.
	 */
	public Object CallGCMUpdate(final String FunctionName,final String httptrans,String UserId,String GCMId, String ImeiNo, String flag)
	{
		Object response = null;
		String SOAP_ADDRESS=getApplicationContext().getResources().getString(R.string.other_SOAP_ADDRESS);
		try
		{

			SoapObject request = new SoapObject("http://tempuri.org/",FunctionName);
			request.addProperty("sUserID", UserId);
			request.addProperty("sGCMID", GCMId);
			request.addProperty("IMEINo", ImeiNo);
			request.addProperty("GCMONOFF", flag);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.bodyOut = request;
			// dotNet mode makes ksoap2 encode the request in the form .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// The second argument is the timeout in milliseconds, here 10 seconds.
			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS, 10000);

			httpTransport.call(httptrans, envelope);
			response = envelope.getResponse();

		}
		catch (Exception ex) {	Log.e("AsyncTask", ex.toString());	}
		return response;
	}






}
