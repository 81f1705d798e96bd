/*
 * Hosts three list fragments in a ViewPager, with tab titles taken from content_tabs. Subclasses
 * supply the title through getTitleId and the fragments through createTabs, which must set all
 * three fields before the pager is built. updateOnrefresh reloads every tab. It is called on each
 * page change and on every local "download" broadcast.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.fragment.FragActivityNewest;
import com.galnevel.in.sewellsplay.fragment.FragLearnAll;
import com.galnevel.in.sewellsplay.fragment.FragLearnFavourite;

/**
 * Learn: the user's KB content in three tabs, Newest, All and Favourite. The lists reload when a
 * tab is shown, when a sync finishes (updateOnrefresh) and when a download completes (the local
 * "download" broadcast).
 */
public class ActivityLearn extends AppCompatActivity {

    FragActivityNewest fragNewest;
    Fragment fragAll, fragFavourite;

    /**
     * Registered in onCreate and removed in onDestroy, so a broadcast reloads the lists only while
     * this activity exists.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOnrefresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learn);
        BackToolbar.setUp(this, getString(getTitleId()));

        createTabs();
        // This order fixes the tab order and has to match the titles in content_tabs. Position 0
        // is Newest.
        final Fragment[] tabs = {fragNewest, fragAll, fragFavourite};
        final String[] titles = getResources().getStringArray(R.array.content_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A limit of tabs.length - 1, which is 2 here, keeps all three pages alive, so
        // updateOnrefresh can reach each fragment even when its tab is off screen.
        pager.setOffscreenPageLimit(tabs.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances made in createTabs rather than new ones, so the fields
                // this activity refreshes are the fragments the pager shows.
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateOnrefresh();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("download"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    protected int getTitleId() {
        return R.string.title_learn;
    }

    /** The Newest tab lists the content type given here. */
    protected FragActivityNewest newestOf(String contentType) {
        FragActivityNewest newest = new FragActivityNewest();
        Bundle arguments = new Bundle();
        // The content type travels as the ContentType argument: "KB" for Learn and "Quiz" for
        // Activities.
        arguments.putString("ContentType", contentType);
        newest.setArguments(arguments);
        return newest;
    }

    protected void createTabs() {
        fragNewest = newestOf("KB");
        fragAll = new FragLearnAll();
        fragFavourite = new FragLearnFavourite();
    }

    /** Reloads every tab from the local database. */
    public void updateOnrefresh() {
        // The casts assume createTabs made the Learn fragments. A subclass with other fragment
        // types has to override this method too, as ActivityActivities does.
        fragNewest.updateList();
        ((FragLearnAll) fragAll).updateList();
        ((FragLearnFavourite) fragFavourite).updateList();
    }
}
