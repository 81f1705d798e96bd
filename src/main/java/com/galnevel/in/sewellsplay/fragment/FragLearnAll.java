/*
 * Shows the signed-in user's downloaded items of type 'KB' from the local view vContent in a list,
 * with an action-bar search box that filters them by name or description. GetData reads the user
 * ID from preferences, runs the query through MainClass.getLocalData and copies each column into
 * parallel String arrays. It then calls setAdapter, which turns those arrays into SearchResults
 * objects through GetSearchResults and binds a new AdapterLearnAll while keeping the scroll
 * position. onQueryTextChange rebuilds the full list from the same arrays on each keystroke, so
 * GetData must have run before a search gives rows. Most methods catch exceptions and send class
 * name, method name, message and stack to AsyncErrorLog instead of rethrowing.
 */
package com.galnevel.in.sewellsplay.fragment;

import DownloadManager.Communicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.galnevel.in.sewellsplay.adapter.AdapterLearnAll;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Communicator is implemented only with empty callbacks, and the fragment is its own SearchView
 * listener, so typing in the search box calls onQueryTextChange here.
 */
public class FragLearnAll extends Fragment implements Communicator, SearchView.OnQueryTextListener {

    /**
     * GetSearchResults reassigns this for every row, so after a build it refers to the last row's
     * object rather than to a shared template.
     */
    SearchResults SRObj = new SearchResults();
    /**
     * The list last handed to the adapter by setAdapter; the zero-row branch of GetData clears
     * this same list in place and then notifies the adapter.
     */
    ArrayList<SearchResults> searchResults;

    /**
     * Parallel column arrays: index i in each holds row i of the last query, and all of them are
     * sized to the cursor's row count; the length of sContentID is the row count that
     * GetSearchResults walks.
     */
    String[] sContentID, sContentType, sContentCode, sContentName, sPath, sDescription, sRoleHolderID, sRoleHolder,
            sModuleID, sModuleName, sPoints, sLastModifiedOn, sMlDetails, sDownloadProgress, sMLImage, sIsDownloaded,
            sDownloadReference, Weblink, MarkedFavorite;

    ListView listView;

    AdapterLearnAll adapter;

    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container (false), because the fragment
        // machinery adds the returned view itself.
        View v = inflater.inflate(R.layout.frag_learn_all, container, false);
        try {
            // The framework id android.R.id.list is used, so the layout's ListView must carry that
            // id; setAdapter later reads and writes this field.
            listView = (ListView) v.findViewById(android.R.id.list);
        } catch (Exception e) {
            String className = getClass().getSimpleName();
            // An anonymous class declared inside this method reports it as its enclosing method,
            // which yields "onCreateView" without hard-coding the name; every catch block below
            // uses the same pattern.
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }

        // The view is returned even when the lookup failed, in which case listView is left unset.
        return v;
    }

    public void GetData() {
        MainClass mainClass = new MainClass(getActivity());
        Cursor cursor = null;
        try {
            // The user ID comes from the private "SewellsPlay" preferences file under the key
            // "RegisteredUserID".
            preferences = this.getActivity().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            String RegUserID = preferences.getString("RegisteredUserID", "");

            // Selects downloaded ('Y') KB rows for this user, newest LastModifiedOn first. A
            // single quote in the ID is doubled so it stays inside the SQL literal, e.g. a'b
            // becomes 'a''b'. The column order matters because the loop below reads by position 0
            // to 17.
            String sSql = "SELECT ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, LastModifiedOn, MlDetails, " +
                    " IsDownload, Reference, MLImage, Weblink, MarkedFavorite " +
                    " FROM vContent WHERE IsDownLoad = 'Y' AND ContentType='KB' AND RegisteredUserID = '" + RegUserID.replace("'", "''") + "' ORDER BY ContentType, LastModifiedOn Desc";
            // Single write index shared by all arrays, advanced once per cursor row.
            int i = 0;
            cursor = mainClass.getLocalData(sSql);
            // The arrays are only refilled when rows exist; on zero rows sContentID, which gives
            // GetSearchResults its row count, is emptied so no old rows come back.
            if (cursor.getCount() >= 1) {
                // Every array gets exactly getCount slots, e.g. 3 rows give indices 0 to 2, which
                // is what GetSearchResults assumes for all of them.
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

                if (cursor.moveToFirst()) {
                    do {
                        // Positions follow the SELECT, not the array declarations: 13 is
                        // IsDownload, 14 is Reference and 15 is MLImage. Reordering the query
                        // means changing these indexes.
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
                        i++;
                    } while (cursor.moveToNext());
                }
                // setAdapter runs only after every array is filled, since GetSearchResults reads
                // all of them at each index.
                setAdapter();
            }
            else {
                sContentID = new String[0];
                // Clearing the list the adapter already holds and notifying it shows an empty list
                // without creating a new adapter.
                searchResults.clear();
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        } finally {
            // The cursor is closed on both the success and the failure path; setAdapter above
            // needs only the arrays, not the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Builds a fresh SearchResults per row so list entries do not share one object.
     */
    public ArrayList<SearchResults> GetSearchResults() {
        // A new list is built on each call, so a search filters a full set of rows and not the
        // list the adapter was last narrowed to.
        ArrayList<SearchResults> results = new ArrayList<>();
        try {
            // If GetData has never filled the arrays, sContentID is null, reading its length
            // throws, the catch logs it and an empty list is returned.
            for (int i = 0; i < sContentID.length; i++) {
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
                // Rows added before an exception stay in the returned list.
                results.add(SRObj);
            }

        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }
        return results;
    }

    public void setAdapter() {
        try {
            searchResults = GetSearchResults();
            // A fresh adapter is created on every load instead of updating the old one.
            adapter = new AdapterLearnAll(getActivity(), 0, searchResults);
            // Save state
            int currentfv = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // Pixel offset of the first visible child from the list's top padding; for example, a
            // child partly scrolled off with top -30 and padding 0 gives -30, so the restore puts
            // that row at the same partial offset. With no child (empty list) the offset is 0.
            int yoff = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();

            listView.setAdapter(adapter);
            // Restore previous state (including selected item index and scroll position)
            listView.setSelectionFromTop(currentfv, yoff);

        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }
    }

    /**
     * Resume does not reload; data changes appear only after updateList or AsyncgetLocalData calls
     * GetData.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void response() {

    }

    @Override
    public void onTaskCompleted(String values) {

    }

    /**
     * Public hook to reload the list; it runs GetData on the caller's thread, which must be the UI
     * thread because GetData touches listView and the adapter.
     */
    public void updateList() {
        GetData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without setHasOptionsMenu(true), onCreateOptionsMenu is never called for this fragment
        // and the search box is not set up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        try {
            inflater.inflate(R.menu.menu_main, menu);

            MenuItem item = menu.findItem(R.id.action_search);

            // The search item's action view is cast to the support SearchView, so menu_main must
            // declare that class for the item.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

            // Text views inside the SearchView are turned white before the background is set to
            // the primary colour.
            changeSearchViewTextColor(searchView);

            searchView.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));

            searchView.setOnQueryTextListener(this);

            // Detect SearchView expand/collapse
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    return true;
                }
            });
        } catch (Resources.NotFoundException e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }
    }

    /**
     * Walks the view tree depth first and sets every TextView it finds (including subclasses such
     * as EditText) to white; other leaf views are left unchanged.
     */
    private void changeSearchViewTextColor(View view) {
        try {
            if (view != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.WHITE);
                } else if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        changeSearchViewTextColor(viewGroup.getChildAt(i));
                    }
                }
            }
        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering is done as
        // the text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Filtering starts from a full rebuild on every change, so removing characters widens
            // the results again, e.g. going from "ab" back to "a".
            final List<SearchResults> filteredModelList = filter(GetSearchResults(), newText);
            adapter.setFilter(filteredModelList);
        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }
        // True marks the text change as handled.
        return true;
    }

    private List<SearchResults> filter(List<SearchResults> models, String query) {
        List<SearchResults> filteredModelList = null;
        try {
            // The query is lowercased once with the default locale. For example, "Safety" matches
            // a name "fire safety basics", and an empty query matches every row, since any string
            // contains "".
            query = query.toLowerCase();

            filteredModelList = new ArrayList<>();
            for (SearchResults model : models) {
                // A null name or description is matched as empty text.
                final String text1 = model.getContentName() == null ? "" : model.getContentName().toLowerCase();
                final String text2 = model.getDescription() == null ? "" : model.getDescription().toLowerCase();
                // A row is kept when either the name or the description contains the query.
                if (text1.contains(query) || text2.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String methodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errMessage = e.getMessage();
            String errStack = Arrays.toString(e.getStackTrace());

            AsyncErrorLog asyncErrorLog = new AsyncErrorLog(getActivity());
            asyncErrorLog.execute(className, methodName, errMessage, errStack);
        }
        // If query is null, toLowerCase throws, the catch logs it and null is returned.
        return filteredModelList;
    }

    /**
     * GetData calls setAdapter and list methods, so it runs in onPostExecute on the UI thread.
     */
    public class AsyncgetLocalData extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            GetData();
        }
    }

}
