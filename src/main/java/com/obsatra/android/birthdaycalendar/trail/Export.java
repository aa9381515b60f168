/*
 * Lets the user export the stored events as a CSV or HTML file, and opens a small popup with
 * settings and store entries. onCreate runs one managed query, optionally narrowed by a "where"
 * extra, and keeps the cursor. A grid tap records the tapped position and goes through
 * CheckPermissions to proceedAfterPermission, which picks the exporter by that position. Each
 * exporter walks the cursor from its first row and builds the whole file as one string. On API 30
 * and later that string is kept in fileContent and the parent TabView is handed the file name and
 * MIME type, while createInvoice writes fileContent to a Uri; older versions save through
 * Utils.SaveToFile.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OnItemClickListener implemented here serves only the popup list; the grid has its own
 * anonymous listener.
 */
public class Export extends Activity implements AdapterView.OnItemClickListener {
	PopupWindow popupWindowDogs;
	String[] popUpContents;
	Context context;
	/**
	 * Base name of the saved file, with ".csv" or ".html" appended by the exporters; it is the app
	 * name unless a "title" extra replaces it.
	 */
	String fileName = "";
	/**
	 * Set by the exporters only on API 30 and later, and read by createInvoice, so it holds the
	 * text of the most recent export.
	 */
	String fileContent = "";

	Resources resources;
	Cursor cursor;
	/**
	 * True when the activity was opened with a "where" extra; in that case it finishes itself
	 * after each export.
	 */
	boolean hasWhereCondition = false;
	/**
	 * Stays -1 until the first grid tap; proceedAfterPermission has no case for -1, so nothing is
	 * exported from that value.
	 */
	int gridClickedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		Utils.setTitleFont((TextView) findViewById(R.id.title), getBaseContext());
		
		Intent intent = getIntent();
		resources = getResources();
		context = this;
		fileName = getResources().getString(R.string.app_name);

		final ArrayList<Integer> titles = new ArrayList<Integer>();
		final ArrayList<Integer> resourceIds = new ArrayList<Integer>();

		titles.add(R.string.export_csv);
		titles.add(R.string.export_html);
		
		resourceIds.add(R.drawable.csv_icon);
		resourceIds.add(R.drawable.html_icon);
		
		String where = null;

		// A "where" extra also switches the file name to the "title" extra; if "title" is absent,
		// fileName becomes null and string concatenation turns the saved name into "null.csv" or
		// "null.html".
		if (intent.hasExtra("where")) {
			where = intent.getStringExtra("where");
			fileName = intent.getStringExtra("title");
			hasWhereCondition = true;
		}

		// With no "where" extra the selection is null and every event is read, in the default sort
		// order; the cursor is kept in a field and reused by every later export.
		cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION,
				where, null, Event.DEFAULT_SORT_ORDER);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new GridListAdapter(this, titles, resourceIds));

		// The tapped position is stored before the permission step because the export runs later,
		// in proceedAfterPermission, and reads it from the field.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				gridClickedPosition = position;
				CheckPermissions();
			}
		});

		List<String> menuArray = new ArrayList<String>();
		// Each entry joins the visible label and its string resource id with "::"; dogsAdapter
		// splits it back apart and onItemClick parses the id to pick the action.
		menuArray.add(getString(R.string.settings) + "::" + R.string.settings);
		menuArray.add(getString(R.string.download_pro) + "::" + R.string.download_pro);
		
		popUpContents = new String[menuArray.size()];
		menuArray.toArray(popUpContents);
		// Built only after popUpContents is filled, because the popup's adapter is created from
		// that array.
		popupWindowDogs = popupWindowDogs();

		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});
	}

	/**
	 * Writes a header row, then one line per cursor row with name, date, phone and email; an empty
	 * cursor only shows a toast and saves nothing.
	 */
	void exportCSV(Cursor cursor) {
		Map<String, Object> item = new HashMap<String, Object>();
		Map<Integer, String> months = new HashMap<Integer, String>();

		String content = resources.getString(R.string.name) + ","
				+ resources.getString(R.string.event_date) + ","
				+ resources.getString(R.string.phone_number) + ","
				+ resources.getString(R.string.email) + "\n";

		if (cursor.getCount() > 0) {
			// The cursor is shared across exports and may sit past its last row from an earlier
			// run, so each export starts again from the first row.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String firstName = cursor.getString(cursor
						.getColumnIndex(Event.FIRST_NAME));
				String lastName = cursor.getString(cursor
						.getColumnIndex(Event.LAST_NAME));

				DateSerializer date = new DateSerializer(cursor.getLong(cursor
						.getColumnIndex(Event.DATE_OF_BIRTH)));
				int year = date.getYear();
				int month = date.getMonth();
				int day = date.getDay();
				String printDate = "";

				int isYearAvaiable = cursor.getInt(cursor
						.getColumnIndex(Event.IS_YEAR_AVAILABLE));

				// With the year flag set to 1, day 5 of a month in 1990 prints as "5", the month
				// text from Utils.getMonthAsString, then "1990"; any other flag value drops the
				// year.
				if (isYearAvaiable == 1)
					printDate = "" + day + " " + Utils.getMonthAsString(month, getBaseContext())
							+ " " + year;
				else
					printDate = "" + day + " " + Utils.getMonthAsString(month, getBaseContext());

				String email = cursor
						.getString(cursor.getColumnIndex(Event.EMAIL));
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(Event.PHONE_NUMBER));

				// A missing value, or one stored as the text "null", becomes a single space so the
				// column still has a value.
				if (email == null || "null".equals(email))
					email = " ";

				if (phoneNumber == null || "null".equals(phoneNumber))
					phoneNumber = " ";

				// Name, phone and email go through ExportFragment.csvField, while the date is
				// inserted as is.
				String line = ExportFragment.csvField(firstName + " " + lastName) + ","
						+ printDate
						+ "," + ExportFragment.csvField(phoneNumber) + "," + ExportFragment.csvField(email) + "\n";

				content += line;
				cursor.moveToNext();
			}

			if (Build.VERSION.SDK_INT >= 30/*Build.VERSION_CODES.R*/){
				// fileContent must be set before SaveToFile_API30 is called, because createInvoice
				// writes whatever fileContent holds.
				fileContent = content;
				((TabView) getParent()).SaveToFile_API30(fileName + ".csv", "text/csv");
			}
			else
				Utils.SaveToFile(getBaseContext(), resources, fileName + ".csv",
					content);
		} else {
			Toast toast = Toast.makeText(getBaseContext(),
					R.string.empty_file_content, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Builds one HTML page: the app name as a heading over a bordered table with a coloured header
	 * row and one row per event, cleaned up like the CSV rows.
	 */
	void exportHTML(Cursor cursor) {
		String content = "<html><body><center><h1 style='color:#168da5;'>"
				+ resources.getString(R.string.app_name) + "</h1><br/><br/>";
		content += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";

		content += "<tr  bgcolor='#168da5' style='color: white;'>";
		content += "<td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.name)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.event_date)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.phone_number)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.email) + "</b></td>";
		content += "</tr>";

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String firstName = cursor.getString(cursor
						.getColumnIndex(Event.FIRST_NAME));
				String lastName = cursor.getString(cursor
						.getColumnIndex(Event.LAST_NAME));
				DateSerializer date = new DateSerializer(cursor.getLong(cursor
						.getColumnIndex(Event.DATE_OF_BIRTH)));
				int year = date.getYear();
				int month = date.getMonth();
				int day = date.getDay();
				String printDate = "";

				int isYearAvaiable = cursor.getInt(cursor
						.getColumnIndex(Event.IS_YEAR_AVAILABLE));
				if (isYearAvaiable == 1)
					printDate = "" + day + " " + Utils.getMonthAsString(month, getBaseContext())
							+ " " + year;
				else
					printDate = "" + day + " " + Utils.getMonthAsString(month, getBaseContext());

				String email = cursor
						.getString(cursor.getColumnIndex(Event.EMAIL));
				String phoneNumber = cursor.getString(cursor
						.getColumnIndex(Event.PHONE_NUMBER));

				if (email == null || "null".equals(email))
					email = " ";

				if (phoneNumber == null || "null".equals(phoneNumber))
					phoneNumber = " ";

				// Rows alternate by index: row 0 is white, row 1 light grey, row 2 white again.
				if (i % 2 == 0)
					content += "<tr bgcolor='#ffffff'>";
				else
					content += "<tr bgcolor='#f6f6f6'>";

				// Name, phone and email pass through TextUtils.htmlEncode, so a "<" in a name is
				// written as "&lt;"; the date is inserted without encoding.
				String line = "<td style='border:1px solid #e3e3e3;'><b>"
						+ TextUtils.htmlEncode(firstName
						+ " "
						+ lastName)
						+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
						+ printDate
						+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
						+ TextUtils.htmlEncode(phoneNumber)
						+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
						+ TextUtils.htmlEncode(email) + "</b></td>";
				content += line;
				content += "</tr>";
				cursor.moveToNext();
			}
			// The table and page are closed only on the path with rows; with no rows a toast is
			// shown and no file is written.
			content += "</table>";
			content += "</center></body></html>";

			if (Build.VERSION.SDK_INT >= 30/*Build.VERSION_CODES.R*/){
				fileContent = content;
				((TabView) getParent()).SaveToFile_API30(fileName + ".html", "text/html");
			}
			else
				Utils.SaveToFile(getBaseContext(), resources, fileName + ".html",
					content);
		} else {
			Toast toast = Toast.makeText(getBaseContext(),
					R.string.empty_file_content, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	
	void exportPDF(Cursor cursor) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again on every call, so repeated preparing does not add
		// the same items twice.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, ListStyle.class), null, intent, 0, null);

		// The lock item is shown and enabled only when a password is stored.
		if (Preferences.getPassword(getBaseContext()) == null) {
			MenuItem lockMenu = menu.findItem(R.id.menu_lock);
			lockMenu.setEnabled(false);
			lockMenu.setVisible(false);
		} else {
			MenuItem lockMenu = menu.findItem(R.id.menu_lock);
			lockMenu.setEnabled(true);
			lockMenu.setVisible(true);
		}

		// The today and go-to items are hidden on this screen.
		MenuItem menuToday = menu.findItem(R.id.menu_today);
		MenuItem menuGoTo = menu.findItem(R.id.menu_goto);
		menuToday.setVisible(false);
		menuGoTo.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_lock) {
			// Choosing lock closes this activity.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * On API 30 and later the export runs at once; earlier versions ask the parent, which must be
	 * a TabView or the cast fails, to check permissions with EXPORT_CALL.
	 */
	void CheckPermissions(){
		if (Build.VERSION.SDK_INT >= 30/*Build.VERSION_CODES.R*/){
			proceedAfterPermission();
		} else {
			((TabView) getParent()).CheckExportPermissions(TabView.EXPORT_CALL);
		}
	}
	
	void proceedAfterPermission(){
		// The toast is shown before the export because the export builds its whole string on the
		// calling thread.
		Toast toast = Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG);
		toast.show();

		// Position 0 is CSV and 1 is HTML, matching the order the grid titles were added in
		// onCreate.
		switch(gridClickedPosition){
			case 0:
				exportCSV(cursor);
				if (hasWhereCondition)
					finish();
				break;
			case 1:
				exportHTML(cursor);
				if (hasWhereCondition)
					finish();
				break;
			case 2:
				exportPDF(cursor);
				if (hasWhereCondition)
					finish();
				break;
		}
	}


	/**
	 * Builds the dropdown: a ListView over popUpContents inside a focusable PopupWindow 160 units
	 * wide (scaled by GetDipsFromPixel) whose height wraps its content.
	 */
	public PopupWindow popupWindowDogs() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);
		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));
		// set the item click listener
		listViewDogs.setScrollingCacheEnabled(false);
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);
		return popupWindow;
	}

	/**
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
		// getView ignores convertView and creates a new white TextView every time, with the
		// resource id text as its tag.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// setting the ID and text for every items in the list
				String itemInfo[] = getItem(position).split("::");
				String itemname = itemInfo[0];
				String itemID = itemInfo[1];

				// visual settings for the list item
				TextView listItem = new TextView(Export.this);
				listItem.setText(itemname);
				listItem.setTag(itemID);
				listItem.setTextSize(20f);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		// getting the parent activity object
		Export activity = ((Export) v.getContext());
		Animation aniFade = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		aniFade.setDuration(10L);
		v.startAnimation(aniFade);
		activity.popupWindowDogs.dismiss();

		// The tag is parsed back to the int resource id that onCreate joined into the item text.
		int startId = Integer.parseInt(((TextView) v).getTag().toString());

		// when clicked
		switch (startId) {
		case R.string.settings:
			startActivity(new Intent(context, Preferences.class));
			break;
		case R.string.download_pro:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar")));
			break;
		}

	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds: 160 at
	 * density 2.0 gives 320.5 and returns 320.
	 */
	public static int GetDipsFromPixel(int pixels, Resources r) {
		// Get the screen's density scale
		final float scale = r.getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Writes fileContent to the given Uri in "w" mode, using the platform default charset. A null
	 * descriptor writes nothing and shows no toast. An IOException shows that the save failed.
	 */
	public void createInvoice(Uri uri) {
		try {

			ParcelFileDescriptor pfd =
					context.getContentResolver().
							openFileDescriptor(uri, "w");
			if (pfd != null) {
				FileOutputStream fileOutputStream =
						new FileOutputStream(pfd.getFileDescriptor());
				try {
					// The finally block closes both the stream and the descriptor even if the
					// write throws; that IOException then reaches the catch, and "Saved" is shown
					// only after both closes succeed.
					fileOutputStream.write(fileContent.getBytes());
				} finally {
					// Let the document provider know you're done by closing the stream.
					fileOutputStream.close();
					pfd.close();
				}
				Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "Save failed", Toast.LENGTH_SHORT).show();
		}
	}
}
