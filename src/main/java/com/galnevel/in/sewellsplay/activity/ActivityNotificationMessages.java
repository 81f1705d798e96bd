/*
 * Shows the most recent stored notification messages in a list and marks every stored message as
 * read when the screen opens. onCreate sets up the toolbar, runs UpdateNotificationStatus and then
 * GetData, which reads up to 20 rows from the local vMessage view into the parallel arrays sMsg
 * and sSendOn. setAdapter turns those arrays into SearchResults items through GetSearchResults and
 * binds them to the ListView. Pull-to-refresh runs AsyncMessage for the registered user when a
 * network is available and reloads the list once it finishes, and onResume reloads it too. Most
 * failures are sent to AsyncErrorLog with the class and method name.
 */
package com.galnevel.in.sewellsplay.activity;

import DownloadManager.Communicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.adapter.ListAdapter_HomeMessages;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;
import com.galnevel.in.sewellsplay.async.AsyncMessage;

import java.util.ArrayList;
import java.util.Arrays;

import utils.Utils;

/*<-- This class displays the stored notification messages -->*/
public class ActivityNotificationMessages extends ActionBarActivity implements Communicator {

	public static TextView tvActionBarTitle;
	private ActionBar actionBar;

	ListAdapter_HomeMessages adapter;
	ArrayList<SearchResults> searchResults;

	/**
	 * Parallel arrays filled by GetData: index i holds the text and the formatted send date of the
	 * same row, and GetSearchResults reads both at the same index, so they must stay the same
	 * length.
	 */
	String sMsg[], sSendOn[];
	/**
	 * Holds the item built last; GetSearchResults replaces it with a new object for each row.
	 */
	SearchResults SRObj = new SearchResults();

	ListView listView;
	SharedPreferences preferences;
	Toolbar toolbar;
	SwipeRefreshLayout swipe2Refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.act_notification);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// On API 21 and above the layout extends under the status bar while keeping stable insets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); }
		preferences = this.getApplicationContext().getSharedPreferences(
				"SewellsPlay", Context.MODE_PRIVATE);
		toolbar = (Toolbar) findViewById(R.id.toolbar_back);
		TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
		header.setText(R.string.stng_Notification);
		setSupportActionBar(toolbar);
		ImageButton header_back = (ImageButton) toolbar
				.findViewById(R.id.toolbar_back_button);
		setSupportActionBar(toolbar);
		// Tapping either the title text or the back button closes the screen.
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityNotificationMessages.this.finish();
			}
		});
		header_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityNotificationMessages.this.finish();
			}
		});
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		listView = (ListView) findViewById(android.R.id.list);
		// Every stored message is marked read as soon as the screen is created, before the list is
		// filled.
		UpdateNotificationStatus();
		GetData();
		swipe2Refresh = (SwipeRefreshLayout) findViewById(R.id.swipe2Refresh);
		swipe2Refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a network no download starts and the spinner is stopped at once,
						// so it does not keep spinning.
						if(Utils.checkNetworkConnections(ActivityNotificationMessages.this))
						{
					// The user id comes from the shared SewellsPlay preferences, and null is
					// passed on if none was stored.
					String ruId = ActivityNotificationMessages.this
							.getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE)
							.getString("RegisteredUserID", null);
					// The list is reloaded and the spinner cleared when the download completes
					AsyncMessage asyncMessage = new AsyncMessage(
							ActivityNotificationMessages.this.getApplicationContext(), ruId) {
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							ActivityNotificationMessages.this.GetData();
							swipe2Refresh.setRefreshing(false);
						}
					};
					asyncMessage.execute();
						}else {
							swipe2Refresh.setRefreshing(false);
						}
					}
				});
		}catch(Exception e){
    		// getEnclosingMethod on an anonymous class created inside this method yields the
    		// surrounding method's name, here onCreate, for the log entry.
    		String className = getClass().getSimpleName();
    		String methodName =  new Object(){}.getClass().getEnclosingMethod().getName();
    		String errorMsg =  e.getMessage();
    		String errorMsgDetails = Arrays.toString(e.getStackTrace());
    		new AsyncErrorLog(this).execute(className,methodName,errorMsg,errorMsgDetails);
    	}
	}
	/**
	 * Both Communicator callbacks are left empty, so nothing on this screen reacts to them.
	 */
	@Override
	public void onTaskCompleted(String values) {

	}
	@Override
	public void response() {
	}

	/* <--START- This Function gets the Notification Message -->*/
	public void GetData() {

		MainClass mainClass = new MainClass(this);
		try {
			String sSql;

			// Newest first and at most 20 rows, so the arrays below never hold more than 20
			// entries.
			sSql = "SELECT  Msg, SendOn FROM vMessage ORDER BY SendOn DESC Limit 20";

			int i = 0;

			Cursor cursor = mainClass.getLocalData(sSql);
			// With no rows the arrays and the adapter are left as they were, so any earlier list
			// stays on screen.
			if (cursor.getCount() >= 1) {
				// Arrays are sized to the row count; for example, 5 rows give two arrays of length
				// 5 filled at indexes 0 to 4.
				sMsg = new String[cursor.getCount()];
				sSendOn = new String[cursor.getCount()];
				if (cursor.moveToFirst()) {
					do {
							sMsg[i] = cursor.getString(0);
							// Column 1 is the raw SendOn value, which
							// MainClass.FormateDateddMMMyyyy reformats before display.
							sSendOn[i] = mainClass.FormateDateddMMMyyyy(cursor
									.getString(1));
							
							i++;

						// The adapter is rebuilt after each row, so when the loop ends the list
						// holds every row that was read.
						setAdapter();


					} while (cursor.moveToNext());
				}
			}
			cursor.close();

		} catch (Exception e) {
			String className = getClass().getSimpleName();
			String methodName = new Object() {
			}.getClass().getEnclosingMethod().getName();
			String errorMsg = e.getMessage();
			String errorMsgDetails = Arrays.toString(e.getStackTrace());
			new AsyncErrorLog(this).execute(className, methodName, errorMsg,
					errorMsgDetails);
		}
	}
	/*----------- End of GetData-------------*/

	/* Marks all stored messages as read */
	public void UpdateNotificationStatus() {
		MainClass mainClass = new MainClass(this);
		try {
			// There is no WHERE clause, so every row in vMessage gets ReadStatus '1'.
			String sSql = "UPDATE vMessage SET ReadStatus='1'";
			mainClass.executeSql(sSql);
		} catch (Exception e) {
			String className = getClass().getSimpleName();
			String methodName = new Object() {
			}.getClass().getEnclosingMethod().getName();
			String errorMsg = e.getMessage();
			String errorMsgDetails = Arrays.toString(e.getStackTrace());
			new AsyncErrorLog(this).execute(className, methodName, errorMsg,
					errorMsgDetails);
		}
	}

	/*------- START- This Function builds the list items from the loaded messages-----------*/
	public ArrayList<SearchResults> GetSearchResults() {
		// If sMsg is null, the loop throws, the outer catch prints the trace and the still-empty
		// list is returned; a failing slot inside the loop is logged and skipped.
		ArrayList<SearchResults> SearchArrayList = null;

		try {

		SearchArrayList = new ArrayList<SearchResults>();
		for (int i = 0; i < sMsg.length; i++) {
			try{
			// A new object is needed for each row, because reusing one would make every list item
			// show the last row.
			SRObj = new SearchResults();
			SRObj.setMsg(sMsg[i]);
			SRObj.setSendOn(sSendOn[i]);
			SearchArrayList.add(SRObj);
			}catch(Exception e){
		    		String className = getClass().getSimpleName();
		    		String methodName =  new Object(){}.getClass().getEnclosingMethod().getName();
		    		String errorMsg =  e.getMessage();
		    		String errorMsgDetails = Arrays.toString(e.getStackTrace());
		    		new AsyncErrorLog(this).execute(className,methodName,errorMsg,errorMsgDetails);
		    	}
		}
	    } catch (Exception e) {
			e.printStackTrace();
		}
		return SearchArrayList;
	}

	/**
	 * Replaces the list's adapter with a new one built from the current arrays instead of updating
	 * the old one.
	 */
	public void setAdapter() {
		searchResults = GetSearchResults();
		 adapter = new ListAdapter_HomeMessages(this,
				searchResults);
		 listView.setAdapter(adapter);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	@Override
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
	 * Reloads each time the screen returns to the foreground, including the first start right
	 * after onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GetData();

	}
	}
