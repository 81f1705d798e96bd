/*
 * Shows the quiz content the registered user has downloaded, read from the local vContent table,
 * and filters that list by a search query. GetData loads the rows into one parallel array per
 * column; setAdapter then turns them into SearchResults objects through GetSearchResults and
 * rebinds the ListView while keeping its scroll position. GetData runs when the view is created,
 * on every resume and through updateList. Each change to the search text rebuilds the full list
 * from the arrays, filters it by content name or description and hands it to the adapter. Every
 * caught exception is reported through AsyncErrorLog with the class name, method name, message and
 * stack trace.
 */
package com.galnevel.in.sewellsplay.fragment;

import DownloadManager.Communicator;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.galnevel.in.sewellsplay.adapter.AdapterLearnAll;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ResourceType")
public class FragActivityAll extends Fragment implements Communicator, SearchView.OnQueryTextListener {
	
	/**
	 * Parallel arrays, one per selected column; index i across all of them is row i of the last
	 * GetData query.
	 */
	String[] sContentID,sContentType, sContentCode, sContentName, sPath,
	sDescription,sRoleHolderID,sRoleHolder,sModuleID,sModuleName,
	sPoints,sLastModifiedOn,sMlDetails,sDownloadProgress,sMLImage, sIsDownloaded, sDownloadReference;
	String[] MarkedFavorite,Weblink,EarnedScore;
	AdapterLearnAll adapter;
	ListView listView;
	/**
	 * Reassigned to a new object for each row in GetSearchResults.
	 */
	SearchResults SRObj = new SearchResults();
	/**
	 * The list bound to the adapter; it stays null until setAdapter first runs, and GetData uses
	 * that to tell whether there is a shown list to clear.
	 */
	ArrayList<SearchResults> searchResults;
	
	private SharedPreferences preferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_learn_all, container, false);
		try{
	    	listView = (ListView) v.findViewById( android.R.id.list);
		    GetData();
	    	    }
	    catch (Exception e) {			
            String className = this.getClass().getSimpleName();
            // The anonymous class's enclosing method gives the current method's name, here
            // "onCreateView", for the error report.
            String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(getActivity()).execute(className, methodName, errorMsg, errorMsgDetails);
						
		}	
		return v;
	}
	
	public void GetData()
	{
		MainClass mainClass = new MainClass(getActivity());
		Cursor cursor = null;
		try {
			
			preferences = getActivity().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
			String RegUserID = preferences.getString("RegisteredUserID","");
			
			// Every selected row has ContentType 'Quiz', so the ContentType sort has no effect and
			// rows come out newest LastModifiedOn first.
			String sSql = "SELECT ContentID, ContentType, ContentCode, ContentName, Path, Description, RoleHolderID, RoleHolder, ModuleID, ModuleName, Points, LastModifiedOn, MlDetails, " +
					 " IsDownload, Reference, MLImage, Weblink, MarkedFavorite, EarnedScore " +
		                " FROM vContent WHERE IsDownLoad = 'Y' AND ContentType='Quiz' AND RegisteredUserID = '"+RegUserID+"' ORDER BY ContentType, LastModifiedOn Desc";
				
				cursor = mainClass.getLocalData(sSql);
				int index = 0;
				// The arrays are reallocated only when rows exist; with no rows on the first load
				// they stay null and no adapter is created.
				if(cursor.getCount() >= 1)
			    {
			    	sContentID = new String[cursor.getCount()];
			    	sContentType= new String[cursor.getCount()];
			    	sContentCode = new String[cursor.getCount()];
			    	sContentName = new String[cursor.getCount()];
			    	sPath = new String[cursor.getCount()];
			    	sDescription=new String[cursor.getCount()];
			    	sRoleHolderID=new String[cursor.getCount()];
			    	sRoleHolder=new String[cursor.getCount()];
			    	sModuleID=new String[cursor.getCount()];
			    	sModuleName=new String[cursor.getCount()];
			    	sPoints=new String[cursor.getCount()];
			    	sLastModifiedOn=new String[cursor.getCount()];
			    	sMlDetails=new String[cursor.getCount()];
			    	sMLImage=new String[cursor.getCount()];
			    	sIsDownloaded=new String[cursor.getCount()];
			    	sDownloadReference=new String[cursor.getCount()];
			    	Weblink=new String[cursor.getCount()];
			    	MarkedFavorite=new String[cursor.getCount()];
			    	EarnedScore=new String[cursor.getCount()];
				    if (cursor.moveToFirst())
				    {
				     do {
				    	
				    	// Column indices follow the SELECT order, so 13 is IsDownload, 14
				    	// Reference and 15 MLImage, even though the arrays are declared in a
				    	// different order.
				    	sContentID[index] =    cursor.getString(0);
				    	sContentType[index] =  cursor.getString(1);
				    	sContentCode[index]=   cursor.getString(2);
				    	sContentName[index] =  cursor.getString(3);
				    	sPath[index]=          cursor.getString(4);
				    	sDescription[index]=   cursor.getString(5);
				    	sRoleHolderID[index]=  cursor.getString(6);
				    	sRoleHolder[index]=    cursor.getString(7);
				    	sModuleID[index]=      cursor.getString(8);
				    	sModuleName[index]=    cursor.getString(9);
				    	sPoints[index]=        cursor.getString(10);
				    	sLastModifiedOn[index]=cursor.getString(11);
				    	sMlDetails[index]=     cursor.getString(12);
				    	sIsDownloaded[index]=  cursor.getString(13);
				    	sDownloadReference[index]=cursor.getString(14);
				    	sMLImage[index]=cursor.getString(15);
				    	Weblink[index]=cursor.getString(16);
				    	MarkedFavorite[index]=cursor.getString(17);
				    	EarnedScore[index]= cursor.getString(18);				    				    					    	
				    					    	
				    	index++;
				    	 
				     } while(cursor.moveToNext());
				      }
					// Bound only after every array has been filled, because GetSearchResults reads
					// all of them by the same index.
					setAdapter();
			    }
			    else if (searchResults != null) {
			    	// An empty sContentID makes later GetSearchResults calls return an empty list,
			    	// so searching after the rows disappear shows nothing.
			    	sContentID = new String[0];
			    	searchResults.clear();    	
			    	adapter.notifyDataSetChanged();			    	
			    }			    
			    
			}
					catch (Exception e) {			
			         String className = this.getClass().getSimpleName();
			         String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
			         String errorMsg = e.getMessage();
			         String errorMsgDetails = Arrays.toString(e.getStackTrace());
			         new AsyncErrorLog(getActivity()).execute(className, methodName, errorMsg, errorMsgDetails);
									
					}
					finally {
						// The cursor is closed on both the success path and the failure path.
						if (cursor != null) {
							cursor.close();
						}
					}
		
		
	}
	
	
	
	/**
	 * Builds a new SearchResults object for each array index; if a step throws, the loop stops and
	 * the rows built so far are returned.
	 */
	public ArrayList<SearchResults> GetSearchResults() {
		ArrayList<SearchResults> results = new ArrayList<SearchResults>();
		try {
			
			for (int i = 0; i < sContentID.length; i++) 
			{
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
					} catch (Exception e) {
				         String className = this.getClass().getSimpleName();
				         String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
				         String errorMsg = e.getMessage();
				         String errorMsgDetails = Arrays.toString(e.getStackTrace());
				         new AsyncErrorLog(getActivity()).execute(className, methodName, errorMsg, errorMsgDetails);
					}
		return results;
	}
	
	public void setAdapter()
	{
		try{
			searchResults = GetSearchResults();
			// A new adapter is created on every refresh, replacing the previous one that the
			// search filter used.
			adapter = new AdapterLearnAll(getActivity(), 0, searchResults);
			int index = listView.getFirstVisiblePosition();
	    	View v = listView.getChildAt(0);
	    	// Saves the first visible item and its pixel offset so the refresh does not jump to
	    	// the top; if item 5's top sits 40px above the padding, top is -40 and
	    	// setSelectionFromTop(5, -40) restores that view.
	    	int top = (v == null) ? 0 :v.getTop() - listView.getPaddingTop();
	    	listView.setAdapter(adapter);
	    	listView.setSelectionFromTop(index, top);
	    	}	
	    	catch (Exception e) {			
	         String className = this.getClass().getSimpleName();
	         String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
	         String errorMsg = e.getMessage();
	         String errorMsgDetails = Arrays.toString(e.getStackTrace());
	         new AsyncErrorLog(getActivity()).execute(className, methodName, errorMsg, errorMsgDetails);
	      }
		}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Reloads from the database every time the fragment resumes, so the list reflects the
		// current contents of vContent.
		GetData();		
	}
	
	/**
	 * Communicator callbacks; neither one does anything here.
	 */
	@Override
	public void onTaskCompleted(String values) {
	}	

	@Override
	public void response() {		
	}
	
	/**
	 * Public entry for reloading the list from outside the fragment.
	 */
	public void updateList()
	{
	GetData();
	}
	
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);        
        setHasOptionsMenu(true);//enabling fragment to participate in default ActionBar
      
    }
	
	@Override    
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_main, menu);
		// The search item's action view is the SearchView whose text changes drive filtering.
		final MenuItem mSearch = menu.findItem(R.id.action_search);

		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearch);
		changeSearchViewTextColor(searchView);
		searchView.setBackgroundColor(getActivity().getResources().getColor(R.color.app_color));		
		searchView.setOnQueryTextListener(this);
		
		// Detect SearchView expand or close.
		  MenuItemCompat.setOnActionExpandListener(mSearch, new MenuItemCompat.OnActionExpandListener() {
		      @Override
		      public boolean onMenuItemActionCollapse(MenuItem item) {      
		        // Both handlers return true, which lets the search item expand and collapse
		        // normally.
		        return true;
		      }

		      @Override
		      public boolean onMenuItemActionExpand(MenuItem item) {
		        return true;
		      }
		    });
		  
	}
	
	/**
	 * Walks the view tree depth first and turns every TextView white; it stops descending once it
	 * reaches a TextView.
	 */
	private void changeSearchViewTextColor(View view)
	{
		if (view != null) 
		{
			if (view instanceof TextView) 
			{
				((TextView) view).setTextColor(Color.WHITE);
	            return;
			} 
		
			else if (view instanceof ViewGroup) 
			{
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0; i < viewGroup.getChildCount(); i++) 
				{
					changeSearchViewTextColor(viewGroup.getChildAt(i));
				}
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {		
		// Returning false leaves the submit action to the SearchView's default handling.
		return false;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {		
		try {							
				// Filters a fresh list built from the arrays rather than the list on screen, so
				// deleting characters widens the results again; typing "ab" and then going back to
				// "a" shows every "a" match.
				List<SearchResults> filteredModelList = filter(GetSearchResults(), newText);
				adapter.setFilter(filteredModelList); 							
			} 
		catch (Exception e) {
		         String className = this.getClass().getSimpleName();
		         String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
		         String errorMsg = e.getMessage();
		         String errorMsgDetails = Arrays.toString(e.getStackTrace());
		         new AsyncErrorLog(getActivity()).execute(className, methodName, errorMsg, errorMsgDetails);
				}
		// Returning true marks the text change as handled by this listener.
		return true;
	}
	
	private List<SearchResults> filter(List<SearchResults> models, String query) {
	    // The match is case-insensitive on both sides; an empty query matches every row because
	    // contains("") is true.
	    final String lowerCaseQuery = query.toLowerCase();
	                   	            
	    final List<SearchResults> filteredModelList = new ArrayList<SearchResults>();
	    for (SearchResults model : models) 
	    {
	    		try {			     
	    				final String text1 = model.getContentName().toLowerCase();
	    				final String text2 = model.getDescription().toLowerCase();
	    				// A row is kept when either its name or its description contains the
	    				// query.
	    				if(text1.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery))
	    				{
	    					filteredModelList.add(model);	        			
	    				}
			     }
			     catch (Exception e) {			
			         // A row whose name or description is null throws here; it is logged and left
			         // out of the results while the loop goes on.
			         String className = this.getClass().getSimpleName();
			         String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
			         String errorMsg = e.getMessage();
			         String errorMsgDetails = Arrays.toString(e.getStackTrace());
			         new AsyncErrorLog(getActivity()).execute(className, methodName, errorMsg, errorMsgDetails);
			      }	    				
	    }
	    return filteredModelList;
	}
	
}
