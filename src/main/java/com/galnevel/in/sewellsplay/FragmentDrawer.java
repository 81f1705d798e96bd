/*
 * Builds the drawer's menu list from the nav_drawer_labels array and links the drawer to the
 * toolbar's toggle button. A tap passes the row's position to the registered listener and then
 * closes the drawer. The host has to call setDrawerListener and setUp before any row is tapped,
 * because the click handler uses the listener and the drawer and container views that those calls
 * store.
 */
package com.galnevel.in.sewellsplay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Navigation drawer of the Home screen: lists Scorecard, Settings and Logout, tells the listener
 * which row was tapped and closes.
 */
public class FragmentDrawer extends Fragment {

    private DrawerLayout drawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ListView drawerList = (ListView) layout.findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav_drawer_labels)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row's index in nav_drawer_labels, so reordering that array
                // changes what each position means to the listener.
                drawerListener.onDrawerItemSelected(view, position);
                drawerLayout.closeDrawer(containerView);
            }
        });
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // The drawer panel is looked up by fragmentId in the activity's layout. closeDrawer needs
        // this view to know which panel to close.
        containerView = getActivity().findViewById(fragmentId);
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so it runs after layout, when the drawer's open or closed state is
        // settled and the toggle icon can match it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }
}
