/*
 * Shows the birthday events of one month as a list, lets the user move between months, and offers
 * ways to message or call the person behind each event. The fields month, year and date hold the
 * shown month; onCreate sets them from the current date or from a "date" extra, and updateList
 * queries the event provider and binds the rows to the list. Tapping an event opens a dialog with
 * SMS, email and call buttons. When the event has no phone number, the SMS path goes through the
 * parent TabView's permission check to a phone picker, and the picked number is written back to
 * the event whose id showOptionsDialog stored in listClickedEventId. Deleting an event through the
 * context menu refreshes both widget providers.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the two month buttons and as the item listener for the popup
 * menu's list, which is why onClick and onItemClick both check which view they got.
 */
public class ListStyle  extends Activity implements OnClickListener, OnItemClickListener{

	private static final String tag = "ListActivity";
	private TextView monthName;
	private Button prevMonth;
	private Button nextMonth;
	private Calendar calendar;
	/**
	 * Zero-based, as in Calendar.MONTH, so 0 to 11; -1 marks a month that has not been set yet.
	 */
	private int month = -1;
	private int year = -1;
	/**
	 * Day of month; only the popup's go_to picker uses it as its starting day.
	 */
	private int date = -1;
	private CalendarDateAdapter adapter;
	Context context;
	ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendar_view);
		
		
		Intent intent = getIntent();
		// Later steps build event URIs from getIntent().getData(), so an intent without data is
		// given the event provider's URI here.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		
		context = this;
		
		// Get the info on the current month
		calendar = Calendar.getInstance(Locale.getDefault());
		
		// Because onResume runs onCreate again, this test is true only on the first run, and later
		// runs keep the month the user moved to.
		if(month == -1) {
			month = calendar.get(Calendar.MONTH);
			year  = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}
		
		Utils.setTitleFont((TextView) findViewById(R.id.title), context);
		
		// List of the events in the shown month
		listView = (ListView) findViewById(R.id.event_list);
		
		// Find the previous month button
		prevMonth = (Button) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		
		monthName = (TextView) findViewById(R.id.currentMonth);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		
		// The extra is a serialized date stored as a decimal string, the same form that
		// menu_add_event sends. It is removed once read, so the onCreate that onResume runs keeps
		// the month the user navigated to.
		if ( intent.hasExtra("date") ) {
			long date = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer ds = new DateSerializer(date);
			
			year = ds.getYear();
			month = ds.getMonth();
			this.date = ds.getDay();
			intent.removeExtra("date");
		}
		
		// Must run after monthName and listView are found, since updateList writes the title and
		// sets the list's adapter.
		updateList();
		
		monthName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
				
		Theme theme = Preferences.getCalendarTheme(context);
		
		RelativeLayout calendarHook = (RelativeLayout) findViewById(R.id.calendar_hook);
		FrameLayout calendarHeader = (FrameLayout) findViewById(R.id.calendar_header);

		if(!theme.hasHook()){
			// INVISIBLE, unlike GONE, keeps the hook's space, and the height is then set to 13 dp
			// in pixels; at a density of 2.0 that is 26 pixels.
			calendarHook.setVisibility(View.INVISIBLE);
			calendarHook.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0f, context.getResources().getDisplayMetrics());
		}else {
			calendarHook.setVisibility(View.VISIBLE);
			calendarHook.bringToFront();
		}
		
		calendarHeader.setBackgroundResource(theme.getHeaderBackground());
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		
		monthName.setTextColor(theme.getHeaderColor());
		
		if(theme.getMonthNameFontStyle(context) != null){
			monthName.setTypeface(theme.getMonthNameFontStyle(context));
		}
		
		// Each entry is the visible label, then "::", then the decimal resource id of that label;
		// the popup adapter splits on "::" and onItemClick parses the id back to pick the action.
		final List<String> list = new ArrayList<String>();
		list.add((String)getString(R.string.current_month) + "::" + R.string.current_month);
		list.add((String)getString(R.string.go_to) + "::" + R.string.go_to);
		list.add((String)getString(R.string.settings) + "::" + R.string.settings);
		list.add((String)getString(R.string.download_pro) + "::" + R.string.download_pro);
		
		// popUpContents must be filled before popupWindowDogs() runs, because that method builds
		// its adapter from this array.
		popUpContents = new String[list.size()];
		list.toArray(popUpContents);
		popupWindowDogs = popupWindowDogs();
		
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				popupWindowDogs.showAsDropDown(v, -1, 0);

			}
		});
	}
	
	/**
	 * Reloads the list for the current month and year, writing the month name into the header,
	 * replacing the list adapter and toggling the empty-list message.
	 */
	void updateList() {
		monthName.setText(Utils.getMonthAsString(month, getBaseContext()));
		
		// Set up something to map the display names to the right columns in the database
		String[] fields = new String[] {
			Event.FIRST_NAME,
		};
		
		int[] layout_fields = new int[] {
				android.R.id.text1,
				android.R.id.text2
		};
				
		final Calendar c = Calendar.getInstance();
		c.set(year, month, 1);

		// The selection filters on the month column alone; year does not enter the query.
		String query = Event.MONTH + " = "+month;
		// Rows are ordered by date, then by first name; ASC is written only after the name column,
		// and the date column uses SQL's default ascending order.
		String sortOrder = Event.DATE+", "+Event.FIRST_NAME+" "+"ASC "; 
		// managedQuery ties the cursor to the activity's lifecycle; stopManagingCursor below
		// releases the old one from that tie before it is closed by hand.
		Cursor eventCursor = managedQuery(Event.CONTENT_URI, 
				CalendarStyle.PROJECTION, query, null, sortOrder);
		// The list's previous cursor is closed once this one replaces it.
		if (listCursor != null) {
			stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = eventCursor;

		TextView tvnoEvent = (TextView) findViewById(R.id.no_event);

		// With no rows the no_event message is shown in place of list content.
		if(eventCursor.getCount() == 0){
			tvnoEvent.setVisibility(View.VISIBLE);
		}else {
			tvnoEvent.setVisibility(View.GONE);
		}
		
		eventCursor.moveToFirst();		
		SimpleCursorAdapterEventList  adapter = new SimpleCursorAdapterEventList(
				this, R.layout.list_item, eventCursor, true, fields, layout_fields);
		
		listView.setAdapter(adapter);
		
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divcolor);
        listView.setDividerHeight(1);
        // The listener is set again on each reload; it replaces the earlier one.
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int pos, long id) {
				
				// id is the row id the adapter reports for the tapped item, which
				// showOptionsDialog treats as the event's _id.
				showOptionsDialog(id);
			}
		});
		// Long presses on rows reach onCreateContextMenu of this activity.
		listView.setOnCreateContextMenuListener(this);
	}
	
	Cursor listCursor;
	long listClickedEventId = 0;
	/**
	 * Looks up one event by _id and shows a dialog of contact actions for it. The id is kept in
	 * listClickedEventId first, so the contact list and onActivityResult can later write a phone
	 * number back to this event. Nothing is shown when the row no longer exists.
	 */
	void showOptionsDialog(long id) {
		this.listClickedEventId = id;
		String query = "_id = "+id;
		Cursor eventCursor = managedQuery(Event.CONTENT_URI, 
				CalendarStyle.PROJECTION, query, null, null);
		if(eventCursor.getCount() == 0)
			return;

		eventCursor.moveToFirst();

		// First and last name are joined with one space.
		final String targetName = eventCursor.getString(eventCursor.getColumnIndex(Event.FIRST_NAME)) + " " + eventCursor.getString(eventCursor.getColumnIndex(Event.LAST_NAME));
		final String phoneNumber = eventCursor.getString(eventCursor.getColumnIndex(Event.PHONE_NUMBER));
		final String email = eventCursor.getString(eventCursor.getColumnIndex(Event.EMAIL));

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		TextView messageDialogCaption = (TextView) dialog.findViewById(R.id.title);
		messageDialogCaption.setText(("Message "+targetName).trim());

		Utils.setTitleFont(messageDialogCaption, getBaseContext());

		TextView messageDialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		messageDialogText.setText("Wish "+targetName+" a Happy Birthday");
		
		// Each variable is paired below with the action its label gets, not with the name of its
		// view id: Yes sends an SMS, Continue sends email, No places a call through the dialer.
		Button messageDialogYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button messageDialogContinue = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		Button messageDialogCancel = (Button) dialog.findViewById(R.id.bmessageDialogCancel);
		Button messageDialogNo = (Button) dialog.findViewById(R.id.bmessageDialogContinue);
		
		
		messageDialogYes.setText(R.string.send_sms);
		messageDialogContinue.setText(R.string.send_email);
		messageDialogCancel.setText(R.string.post_to_wall);
		messageDialogNo.setText(R.string.call);

		messageDialogYes.setVisibility(View.VISIBLE);
		messageDialogCancel.setVisibility(View.VISIBLE);
		messageDialogContinue.setVisibility(View.VISIBLE);
		messageDialogNo.setVisibility(View.VISIBLE);
		
		// The call button hides when the number is null or blank after trimming; the email button
		// hides only on null or empty, with no trimming. The SMS button stays visible in both
		// cases, because without a number it starts the contact-picking path.
		if(phoneNumber == null || phoneNumber.trim().length() == 0)
			messageDialogNo.setVisibility(View.GONE);
		if(email == null || email.length() == 0)
			messageDialogContinue.setVisibility(View.GONE);

		// This label replaces the post_to_wall label set above, so the button reads cancel and
		// only dismisses the dialog.
		messageDialogCancel.setText(R.string.cancel);

		messageDialogYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a number, the SMS composer opens with the number in the "address" extra.
				// Without one, the dialog closes and CheckPermissions starts the path that lets
				// the user pick a contact number. The dialog is dismissed in both branches, even
				// when no SMS app is found.
				if(phoneNumber != null && phoneNumber.length() != 0){
					try {
						final Intent inboxIntent = new Intent(Intent.ACTION_VIEW);
						inboxIntent.putExtra("address", phoneNumber);
						inboxIntent.setType("vnd.android-dir/mms-sms");
						startActivity(inboxIntent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(ListStyle.this.context, "No app found to send sms", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				} else {
					dialog.dismiss();
					ListStyle.this.CheckPermissions();
				}
			}
		});

		messageDialogContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				intent.setType("message/rfc822");
				try {
					startActivity(Intent.createChooser(intent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast toastNoEmailClients = Toast.makeText(ListStyle.this.context, R.string.no_email_clients,
							Toast.LENGTH_SHORT);
					toastNoEmailClients.show();
					// Returning here leaves the dialog open, so the user can still pick another
					// action.
					return;
				}
				dialog.dismiss();

			}
		});
		messageDialogNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (phoneNumber != null && phoneNumber.length() != 0) {
					try {
						String phoneNumber2 = phoneNumber.trim();

						if (phoneNumber2.equals(""))
							return;
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call itself.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + phoneNumber2));
						startActivity(callIntent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getBaseContext(), "Call failed",	Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();

				}
			}
		});

		messageDialogCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();

			}
		});
		dialog.show();
	}
	
	/**
	 * Steps the shown month by one and wraps across years: month 0 of year Y goes back to month 11
	 * of Y - 1, and month 11 of Y goes forward to month 0 of Y + 1.
	 */
	public void onClick(View v) {
		if ( v == prevMonth ) {
			// Roll month number back one
			if ( month <= 0 ) {
				// Set up for previous year
				month  = 11;
				year   = year - 1;
			} else {
				month = month - 1;
			}
			updateList();
		}
		
		if ( v == nextMonth ) {
			// Roll month number forward one
			if ( month >= 11 ) {
				// Set up for next year
				month  = 0;
				year   = year + 1;
			} else {
				month = month + 1;
			}
			updateList();
		}
		
	}

	
	/**
	 * Only year and month are taken from the picker; the chosen day is dropped and the date field
	 * is left unchanged.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = 
    	new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				ListStyle.this.year = year;
				ListStyle.this.month = month;
				ListStyle.this.updateList();
			}
		};
	
	/**
	 * Runs before each display of the menu, so the menu is cleared and inflated again, and items
	 * are not added twice.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_options_menu, menu);
		
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds entries for other activities that declare the alternative category for this
		// activity's data URI.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE,0, 0,
				new ComponentName(this, ListStyle.class), null, intent, 0, null);
		
		// The lock item is shown only when a password is stored.
		if(Preferences.getPassword(getBaseContext()) == null){
			 MenuItem lockmenu = menu.findItem(R.id.menu_lock);
			 lockmenu.setEnabled(false);
			 lockmenu.setVisible(false);
		}else {
			 MenuItem lockmenu = menu.findItem(R.id.menu_lock);
			 lockmenu.setEnabled(true);
			 lockmenu.setVisible(true);
		}
		
		menu.findItem(R.id.menu_today).setTitle(R.string.current_month);
		return super.onPrepareOptionsMenu(menu);		
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_goto:
			// This picker starts on day 1 of the shown month, unlike the popup's go_to, which
			// starts on the stored date.
			DatePickerDialog datepicker = 
				new DatePickerDialog(context, R.style.DialogTheme, dateSetListener, year, month, 1);
			
			datepicker.show();
			return true;
		
		case R.id.menu_today:
			 // Takes year and month from a DateSerializer built with no arguments; the day field
			 // is left unchanged.
			 DateSerializer serializer = new DateSerializer();
			 year = serializer.getYear();
			 month = serializer.getMonth();
			 updateList();
			 return true;

		case R.id.menu_add_event:
			// Serializes the first day of the shown month at hour and minute 0, and sends it as a
			// decimal string, the same form onCreate parses from its own "date" extra.
			serializer = new DateSerializer(year, month, 1, 0, 0);
			 
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("date", serializer.getSerializedDate() + "");
			startActivity(intent);
			
			return true;
			
		case R.id.menu_lock:
			finish();
			return true;
			
		}
		return super.onOptionsItemSelected(item);
		
	}
	
	/**
	 * Inflates the row menu and adds alternative actions for the URI of the pressed event. If the
	 * menu info is not adapter info, the cast throws and no menu is built.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		getMenuInflater().inflate(R.menu.list_context_menu, menu);
		
		Uri uri = Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id) );
		
		Intent intent = new Intent(null, uri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, ListStyle.class), null, intent, 0, null);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// ContentUris.withAppendedId keeps the full long id, while the menu building above passes
		// the id through an int cast.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			// AddEvent receives the event id as a decimal string under "_id".
			intent.putExtra("_id", info.id + "");
			startActivity(intent);
			return true;
		case R.id.context_delete:
			getContentResolver().delete(uri, null, null);
			// Widgets are refreshed after the delete, so they stop showing the removed event.
			updateWidget();
			return true;
		}
		return super.onContextItemSelected(item);
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Runs all of onCreate each time the activity comes to the front, for example after
		// AddEvent or Preferences, rebuilding views, listeners, theme and popup and querying the
		// list again.
		onCreate(null);
	}

	/**
	 * Sends APPWIDGET_UPDATE with every placed widget id, once to WidgetProvider and once to
	 * WidgetProviderUpcoming, so both kinds redraw from the provider.
	 */
	void updateWidget(){
		
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int [] ids = AppWidgetManager.getInstance(getApplication()).
					getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		
		Intent upcomingIntent = new Intent(this, WidgetProviderUpcoming.class);
		upcomingIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int [] upcomingids = AppWidgetManager.getInstance(getApplication()).
				getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderUpcoming.class));
		upcomingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, upcomingids);
		sendBroadcast(upcomingIntent);
	
	}
	 /**
	  * Filled by loadContacts on a worker thread and read by showContactsList on the UI thread
	  * after the handler message; the two lists are kept index-aligned.
	  */
	 ArrayList<String> contactNames = new ArrayList<String>();
	    ArrayList<String> contactDetails= new ArrayList<String>();
	    ProgressDialog progressDialog;
	    /**
	     * Shows a spinner, loads contacts on a new thread, then posts an empty message so the
	     * handler closes the spinner and shows the list on the thread that owns the handler.
	     */
	    protected void noContactNumberAction() {
	    	
	    	showProgressDialog();
	          Runnable runnable = new Runnable() {
	    		    @Override
	                public void run() {
	    		        loadContacts();    
	    		        mHandler.sendEmptyMessage(0);
	    		    }
	        };
	        Thread mythread = new Thread(runnable);
	        mythread.start();
	    }
	    
	    private void showProgressDialog() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading Contacts...");
			progressDialog.show();
		}
		
		private void dismissProgressDialog(){
			
			if(progressDialog != null)
				progressDialog.dismiss();	
		}

	/**
	 * Created while the activity is constructed, so its messages are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	dismissProgressDialog();
	        	
	        	showContactsList();
	        }
	    };
	   
	    
	    /**
	     * Shows the loaded contacts in a dialog. Tapping one writes its number to the event in
	     * listClickedEventId and opens the SMS composer.
	     */
	    public void showContactsList() {
			
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.list_layout);
			dialog.setCancelable(true);
			
			Button backbtn = (Button) dialog.findViewById(R.id.style);
			if(Preferences.getIsShownBackButton(context)){
				backbtn.setBackgroundResource(R.drawable.back);
				backbtn.setVisibility(View.VISIBLE);
				backbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();		
					}
					
				});
			}else {
				backbtn.setVisibility(View.GONE);
			}
			
			
			String[] fields = new String[] {Event.FIRST_NAME};
			int[] layout_fields = new int[] {	android.R.id.text1,	android.R.id.text2 };
			
			ListView listView = (ListView) dialog.findViewById(R.id.list);
			
			SimpleCursorAdapterContactList  adapter = new SimpleCursorAdapterContactList(
					context, R.layout.more, contactNames, contactDetails, fields, layout_fields);
	        
			listView.setAdapter(adapter);
			listView.setBackgroundColor(Color.rgb(255, 255, 255));
	        ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));
	        listView.setDivider(divcolor);
	        listView.setDividerHeight(1);
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view, int pos, long id) {
					
					String info = contactDetails.get(pos);
					
					// Details are id, name, phone, email and birthday joined by "-". loadContacts
					// replaces "-" in names with spaces and strips it from numbers, so index 2 is
					// the phone. Example: "12-Ann Lee-5551234- - " splits into five parts, and
					// part 2 is "5551234".
					String [] infos = info.split("-");
					if(infos.length > 4) {
					String phoneNumber = infos[2];
					
					Intent inboxIntent = new Intent(Intent.ACTION_VIEW);
					ContentValues values = new ContentValues();

					values.put(Event.PHONE_NUMBER, phoneNumber.toString());

					Uri uri = ContentUris.withAppendedId(getIntent().getData(), listClickedEventId);
					getContentResolver().update(uri, values, null, null);
					
					inboxIntent.putExtra("address", phoneNumber );
					inboxIntent.setType("vnd.android-dir/mms-sms");
					
					try {
						startActivity(inboxIntent);
					} catch (ActivityNotFoundException ex) {

						Toast.makeText(ListStyle.this.context, "No app found to send sms", Toast.LENGTH_LONG).show();
					}
					
					}
					// The dialog closes whether or not the detail had enough parts.
					dialog.dismiss();
    	}
			});
	    	
	    	TextView title = (TextView) dialog.findViewById(R.id.title);
	    	title.setText(R.string.contacts);
	    	Utils.setTitleFont(title, getBaseContext());
	    	
	    	Button addContact = (Button) dialog.findViewById(R.id.add_to_list);
	    	addContact.setBackgroundResource(R.drawable.title_gradient_bg);
	    	
	    	
			dialog.show();
	    }
	    
		/**
		 * Reads all contacts in display-name order into contactNames and contactDetails. The lists
		 * are cleared only when the query returns rows. For contacts with a phone, the last phone,
		 * email and birthday rows read are kept, with "-" removed from numbers and "-" in the
		 * birthday turned into "/".
		 */
		public void loadContacts() {
			
			ContentResolver cr = getContentResolver();
			
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null,
					null, "display_name ASC");

			if (cur.getCount() > 0) {
				contactNames.clear();
				contactDetails.clear();
				
				String phoneNumber = "";
				
				while (cur.moveToNext()) {
					
					String contactId = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts._ID));
					
				  	String displayName = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				  	if(displayName != null) {
					  	displayName = displayName.replaceAll("-", " ");
				  	} else {
				  		displayName = "";
				  	}
				  	
				  	String email;
				  	String birthday;

					if (Integer
							.parseInt(cur
									.getString(
											cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						// Every phone row overwrites phoneNumber, so the contact's last number is
						// the one kept.
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?",
										new String[] {contactId}, null);
						while (pCur.moveToNext()) {
							 phoneNumber = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							 if(phoneNumber != null)
								 phoneNumber = phoneNumber.replaceAll("-", "");
							 else
								 phoneNumber = "";
						}
						pCur.close();
						
						Cursor emailCur = cr.query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
								new String[]{contactId}, null);
						email = " ";
							while (emailCur.moveToNext()) {
								// the last email address of the contact is kept
								    String emailAddress = emailCur.getString(
								    		emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								    
								     email = emailAddress;
							}
							emailCur.close();
							
							String[] proj = new String[] {
									ContactsContract.CommonDataKinds.Event.START_DATE,
									ContactsContract.CommonDataKinds.Event.TYPE,
									ContactsContract.Data.MIMETYPE
							};
							
							// Selects birthday-type event rows of this contact only, matched
							// through the event MIME type and the contact id.
							String selection = ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
									+ " and " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
									+ "' and " + ContactsContract.Data.CONTACT_ID + " = " + contactId;
							
							Cursor bCur = cr.query(ContactsContract.Data.CONTENT_URI, proj, selection, null, ContactsContract.Contacts.DISPLAY_NAME );
								
							birthday = " ";
							if(bCur.getCount() > 0) {
								while (bCur.moveToNext()) {
							    birthday = bCur.getString(bCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)).replace("-", "/");
							    }
							    // the last birthday on the contact is kept
							}

								
							bCur.close();
							
						} else {
							// Contacts without a phone get a single space for email and birthday,
							// so the joined text still has five parts.
							birthday = " ";
							email = " ";
						}
				
				String ph = phoneNumber.trim();
				
                  // A null name was replaced by "" above, so it fails this test, as does an empty
                  // name. A row is added only when the trimmed number is non-empty.
                  if(contactId != "" && !"".equals(displayName) && ph.length() > 0) {
                  contactNames.add(displayName);
                  String text = contactId+"-"+displayName+"-"+ph+"-"+email+"-"+birthday;
				  contactDetails.add(text);
                  }
				  
				// Reset per contact, so a contact with no phone number trims to empty and is
				// skipped instead of reusing the previous contact's number.
				phoneNumber = " ";
			}
			}
			cur.close();
		}
		
		
		  PopupWindow popupWindowDogs;
		    String[] popUpContents;

			/**
			 * Builds the "more" popup: a ListView over popUpContents, whose item clicks go to this
			 * activity's onItemClick. Being focusable, it takes input focus while shown.
			 */
			public PopupWindow popupWindowDogs() {

		        // initialize a pop up window type
		        PopupWindow popupWindow = new PopupWindow(this);

		        // the drop down list is a list view
		        ListView listViewDogs = new ListView(this);

		        // set our adapter and pass our pop up window contents
		        listViewDogs.setAdapter(dogsAdapter(popUpContents));
		        
				// Turns off the list's scrolling cache.
				listViewDogs.setScrollingCacheEnabled(false);

		        // set the item click listener
		        listViewDogs.setOnItemClickListener(this);

		        // some other visual settings
		        popupWindow.setFocusable(true);
		        popupWindow.setWidth(CalendarStyle.GetDipsFromPixel(210, getResources()));
		        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		        // set the list view as pop up window content
		        popupWindow.setContentView(listViewDogs);

		        return popupWindow;
		    }

		    
		    /**
		     * Wraps the "label::id" strings in an adapter whose getView builds a new white
		     * TextView for each row. The label is shown, and the id is stored as the view's tag
		     * for onItemClick.
		     */
		    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		        ArrayAdapter<String> adapter = 
		        	new ArrayAdapter<String>(this,  android.R.layout.simple_list_item_1, dogsArray) {
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {

		            // setting the ID and text for every items in the list
		            String fulltext = getItem(position);
		            
		            String[] texts = fulltext.split("::");
		            String text = texts[0];
		            String id = texts[1];

		            // visual settings for the list item
		            TextView listItem = new TextView(ListStyle.this);
		            listItem.setText(text);
		            listItem.setTag(id);
		            listItem.setTextSize(20);
		            listItem.setPadding(10, 10, 10, 10); 
		            listItem.setTextColor(Color.WHITE);

		            return listItem;
		        }
		    };

		        return adapter;
		    }


		    // implement the item click listener

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		        // The clicked view was created with this activity as its context, so the cast
		        // gives back this same instance.
		        ListStyle activity =((ListStyle) view.getContext()); 
		        Animation animationFadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		        animationFadeIn.setDuration(10);
		        view.startAnimation(animationFadeIn);
		        activity.popupWindowDogs.dismiss();
		        TextView tv = (TextView) view;
		        // The tag holds the decimal resource id stored by the popup adapter, so it is
		        // compared with the R.string ids of the four entries.
		        int res = Integer.parseInt(tv.getTag().toString());
		        
		        if(res == R.string.current_month){
		        	 DateSerializer serializer = new DateSerializer();
		        	 year = serializer.getYear();
		        	 month = serializer.getMonth();
		        	 updateList();
		        	 
		        }else if(res == R.string.go_to){
		        	// Starts on the stored day of the shown month, unlike menu_goto, which starts
		        	// on day 1.
		        	new DatePickerDialog(this.context, R.style.DialogTheme, dateSetListener, year, month, date).show();
			        	
		        }else if(res == R.string.settings){
		        	Intent intent = new Intent(context, com.obsatra.android.birthdaycalendar.trail.Preferences.class);
			        startActivity(intent);
		        }else if(res == R.string.download_pro){
		        	startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar")));
		        }
		   
		        
		    }

		    /**
		     * Expects this activity to be hosted in a TabView and asks it to check contact
		     * permissions, tagged with LIST_CALL.
		     */
		    void CheckPermissions() {
		    	TabView mainActivity = (TabView) getParent();
		    	mainActivity.CheckContactPermissions(TabView.LIST_CALL);
		    }
		    
		    /**
		     * Opens a picker over phone rows, with the request code onActivityResult checks for.
		     */
		    void proceedAfterPermission(){
		    	int CONTACT_PICK_RESULT = RESULT_PICK_CONTACT;

				Intent contactPickerintent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(contactPickerintent, CONTACT_PICK_RESULT);
		    }
		    
		    int RESULT_PICK_CONTACT = 12456;
		    @Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data)
			{
		    	
		      // Handles only a successful pick with the picker's request code. It reads the picked
		      // row's number, contact id and name, saves the number without "-" to the event in
		      // listClickedEventId, and opens the SMS composer. Any exception thrown in between is
		      // caught and printed.
		      if (resultCode == Activity.RESULT_OK && requestCode == RESULT_PICK_CONTACT)
		      {
		    	  ContentResolver contentResolver = getContentResolver();
		    	  
		        try
		        {
		        	String contactId = null;
		        	String phoneNumber = null;
		        	String email = "";
		        	
		          Uri contactsData = data.getData();
		          
		          Cursor c = getContentResolver().query(contactsData, null, null, null, null);
		          
		          c.moveToFirst();

		          // column index of the phone number  
		          int phoneIndex = 
		          c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		          phoneNumber = c.getString(phoneIndex);

		          contactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));

		          String displayName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

					if (displayName != null) {
						displayName = displayName.replaceAll("-", " ");
					}
					
					if (Integer
							.parseInt(c
									.getString(
											c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = contentResolver.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
								new String[]{contactId}, null);
							while (pCur.moveToNext()) {
								String pno = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								 if(pno != null)
									 pno = pno.replaceAll("-", "");
							}
							pCur.close();
							
							Cursor emailCur = contentResolver.query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
									new String[]{contactId}, null);
								while (emailCur.moveToNext()) {
									    String emailAddress = emailCur.getString(
									    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
									    email = emailAddress;
								}
								emailCur.close();
					}
					
		          c.close();
		          
					ContentValues values = new ContentValues();

					// The saved number has its "-" removed, while the SMS address below gets the
					// number exactly as picked.
					values.put(Event.PHONE_NUMBER, phoneNumber.replace("-", "").toString());

					Uri uri = ContentUris.withAppendedId(getIntent().getData(), listClickedEventId);
					getContentResolver().update(uri, values, null, null);
		         
		          Intent inboxIntent = new Intent(Intent.ACTION_VIEW);
					inboxIntent.putExtra("address", phoneNumber);
					inboxIntent.setType("vnd.android-dir/mms-sms");
					try {
						startActivity(inboxIntent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(context, "No app found to send sms", Toast.LENGTH_LONG).show();
					}


		          
		        }
		        catch (Exception e)
		        {
		          e.printStackTrace();
		        }
		      }
		    }

}
