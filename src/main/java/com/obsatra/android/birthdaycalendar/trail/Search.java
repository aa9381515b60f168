/*
 * Searches events by text as the user types and lists the matches. The list starts from a query
 * that selects _id -1. Each text change escapes single quotes, builds a LIKE selection over first
 * name and description, runs a new managed query and swaps it into the adapter. Tapping a row
 * opens AddEvent for that id, and the long-press menu offers edit and delete; deleting goes
 * through the content resolver and then asks both widget providers to refresh.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatra.android.birthdaycalendar.trail.db.Event;

public class Search extends Activity {
    private SimpleCursorAdapter adapter;
	ListView listView;
	EditText searchEditText;
	ImageView clearSearchBox;
	TextView noEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
	    Intent intent = getIntent();

        // The search queries and the context menu URIs both read getIntent().getData(), so it is
        // set to the events URI when the caller gave none.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search);
		Utils.setTitleFont(title, getBaseContext());
		
		noEvent = (TextView) findViewById(R.id.no_event);
		
		searchEditText = (EditText) findViewById(R.id.search);
		clearSearchBox = (ImageView) findViewById(R.id.clear_search_box);
		
		listView = (ListView) findViewById(R.id.event_list);
		
        String[] dataColumns = { 
        		Event.FIRST_NAME  
    	};

		int[] viewIDs = {
				android.R.id.text1, android.R.id.text2
		};
		
		// Starts from a selection of _id -1 rather than all events; an empty search box goes back
		// to this same selection.
		Cursor cursor = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, "_id = -1", null,
				Event.DEFAULT_SORT_ORDER);

		cursor.moveToFirst();

		adapter = new SimpleCursorAdapterEventList(this,
				R.layout.list_item, cursor, true, dataColumns, viewIDs);

		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable sage = new ColorDrawable(Search.this
				.getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				// The row id from the adapter is passed as a String under "_id", the same way the
				// context menu's edit action passes it.
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});
		
		// Registers this activity to build the long-press menu for list rows, handled in
		// onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);
		
		searchEditText.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {}
		    public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		    	// The clear icon is visible only while the box holds text.
		    	if(searchEditText
		    			.getText().toString().equals(""))
		    		clearSearchBox.setVisibility(View.GONE);
		    	else
		    		clearSearchBox.setVisibility(View.VISIBLE);
		    	
		    	int searchTextLength = searchEditText
		    			.getText().length();
		    	
		    	String newText = searchEditText
		    			.getText().toString();
		    	
		    	// An empty box keeps the _id -1 selection.
		    	String where = "_id = -1";
		    	
		    	if(searchTextLength > 0){
		    		// Doubling single quotes keeps the text inside the SQL string literal: typing
		    		// it's yields LIKE '%it''s%' on both columns.
		    		newText = newText.replaceAll("'", "''");
		    		
		    		where = Event.FIRST_NAME + " LIKE '%" + newText + "%'" 
	        				+ " OR " + Event.DESCRIPTION + " LIKE '%" + newText + "%'";
		    	}
		    	
		    	// A new managed query runs on every keystroke.
		    	Cursor cursor = managedQuery(getIntent().getData(),
		    			CalendarStyle.PROJECTION, where, null,
						Event.DEFAULT_SORT_ORDER);
		    	
		    	if(cursor.getCount() == 0 ){
		    		// The no-event text appears only when a non-empty search finds zero rows.
		    		noEvent.setVisibility(searchTextLength > 0 ? View.VISIBLE : View.GONE);
		    	}else{
		    		noEvent.setVisibility(View.GONE);
		    	}
		    	 
		    	// changeCursor also closes the previous cursor, so the activity must stop managing
		    	// it first, or its restart would requery the closed cursor.
		    	stopManagingCursor(adapter.getCursor());
		    	adapter.changeCursor(cursor);
		    	adapter.notifyDataSetChanged();
		    }
		});
		
		clearSearchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchBox.setVisibility(View.GONE);
				// Setting empty text fires onTextChanged, which hides the no-event text and resets
				// the list to the _id -1 selection.
				searchEditText.setText("");
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// If the menu info is not an adapter info, the method returns before inflating, so no
			// menu items are added.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		// The row id is narrowed to int for the URI path, and the alternative actions offered by
		// other activities are added for that event's URI.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
				.getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, ListStyle.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// Built from the intent data, which onCreate sets to the events URI when none was given,
		// plus the long-pressed row's id.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
		switch (item.getItemId()) {
		case R.id.context_edit: {
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("_id", "" + info.id);
			startActivity(intent);
			return true;
		}
		case R.id.context_delete: {
			// The row is deleted through its URI, then both widget types are asked to refresh.
			getContentResolver().delete(uri, null, null);
			updateWidget();
			return true;
		}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Sends an APPWIDGET_UPDATE broadcast to each of the two widget providers, carrying the ids of
	 * every widget currently placed for that provider.
	 */
	void updateWidget(){
		// Send broadcast to all widgets to update provider and data.
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(
                new ComponentName(this.getApplication(), WidgetProvider.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        this.sendBroadcast(intent);
        
        // Send broadcast to all widgets to update provider and data.
        Intent iUpComing = new Intent(this, WidgetProviderUpcoming.class);
        iUpComing.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] idsUpcomingWidget = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(
                new ComponentName(this.getApplication(), WidgetProviderUpcoming.class));
        iUpComing.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsUpcomingWidget);
        this.sendBroadcast(iUpComing);
	}
}
