/*
 * Settings screen that shows a header, a custom action bar title and five text rows, each of which
 * opens another screen when tapped. onCreate builds the views, calls SetLayoutAndFonts to bind the
 * five rows, then registers the activity as their click listener. onClick picks the target
 * activity from the tapped view's id. onCreate, SetLayoutAndFonts and onClick each catch any
 * exception and send the class name, method name, message and stack trace to AsyncErrorLog instead
 * of crashing.
 */
package com.galnevel.in.sewellsplay.activity;

import DownloadManager.Communicator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.Arrays;

@SuppressLint("NewApi")
public class ActivityHomeSettings extends ActionBarActivity implements Communicator,View.OnClickListener {
	ActionBar actionBar;
	private ListView lv;
	private TextView headerTextView;
	private TextView tvEditProfile,tvNotification,tvChangePwd,tvLanguage,tvAbout;
	/**
	 * Public and static, so each onCreate replaces it with its own title view, and any class can
	 * reach the current one.
	 */
	public static TextView tvActionBarTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_home_settings);
			// The flag is added after the content view is set, so the screen is shown without the
			// status bar.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// ---------------------- Header
			// -------------------------------------------
			View v = findViewById(R.id.header);
			// The label is looked up inside the included header view, not across the whole layout.
			headerTextView = (TextView) v.findViewById(R.id.txtLabel);
			headerTextView.setText(R.string.prfl_Settings);

			actionBar = getSupportActionBar();
			View view = LayoutInflater.from(this).inflate(
					R.layout.custom_actionbar, null);
			tvActionBarTitle = (TextView) view.findViewById(R.id.title_text);
			// The action bar title uses the profile string, while the header label above uses the
			// settings string.
			tvActionBarTitle.setText(R.string.prfl_Profile);
			actionBar.setCustomView(view);
			actionBar.setDisplayShowCustomEnabled(true);

			// This must run before the listeners are set below; otherwise the fields are still
			// null and the exception handler skips all listener setup.
			SetLayoutAndFonts();

			tvEditProfile.setOnClickListener(this);
			tvNotification.setOnClickListener(this);
			tvChangePwd.setOnClickListener(this);
			tvLanguage.setOnClickListener(this);
			tvAbout.setOnClickListener(this);


		} catch (Exception ex) {
			String myClassName = getClass().getSimpleName();
			// The anonymous class's enclosing method yields the current method's name, here
			// onCreate, for the log entry.
			String myMethodName = new Object() {
			}.getClass().getEnclosingMethod().getName();
			String ErrorMessage = ex.getMessage();
			String ErrorMessageDetails = Arrays.toString(ex.getStackTrace());
			// The four strings are passed in a fixed order: class, method, message, stack trace.
			new AsyncErrorLog(this).execute(myClassName, myMethodName,
					ErrorMessage, ErrorMessageDetails);
		}
	}
	private void SetLayoutAndFonts(){
		try {
			// Each lookup is cast to TextView, so a view of another type throws here and leaves
			// the later fields unset.
			tvEditProfile = (TextView) findViewById(R.id.tvEditProfile);
			tvNotification = (TextView) findViewById(R.id.tvNotification);
			tvChangePwd = (TextView) findViewById(R.id.tvChangePwd);
			tvLanguage = (TextView) findViewById(R.id.tvLanguage);
			tvAbout= (TextView) findViewById(R.id.tvAbout);

		} catch (Exception ex) {
			String myClassName = getClass().getSimpleName();
			String myMethodName = new Object() {
			}.getClass().getEnclosingMethod().getName();
			String ErrorMessage = ex.getMessage();
			String ErrorMessageDetails = Arrays.toString(ex.getStackTrace());
			new AsyncErrorLog(this).execute(myClassName, myMethodName,
					ErrorMessage, ErrorMessageDetails);
		}
	}


	@Override
	public void onClick(View v) {
		Intent i;
		try{
		// Ids that match no case fall through and do nothing.
		switch (v.getId()){
			case R.id.tvEditProfile:
				i = new Intent(ActivityHomeSettings.this,ActivityEditProfile.class);
				startActivity(i);
				break;

			case R.id.tvNotification:
				i = new Intent(ActivityHomeSettings.this,ActivityNotificationOff.class);
				startActivity(i);
				break;

			case R.id.tvChangePwd:
				i = new Intent(ActivityHomeSettings.this,ActivityChangePassword.class);
				startActivity(i);
				break;

			case R.id.tvLanguage:
				i = new Intent(ActivityHomeSettings.this,ActivityHomeLanguages.class);
				startActivity(i);
				break;

			case R.id.tvAbout:
				i = new Intent(ActivityHomeSettings.this,ActivityAbout.class);
				startActivity(i);
				break;

		}
		} catch (Exception ex) {
			String myClassName = getClass().getSimpleName();
			String myMethodName = new Object() {
			}.getClass().getEnclosingMethod().getName();
			String ErrorMessage = ex.getMessage();
			String ErrorMessageDetails = Arrays.toString(ex.getStackTrace());
			new AsyncErrorLog(this).execute(myClassName, myMethodName,
					ErrorMessage, ErrorMessageDetails);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home/up button closes this screen and returns to the previous one.
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Both Communicator callbacks are left empty, so this screen ignores them.
	 */
	@Override
	public void onTaskCompleted(String values) {

	}

	@Override
	public void response() {

	}

}
