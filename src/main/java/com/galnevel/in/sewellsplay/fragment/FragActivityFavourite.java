/*
 * Shows the registered user's favourite quizzes in a list and lets a search box narrow them by
 * name or description. GetData reads matching rows from the local vContent view through MainClass,
 * copies each column into its own parallel array, and calls setAdapter. setAdapter turns those
 * arrays into SearchResults objects through GetSearchResults and binds them to the ListView. The
 * arrays are the state shared by loading and searching: each search keystroke rebuilds the
 * unfiltered list from them and passes the matches to the adapter. Caught exceptions are sent to
 * AsyncErrorLog as class, method, message and stack trace.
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
import com.galnevel.in.sewellsplay.adapter.AdapterLearnFavourite;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragActivityFavourite extends Fragment implements Communicator,SearchView.OnQueryTextListener {

    /**
     * Replaced by setAdapter on every load that returns rows; the search handler and the
     * empty-result branch of GetData use whichever adapter is current.
     */
    AdapterLearnFavourite adapter;
    ArrayList<SearchResults> searchResults;
    /**
     * Scratch reference that GetSearchResults points at a fresh object on each pass of its loop.
     */
    SearchResults SRObj = new SearchResults();
    ListView listView;
    /**
     * Parallel arrays: index i of each array holds one column of result row i, so every array
     * GetData fills must have the same length.
     */
    String []sContentName,sContentID, sContentType, sContentCode, sPath, sDescription, sRoleHolderID, sRoleHolder, sModuleID, sModuleName, sPoints, sLastModifiedOn,sMlDetails, sDownloadProgress, sIsDownloaded, sDownloadReference,
            sMLImage,Weblink, MarkedFavorite, EarnedScore;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's ListView is looked up through the platform id android.R.id.list.
        View v = inflater.inflate(R.layout.frag_learn_all, container, false);
        try {
            listView = (ListView)v.findViewById(android.R.id.list);
            // The fragment also reloads in onResume, which the framework calls after the view
            // exists.
            GetData();
        }catch (Exception e){
            // The anonymous class made inside this method reports it as its enclosing method, so
            // methodName here is "onCreateView"; the same pattern names the method in every catch
            // below.
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            // The inflated view is still returned, so a failure here leaves an empty list on
            // screen.
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }

        return v;
    }


    public void GetData()
    {
        MainClass mainClass = new MainClass(getActivity());
        Cursor cursor = null;
        try {

            preferences = getActivity().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            String RegUserID = preferences.getString("RegisteredUserID", "");
            // Apostrophes in the user ID are doubled so the value cannot close the SQL string
            // early; "a'b" becomes 'a''b'. The column order matters because the loop below reads
            // by position: for example, IsDownload is index 13 and goes into sIsDownloaded. Since
            // only Quiz rows match, sorting by ContentType changes nothing, and rows come out
            // newest LastModifiedOn first.
            String sSql = "SELECT ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, " +
                    "ModuleID, ModuleName, Points, LastModifiedOn, MlDetails,  IsDownload, Reference, MLImage, Weblink, MarkedFavorite, EarnedScore " +
                    " FROM vContent " +
                   " WHERE MarkedFavorite = '1' " +
                   " AND ContentType='Quiz' " +
                    " AND RegisteredUserID = '"+RegUserID.replace("'", "''")+"' " +
                   " ORDER BY ContentType, LastModifiedOn Desc";

            cursor = mainClass.getLocalData(sSql);
            // With no rows and no earlier list, nothing is bound and the arrays keep whatever they
            // held before.
            if(cursor.getCount()>=1){
                int i = 0;
                // All 19 arrays are sized to the row count, so index i lines up across them.
                sContentID = new String[cursor.getCount()];
                sContentType = new String[cursor.getCount()];
                sContentCode = new String[cursor.getCount()];
                sContentName = new String[cursor.getCount()];
                sPath = new String[cursor.getCount()];
                sDescription = new String[cursor.getCount()];
                sRoleHolderID = new String[cursor.getCount()];
                sRoleHolder = new String[cursor.getCount()];
                sModuleID = new String[cursor.getCount()];
                sModuleName = new String[cursor.getCount()];

                sPoints = new String[cursor.getCount()];
                sLastModifiedOn = new String[cursor.getCount()];
                sMlDetails = new String[cursor.getCount()];
                sMLImage = new String[cursor.getCount()];
                sIsDownloaded = new String[cursor.getCount()];
                sDownloadReference = new String[cursor.getCount()];
                Weblink = new String[cursor.getCount()];
                MarkedFavorite = new String[cursor.getCount()];
                EarnedScore = new String[cursor.getCount()];

                // i starts at 0 and goes up once per row, so after the loop it equals getCount and
                // every slot is filled.
                if (cursor.moveToFirst()) {
                    do {
                        sContentID[i] = cursor.getString(0);
                        sContentType[i] = cursor.getString(1);
                        sContentCode[i] = cursor.getString(2);
                        sContentName[i] = cursor.getString(3);
                        sPath[i] = cursor.getString(4);
                        sDescription[i] = cursor.getString(5);
                        sRoleHolderID[i] = cursor.getString(6);
                        sRoleHolder[i] = cursor.getString(7);
                        sModuleID[i] = cursor.getString(8);
                        sModuleName[i] = cursor.getString(9);
                        sPoints[i] = cursor.getString(10);
                        sLastModifiedOn[i] = cursor.getString(11);
                        sMlDetails[i] = cursor.getString(12);
                        sIsDownloaded[i] = cursor.getString(13);
                        sDownloadReference[i] = cursor.getString(14);
                        sMLImage[i] = cursor.getString(15);
                        Weblink[i] = cursor.getString(16);
                        MarkedFavorite[i] = cursor.getString(17);
                        EarnedScore[i] = cursor.getString(18);

                        i++;
                    } while (cursor.moveToNext());
                }
                // Called only after the arrays hold the new rows, because setAdapter reads them
                // through GetSearchResults.
                setAdapter();
            }
            else if (searchResults != null) {
                // sContentID gives GetSearchResults its row count, so a search finds no old rows.
                sContentID = new String[0];
                // The adapter still holds this same list object, so clearing it and notifying
                // empties the screen without building a new adapter.
                searchResults.clear();
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }finally {
            // Runs whether the query succeeded or threw, so the cursor is closed on both paths.
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    /**
     * Builds one SearchResults per index of the parallel arrays.
     */
    public ArrayList<SearchResults> GetSearchResults(){
        ArrayList<SearchResults> results = new ArrayList<SearchResults>();

        try {
            // The length of sContentID sets the loop bound, so every other array must be at least
            // that long. If an index fails partway, the catch logs it and the rows added so far
            // are still returned.
            for (int i = 0; i < sContentID.length; i++) {
                // A new object on each pass keeps every list entry distinct; reusing one instance
                // would fill the list with the last row's values.
                SRObj = new SearchResults();
                SRObj.setContentID(sContentID[i]);
                SRObj.setContentType(sContentType[i]);
                SRObj.setContentCode(sContentCode[i]);
                SRObj.setContentName(sContentName[i]);
                SRObj.setPath(sPath[i]);
                SRObj.setDescription(sDescription[i]);
                SRObj.setRoleHolderID(sRoleHolderID[i]);
                SRObj.setRoleHolder(sRoleHolder[i]);
                SRObj.setModuleID(sModuleID[i]);
                SRObj.setModuleName(sModuleName[i]);
                SRObj.setPoints(sPoints[i]);
                SRObj.setLastModifiedOn(sLastModifiedOn[i]);
                SRObj.setMlDetails(sMlDetails[i]);
                SRObj.setMlImage(sMLImage[i]);
                SRObj.setIsDownloaded(sIsDownloaded[i]);
                SRObj.setDownloadReference(sDownloadReference[i]);
                SRObj.setWeblink(Weblink[i]);
                SRObj.setMarkedFavorite(MarkedFavorite[i]);
                SRObj.setEarnedScore(EarnedScore[i]);

                results.add(SRObj);
            }
        }catch (Exception e){
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }

        return  results;
    }
    public void setAdapter(){
        try {
            searchResults = GetSearchResults();
            adapter = new AdapterLearnFavourite(getActivity(), 0, searchResults);

            // keep the current scroll position when the adapter is replaced
            int index = listView.getFirstVisiblePosition();
            // getChildAt(0) is the first visible row; it is null when the list shows nothing, and
            // then the offset is 0.
            View v = listView.getChildAt(0);
            // This is the pixel offset of that row below the padding. For example, a top of -30
            // with paddingTop 10 gives -40, and setSelectionFromTop restores that partial scroll
            // after the new adapter is attached.
            int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(index, top);
        }catch (Exception e){
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the database each time the fragment resumes, so rows changed elsewhere show up.
        GetData();
    }

    @Override
    public void response() {

    }

    @Override
    public void onTaskCompleted(String values) {

    }

    /**
     * Public entry point that runs the same reload as onResume.
     */
    public void updateList() {
        GetData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only Resources.NotFoundException is caught here; any other exception leaves the method.
        try {
            inflater.inflate(R.menu.menu_main, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The action view must be the support SearchView for this cast to succeed.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            changeSearchViewTextColor(searchView);
            searchView.setBackgroundColor(getActivity().getResources().getColor(R.color.app_color));
            // Typing is routed to onQueryTextChange below.
            searchView.setOnQueryTextListener(this);
            // Both callbacks return true, which lets the search item expand and collapse normally.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            });
        }catch (Resources.NotFoundException e){
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }
    }

    /**
     * Walks the view tree depth first and turns every TextView it reaches white, including the
     * search text field nested inside the SearchView's groups.
     */
    private void changeSearchViewTextColor(View view) {
        try {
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
        }catch (Exception e){
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to the SearchView's default behaviour; filtering
        // already happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        try {
            // The full list is rebuilt from the arrays on each keystroke, so deleting characters
            // widens the results again. An empty query matches every row, because any string
            // contains "".
            List<SearchResults> filteredModelList = filter(GetSearchResults(), s);
            adapter.setFilter(filteredModelList);
        }catch (Exception e){
            final String className = this.getClass().getSimpleName();
            // get the method name
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            // get error message
            String errorMessage = e.getMessage();
            // get error details
            String errorDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
        }
        return true;
    }

    private List<SearchResults> filter(List<SearchResults> models, String query) {
        // Both the query and the fields are lower-cased, so "QUIZ" matches a name containing
        // "Quiz".
        query = query.toLowerCase();
        final List<SearchResults> filteredModelList = new ArrayList<>();
        for (SearchResults model : models) {
            // The try sits inside the loop: a row whose name or description is null throws, is
            // logged, and is left out, while the remaining rows are still checked.
            try {
                final String content_name = model.getContentName().toLowerCase();
                final String content_desc = model.getDescription().toLowerCase();
                if (content_name.contains(query) || content_desc.contains(query)) {
                    filteredModelList.add(model);
                }
            }catch (Exception e){
                final String className = this.getClass().getSimpleName();
                // get the method name
                String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                // get error message
                String errorMessage = e.getMessage();
                // get error details
                String errorDetails = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(getActivity()).execute(className, methodName, errorMessage, errorDetails);
            }
        }
        return filteredModelList;
    }

}
