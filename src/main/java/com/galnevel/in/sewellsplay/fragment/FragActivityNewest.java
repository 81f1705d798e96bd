/*
 * Reads one user's content rows from the local database into parallel arrays, turns them into
 * SearchResults objects and shows them through AdapterLearnNewest. GetData is the single reload
 * path: it runs when the view is created, on every resume, after a pull-to-refresh and from
 * updateList, and on rows found it calls setAdapter, which calls GetSearchResults. The arrays are
 * the state shared between loading and searching, so every search rebuilds the full list from them
 * before filtering. A pull-to-refresh with a network connection also starts a server fetch through
 * AsyncGetData.
 */
package com.galnevel.in.sewellsplay.fragment;

import DownloadManager.Communicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.adapter.AdapterLearnNewest;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;
import com.galnevel.in.sewellsplay.async.AsyncGetData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.Utils;

/**
 * Fragment listing the current user's newest content of the type its host gives (argument
 * "ContentType": "KB" for Learn, "Quiz" by default) from the local view vContent, with
 * pull-to-refresh and a search box that filters by name or description.
 */
public class FragActivityNewest extends Fragment implements Communicator, SearchView.OnQueryTextListener {

    /**
     * Parallel arrays with one slot per cursor row, so index i in every array describes the same
     * row; GetData fills them and GetSearchResults reads them, taking the row count from
     * sContentID.length.
     */
    String[] sContentID, sContentType, sContentCode, sContentName, sPath, sDescription, sRoleHolderID, sRoleHolder,
            sModuleID, sModuleName, sPoints, sLastModifiedOn, sMlDetails, sDownloadProgress, sMLImage, sIsDownloaded, sDownloadReference, Weblink, MarkedFavorite, EarnedScore;
    SearchResults SRObj = new SearchResults();
    /**
     * The list the current adapter was built on, so clearing it and notifying the adapter empties
     * the visible list.
     */
    ArrayList<SearchResults> searchResults;
    AdapterLearnNewest adapter;

    ListView listView;
    SwipeRefreshLayout swipe2Refresh;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_learn_newest, container, false);
        try {
            new MainClass(getActivity());
            listView = (ListView) v.findViewById(android.R.id.list);
            swipe2Refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe2Refresh);

            // Loads local data at once so the list is filled before any refresh; onResume runs
            // GetData again right after.
            GetData();

            swipe2Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a connection the spinner is stopped and the list keeps its current
                    // rows.
                    if (Utils.checkNetworkConnections(getActivity())) {
                        final SharedPreferences preferences = getActivity().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
                        String sRegUserID = preferences.getString("RegisteredUserID", null);
                        // The fetch kind follows the argument, for example "KB" gives "learn" and
                        // "Quiz" or any other value gives "activity".
                        AsyncGetData getData = new AsyncGetData(getActivity(), contentType().equals("KB") ? "learn" : "activity", getActivity().getApplicationContext(), sRegUserID);
                        getData.execute();
                        // This runs right after execute returns, not when the fetch is known to
                        // have finished, so it re-reads whatever local data exists now and stops
                        // the spinner.
                        refreshOnUpdate();
                    } else {
                        swipe2Refresh.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            // The anonymous Object's enclosing method gives the name of the running method, here
            // onCreateView, which is sent with the class name, message and stack trace to
            // AsyncErrorLog; the same pattern is used in every catch block below.
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
        // The inflated view is returned even if setup failed, so the fragment still shows its
        // layout.
        return v;
    }

    /**
     * Called from the refresh listener; it reloads and then clears the spinner in one step.
     */
    public void refreshOnUpdate() {
        GetData();
        swipe2Refresh.setRefreshing(false);
    }

    @Override
    public void response() {
    }

    /**
     * With no arguments, or no "ContentType" key, the type is "Quiz".
     */
    private String contentType() {
        return getArguments() == null ? "Quiz" : getArguments().getString("ContentType", "Quiz");
    }

    public void GetData() {
        MainClass mainClass = new MainClass(getActivity());
        Cursor C = null;
        try {
            // Kept in the field so later code in this fragment can reuse the same preferences
            // object.
            preferences = getActivity().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            String RegUserID = preferences.getString("RegisteredUserID", "");
            // escape quotes for the SQL string literal
            RegUserID = RegUserID.replace("'", "''");
            // Only rows whose IsDownLoad is null, 'D' or 'C' are kept, for one content type and
            // user, newest LastModifiedOn first; the column order here fixes the cursor indexes
            // below, so IsDownload is 13, Reference 14 and MLImage 15, and a change to this list
            // needs the same change to those indexes.
            String sSql = "SELECT ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder," +
                    " ModuleID, ModuleName, Points, LastModifiedOn, MlDetails,  IsDownload, Reference, MLImage, Weblink, MarkedFavorite,EarnedScore  " +
                    "FROM vContent WHERE (IsDownLoad IS NULL OR IsDownLoad = 'D' OR IsDownLoad = 'C') AND ContentType='" + contentType() + "' AND RegisteredUserID = '" + RegUserID + "' ORDER BY ContentType, LastModifiedOn Desc";
            C = mainClass.getLocalData(sSql);
            // Row index shared by all arrays, advanced once per cursor row.
            int i = 0;
            // With no rows the visible list is emptied by clearing searchResults instead of
            // rebuilding the adapter, and sContentID, which gives GetSearchResults its row count,
            // is emptied so a search finds no old rows.
            if (C.getCount() >= 1) {
                // Every array is sized to the row count so index i fits in each of them.
                sContentID = new String[C.getCount()];
                sContentType = new String[C.getCount()];
                sContentCode = new String[C.getCount()];
                sContentName = new String[C.getCount()];
                sPath = new String[C.getCount()];
                sDescription = new String[C.getCount()];
                sRoleHolderID = new String[C.getCount()];
                sRoleHolder = new String[C.getCount()];
                sModuleID = new String[C.getCount()];
                sModuleName = new String[C.getCount()];
                sPoints = new String[C.getCount()];
                sLastModifiedOn = new String[C.getCount()];
                sMlDetails = new String[C.getCount()];
                sMLImage = new String[C.getCount()];
                sIsDownloaded = new String[C.getCount()];
                sDownloadReference = new String[C.getCount()];
                Weblink = new String[C.getCount()];
                MarkedFavorite = new String[C.getCount()];
                EarnedScore = new String[C.getCount()];
                // moveToFirst places the cursor on row 0 before the do-while reads it.
                if (C.moveToFirst()) {
                    do {
                        sContentID[i] = C.getString(0);
                        sContentType[i] = C.getString(1);
                        sContentCode[i] = C.getString(2);
                        sContentName[i] = C.getString(3);
                        sPath[i] = C.getString(4);
                        sDescription[i] = C.getString(5);
                        sRoleHolderID[i] = C.getString(6);
                        sRoleHolder[i] = C.getString(7);
                        sModuleID[i] = C.getString(8);
                        sModuleName[i] = C.getString(9);
                        sPoints[i] = C.getString(10);
                        sLastModifiedOn[i] = C.getString(11);
                        sMlDetails[i] = C.getString(12);
                        sIsDownloaded[i] = C.getString(13);
                        sDownloadReference[i] = C.getString(14);
                        sMLImage[i] = C.getString(15);
                        Weblink[i] = C.getString(16);
                        MarkedFavorite[i] = C.getString(17);
                        EarnedScore[i] = C.getString(18);
                        i++;
                    } while (C.moveToNext());
                }
                // Rebuilds the adapter from the arrays just filled.
                setAdapter();
            } else
            {
                sContentID = new String[0];
                if (searchResults != null) {
                    searchResults.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        } finally {
            if (C != null) {
                // The cursor is closed in finally so it is released on both the success and the
                // failure path.
                C.close();
            }
        }
    }

    /**
     * Builds a new SearchResults for each index, so the caller gets objects not shared with any
     * earlier list.
     */
    public ArrayList<SearchResults> GetSearchResults() {
        ArrayList<SearchResults> results = new ArrayList<SearchResults>();
        try {
            // If no load has filled sContentID it is null, the length read throws, the error is
            // logged and an empty list is returned.
            for (int index = 0; index < (sContentID.length); index++) {
                SRObj = new SearchResults();
                SRObj.setContentID(sContentID[index]);
                SRObj.setContentType(sContentType[index]);
                SRObj.setContentCode(sContentCode[index]);
                SRObj.setContentName(sContentName[index]);
                SRObj.setPath(sPath[index]);
                SRObj.setDescription(sDescription[index]);
                SRObj.setRoleHolderID(sRoleHolderID[index]);
                SRObj.setRoleHolder(sRoleHolder[index]);
                SRObj.setModuleID(sModuleID[index]);
                SRObj.setModuleName(sModuleName[index]);
                SRObj.setPoints(sPoints[index]);
                SRObj.setLastModifiedOn(sLastModifiedOn[index]);
                SRObj.setMlDetails(sMlDetails[index]);
                SRObj.setMlImage(sMLImage[index]);
                SRObj.setIsDownloaded(sIsDownloaded[index]);
                SRObj.setDownloadReference(sDownloadReference[index]);
                SRObj.setWeblink(Weblink[index]);
                SRObj.setMarkedFavorite(MarkedFavorite[index]);
                SRObj.setEarnedScore(EarnedScore[index]);
                results.add(SRObj);
            }
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
        return results;
    }

    public void setAdapter() {
        try {

            searchResults = GetSearchResults();
            // The adapter is built on searchResults, the same list GetData clears when a later
            // load finds no rows.
            adapter = new AdapterLearnNewest(getActivity(), 0, searchResults);
            // keep the current scroll position when replacing the adapter
            int visiblePosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(visiblePosition, top);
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
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made on other screens appear when the user comes
        // back.
        GetData();
    }

    @Override
    public void onTaskCompleted(String values) {

    }

    /**
     * Public entry for callers outside the fragment to trigger the same reload.
     */
    public void updateList() {
        GetData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so no search box would
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            inflater.inflate(R.menu.menu_main, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // Turns the search text white against the app_color background set next.
            changeSearchViewTextColor(searchView);
            searchView.setBackgroundColor(getActivity().getResources().getColor(R.color.app_color));
            // Text changes go to onQueryTextChange in this fragment.
            searchView.setOnQueryTextListener(this);
            MenuItemCompat.setOnActionExpandListener(searchItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Returning true from both callbacks lets the search item collapse and
                            // expand.
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }
                    });
        } catch (Resources.NotFoundException e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
    }

    /**
     * Walks the SearchView tree and turns every TextView white.
     */
    private void changeSearchViewTextColor(View view) {
        // A TextView is coloured and ends that branch; a ViewGroup is searched child by child; any
        // other view is left as it is.
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Filters a fresh list built from the arrays rather than the list on screen, so
            // deleting characters brings back rows; an empty query matches every row because any
            // string contains "".
            final List<SearchResults> filteredModelList = filter(GetSearchResults(), newText);
            // If no rows have loaded yet, adapter is null and the resulting exception is caught
            // and logged.
            adapter.setFilter(filteredModelList);
        } catch (Exception e) {
            String sClassName = getClass().getSimpleName();
            String sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String sErrorMessage = e.getMessage();
            String sStackTrace = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
        }
        return true;
    }

    private List<SearchResults> filter(List<SearchResults> models, String query) {
        // Both the query and the fields are lower-cased, so the match ignores case, for example
        // "Quiz" matches "quiz basics".
        query = query.toLowerCase();
        final List<SearchResults> filteredModelList = new ArrayList<>();
        for (SearchResults model : models) {
            try {
                // A null name or description throws here, so that row is logged and left out of
                // the results instead of ending the whole filter.
                final String text = model.getContentName().toLowerCase();
                final String text2 = model.getDescription().toLowerCase();
                if (text.contains(query) || text2.contains(query)) {
                    filteredModelList.add(model);
                }
            } catch (Exception e) {
                String sClassName = getClass().getSimpleName();
                String sMethodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String sErrorMessage = e.getMessage();
                String sStackTrace = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(getActivity()).execute(sClassName, sMethodName, sErrorMessage, sStackTrace);
            }
        }
        return filteredModelList;
    }
}
