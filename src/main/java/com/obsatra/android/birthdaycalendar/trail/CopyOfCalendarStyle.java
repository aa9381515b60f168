/*
 * Shows a month calendar grid together with the stored events for the selected day, and lets the
 * user move between months, jump to today or a picked date, add, edit or delete events, and reach
 * the person behind an event by SMS, email or dialer. The selection lives in the year, month and
 * date fields. Every navigation path writes those fields and then calls setGridCellAdapterToDate,
 * which rebuilds the grid, the header and, through updateList, the event list. Tapping an event
 * opens showOptionsDialog, which records the event id. When that event has no phone number, the
 * SMS button starts a flow: contact permission, then a background contact load, then a picker
 * whose choice is saved on the event.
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
import android.content.res.Resources;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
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
 * The activity is its own click listener for the two month buttons, and the item-click listener
 * for the quick-menu popup list built in popupWindowDogs().
 */
public class CopyOfCalendarStyle extends Activity implements OnClickListener, OnItemClickListener{
	private Button prevMonth;	// Shows the previous month
	private Button nextMonth;	// Shows the next month
	private TextView monthName;	// Header of the calendar view
	private GridView weekDaysView;	// Shows the names of days
	private GridView calendarView;	// the grid that shows dates of a month
	private CalendarDateAdapter adapter;	// the adapter for calendarView
	private Calendar calendar;				// currently selected calendar

	/**
	 * -1 marks "not yet chosen". Month is zero-based as in java.util.Calendar (0 is January), and
	 * date is the day of the month.
	 */
	private int month=-1;
	private int year=-1;
	private int date=-1;
	Context context;
	
	ListView listView;
	
	boolean isFullVersionDialogShown = false;
	
	private static final int ID_ADD = 1;	// id of menu item
	private static final int ID_ACCEPT = 2;	// id of menu item
	private static final int ID_UPLOAD = 3;	// id of menu item
	
	private static final String tag="MainActivity";
	
	/**
	 * Columns fetched by updateList and showOptionsDialog; showOptionsDialog looks them up by
	 * column name rather than by position.
	 */
	public static final String[] PROJECTION = new String[] {
      "_id", 
      Event.FIRST_NAME,
      Event.DATE_OF_BIRTH, 
      Event.LAST_NAME, 
      Event.DATE,
      Event.MONTH, 
      Event.EMAIL,
      Event.PHONE_NUMBER,
      Event.SYNC_ID,
      Event.IS_YEAR_AVAILABLE,
      Event.NEXT_BIRTHDAY_DATE,
      Event.DESCRIPTION
      };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);
        
        Intent intent = getIntent();
        // Gives the intent a data URI when it arrives without one, because later steps build URIs
        // from getIntent().getData(): the options menu, the context menu, delete and the
        // contact-number update.
        if (intent.getData() == null) {
        	intent.setData(Event.CONTENT_URI);
        }
       
        context=this;
        calendar = Calendar.getInstance(Locale.getDefault());
        
        // Only the first run fills the selection from the current date; on later runs the fields
        // already hold a month, so the month being shown is kept.
        if(month==-1)
        {
        	month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DATE);
        }

    	// Sets the font of the title
    	TextView titleTextView = (TextView)findViewById(R.id.title);
    	
    	Utils.setTitleFont(titleTextView,this,false);
        
        listView = (ListView) findViewById(R.id.event_list);
        
        // Get the buttons
        prevMonth = (Button)findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);
        monthName = (TextView)findViewById(R.id.currentMonth);
        nextMonth = (Button)findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        // Get the calendarView 
        calendarView = (GridView)findViewById(R.id.calendar);
        // Initialize the weekDaysView
        weekDaysView = (GridView)findViewById(R.id.calendar_day_names);
        weekDaysView.setAdapter(new CalendarDaysAdapter(this, R.id.day));	
        
        // set the date given
        if(intent.hasExtra("date"))
        {
	        // The extra is a decimal long in string form. Long.parseLong throws
	        // NumberFormatException for anything else, and DateSerializer turns the number into
	        // year, zero-based month and day.
	        String dd = intent.getStringExtra("date");
	        long l = Long.parseLong(dd);
			DateSerializer ds = new DateSerializer(l);
			year = ds.getYear();
			month = ds.getMonth();
			date = ds.getDay();
			// Read once, so the onCreate that each resume runs keeps the month shown.
			intent.removeExtra("date");
        }
       
        setGridCellAdapterToDate();

        monthName.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
			}
		});
        
        // Long-clicking a day cell opens AddEvent for that day. Cells without a tag do nothing,
        // and returning true consumes the long click.
        calendarView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> a, View v, int pos, long arg3) {
				
				if(v.getTag() == null)
					return true;
					
				String dayOfMonth = v.getTag().toString();
				// Open a new event for the long-clicked date, given as "date-month-year"
				if(dayOfMonth!="")
				{
					// The tag splits on "-" into three integers: day, month and year, in that
					// order.
					String[] ary = dayOfMonth.split("-");
					date = Integer.parseInt(ary[0]);
					month = Integer.parseInt(ary[1]);
					year = Integer.parseInt(ary[2]);
					
					// Serializes the chosen day and passes it as the same "date" string extra that
					// this activity also reads in onCreate.
					DateSerializer ds = new DateSerializer(year, month, date, 0, 0);
					Intent intent = new Intent(context, AddEvent.class);
					intent.putExtra("date", ""+ ds.getSerializedDate());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// Redraws the grid and list so they already show the long-clicked day.
					setGridCellAdapterToDate();
				}
				return false;
			}
		});
        
        // A plain click only changes the selection and redraws; it does not create an event.
        calendarView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int pos, long arg3) {
					if(v.getTag() != null)
					{
						if(v.getTag().toString()!="")
						{
							String dayOfMonth = v.getTag().toString();
							// Select the clicked date, given as "date-month-year"
							if(dayOfMonth!="")
							{
								String[] ary = dayOfMonth.split("-");
								date = Integer.parseInt(ary[0]);
								month = Integer.parseInt(ary[1]);
								year = Integer.parseInt(ary[2]);
									setGridCellAdapterToDate();
							}
						}
					}
			}
		});
        
		Theme theme = Preferences.getCalendarTheme(this);
		
    	// apply the theme to the calendar view
    	RelativeLayout hookLayout = (RelativeLayout)findViewById(R.id.calendar_hook);
		FrameLayout headerLayout = (FrameLayout) findViewById(R.id.calendar_header);
		GridView dayHeaderLayout = (GridView)findViewById(R.id.calendar_day_names);
		GridView dateGrid = (GridView)findViewById(R.id.calendar);
		
		// A theme without a hook leaves the hook layout INVISIBLE, which still takes space, and
		// shrinks it to 13 dp converted to pixels. A theme with a hook shows it and brings it in
		// front of its siblings.
		if(!theme.hasHook())
		{
			hookLayout.setVisibility(View.INVISIBLE);
	    	hookLayout.getLayoutParams().height  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());

		}
		else
		{
			hookLayout.setVisibility(View.VISIBLE);
			hookLayout.bringToFront();
		}
    	dayHeaderLayout.setBackgroundResource(theme.getDayHeader());
    	headerLayout.setBackgroundResource(theme.getHeaderBackground());
    	if(theme.hasDateGridBackground())
    		dateGrid.setBackgroundResource(theme.getDateGridBackground());
    	
    	if(theme.hasDateGridBackgroundColor())
    		dateGrid.setBackgroundColor(theme.getDateGridBackgroundColor());
    	dateGrid.setBackgroundColor(theme.getDateGridBackgroundColor());
    	
    	// Set the navigation buttons
    	prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
    	nextMonth.setBackgroundResource(theme.getNextMonthIcon());
    	monthName.setTextColor(theme.getHeaderColor());
    	
    	// If there is a selected font
    	if(theme.getMonthNameFontStyle(context)!=null && Utils.getIsEnglishLang(context))
    		monthName.setTypeface(theme.getMonthNameFontStyle(context));
    	
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	// Splits the display width evenly among seven day columns using integer division. For
    	// example, 720 px gives 102 px per column, and the 6 px left over is not assigned.
    	int spacing = width / 7;
    	dayHeaderLayout.setColumnWidth(spacing);
    	dateGrid.setColumnWidth(spacing);
    	
    	
		List<String> items = new ArrayList<String>();
		// Each quick-menu entry is "label::stringResourceId". dogsAdapter shows the label and
		// stores the id as the view tag, and onItemClick parses that tag back to compare it with
		// the R.string constants.
		items.add(getString(R.string.today) + "::" + R.string.today);
		items.add(getString(R.string.go_to) + "::" + R.string.go_to);
		items.add(getString(R.string.settings) + "::" + R.string.settings);
		items.add(getString(R.string.download_pro) + "::" + R.string.download_pro);

		popUpContents = new String[items.size()];
		items.toArray(popUpContents);

		// initialize pop up window
		popupWindowDogs = popupWindowDogs();

		TextView btnMore = (TextView) findViewById(R.id.more);
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the quick menu under the "more" view, shifted 1 px to the left.
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});
    }

    /**
     * Lists the events whose stored month and day match the selection, whatever their year, and
     * replaces the list adapter and its click handling.
     */
    void updateList()
    {
     // Create query parameters
        String[] listProjection = new String[] { Event.FIRST_NAME};
        int[] listViews = new int[] {android.R.id.text1, android.R.id.text2};

        String whereClause = Event.MONTH + " = " + month + " AND " + Event.DATE + " = " + date;
        
		Calendar ca = Calendar.getInstance();
	    // Setting day 1 of the selected month lets getActualMaximum report that month's length,
	    // for example 28 for February in a non-leap year.
	    ca.set(year, month, 1);
	    int end = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        // On the 28th of a 28-day February, also show the events of the 29th
        if(month==1 && end == 28 && date == 28)
        {
        	// Month 1 is February because months are zero-based; ">=" makes the query return every
        	// stored day from 28 upward in that month.
        	whereClause = Event.MONTH + " = " + month + " AND  " + Event.DATE + " >= " + date; 
        }
        
        String orderBy = Event.DEFAULT_SORT_ORDER;

        // Run the query
        Cursor cursor = getContentResolver().query(Event.CONTENT_URI, PROJECTION, whereClause, null,  orderBy);
        // The list's previous cursor is closed once this one replaces it.
        if(listCursor != null)
        	listCursor.close();
        listCursor = cursor;
        TextView noEventTV = (TextView) findViewById(R.id.no_event);
        // The "no event" text is shown only when the query returns zero rows.
        if(cursor.getCount() == 0)
        	noEventTV.setVisibility(View.VISIBLE);
        else
        	noEventTV.setVisibility(View.GONE);
        
        // Move to the first item to iterate
        cursor.moveToFirst();

        // Display the events
        ListAdapter adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, cursor, false, listProjection, listViews);
        listView.setAdapter(adapter);
        
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(sage);
        listView.setDividerHeight(1);
        
        // The row id the adapter reports is handed on as the event _id to look up.
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				showOptionsDialog(id);
			}
		});
        
        // Registering the activity lets a long press on a row reach onCreateContextMenu and its
        // edit and delete items.
        listView.setOnCreateContextMenuListener(this);
    }
    
    /**
     * Loads one event by _id and shows a dialog with SMS, email, call and cancel buttons. Nothing
     * is shown if no row matches.
     */
    void showOptionsDialog(long contactId)
    {
    	// Kept so the contact picker in showContactsList can later write the chosen number onto
    	// this event.
    	listClickedEventId = contactId;

    	String whereClause = "_id = " + contactId;
    	Cursor cursor = getContentResolver().query(Event.CONTENT_URI, PROJECTION, whereClause, null, null);
    	
    	if(cursor.getCount() == 0)
    	{
    		if(cursor != null)
    			cursor.close();
        	return;
    	}
    	cursor.moveToFirst();
    	
    	String name = cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME)) +" "+ cursor.getString(cursor.getColumnIndex(Event.LAST_NAME));
    	String phoneNumber = cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER));
    	String email = cursor.getString(cursor.getColumnIndex(Event.EMAIL));
    	
    	if(cursor != null)
			cursor.close();
    	
    	 final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);

		    dialog.setContentView(R.layout.dialog);
		    dialog.setCancelable(true);
		    
		    TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		    tvTitle.setText(getString(R.string.message_name, name).trim());
		    
		     	Utils.setTitleFont(tvTitle,getBaseContext(),false);
		     	
		     	TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		     	text.setText(getString(R.string.birthday_message, name).trim());
		     	
		    Button sendSMS = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		    Button sendEmail = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		    // This button is labelled and used as the call button; it is hidden when the trimmed
		    // number is empty.
		    Button publish = (Button) dialog.findViewById(R.id.bmessageDialogContinue);
		    Button cancel = (Button) dialog.findViewById(R.id.bmessageDialogCancel);
		    
		    sendSMS.setText(R.string.send_sms);
		    sendEmail.setText(R.string.send_email);
		    cancel.setText(R.string.post_to_wall);
		    publish.setText(R.string.call);

		    sendSMS.setVisibility(View.VISIBLE);
		    cancel.setVisibility(View.VISIBLE);
		    sendEmail.setVisibility(View.VISIBLE);
		    publish.setVisibility(View.VISIBLE);
		    
		    if(phoneNumber==null || phoneNumber.trim().length()==0)
		    	publish.setVisibility(View.GONE);
		    
		    // The email button is hidden when the event has no address. The SMS button stays
		    // visible, because it also serves as the entry to the contact picker.
		    if(email==null || email.length()==0)
		    	sendEmail.setVisibility(View.GONE);
		    
	    
		    cancel.setText(R.string.cancel);
		    
		 // sms
			sendSMS.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no number stored, the dialog closes and the contact-permission flow
					// starts; it ends in showContactsList, where picking a contact fills the
					// number.
					if( phoneNumber == null || phoneNumber.length() == 0)
					{

						dialog.dismiss();
						CheckPermissions();
						return;
					}
					else {
						try {
							// ACTION_VIEW with the MMS/SMS type and an "address" extra opens the
							// messaging app with the number filled in; a toast appears if no app
							// handles it.
							Intent smsIntent = new Intent(Intent.ACTION_VIEW);
							smsIntent.putExtra("address", phoneNumber);
							smsIntent.setType("vnd.android-dir/mms-sms");
							startActivity(smsIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, R.string.no_sms_app,
									Toast.LENGTH_LONG).show();
						}
					}
					dialog.dismiss();
				}
			});

			// email
			sendEmail.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// ACTION_SEND with type message/rfc822 goes through a chooser. If no client
					// exists, a toast appears and the dialog stays open because the method returns
					// before dismiss.
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { email });
					emailIntent.setType("message/rfc822");
					try {
						startActivity(Intent.createChooser(emailIntent,
								getResources().getString(R.string.sending_mail)));
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(context, R.string.no_email_clients,
								Toast.LENGTH_SHORT).show();
						return;
					}
					dialog.dismiss();
				}
			});

			publish.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// ACTION_DIAL with a "tel:" URI only opens the dialer with the number filled
					// in. A number made only of spaces returns early and leaves the dialog open.
					if( phoneNumber!=null && phoneNumber.length()!=0)
					{
						String relativeNumber;

						try {
							relativeNumber = phoneNumber.trim();
							if (relativeNumber.equals(""))
								return;
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:"
									+ relativeNumber));
							startActivity(callIntent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getBaseContext(), R.string.call_failed,
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

            dialog.show();
    }

    /**
     * The common redraw step: it creates a fresh grid adapter for the current year, month and
     * date, keeps calendar in step, updates the header text and finally requeries the event list.
     */
    private void setGridCellAdapterToDate() {
    	
    	adapter = new CalendarDateAdapter(getApplicationContext(), R.id.day, month, year, date);
	    calendar.set(year, month, date);
	    adapter.notifyDataSetChanged();
	    calendarView.setAdapter(adapter);
	    monthName.setText(Utils.getMonthAsString(month, getBaseContext()));
	    
	    updateList();
    }

	/**
	 * Months wrap across years. Previous from month 0 gives month 11 of year-1, and next from
	 * month 11 gives month 0 of year+1. The day field is left unchanged.
	 */
	public void onClick(View v) {
		if (v == prevMonth) {
			if (month <= 0) {
	            month = 11;
	            year--;
	        } else {
	            month--;
	        }
			setGridCellAdapterToDate();
        }
        if (v == nextMonth) {
            if (month >= 11) {
                month = 0;
                year++;
            } else {
                month++;
            }
            setGridCellAdapterToDate();
        }
	}

	
	/**
	 * Stuff for creating the menu
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Clears and re-inflates the menu each time it is prepared, so the lock item follows the
		// password state at that moment.
		menu.clear();
		// Inflate the menu
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_options_menu, menu);
	    
	    Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // Adds menu entries for any activities that declare CATEGORY_ALTERNATIVE for the current
        // data URI.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CopyOfCalendarStyle.class), null, intent, 0, null);
	    
        // The lock item is visible only when Preferences holds a password; choosing it finishes
        // this activity.
        if(Preferences.getPassword(getBaseContext())==null)
        {
        	MenuItem m = menu.findItem(R.id.menu_lock);
        	m.setEnabled(false);
        	m.setVisible(false);
        }
        else
        {
        	MenuItem m = menu.findItem(R.id.menu_lock);
        	m.setEnabled(true);
        	m.setVisible(true);
        }
	    return super.onPrepareOptionsMenu(menu);
    }
	    
    
    /**
	 * Handles the selection of an options menu item
	 * @param item
	 * @return
	 */

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId())
		{
		    case R.id.menu_add_event:
		    	 // Open a new event for the first day of the shown month
		         DateSerializer ds = new DateSerializer(year, month, 1, 0, 0);
		    	Intent in = new Intent(getBaseContext(), AddEvent.class);
		    	in.putExtra("date", "" + ds.getSerializedDate());
		    	startActivity(in);
		    	return true;
		    case R.id.menu_goto:
		    	// The picker opens on the current selection, and its result arrives in
		    	// dateSetListener.
		    	new DatePickerDialog(context, R.style.DialogTheme, dateSetListener, year, month, date).show();
		    	return true;
		    case R.id.menu_today:
		    	// Takes year, month and day from a newly built DateSerializer and redraws.
		    	DateSerializer n = new DateSerializer();
				year = n.getYear();
				month = n.getMonth();
				date = n.getDay();
		    	setGridCellAdapterToDate();
		    	return true;
		    case R.id.menu_lock:
		    	finish();
		    	return true;
		    default:
		        return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;

		try {
		    // Menus that do not come from an adapter row carry other info types and get no context
		    // menu.
		    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
		    return;
		}
		
		// Inflate the menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		
		// Builds the row's URI by appending its id to the activity's data URI, so alternative
		// activities receive that single event.
		Uri uri = Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id) );
		
		Intent intent = new Intent(null, uri);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CopyOfCalendarStyle.class), null, intent, 0, null);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try 
		{
		    info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
		    return false;
		}
		
		Uri incomingUri = getIntent().getData();
		// URI of the selected event, used by delete.
		Uri noteUri = ContentUris.withAppendedId(incomingUri, info.id);
		
		switch (item.getItemId()) 
		{
		    case R.id.context_edit:
		    	Intent i = new Intent(getBaseContext(), AddEvent.class);
				// AddEvent receives the id as a string extra named "_id".
				i.putExtra("_id", ""+info.id);
				startActivity(i);
		    	return true;
		   
		    case R.id.context_delete:
		    	// Delete the event
		        getContentResolver().delete(noteUri, null, null);
		        // Deleting an event also triggers a widget refresh, so home-screen widgets do not
		        // keep showing it.
		        updateWidget();
		        return true;
	
		    default:
		        return super.onContextItemSelected(item);
		}
	}
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// DatePicker months are zero-based like the fields, so the values are copied as they are.
		public void onDateSet(DatePicker view, int syear, int smonth, int sday) {
			
			year = syear;
			month = smonth;
			date = sday;
			
			setGridCellAdapterToDate();

		}
	};
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Every resume re-runs onCreate, which rebuilds the views, theme, popup and event list.
		// month is no longer -1 by then, and the "date" extra is removed when first read, so the
		// shown month survives.
		onCreate(null);
	}
	
	/**
	 * Sends ACTION_APPWIDGET_UPDATE, with all current widget ids, to each of the two widget
	 * providers so both redraw from the provider data.
	 */
	void updateWidget()
	{
		// send an update to widgets
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(),  WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
		sendBroadcast(intent);

		// send an update to widgets
		Intent intent1 = new Intent(this, WidgetProviderUpcoming.class);
		intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids1 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(),   WidgetProviderUpcoming.class));
		intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids1);
		sendBroadcast(intent1);
	}
	
	// Contacts
	ProgressDialog progressDialog;

	ArrayList<String> contactNames = new ArrayList<String>();
	ArrayList<String> contactDetails = new ArrayList<String>();

    /**
     * Created in a field initializer while the activity is constructed, so handleMessage runs on
     * the thread that built the activity; the progress and contact dialogs are handled there
     * rather than on the loader thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {               	
            dismissProgressDialog();

        	showContactsList();
        }               
    };
    
    /**
     * Shows a spinner, fills contactNames and contactDetails on a new thread, then posts an empty
     * message so mHandler closes the spinner and opens the picker.
     */
    protected void noContactNumberAction() {

    	showProgressDialog();

		 Runnable r = new Runnable() {
			 public void run() {
				 loadContacts();
					  
					//After thread is over, you need to tell the handler to cancel the progress bar.
				 mHandler.sendEmptyMessage(0);
			  }
		  };
		  //Create a new thread
		  Thread t = new Thread (r);
		  t.start();
    }
    
    private void showProgressDialog() {
        // Each call replaces progressDialog, so dismissProgressDialog closes only the most recent
        // one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //show a spinner progress bar
        progressDialog.setMessage(context.getResources().getString(R.string.loading_contacts)); //set the message
        progressDialog.show();
    }

    // Call when contact details page is ready 
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    Cursor listCursor;
    long listClickedEventId=0;
    
    /**
     * Shows the loaded contacts in a dialog. The back button appears only when the preference asks
     * for it, and choosing a contact stores its number on the clicked event and opens SMS.
     */
    public void showContactsList(){

	    final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
	    dialog.setContentView(R.layout.list_layout);
	    dialog.setCancelable(true);
	    
	    Button title = (Button) dialog.findViewById(R.id.style);
		    	
	    boolean isShownBackbutton = Preferences.getIsShownBackButton(context);
	    	
    	if(isShownBackbutton)
    	{
	    	title.setBackgroundResource(R.drawable.back);
    		
    		title.setVisibility(View.VISIBLE);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
	        });
		}
		    	else
		    	{
		    		title.setVisibility(View.GONE);
		    	}
	    
	    // Create query parameters
        String[] listProjection = new String[] { Event.FIRST_NAME};
        int[] listViews = new int[] {android.R.id.text1, android.R.id.text2};

        // Display the contacts
        ListView list = (ListView) dialog.findViewById(R.id.list);
        
        ListAdapter adapter = new SimpleCursorAdapterContactList(context, R.layout.more, contactNames, contactDetails, listProjection, listViews);
        list.setAdapter(adapter);
        
        list.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
        list.setDivider(sage);
        list.setDividerHeight(1);
        
        list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				
				// Each details entry is "id-name-number-email-birthday". loadContacts strips "-"
				// from the name and number, so index 2 is always the number. Email and birthday
				// default to a single space, so split does not drop them as trailing empty strings
				// and the length stays above 4.
				String[] ary = contactDetails.get(position).split("-");
				
				if(ary.length > 4){
					
					String relativeNumber = ary[2];
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					
					// store the chosen number with the clicked event
					ContentValues cv = new ContentValues();
				     // Writes the picked number into the event recorded in listClickedEventId
				     // before opening the messaging app.
				     cv.put(Event.PHONE_NUMBER,relativeNumber.toString());

				     Uri incomingUri = getIntent().getData();
				        
				     Uri noteUri = ContentUris.withAppendedId(incomingUri, listClickedEventId);

				      getContentResolver().update(noteUri, cv, null, null);
				      
					try {
						smsIntent.putExtra("address", relativeNumber);
						smsIntent.setType("vnd.android-dir/mms-sms");
						startActivity(smsIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
					}
				}
				dialog.dismiss();
			}
        });
        
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        tvTitle.setText(R.string.contacts);
        
     // Set the title style setTitleFont
        Utils.setTitleFont(tvTitle,getBaseContext(), false);
        
        Button addContact = (Button) dialog.findViewById(R.id.add_to_list); 
        addContact.setBackgroundResource(R.drawable.title_gradient_bg);
        	    
	    dialog.show();
	}
    
    
	/**
	 * Runs on the loader thread. It reads every contact sorted by display name and keeps only
	 * those with a non-empty name and at least one phone number. For each one it adds the name,
	 * and a details string holding id, name, last phone number, last email and birthday.
	 */
	public void loadContacts(){
		ContentResolver cr = getContentResolver();
		String co = ContactsContract.Contacts.DISPLAY_NAME;
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, co + " ASC");

	    // The two lists are cleared only when the device has at least one contact; otherwise the
	    // earlier contents stay.
	    if (cur.getCount() > 0) {
	    	// clear existing list
	    	contactNames.clear();
	    	contactDetails.clear();
	    	
	        while (cur.moveToNext()) {
	        	String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	        	
	        	String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        	
	        	// Hyphens are replaced because "-" separates fields in contactDetails: the name
	        	// gets spaces, the number loses them, and the birthday turns them into "/".
	        	if(name != null)
	        		name = name.replaceAll("-", " ");
	        	else
	        		name = "";
		          	
	        	String relativeNumber="";

	            if (Integer.parseInt(cur.getString(
	            		cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	                Cursor pCur = cr.query(
	                		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	                		null, 
	                		ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
	                		new String[]{id}, null);
	                // When a contact has several numbers, each one overwrites the previous, so the
	                // last one returned is kept.
	                while (pCur.moveToNext()) {
	                    String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    if(phone == null)
	                    	phone = "";
	                    
	                    phone = phone.replaceAll("-", "");
	                    						            
	                    relativeNumber=phone;
	                }
	                pCur.close();

	                // get email
	                Cursor emailCur = cr.query( 
	                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
	                        null,
	                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
	                        new String[]{id}, null); 
	                String email = " ";
	                while (emailCur.moveToNext()) { 
	                    // the last email address is kept
	                    email = emailCur.getString(
	                                  emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	                   
	                }
	                emailCur.close();
	                
	                /** Get Birthday **/
					String[] premissions = {
							ContactsContract.CommonDataKinds.Event.START_DATE,
							ContactsContract.CommonDataKinds.Event.TYPE,
							ContactsContract.CommonDataKinds.Event.MIMETYPE
					};
					// Selects birthday rows of the Event MIME type for this contact. The contact
					// id is concatenated into the condition rather than passed as an argument.
					String selection = ContactsContract.CommonDataKinds.Event.TYPE  +" = "+ ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
							+ " and "+ ContactsContract.Data.MIMETYPE +" = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE+"'"
							+ " and " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + id;
					String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;

					Cursor evtCur = cr.query(ContactsContract.Data.CONTENT_URI, premissions, selection, null, sortOrder);
					
					String date = " ";

					if(evtCur.getCount()>0){
						// As with phone and email, the last birthday row returned wins.
						while (evtCur.moveToNext()) { 
		                	
		                    date = evtCur.getString(
		                            evtCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
		                    
		                    date = date.replace("-", "/");
		                }
					}
					evtCur.close();
	                

	                
	                String rNumber = relativeNumber.trim();

	        	    if(id != ""){
	        	    	if(!"".equals(name) && rNumber.length() > 0)
	        	    	{
	        	    		contactNames.add(name);
	        	    		
	        	    		String contact = id+"-"+name+"-"+rNumber+"-"+email+"-"+date;
	        	    		
	        	    		contactDetails.add(contact);
	        	    	}
	        	    }	             
	            }
	             
	        }
	   }
	   cur.close();
	}
	
	/** Quick menu appears when the more button from main screen is pressed **/
	PopupWindow popupWindowDogs;
	String[] popUpContents;

	/**
	 * Wraps a ListView of popUpContents in a focusable PopupWindow 210 dp wide with wrap-content
	 * height. Item clicks go to this activity's onItemClick.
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

		// some other visual settings for popup window
		popupWindow.setFocusable(true);
		// The width passes through the density scaling in GetDipsFromPixel.
		popupWindow.setWidth(GetDipsFromPixel(210,getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}
	
	private ArrayAdapter<String> dogsAdapter(String[] popUpContents) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, popUpContents) {
			// Builds a new TextView for every row without reusing convertView. The visible text is
			// the part before "::" and the tag is the resource id after it.
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				String[] ary = item.split("::");
				String text = ary[0];
				String id = ary[1];
				
				// visual settings for the list item
				TextView listItem = new TextView(CopyOfCalendarStyle.this);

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


	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// The cast holds because dogsAdapter creates each row view with this activity as its
		// context.
		CopyOfCalendarStyle activity = (CopyOfCalendarStyle) view.getContext();

		Animation animation = AnimationUtils.loadAnimation(view.getContext(),
				android.R.anim.fade_in);
		// A 10 ms fade gives brief feedback before the popup is dismissed.
		animation.setDuration(10);
		view.startAnimation(animation);

		activity.popupWindowDogs.dismiss();
		
		// Turns the tag back into the R.string id that was stored in popUpContents.
		int tag = Integer.parseInt(((TextView) view).getTag().toString());
		
		if(tag == R.string.today)
		{
			DateSerializer n = new DateSerializer();
			year = n.getYear();
			month = n.getMonth();
			date = n.getDay();
	    	setGridCellAdapterToDate();
		}
		
		else if(tag == R.string.go_to)
		{
			new DatePickerDialog(this.context, R.style.DialogTheme, dateSetListener, year, month, date).show();
		}
		else if(tag == R.string.settings)
		{
			Intent intent = new Intent(this.context, Preferences.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Multiplies the value by the display density and adds 0.5 before truncating, which rounds it.
	 * For example, 210 at density 1.5 gives 315.5, which becomes 315.
	 */
	public static int GetDipsFromPixel(int pixels,Resources r)
	{
	    // Get the screen's density scale
	    final float scale = r.getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
	
	/**
	 * Works only when this activity is hosted inside a TabView, since getParent() is cast to that
	 * type. The CALENDAR_CALL constant identifies this screen's request.
	 */
	void CheckPermissions()
	{
		((TabView) getParent()).CheckContactPermissions(TabView.CALENDAR_CALL);
	}

	/**
	 * Continues the SMS contact flow once permission is granted, by loading contacts in the
	 * background.
	 */
	void proceedAfterPermission() {
		noContactNumberAction();
	}
}
