/*
 * Home screen fragment: it greets the user by the first name saved in preferences, opens one of
 * four activities from its buttons, and manages the notification badge in the host activity's
 * toolbar. The badge is found in onCreateView, shown and refreshed in onResume and hidden in
 * onPause, so it is visible only while this fragment is resumed. Tapping the badge opens the
 * notification messages screen. Failures during view setup and during onResume are sent to
 * AsyncErrorLog rather than thrown.
 */
package com.galnevel.in.sewellsplay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.activity.ActivityAchivement;
import com.galnevel.in.sewellsplay.activity.ActivityActivities;
import com.galnevel.in.sewellsplay.activity.ActivityForum;
import com.galnevel.in.sewellsplay.activity.ActivityLearn;
import com.galnevel.in.sewellsplay.activity.ActivityNotificationMessages;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;
import com.urbanairship.UAirship;

import utils.Global;
import java.util.Arrays;

/**
 * Suppresses lint warnings about calls to APIs newer than the minimum SDK level.
 */
@SuppressLint("NewApi")
public class FragHome extends Fragment implements View.OnClickListener {

    private Activity activity;
    SharedPreferences preferences;
    private RelativeLayout notificationLayout, notificationLayout1;
    private TextView txtWelcome, notificationCount, notificationCount1;
    private ImageButton btnLearn;
    private ImageView btnActivity, btnForum, btnAchivment;
    /** Made on attach, once the fragment has a context. */
    MainClass Objdb;

    @Override
    public void onAttach(Activity mainActivity) {
        super.onAttach(mainActivity);
        activity = mainActivity;
        // Built here with the attaching activity, before onCreateView and onResume need it.
        Objdb = new MainClass(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_home, container, false);
        try {
            preferences = getActivity().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            // Binds the buttons and welcome text before the text is set below.
            SetLayoutAndFonts(v);
            String FirstName=preferences.getString("FirstName", "");
            String Welcome = "Selamat Datang, "+ FirstName+"!";
            txtWelcome.setText(Welcome);

            //Notification module
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            notificationLayout = (RelativeLayout) toolbar.findViewById(R.id.notification_click);
            // Assumes the count TextView is the second child of the notification layout; another
            // child order breaks the cast.
            notificationCount = (TextView) notificationLayout.getChildAt(1);

            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ActivityNotificationMessages.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("onResume", "onResume");
            // The badge sits in the shared toolbar, so it is shown here and hidden again in
            // onPause.
            notificationLayout.setVisibility(View.VISIBLE);
            //Store the unread message count in the global state
            Global.getInstance().setgCount(Global.getNotificationCount(UAirship.getApplicationContext(), Objdb));
            //************************************ NOTIFICATION MODULE*********************************************************//
            if (Global.getInstance().getgCount() > 0) {
                notificationCount.setVisibility(View.VISIBLE);
                // Padding is decided by the Global count while the text comes from
                // getNotificationCount, for example a count of 7 is shown as "07" and 12 as "12".
                if (Global.getInstance().getgCount() < 10) {
                    notificationCount.setText("0" + getNotificationCount());
                } else {
                    notificationCount.setText("" + getNotificationCount());
                }
            } else {
                // INVISIBLE keeps the badge's space in the toolbar layout, unlike GONE.
                notificationCount.setVisibility(View.INVISIBLE);
            }
            //************************************ END NOTIFICATION MODULE*********************************************************//
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("onPause", "onPause");
        // Hides the badge while another screen is in front.
        notificationLayout.setVisibility(View.INVISIBLE);
    }

    private void SetLayoutAndFonts(View v) {
        try {
            txtWelcome = (TextView) v.findViewById(R.id.txtWelcome);
            btnLearn = (ImageButton)v.findViewById(R.id.btnLearn);
            btnActivity = (ImageView)v.findViewById(R.id.btnActivity);
            btnForum = (ImageView)v.findViewById(R.id.btnForum);
            btnAchivment = (ImageView)v.findViewById(R.id.btnAchivment);


            btnLearn.setOnClickListener(this);
            btnActivity.setOnClickListener(this);
            btnForum.setOnClickListener(this);
            btnAchivment.setOnClickListener(this);
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the four bound buttons does nothing.
        switch (v.getId()) {
            case R.id.btnLearn:
                Intent intent1 = new Intent(getActivity(), ActivityLearn.class);
                startActivity(intent1);
                break;
            case R.id.btnActivity:
                Intent intent2 = new Intent(getActivity(), ActivityActivities.class);
                startActivity(intent2);
                break;
            case R.id.btnForum:
                Intent intent3 = new Intent(getActivity(), ActivityForum.class);
                startActivity(intent3);
                break;
            // Each case starts its activity with no extras.
            case R.id.btnAchivment:
                Intent intent4 = new Intent(getActivity(), ActivityAchivement.class);
                startActivity(intent4);
                break;
        }
    }

    /**
     * Counts rows in vMessage whose ReadStatus is not '1'.
     */
    public int getNotificationCount() {
        // Stays 0 when the query fails, so the caller shows a zero count rather than an error.
        int nfCount = 0;
        try {
            final SharedPreferences preferences = UAirship.getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            String sRegUserID = preferences.getString("RegisteredUserID", null);
            MainClass _objDb = new MainClass(getActivity());
            // Database errors are only printed here, so they never reach AsyncErrorLog.
            try {
                // count unread messages in the local database
                String sSql = "SELECT  * FROM vMessage WHERE (ReadStatus!='1')";
                Cursor c = _objDb.getLocalData(sSql);
                nfCount = c.getCount();
                // The cursor is closed only when getCount succeeds; an exception before this line
                // skips the close.
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
        return nfCount;
    }
}
