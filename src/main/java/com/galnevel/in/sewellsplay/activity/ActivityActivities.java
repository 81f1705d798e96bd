/*
 * Reuses ActivityLearn's pager, broadcast receiver and refresh hooks, and supplies its own title,
 * a Newest tab for Quiz content and the Activity list fragments.
 */
package com.galnevel.in.sewellsplay.activity;

import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.fragment.FragActivityAll;
import com.galnevel.in.sewellsplay.fragment.FragActivityFavourite;

/**
 * Activities: the same three tabs as Learn, for the user's Quiz content.
 */
public class ActivityActivities extends ActivityLearn {

    @Override
    protected int getTitleId() {
        return R.string.title_activities;
    }

    @Override
    protected void createTabs() {
        fragNewest = newestOf("Quiz");
        fragAll = new FragActivityAll();
        fragFavourite = new FragActivityFavourite();
    }

    @Override
    public void updateOnrefresh() {
        // These casts match the types that createTabs assigns here, not the Learn fragment types
        // that the parent method casts to.
        fragNewest.updateList();
        ((FragActivityAll) fragAll).updateList();
        ((FragActivityFavourite) fragFavourite).updateList();
    }
}
