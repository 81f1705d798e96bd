/*
 * Lets the user switch push notifications on or off and reports the choice to a SOAP web service.
 * onCreate restores the toggle from the "toggle" preference. On each change with a network
 * present, it starts UpdateGCM, which sends the UAirship push channel id when switching on, or
 * null when switching off, through CallGCMUpdateON on a background thread. Only a "Success" reply
 * stores the new toggle state and HAS_GCMSEND in the SewellsPlay preferences, so a failed call
 * leaves the saved setting as it was. Without a network the toggle is set back to the saved value.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;
import com.urbanairship.UAirship;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import java.util.Arrays;

/*This Class is used to Enable and Disable Push Notification.*/
	public class ActivityNotificationOff extends AppCompatActivity {

		ToggleButton toggleButton;
		SharedPreferences preferences;
		String GCMONOFF, imeino;
		Toolbar toolbar;
		MainClass objdb = new MainClass(this);
		String StrRegID = "";
		Object response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.act_notification_off);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}

			preferences = this.getApplicationContext().getSharedPreferences(
					"SewellsPlay", Context.MODE_PRIVATE);
			toolbar = (Toolbar) findViewById(R.id.toolbar_back);
			TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
			header.setText(R.string.title_activitynotification);
			setSupportActionBar(toolbar);
			ImageButton header_back = (ImageButton) toolbar
					.findViewById(R.id.toolbar_back_button);
			setSupportActionBar(toolbar);
			header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityNotificationOff.this.finish();
				}
			});
			header_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActivityNotificationOff.this.finish();
				}
			});
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

			toggleButton = (ToggleButton) findViewById(R.id.toggle);
			preferences = this.getApplicationContext().getSharedPreferences(
					"SewellsPlay", Context.MODE_PRIVATE);

			// Defaults to on when no choice has been stored yet.
			boolean bEnableNotification = preferences.getBoolean("toggle", true);
			toggleButton.setChecked(bEnableNotification);
			if (objdb.checkNetworkConnections()) {
				if (StrRegID.equalsIgnoreCase("")) {

				}
			}

			toggleButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// The network check comes first, so no request is started while
							// offline.
							if (objdb.checkNetworkConnections()) {

								if (toggleButton.isChecked()) {
									try {
										// If getChannelId returns null, length() throws, the catch
										// ignores it and nothing is sent; an empty id also sends
										// nothing.
										String channelId = UAirship.shared().getPushManager().getChannelId();
										if (channelId.length() > 0) {
											new UpdateGCM().execute(channelId);
										}
									} catch (NullPointerException | IllegalAccessError e) {
									}

								} else {
									// Switching off sends no channel id
									String channelId = null;
									try {
										new UpdateGCM()
												.execute(channelId);
									} catch (NullPointerException | IllegalAccessError e) {
									}
								}
							} else {
								// Without a network the toggle is put back to the stored setting.
								toggleButton.setChecked(preferences.getBoolean(
										"toggle", true));
							}

						}

					});
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}catch(Exception e){
    		String className = getClass().getSimpleName();
    		String methodName =  new Object(){}.getClass().getEnclosingMethod().getName();
    		String errorMsg =  e.getMessage();
    		String errorMsgDetails = Arrays.toString(e.getStackTrace());
    		new AsyncErrorLog(this).execute(className,methodName,errorMsg,errorMsgDetails);
    	}
		}
	
		
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here.
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		
		/**
		 * Makes one SOAP call: the four string arguments become the sUserID, sGCMID, IMEINo and
		 * GCMONOFF properties in the tempuri.org namespace, and httptrans is used as the SOAP
		 * action. Returns the parsed response, or null when any step throws, with the error going
		 * only to Log.
		 */
		public Object CallGCMUpdateON(String FunctionName, String httptrans,
				String UserId, String GCMId, String ImeiNo, String flag) {
			Object resObj = null;
			final String SOAP_ADDRESS = getApplicationContext().getResources()
					.getString(R.string.other_SOAP_ADDRESS);
			try {
				SoapObject request = new SoapObject("http://tempuri.org/",
						FunctionName);
				request.addProperty("sUserID", UserId);
				request.addProperty("sGCMID", GCMId);
				request.addProperty("IMEINo", ImeiNo);
				request.addProperty("GCMONOFF", flag);
	
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
	
				envelope.bodyOut = request;
				// The dotNet flag makes ksoap2 encode the parameters the way ASP.NET services
				// expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
	
				// The HTTP call times out after 10000 ms, that is 10 seconds.
				HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS,
						10000);
				httpTransport.call(httptrans, envelope);
	
				resObj = envelope.getResponse();
				
	
			} catch (Exception exception) {
				Log.e("AsyncTask", exception.toString());
			}
			return resObj;
		}
		
		/*<--- START- ASync Task for Submitting the GCMID to Server -->*/
		protected class UpdateGCM extends AsyncTask<String , Integer, Object> {
			
			Object response;
			/**
			 * These fields hide the activity fields of the same names, and GCMONOFF here stays
			 * empty; it is what gets sent as the flag.
			 */
			String StrRegID = "", GCMONOFF = "";
			/**
			 * This is read when the task is constructed, so preferences must already be set by
			 * onCreate; it is null if no user id was stored.
			 */
			String  userid = preferences.getString("RegisteredUserID", null);
			
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			protected Object doInBackground(String... strings) {
				// strings[0] is the channel id, or null when switching off, and the IMEI is sent
				// as an empty string.
				return response = CallGCMUpdateON("UpdateGCMID",
						"http://tempuri.org/UpdateGCMID",
						userid, strings[0], "",GCMONOFF);
			}

			protected void onPostExecute(Object result) {
				try {
					// A null result from a failed call makes toString throw, and the catch below
					// then skips saving, so the stored toggle keeps its old value.
					if (result.toString().equals("Success")) {
						SharedPreferences preferences = ActivityNotificationOff.this
								.getApplicationContext().getSharedPreferences(
										"SewellsPlay", Context.MODE_PRIVATE);
						SharedPreferences.Editor edt = preferences.edit();
						edt.putBoolean("HAS_GCMSEND", true);
						// The toggle state is read when the reply arrives, not when the request
						// was sent.
						edt.putBoolean("toggle", toggleButton.isChecked());
						edt.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}
