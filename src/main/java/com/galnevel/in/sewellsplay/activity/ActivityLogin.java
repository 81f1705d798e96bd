/*
 * Signs a user in, either offline against credentials saved in the "SewellsPlay" shared
 * preferences or by sending a SQL query to a web service through MainClass, and then opens
 * ActivityHome. onCreate binds the views, pre-fills the last user name, stores a random guest ID
 * once, and asks for storage permission. The login click chooses a path from the "LoginKey"
 * preference. The same user after a logout goes through Relogin, which compares PBKDF2 hashes. A
 * first or different user resets the local tables and runs BackgroundSync. When exactly one
 * approved row matches, BackgroundSync saves it to preferences and starts FillRoleHolder and
 * BackgroundSyncTerms, and FillRoleHolder navigates according to the static Rflag.
 */
package com.galnevel.in.sewellsplay.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.io.File;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ActivityLogin extends AppCompatActivity implements OnCheckedChangeListener,ActivityCompat.OnRequestPermissionsResultCallback, OnClickListener {
Button btnLogin,btnSignup,btnback;



/**
 * Database and web-service helper used by all code here except BackgroundSyncTerms, which uses the
 * second instance, Objdb.
 */
MainClass objDb =new MainClass(this);
String StrRegID="",imeino="";
SearchResults SRObj=new SearchResults();
/**
 * Static, so it is shared by every instance of this activity. The login click sets it to 1, and
 * FillRoleHolder reads it: 1 opens the home screen and 2 opens sign-up.
 */
static int Rflag=0;
String[] RoleHolder;
String[] RoleHolderID;
private Vibrator vibrator;
TextView txtuser,txtpassword,tvforgotpswd;
EditText etUserID,etPassword;
Object respRoleholder;
MainClass Objdb=new MainClass(this);
public static TextView tvActionBarTitle;

String langPref,GCMONOFF;
SharedPreferences preferences;
TextView tvsignup;
String guestUID;
private static String TAG = "PermissionDemo";
private static final int PERMISSION_REQUEST_READ_STATE = 0;
 /**
  * Request code passed by makeRequest and matched in onRequestPermissionsResult.
  */
 private static final int REQUEST_WRITE_STORAGE = 112 ;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	try {
		setContentView(R.layout.activity_login);
		// Hides the status bar for this window.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, lets the layout extend under the system bars and keeps it
			// stable when they show or hide.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		// Private preferences file that holds every piece of login state read and written in this
		// activity.
		preferences=getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
		langPref=preferences.getString(langPref, "");

		SetLayoutAndFonts();

	if(objDb.checkNetworkConnections()){
	 	if(StrRegID.equalsIgnoreCase("")){
	 	}}
		
//get userid from shared preferences; the password is kept only as a hash, so it is typed again
if( preferences.getString("UserName", null)!=null && preferences.getString("Password", "")!="" )
{

etUserID.setText( preferences.getString("UserName", "")); 
}


// A random UUID is saved only when no GuestUserID exists yet, so the device keeps one guest ID
// across launches. commit writes it synchronously before continuing.
if((preferences.getString("GuestUserID", "")=="") ){
	
	guestUID=UUID.randomUUID().toString();
	SharedPreferences.Editor editor = preferences.edit();

	editor.putString("GuestUserID", guestUID); 

	editor.commit();
	
}


		// Check if the storage permission has been granted
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Explain why the permission is needed before asking again
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					WRITE_EXTERNAL_STORAGE)) {
				// Rationale dialog. The request is made only after the user taps OK, so it is not
				// shown at the same time as the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Permission to access the SD-CARD is required for this app to Download PDF.")
						.setTitle("Permission required");

				builder.setPositiveButton(R.string.lgn_Ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Log.i(TAG, "Clicked");
								makeRequest();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				// ...request the missing permissions directly.
				makeRequest();
			}

		}

	}catch(Exception e) {
		String className=this.getClass().getSimpleName();
		String name = new Object(){}.getClass().getEnclosingMethod().getName();
		String errorMsg=e.getMessage();
		String errorMsgDetails=Arrays.toString(e.getStackTrace());
		new AsyncErrorLog(this).execute(className,name,errorMsg,errorMsgDetails);
		
	 	}
	
}

	protected void makeRequest() {
		// Asks for write and read storage in one request. The answer arrives in
		// onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
		ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: {
				try {
					// Only the first result, write storage, is checked. An empty result array is
					// treated as a denial.
					if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						String loc = "/storage/sdcard0/Android/data/" + getApplicationContext().getPackageName() + "/files/Download/";
						File folder = new File(loc + "unzipped/");
						// mkdir creates only the final "unzipped" level, so it does nothing unless
						// the Download folder above it already exists.
						folder.mkdir();
						Log.i(TAG, "Permission has been granted by user");
					} else {
						Log.i(TAG, "Permission has been denied by user");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			default:
				break;
		}
	}


/**
 * Binds the login views and registers this activity as the click listener for the login button and
 * the forgot-password link. txtuser and txtpassword refer to the same views as etUserID and
 * etPassword. The vibrator fetched here is used on each login click.
 */
private void SetLayoutAndFonts()
{
	try{
		 btnLogin = (Button)findViewById(R.id.btnLogin);
		        
		  txtuser = (TextView) findViewById(R.id.etUserID);
	       txtpassword = (TextView) findViewById(R.id.etPassword);
			
		tvforgotpswd = (TextView) findViewById(R.id.tvforgotpswd);
		
		etUserID = (EditText) findViewById(R.id.etUserID);
		etPassword = (EditText) findViewById(R.id.etPassword);

			vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
        	btnLogin.setOnClickListener(this);
        	
        	tvforgotpswd.setOnClickListener(this);
			
	 
	}catch(Exception e) {
		String className=this.getClass().getSimpleName();
		String name = new Object(){}.getClass().getEnclosingMethod().getName();
		String errorMsg=e.getMessage();
		String errorMsgDetails=Arrays.toString(e.getStackTrace());
		new AsyncErrorLog(this).execute(className,name,errorMsg,errorMsgDetails);
		
	 	}
}

 
/**
 * Shows the invalid-login dialog. Its OK button starts a fresh ActivityLogin on top of the current
 * one, which is not finished. Errors are only printed, not sent to AsyncErrorLog.
 */
private void ShowAlert() {
	try{
		// prepare the alert box
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

				// set the message to display
				alertbox.setTitle(R.string.lgn_Invalid_login);
				alertbox.setIcon(android.R.drawable.ic_dialog_alert);
				alertbox.setMessage(R.string.lgn_resons);

				// set a positive/yes button and create a listener
				alertbox.setPositiveButton(R.string.lgn_Ok,
						new DialogInterface.OnClickListener() {

							// do something when the Yes button is clicked
							public void onClick(DialogInterface dialog, int which) {
								Intent in = new Intent(getApplicationContext(),
										ActivityLogin.class);
								startActivity(in);
							}
						});

				// display box
				AlertDialog d=alertbox.create();
				  d.show();
			    } catch (Exception e) {
					e.printStackTrace();
					
				}
			
}

public Boolean accept;
/**
 * Sets accept to true only for a true argument. A false argument leaves the earlier value,
 * initially null, unchanged.
 */
public void Accept(Boolean Val)
{
	if(Val==true){
		accept=true;
	}
}
public void onCheckedChanged(CompoundButton ButtonView, boolean isChecked) {
	
}

// The password is kept only as "salt:hash" (Base64; PBKDF2 of the password with the salt). To check a
// typed password the salt is taken from the stored value; with none stored a new salt is made.
static String passwordHash(String password, String stored) {
	try {
		byte[] salt = new byte[16];
		// The salt is reused only when a non-empty part comes before the colon. With a stored
		// value of "" a random salt is drawn instead, so the result can never equal "" and Relogin
		// falls back to the server.
		if (stored != null && stored.indexOf(':') > 0) {
			salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
		} else {
			new SecureRandom().nextBytes(salt);
		}
		// 10000 iterations and a 256-bit key give a 32-byte hash. With the 16-byte salt, the
		// stored text is 24 Base64 characters, a colon, then 44 characters: 69 in all.
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
		return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
	} catch (Exception e) {
		// Any failure yields null, which never equals the stored string, so the caller takes the
		// server path.
		return null;
	}
}

/**
 * Offline sign-in for the user saved on this device. It hashes the typed password with the stored
 * salt and compares the result to the stored "salt:hash". On a match it sets LoginKey to "Login"
 * and opens ActivityHome. Otherwise it runs BackgroundSync. When the typed name differs from the
 * saved one, it does nothing.
 */
private void Relogin(){
	try{
 
		String UserName = etUserID.getText().toString();

		if (UserName.equals(preferences.getString("UserName", null))){

			String Password = etPassword.getText().toString();
			String stored = preferences.getString("Password", "");
			if (stored.equals(passwordHash(Password, stored))){

				try {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("LoginKey", "Login");
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent=new Intent(this, ActivityHome.class);
				// CLEAR_TOP together with finish removes the login screen, so Back from home does
				// not return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
				startActivity(intent);
				finish();


			}
			else {
				// The stored password may be out of date: the server checks it, and shows "invalid login" if it is wrong
				BackgroundSync bs = new BackgroundSync();
				bs.execute();
			}
	 
	

		}
	}catch(Exception e) {
		String className=this.getClass().getSimpleName();
		String name = new Object(){}.getClass().getEnclosingMethod().getName();
		String errorMsg=e.getMessage();
		String errorMsgDetails=Arrays.toString(e.getStackTrace());
		new AsyncErrorLog(this).execute(className,name,errorMsg,errorMsgDetails);
		
	 	}
}

 
/**
 * Handles the back button, the forgot-password link and the login button. Login requires both
 * fields to be non-empty. LoginKey then picks the path: null (no login yet on this device) resets
 * tables and queries the server; "LoggedOut" with the saved user name goes to Relogin; "LoggedOut"
 * with another name wipes preferences and tables first. Any other LoginKey value, such as "Login",
 * leads to no further action.
 */
@Override
public void onClick(View V) {

	switch (V.getId()) {
  
	

	case R.id.btnback:

		Intent i=new Intent(ActivityLogin.this,ActivitySlider.class);

		startActivity(i);

		break;
	
	
	case R.id.tvforgotpswd:

		startActivity(new Intent(getApplicationContext(), ActivityForgotPswd.class));

		
		break;
	case R.id.btnLogin:
	try{	
		// Tells FillRoleHolder to open the home screen once the server login succeeds.
		Rflag=1;
		vibrator.vibrate(50);
		if (!etUserID.getText().toString().equals("")
				&& !etPassword.getText().toString().equals("")) {

				String LoginKey = preferences.getString("LoginKey", null);
				if(LoginKey!=null){
					if(LoginKey.equals("LoggedOut")){
						//Retrieve ID from Shared Preference
						String UserName = preferences.getString("UserName", null);

						if(etUserID.getText().toString().equals(UserName)) {

							Relogin();
						}
						else {
							if(objDb.checkNetworkConnections()) {
								// A different user must not inherit the previous one's data, so
								// every preference, including GuestUserID, is removed and the
								// local tables are recreated before the query. Offline, nothing is
								// cleared and nothing happens.
								preferences.edit().clear().apply();
								objDb.DropTable();
								objDb.CreateTable();
								BackgroundSync bs = new BackgroundSync();
								bs.execute();
							}
						}
					}}
					// First login on this device
				if(LoginKey==null) {
					if(objDb.checkNetworkConnections()) {
					// The first login also starts from freshly recreated tables, and only when a
					// network connection exists.
					objDb.DropTable();
					objDb.CreateTable();
					BackgroundSync bs = new BackgroundSync();
						bs.execute();
				}

				    }
		}
		else {
			Toast.makeText(getApplicationContext(),
					R.string.lgn_fieldscant_blank, Toast.LENGTH_SHORT).show();
		
		}

		
	}catch(NotFoundException e) {
		e.printStackTrace();
	}
	}
}
/**
 * Runs the login query off the UI thread and keeps the SOAP reply in response. onPostExecute then
 * checks the reply on the UI thread and saves the user.
 */
protected class BackgroundSync extends AsyncTask<Integer,Integer,Void>{
	Object response;
	ProgressDialog mProgressDialog=null;
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected Void doInBackground(Integer... params) {
		//Check Network Connection
		try{
			// Offline, response stays null, and onPostExecute shows the try-later toast.
			if(objDb.checkNetworkConnectionsForAsync()){

				// Quotes are doubled so the entered text stays inside the SQL literals
				String Query="SELECT RegisteredUser.RegisteredUserID, RegisteredUser.RegisteredOn, RegisteredUser.RegisteredThru, RegisteredUser.CustomerID, " +
						" RegisteredUser.FirstName, RegisteredUser.DealershipName, RegisteredUser.RoleHolderID, RegisteredUser.OtherRole, " +
						" RegisteredUser.EmailID, RegisteredUser.MobileNo, RegisteredUser.UserName, RegisteredUser.Password, RegisteredUser.Photo, RegisteredUser.ApprovedBy, " +
						" RegisteredUser.ApprovedOn, RoleHolder.RoleHolder " +
						" FROM RegisteredUser INNER JOIN RoleHolder ON RegisteredUser.RoleHolderID = RoleHolder.RoleHolderID WHERE (RegisteredUser.UserName = N'"+etUserID.getText().toString().replace("'", "''")+"') AND (RegisteredUser.Password = N'"+etPassword.getText().toString().replace("'", "''")+"')";
		
				
				// Calls the GetDataTable operation with the query text. The reply is read only in
				// onPostExecute.
				response= objDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", Query);
			}
				
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads the data table at property 1 of the reply and requires exactly one row. Zero rows,
	 * several rows, a missing ApprovedBy column or a password mismatch each show the invalid-login
	 * dialog. An empty ApprovedBy shows the not-approved toast. A null reply shows the try-later
	 * toast.
	 */
	protected void onPostExecute(Void result) {
	

		String uid="";String uName="";String pasword="";
		String fName="";String DelearshipName="";String RoleHoder="";String RoleHolderID="";String OtherRole="";String EmailID="";String MobileNo="";String Photo="";
		
     	if(response!=null){
     		SoapObject resp = (SoapObject)response;

     		final SoapObject SoapDT = (SoapObject) resp.getProperty(1);

     		 // ksoap2 prints an element with no content as "anyType{}". Here that means the query
     		 // matched no rows.
     		 if (SoapDT.toString().equals("anyType{}")) {

     			try{
     				ShowAlert();
     			}catch(Exception e) {
 					e.printStackTrace();
 				}

     		}else{ 
     	
     		try{
     		SoapObject rows=(SoapObject) SoapDT.getProperty(0);
     		//if soap object count is 0 or not
     		if(rows.getPropertyCount()==0){
 				ShowAlert();

 			}else if(rows.getPropertyCount()>1){
 				ShowAlert();

 			}if(rows.getPropertyCount()==1){
 				final SoapObject rb = (SoapObject) rows.getProperty(0) ;
  				if(rb.hasProperty("ApprovedBy")) {
 					// The account exists but has not been approved, so nothing is saved and no
 					// navigation happens.
 					if(rb.getProperty("ApprovedBy").toString().equals("anyType{}")) {
 						Toast.makeText(getApplicationContext(), R.string.lgn_notapprove_user, Toast.LENGTH_LONG).show();
 					} else {
 						uid = ((SoapPrimitive) rb.getProperty("RegisteredUserID")).toString();
 						
 						uName=((SoapPrimitive) rb.getProperty("UserName")).toString();
 						pasword =((SoapPrimitive) rb.getProperty("Password")).toString();

 						fName=((SoapPrimitive) rb.getProperty("FirstName")).toString();
 						DelearshipName =((SoapPrimitive) rb.getProperty("DealershipName")).toString();

 						// The optional columns RoleHolder, RoleHolderID, OtherRole, MobileNo and
 						// Photo become "" when they are absent or empty. A direct cast of an empty
 						// element to SoapPrimitive would not succeed.
 						if(rb.hasProperty("RoleHolder")) {
 							if(rb.getProperty("RoleHolder").toString().equals("anyType{}")) {
 								RoleHoder="";
 							} else {
 								RoleHoder =((SoapPrimitive) rb.getProperty("RoleHolder")).toString();
 							}
 						}
 						if(rb.hasProperty("RoleHolderID")) {
 							if(rb.getProperty("RoleHolderID").toString().equals("anyType{}")) {
 								RoleHolderID="";
 							} else {
 							RoleHolderID =((SoapPrimitive) rb.getProperty("RoleHolderID")).toString();
 					}
 						}
 						if(rb.hasProperty("OtherRole")) {
 							if(rb.getProperty("OtherRole").toString().equals("anyType{}")) {
 								OtherRole="";
 							} else {
 							OtherRole =((SoapPrimitive) rb.getProperty("OtherRole")).toString();
 						}
 						}
 						EmailID=((SoapPrimitive) rb.getProperty("EmailID")).toString();

 						if(rb.hasProperty("MobileNo")) {
 							if(rb.getProperty("MobileNo").toString().equals("anyType{}")) {
 								MobileNo="";
 							} else {
 						MobileNo=((SoapPrimitive) rb.getProperty("MobileNo")).toString();
 					}
 						}

 						if(rb.hasProperty("Photo")) {
 							if(rb.getProperty("Photo").toString().equals("anyType{}")) {
 								Photo="";
 							} else {
 							Photo=((SoapPrimitive) rb.getProperty("Photo")).toString();

 						}
 						}

 						// The password sent back by the server is compared to the typed text
 						// before anything is stored.
 						if (pasword.equals(etPassword.getText().toString())) {
 							
 							SharedPreferences.Editor editor =preferences.edit();
 							editor.putString("RegisteredUserID", uid);
							editor.putString("UserName", uName);
 							// Only a freshly salted PBKDF2 "salt:hash" is kept, never the plain
 							// text. Relogin later checks typed passwords against it.
 							editor.putString("Password", passwordHash(pasword, null));
 							editor.putString("FirstName", fName);
 							editor.putString("DealershipName", DelearshipName);
							editor.putString("RoleHolder", RoleHoder); 
							editor.putString("RoleHolderID", RoleHolderID);
							editor.putString("OtherRole", OtherRole);
							editor.putString("EmailID", EmailID);
							editor.putString("MobileNo", MobileNo);
							editor.putString("Photo", Photo);
							editor.putString("LoginKey", "Login");
							// commit must finish before BackgroundSyncTerms starts, because that
							// task reads RegisteredUserID from these preferences.
							editor.commit();

							// FillRoleHolder performs the navigation once the role data is filled.
							// The terms task runs alongside it.
							FillRoleHolder frh = new FillRoleHolder();
							frh.execute();

						BackgroundSyncTerms bst = new BackgroundSyncTerms();
						bst.execute();


						} else {
							ShowAlert();
						}
					}
					} else {
						ShowAlert();
				}
			}
		}catch(Resources.NotFoundException e) {
			// Inside the task, className is the task's own simple name, and the enclosing method
			// is onPostExecute.
			String className=this.getClass().getSimpleName();
			String name = new Object(){}.getClass().getEnclosingMethod().getName();
			String errorMsg=e.getMessage();
			String errorMsgDetails=Arrays.toString(e.getStackTrace());
			new AsyncErrorLog(ActivityLogin.this).execute(className,name,errorMsg,errorMsgDetails);
		}
     		
     		}}
     	
		
     	else{
     		//Toast when server failed.
     		Toast.makeText(getApplicationContext(), R.string.lgn_error_trylater, Toast.LENGTH_LONG).show();
     }
 
	}

}
/**
 * Hides the soft keyboard when a tap ends outside the focused EditText. The event is dispatched
 * first so the tap can move focus, and w is the view focused afterwards. x and y convert screen
 * coordinates into the parent's coordinates. For example, with the view at screen x 100 and left
 * 20, a tap at raw x 90 gives x = 90 + 20 − 100 = 10, which is below 20 and so counts as outside.
 */
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	boolean ret = false;
	try {
	    View view = getCurrentFocus();
	    ret = super.dispatchTouchEvent(ev); 
	    if (view instanceof EditText) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];
	        if (ev.getAction() == MotionEvent.ACTION_UP
	            && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) { 
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0); 
	    }
	    }
	} catch (Exception e) {
		String className=this.getClass().getSimpleName();
		String name = new Object(){}.getClass().getEnclosingMethod().getName();
		String errorMsg=e.getMessage();
		String errorMsgDetails=Arrays.toString(e.getStackTrace());
		new AsyncErrorLog(this).execute(className,name,errorMsg,errorMsgDetails);
		
	}
	return ret;
}
	

@Override
public void onBackPressed() {
	// Ends this activity instead of the default back handling.
	finish();

}	


/**
 * Fills the role-holder data through objDb in the background, then navigates according to Rflag.
 * With 1 it clears both fields, opens ActivityHome and finishes this activity. With 2 it opens
 * ActivitySignUp and leaves this activity running. Any other value leads to no navigation.
 */
public class FillRoleHolder extends AsyncTask<Integer, Integer, Void> {
	@Override
	protected Void doInBackground(Integer... params) {

		objDb.FillRoleHolder();

		return null;
	}


	protected void onPostExecute(Void result) {

		try {
			if (Rflag==1)
			{
				etUserID.setText("");
				etPassword.setText("");
				Intent intent=new Intent(ActivityLogin.this, ActivityHome.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
				startActivity(intent);
				finish();
			}
			else if(Rflag==2)
			{
				Intent intent=new Intent(ActivityLogin.this, ActivitySignUp.class);
				startActivity(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	}


	/**
	 * Sends an insert to the ExecuteSQL operation that records the user ID read from preferences
	 * and the platform "Android" in RegisteredUserTermsNCondition. When there is no network
	 * connection, nothing is sent.
	 */
	protected class BackgroundSyncTerms extends AsyncTask<Integer,Integer,Void>{
		Object response;
		ProgressDialog mProgressDialog=null;
		String sSql = "";
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Integer... params) {
			try{
				String stUserID= preferences.getString("RegisteredUserID", null);
				String stPlatform="Android";
				//Check Network Connection
				if(Objdb.checkNetworkConnectionsForAsync()){

					// The ID comes from preferences, where BackgroundSync wrote it from the server
					// reply just before this task started.
					sSql = "INSERT INTO RegisteredUserTermsNCondition(RegisteredUserID,MobilePlatform) VALUES ('"+ stUserID+"','"+stPlatform+"')";
					response= Objdb.CallWebsevicesSQL("ExecuteSQL", "http://tempuri.org/ExecuteSQL", sSql);
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

		}

	}

	}
