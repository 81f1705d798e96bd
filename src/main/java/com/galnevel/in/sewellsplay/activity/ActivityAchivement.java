/*
 * Shows the user's awards in a pull-to-refresh list read from the local Awards table. onCreate
 * sets up a full-screen window and the toolbar, then calls GetData. GetData queries the table
 * newest first into four index-aligned arrays and, when there are rows, calls setAdapter.
 * setAdapter turns those arrays into SearchResults objects through GetSearchResults and attaches a
 * new adapter. A swipe runs AsyncAwardMgmnt for the stored user ID and calls GetData again when it
 * completes. Each method catches its own exceptions and sends the class, method, message and stack
 * trace to AsyncErrorLog instead of rethrowing.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.galnevel.in.sewellsplay.adapter.ListAdapter_HomeAchievements;
import com.galnevel.in.sewellsplay.async.AsyncAwardMgmnt;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityAchivement extends AppCompatActivity {
    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * GetSearchResults reassigns this to a fresh object for every row, and the instance created
     * here is never added to a list.
     */
    SearchResults SRObj = new SearchResults();
    ArrayList<SearchResults> searchResults;
    ListView listView;
    /**
     * These four are parallel arrays that GetData allocates together with the cursor's row count,
     * so slot i in each holds the same Awards row.
     */
    String[] aAwardID;
    String[] aAwardOn;
    String[] aDescription;
    String[] aBadgeImage;
    /**
     * This stays null until the first load that finds rows, which is why GetData checks it before
     * notifying.
     */
    ListAdapter_HomeAchievements adapter;
    SwipeRefreshLayout swipe2Refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_achivement);
            // Full-screen hides the status bar. On Lollipop and later, the layout flags also let
            // the content draw under the system bars without resizing when those bars show or
            // hide.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            preferences = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            toolbar = (Toolbar) findViewById(R.id.toolbar_back);
            TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
            header.setText(R.string.prfl_Achievement);
            // Registering the toolbar as the action bar makes onCreateOptionsMenu and
            // onOptionsItemSelected apply to it.
            setSupportActionBar(toolbar);
            ImageButton header_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);
            setSupportActionBar(toolbar);
            // Tapping the title closes the screen just like the back button, returning to the
            // activity below it in the back stack.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            listView = (ListView) findViewById(android.R.id.list);
            // The screen stays awake only while this window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The first display comes from whatever the local table already holds, with no network
            // call; fresh data arrives only through a swipe.
            GetData();
            swipe2Refresh = (SwipeRefreshLayout) findViewById(R.id.swipe2Refresh);
            swipe2Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                // The user ID is read again on every swipe, and if none is stored it is passed on
                // as null.
                String RUID = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE)
                        .getString("RegisteredUserID", null);
                AsyncAwardMgmnt asyncAwardMgmnt;
                // The list is reloaded and the spinner cleared when the award fetch ends
                asyncAwardMgmnt = new AsyncAwardMgmnt(getApplicationContext(), RUID) {
                    @Override
                    protected void onPostExecute(Void result) {
                        // super runs first, so the base class's completion step finishes before
                        // the local table is queried again.
                        super.onPostExecute(result);
                        GetData();
                        // The swipe gesture started this spinner, and nothing else stops it.
                        swipe2Refresh.setRefreshing(false);
                    }
                };
                asyncAwardMgmnt.execute();
                }
            });
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            // A class declared inside a method reports that method through getEnclosingMethod, so
            // the method name, here "onCreate", is logged without hard-coding it.
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityAchivement.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
    }

    public void GetData() {
        MainClass objMainClass = new MainClass(this);
        try {
            // Descending AwardOn puts the most recent award at index 0 of every array, and that
            // order carries through to the list.
            String sSql = "SELECT AwardID, AwardOn, Description, BadgeImage FROM Awards ORDER BY AwardOn Desc";
            Cursor cursor = objMainClass.getLocalData(sSql);

            // When the table is empty, no arrays are rebuilt, so the arrays from an earlier load
            // stay as they were.
            if (cursor.getCount() >= 1) {
                aAwardID = new String[cursor.getCount()];
                aAwardOn = new String[cursor.getCount()];
                aDescription = new String[cursor.getCount()];
                aBadgeImage = new String[cursor.getCount()];

                // moveToFirst and moveToNext visit exactly getCount rows, so i stays inside the
                // arrays; with 3 rows, slots 0, 1 and 2 are filled and i ends at 3.
                int i = 0;

                if (cursor.moveToFirst()) {
                    do {
                        aAwardID[i] = cursor.getString(0);
                        aAwardOn[i] = cursor.getString(1);
                        aDescription[i] = cursor.getString(2);
                        aBadgeImage[i] = cursor.getString(3);
                        i++;
                    }
                    while (cursor.moveToNext());
                }
                // A new adapter is built on every non-empty load instead of updating the old one.
                setAdapter();
            } else {
                // The list and adapter only exist once awards have been shown
                if (searchResults != null) {
                    // Clearing the list last handed to the adapter and then notifying the adapter
                    // empties the visible list when a refresh finds no awards.
                    searchResults.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // This is reached after both branches, so the cursor is closed whether or not rows
            // were found.
            cursor.close();
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityAchivement.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
    }
    public ArrayList<SearchResults> GetSearchResults() {
        ArrayList<SearchResults> aSearchResults=null;
        try {
            // The list is created before the loop, so if the loop throws, the caller gets the rows
            // built so far rather than null.
            aSearchResults = new ArrayList<SearchResults>();
            // aAwardID sets the loop bound, and the other three arrays always share its length.
            for (int i = 0; i < aAwardID.length; i++) {
                SRObj = new SearchResults();

                SRObj.setAwardID(aAwardID[i]);
                SRObj.setAwardedOn(aAwardOn[i]);
                SRObj.setAwardDescription(aDescription[i]);
                SRObj.setAwardImage(aBadgeImage[i]);
                aSearchResults.add(SRObj);
            }
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityAchivement.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
        return aSearchResults;
    }

    public void setAdapter(){
        try {
            searchResults = GetSearchResults();
            // The adapter is given this activity as its context, along with the freshly built
            // list.
            adapter = new ListAdapter_HomeAchievements(ActivityAchivement.this, searchResults);
            listView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityAchivement.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The toolbar's home item closes the screen. Every other item, and any item whose
                // handling throws, falls through to the default handling.
                case android.R.id.home:
                    finish();
                    return true;
            }
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityAchivement.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
        return super.onOptionsItemSelected(item);
    }
}
