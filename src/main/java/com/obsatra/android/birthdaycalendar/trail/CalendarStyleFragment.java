/*
 * Shows a month grid of dates and, beneath it, the stored events for the selected day, with
 * messaging, email and dialing for a listed person. The selected day lives in the month, year and
 * date fields. The arrow buttons, grid taps, the popup's today and go-to entries and the date
 * picker all write those fields and then call setGridCellAdapterToDate, which rebuilds the grid
 * adapter and calls updateList to query the event provider again. init wires the views, theme and
 * popup, and runs from both onActivityCreated and onResume. Tapping a listed event opens
 * showOptionsDialog, which records the event id so the contact-picking paths can later write a
 * chosen phone number back to that event.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the month arrows and as the item listener for the overflow popup
 * list, so onClick and onItemClick below dispatch on which view or tag fired.
 */
public class CalendarStyleFragment extends Fragment implements OnClickListener,AdapterView.OnItemClickListener  {

    private static final int ID_ADD = 1;
	private static final int ID_ACCEPT = 2;
	private static final int ID_UPLOAD = 3;
    private static final String tag = "MainActivity";
    private TextView monthName;
    private Button nextMonth;
    private Button prevMonth;
    private GridView calendarView;
    private GridView weekDaysView;
    private CalendarDateAdapter adapter;
    private Calendar calendar;
    /**
     * The selected day, with month zero-based as in Calendar.MONTH (0 is January, 11 is December);
     * -1 in month marks that init has not yet seeded them from the current date.
     */
    private int month = -1, year = -1, date = -1;
    /**
     * Cursor currently backing the event list; updateList closes it when a new query replaces it.
     */
    Cursor listCursor;
    /**
     * Id of the event last tapped in the list, set by showOptionsDialog and read when a picked
     * contact's number is saved back to that event; 0 until a row is tapped.
     */
    long listClickedEventId=0;
   
    ListView listView;
    	
        
	/**
	 * Columns read from the event provider by updateList and showOptionsDialog; showOptionsDialog
	 * looks columns up by name rather than by position.
	 */
	public static final String[] PROJECTION = new String[] {
        Event._ID, // 0
        Event.FIRST_NAME, // 1
        Event.DATE_OF_BIRTH,//2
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
	Context context;
	@Override
	public View onCreateView(LayoutInflater _inflator,
			ViewGroup _container, Bundle _savedState) {
		// Asks the host to call this fragment's options-menu callbacks; inflation passes false so
		// the container attaches the root itself.
		this.setHasOptionsMenu(true);
		View root = _inflator.inflate(R.layout.calendar_view, _container, false);
		return root;
	}
	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		super.onActivityCreated(_savedInstanceState);
		// init calls getView(), which exists by this point because onCreateView has already
		// returned the root.
		init();
	}
    /**
     * Receives the go-to date picker's result; DatePicker reports months zero-based, matching the
     * month field, so the values are stored as given before the grid and list are rebuilt.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            date = selectedDay;
            setGridCellAdapterToDate();
        }
    };
    /**
     * Despite its name, multiplies a dp count by the screen density and rounds to the nearest
     * pixel by adding 0.5 before truncation: 160 at density 2.625 gives 420.5, which truncates to
     * 420.
     */
    public static int GetDipsFromPixel(int pixels,Resources r)
    {
        // Get the screen's density scale
        final float scale = r.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }  
    TextView moreCalendar;
    void init(){
    	this.context = getContext();
        calendar = Calendar.getInstance(Locale.getDefault());

        // Only the first run seeds the date from the clock; because init also runs on each
        // onResume, later runs keep whatever day the user navigated to.
        if (month == -1) {
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date = calendar.get(Calendar.DATE);
        }
        
        TextView title = (TextView)getView().findViewById(R.id.title);
        
        Utils.setTitleFont(title, context,true);  

    	listView = (ListView) getView().findViewById(R.id.event_list);
    	prevMonth = (Button) getView().findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        monthName = (TextView) getView().findViewById(R.id.currentMonth);
        
        nextMonth = (Button) getView().findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        
        moreCalendar = (TextView)getView().findViewById(R.id.more);

        calendarView = (GridView)getView().findViewById(R.id.calendar);
        weekDaysView = (GridView)getView().findViewById(R.id.calendar_day_names);
        // Weekday names use their own adapter; the date grid's adapter is built in
        // setGridCellAdapterToDate, which also fills the event list, so the list view must already
        // be found above.
        weekDaysView.setAdapter(new CalendarDaysAdapter(context,R.id.day));
        setGridCellAdapterToDate();      
       
        monthName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        calendarView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

                // Grid cells without a tag carry no date; returning true consumes the long press
                // so nothing else reacts to it.
                if(view.getTag()==null)
                {
                    return true;
                }

				String passedDate = view.getTag().toString();
				
				if (passedDate != "") {

					// Cell tags hold day, month and year separated by dashes, parsed here in that
					// order into the selection fields.
					String[] datePassedArray = passedDate.split("-");
					
					date = Integer.parseInt(datePassedArray[0]);
					month = Integer.parseInt(datePassedArray[1]);
					year = Integer.parseInt(datePassedArray[2]);
					
					// The chosen day is serialized and passed to the add-event screen as the date
					// extra; the new-task flag is set because the start goes through the stored
					// Context rather than the fragment.
					String inputDate = "" + new DateSerializer(year, month, date, 0, 0).getSerializedDate();
					
					Intent intent = new Intent(context, AddEvent.class);
					intent.putExtra("date", "" + inputDate);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					setGridCellAdapterToDate();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
        });

        calendarView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

                // A plain tap only moves the selection: the fields are rewritten from the tag and
                // the grid and list rebuilt, with no screen opened.
                if(view.getTag()==null)
                {
                    return;
                }

				String passedDate = view.getTag().toString();
				
				if (passedDate != "") {

					String[] datePassedArray = passedDate.split("-");
					date = Integer.parseInt(datePassedArray[0]);
					month = Integer.parseInt(datePassedArray[1]);
					year = Integer.parseInt(datePassedArray[2]);
					setGridCellAdapterToDate();

				}
            }
        });

        // Each styling call below takes a resource or colour from the theme chosen in preferences.
        Theme calendarTheme = Preferences.getCalendarTheme(context);
        
        RelativeLayout calendarHook = (RelativeLayout)getView().findViewById(R.id.calendar_hook);
        FrameLayout calendarHeader = (FrameLayout)getView().findViewById(R.id.calendar_header);
        GridView dayHeader = (GridView)getView().findViewById(R.id.calendar_day_names);
        GridView calendarView = (GridView)getView().findViewById(R.id.calendar);
        
        
        // Themes without a hook keep the hook view invisible rather than gone so it still occupies
        // space, and its layout height is set to 13dp converted to pixels for the current display.
        if(!calendarTheme.hasHook()){
        	calendarHook.setVisibility(View.INVISIBLE);
        	
        	LayoutParams params = calendarHook.getLayoutParams();
        	params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
       
        	
        } else {
        	calendarHook.setVisibility(View.VISIBLE);
        	calendarHook.bringToFront();
        }

        

        dayHeader.setBackgroundResource(calendarTheme.getDayHeader());

        calendarHeader.setBackgroundResource(calendarTheme.getHeaderBackground());

        if(calendarTheme.hasDateGridBackground()){
        	calendarView.setBackgroundResource(calendarTheme.getDateGridBackground());
        }

        if(calendarTheme.hasDateGridBackgroundColor()){
        	calendarView.setBackgroundColor(calendarTheme.getDateGridBackgroundColor());
        }
        
        calendarView.setBackgroundColor(calendarTheme.getDateGridBackgroundColor());
        prevMonth.setBackgroundResource(calendarTheme.getPreviousMonthIcon());
        nextMonth.setBackgroundResource(calendarTheme.getNextMonthIcon());
        monthName.setTextColor(calendarTheme.getHeaderColor());

        // A custom month font is applied only when the theme supplies one and the app's language
        // check reports English.
        if(calendarTheme.getMonthNameFontStyle(context)!=null && Utils.getIsEnglishLang(context)){
        	monthName.setTypeface(calendarTheme.getMonthNameFontStyle(context));
        }

        
        Display display = getActivity().getWindowManager().getDefaultDisplay();
	    int width = display.getWidth();
	    
	    
        // Each of the seven columns gets an equal share of the display width, so on a
        // 1080-pixel-wide display a column is 154 pixels, since integer division drops the
        // remainder.
        dayHeader.setColumnWidth(width/7);
        calendarView.setColumnWidth(width/7);

        List<String> contentList = new ArrayList<String>();
        
        // Popup entries are stored as label::resourceId so the adapter can display the label and
        // tag each row with the id, which onItemClick parses back to tell the entries apart
        // regardless of language.
        contentList.add(getString(R.string.today) + "::" + R.string.today);
        contentList.add(getString(R.string.go_to) + "::" + R.string.go_to);
        contentList.add(getString(R.string.settings) + "::" + R.string.settings);
        
        popUpContents = new String[contentList.size()];
		contentList.toArray(popUpContents);
        
        // The popup must be built after popUpContents is filled, since its adapter is created from
        // that array.
        popupWindowDogs = popupWindowDogs();   
		
		moreCalendar.setVisibility(View.VISIBLE);
		moreCalendar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The popup is anchored below the more button, shifted one pixel to the left.
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});


		// Registered last, after all the views it pads have been found and styled.
		applyDisplayCutouts();
    }

	/**
	 * Checks if there are display cutouts for the layout.
	 * In this case, the left/right/top insets are added to the padding of the
	 * relevant views.
	 */
	private void applyDisplayCutouts()
	{
		// The header takes the top inset as well as the sides, while the views below it take only
		// left and right padding, so content clears cutouts and system bars horizontally and the
		// top inset is applied only once.
		ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById( R.id.header), (v, insets) ->
		{
			Insets barInsets = insets.getInsets(
					WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout()
			);

			v.setPadding( barInsets.left, barInsets.top, barInsets.right, 0 );

			getView().findViewById( R.id.calendar_hook ).setPadding( barInsets.left, 0, barInsets.right, 0 );

			getView().findViewById( R.id.calendar_header ).setPadding( barInsets.left, 0, barInsets.right, 0 );
			getView().findViewById( R.id.calendar_day_names ).setPadding( barInsets.left, 0, barInsets.right, 0 );
			getView().findViewById( R.id.calendar ).setPadding( barInsets.left, 0, barInsets.right, 0 );

			getView().findViewById( R.id.event_list ).setPadding( barInsets.left, 0, barInsets.right, 0 );
			getView().findViewById( R.id.no_event ).setPadding( barInsets.left, 0, barInsets.right, 0 );

			// Returning the insets unconsumed lets other views still receive them.
			return insets;
		});
	}

    void updateList() {
		
		String[] fromColumns = { Event.FIRST_NAME };
        int[] toViews = { android.R.id.text1 , android.R.id.text2  };
        
        // Events match the selected day by the stored month and date columns alone, so an event
        // shows on that day in every year.
        String whereCondition = Event.MONTH + " = " + month + " AND " + Event.DATE + " = "+ date;

        // In a February (month 1) that has 28 days, selecting the 28th widens the match to dates
        // of 28 or later, so 29 February events appear on the 28th: for 2023 the clause becomes
        // month = 1 AND date >= 28.
        if(month == 1){
        	Calendar calendar = Calendar.getInstance();
        	calendar.set(year, month, 1);
        	int amDate = calendar.getActualMaximum(Calendar.DATE);
        	if(amDate == 28){
        		if(date == 28){
        			whereCondition = Event.MONTH + " = " + month + " AND  " + Event.DATE + " >= "+ date;
        		}
        	}
        }
        
        String sortOrder = Event.DEFAULT_SORT_ORDER;
        Cursor cursor = getContext().getContentResolver().query(Event.CONTENT_URI, PROJECTION, whereCondition, null, sortOrder);        
        // The activity manages this cursor with its own lifecycle and closes it when destroyed.
        // The list's previous cursor is released and closed once this one replaces it.
        getActivity().startManagingCursor(cursor);
        if (listCursor != null) {
        	getActivity().stopManagingCursor(listCursor);
        	listCursor.close();
        }
        listCursor = cursor;
        TextView textNoEvent = (TextView) getView().findViewById(R.id.no_event);
        
        // The empty-state text is shown only when the query returns no rows and is hidden
        // otherwise.
        if(cursor.getCount()==0){
        	
        	textNoEvent.setVisibility(View.VISIBLE);		    	
        	
        } else{
        	
        	textNoEvent.setVisibility(View.GONE);		    	
       
        }
			
		
        cursor.moveToFirst();
       
		SimpleCursorAdapterEventList events = new SimpleCursorAdapterEventList(
				context, R.layout.list_item, cursor,false, fromColumns, toViews);
		
        // A new adapter is built around the fresh cursor on every refresh.
        listView.setAdapter(events);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        
        Drawable lineDrawable = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(lineDrawable);
        listView.setDividerHeight(1);
        
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				// The last argument is the row id reported by the adapter, which showOptionsDialog
				// uses as the event's _ID.
				showOptionsDialog(arg3);
			}
		});
    
        // Registers this fragment to build the long-press context menu for list rows.
        listView.setOnCreateContextMenuListener(this);
        }
    
    /**
     * Looks the event up again by id, then shows a dialog whose four buttons send an SMS, send
     * email, dial, or close; it returns without a dialog when no row has that id.
     */
    void showOptionsDialog(long arg3){    	
    	// Stored before the lookup so the contact-pick paths can later update this event's phone
    	// number.
    	listClickedEventId = arg3;
    	final String whereCondition =  Event._ID + " = " + arg3;
    	Cursor cursor = getContext().getContentResolver().query(Event.CONTENT_URI, PROJECTION, whereCondition, null,null);

    	getActivity().startManagingCursor(cursor);
    	
    	int count = cursor.getCount();
    	
    	if(count==0){
    		return;
    	}
    	
        cursor.moveToFirst();

    	String firstName = cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME));
    	String lastName = cursor.getString(cursor.getColumnIndex(Event.LAST_NAME));
    	String phone = cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER));    	
    	final String email =  cursor.getString(cursor.getColumnIndex(Event.EMAIL));
    	 
    	final String name = firstName + " " + lastName;
    	final String phoneNumber = phone;
    	
    	final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
    	dialog.setContentView(R.layout.dialog);
    	dialog.setCancelable(true);

        TextView tvtitle = (TextView) dialog.findViewById(R.id.title);
        tvtitle.setText(getString(R.string.message_name, name).trim());
        Utils.setTitleFont(tvtitle, getContext(),false);
        
    	TextView tvText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
    	tvText.setText(getString(R.string.birthday_message, name).trim());
    	Button btnYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
    	Button btnCancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        Button btnContinue = (Button) dialog.findViewById(R.id.bmessageDialogContinue);
        Button btnTextCancel = (Button) dialog.findViewById(R.id.bmessageDialogCancel);
    	
       // Button ids do not match their roles: the yes button sends SMS, the no button sends email,
       // the continue button dials, and the cancel button, whose text is set twice, ends with the
       // cancel label and only closes the dialog.
       btnYes.setText(R.string.send_sms);
    	btnCancel.setText(R.string.send_email);
         btnTextCancel.setText(R.string.post_to_wall);
        btnContinue.setText(R.string.call);
    	
       btnYes.setVisibility(View.VISIBLE);
        btnTextCancel.setVisibility(View.VISIBLE);
    	btnCancel.setVisibility(View.VISIBLE);
        btnContinue.setVisibility(View.VISIBLE);
    	
    	// Dialing is hidden when the number is null or only whitespace, and email when the address
    	// is null or empty; the SMS and close buttons always stay visible.
    	if(phoneNumber==null || phoneNumber.trim().length() == 0){
            btnContinue.setVisibility(View.GONE);
        }
    	if(email==null || email.length() == 0){
    		btnCancel.setVisibility(View.GONE);
    	}

        btnTextCancel.setText(R.string.cancel);

       btnYes.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // With no stored number, the dialog closes and the activity's contact-permission
                // check starts, tagged as coming from this calendar, instead of messaging opening.
                if(phoneNumber==null || phoneNumber.length() == 0){
                    dialog.dismiss();
                    CheckPermissions();
                    return;
                }
                try{
                // Opens the messaging app with the number prefilled through the address extra and
                // the SMS MIME type; when no app handles it a toast is shown, and the dialog still
                // closes.
                Intent hangoutsIntent = new Intent(Intent.ACTION_VIEW);
                hangoutsIntent.putExtra("address",phoneNumber); 
                hangoutsIntent.setType("vnd.android-dir/mms-sms");
            
                
                
                    startActivity(hangoutsIntent);
                }
                catch (android.content.ActivityNotFoundException ex)
                {
                    Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
                }
               
                dialog.dismiss();

            }
        });
    	
    	btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends through a chooser limited to the message/rfc822 type; if no client exists,
				// the toast shows and the early return leaves the dialog open.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
				emailIntent.setType("message/rfc822");
				try {
					startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sending_mail)));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
					return;
				}
				
				dialog.dismiss();

			}
		});

        btnContinue.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if(phoneNumber==null || phoneNumber.length() == 0){
                    return;
                }

                try {
                    String phone = phoneNumber.trim();

                    if(phone.equals("")){
                        return;
                    }

                    // ACTION_DIAL only opens the dialer with the trimmed number filled in, so no
                    // call permission is needed; the dialog closes even when no dialer is found.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), R.string.call_failed, Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();

            }
        });

        btnTextCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    	
    dialog.show();
    }
    
    
	/**
	 * Rebuilds everything that depends on the selection; calendar is set to day 1 first so that
	 * getActualMaximum reflects the target month's length before the day is clamped.
	 */
	private void setGridCellAdapterToDate() {

		// A day past the end of the shown month, such as the 31st in April, becomes its last day.
		calendar.set(year, month, 1);
		date = Math.min(date, calendar.getActualMaximum(Calendar.DATE));
		adapter = new CalendarDateAdapter(context, R.id.day, month, year, date);
		// With the day clamped, the shared calendar now points at the exact selection; the new
		// adapter is attached, the month title updated, and the event list queried again for the
		// same day.
		calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		monthName.setText(Utils.getMonthAsString(month, getContext()));
		updateList();
	}

    @Override
    public void onClick(View v) {
        // Month steps wrap across years: from January (0) the previous arrow gives December (11)
        // of the year before, and from December the next arrow gives January of the year after;
        // the day is clamped later if the new month is shorter.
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
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	// See if we were invoked using the long click menu
        AdapterView.AdapterContextMenuInfo info = null;
        // Menu info that is not for an adapter item ends the method without adding any entries.
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        getActivity().getMenuInflater().inflate(R.menu.list_context_menu, menu);
        // Builds an alternative-category intent on the event's URI, so an id of 42 gives the
        // content URI with /42 appended, and matching activities are added as extra menu entries.
        Intent intent = new Intent(null, Uri.withAppendedPath(Event.CONTENT_URI, Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(context, CalendarStyleFragment.class), null, intent, 0, null);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {  // Get the info on which item was selected
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // The URI is built from the long-pressed row's id and is used by the delete case.
        Uri selectedEventUri = ContentUris.withAppendedId(Event.CONTENT_URI, info.id);
        
        switch (item.getItemId()) {
            case R.id.context_edit:
                Intent intent = new Intent(getContext(), AddEvent.class);
                // The edit screen receives the id as a string extra keyed by Event._ID.
                intent.putExtra(Event._ID, ""+info.id);
                startActivity(intent);
                return true;

            case R.id.context_delete:
                // Delete the event
            	context.getContentResolver().delete(selectedEventUri, null, null);
            	// After the row is deleted, the home-screen widgets are told to refresh so they
            	// stop showing it.
            	updateWidget();
            	return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
    
    @Override
    public void onResume() {
      super.onResume();
      // Running init again reapplies the theme and rebuilds the grid, popup and list, so
      // preference changes made on another screen show on return.
      init();
    }

    /**
     * Sends an explicit APPWIDGET_UPDATE broadcast to each of the two widget providers, listing
     * the ids of that provider's placed widgets; an empty id array is sent when none are placed.
     */
    void updateWidget(){
    	Intent updateWidgetIntent = new Intent(context,WidgetProvider.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids[] = AppWidgetManager.getInstance(getActivity().getApplication())
                .getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProvider.class));
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        getActivity().sendBroadcast(updateWidgetIntent);

        updateWidgetIntent = new Intent(context,WidgetProviderUpcoming.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(getActivity().getApplication())
                .getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderUpcoming.class));
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        getActivity().sendBroadcast(updateWidgetIntent);
    }


    /**
     * Filled by loadContacts on a worker thread and read by showContactsList on the main thread;
     * the two lists stay index-aligned, with one display name per detail string.
     */
    ArrayList<String> contactNames = new ArrayList<String>();
	ArrayList<String> contactDetails = new ArrayList<String>();
	ProgressDialog pd;

	/**
	 * Loads contacts off the main thread behind a spinner; the handler message is sent only after
	 * loadContacts returns, so the list is shown with the filled data.
	 */
	protected void noContactNumberAction(){
		
		showProgressDialog();
		
		Runnable myRunnable = new Runnable() {
        public void run() {
               
                	loadContacts();
                	mHandler.sendEmptyMessage(0);    
                	}
                };

                Thread mythread = new Thread(myRunnable);
                mythread.start();

		}

	 /**
	  * Created on the thread that builds the fragment, so handleMessage runs there, where dialogs
	  * may be touched; any message triggers the same dismiss-and-show.
	  */
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
              dismissProgressDialog();
	          showContactsList();
	        }
	    };

	    private void showProgressDialog() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getResources().getString(R.string.loading_contacts));

			pd.show();
		}
	    
	    /**
	     * Does nothing if no progress dialog was ever created.
	     */
	    private void dismissProgressDialog(){
	    	
	    	if(pd!=null)
	        pd.dismiss();
	    }
	    
	    
		/**
		 * Lists the loaded contacts; tapping one saves its number onto the event recorded in
		 * listClickedEventId and opens messaging to that number.
		 */
		public void showContactsList() {

			// custom dialog
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.list_layout);
			dialog.setCancelable(true);

			Button btnBack = (Button) dialog.findViewById(R.id.style);

			// A preference decides whether the back button is shown; when it is shown, it cancels
			// the dialog.
			if(Preferences.getIsShownBackButton(context)){
				btnBack.setBackgroundResource(R.drawable.back);
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

			} else {
				btnBack.setVisibility(View.GONE);
			}

			String[] fromColumns = { Event.FIRST_NAME };
			int[] toViews = { android.R.id.text1 , android.R.id.text2  };  

			ListView listView = (ListView) dialog.findViewById(R.id.list);
			SimpleCursorAdapterContactList events = new  SimpleCursorAdapterContactList(
					context, R.layout.more, contactNames,contactDetails,fromColumns, toViews);
			
			listView.setAdapter(events);

			listView.setBackgroundColor(Color.rgb(255, 255, 255));
			
			Drawable lineDrawable = new ColorDrawable(getResources().getColor(R.color.list_divider));
			listView.setDivider(lineDrawable);
			listView.setDividerHeight(1);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView arg0, View arg1, int arg2,
						long arg3) {

					// Details use the form id-name-phone-email-birthday; loadContacts turned
					// dashes in names into spaces, removed them from numbers and turned birthday
					// dashes into slashes, so the number stays at index 2: splitting
					// 7-Name-5551234- -  yields five parts with 5551234 third.
					String contactDetail = contactDetails.get(arg2);
                    String[] details = contactDetail.split("-");
				
					// Fewer than five parts means a field was lost in the split; then nothing is
					// saved and the dialog just closes.
					if(details.length > 4 ){
						String phoneNumber = details[2];
	            		
	            		Intent hangoutsIntent = new Intent(Intent.ACTION_VIEW);
	            		
	            		ContentValues values = new ContentValues();
	            		values.put(Event.PHONE_NUMBER, phoneNumber.toString());            		
		                Uri selectedEventUri = ContentUris.withAppendedId(Event.CONTENT_URI, listClickedEventId);
		                context.getContentResolver().update(selectedEventUri, values, null, null);
		                
		                hangoutsIntent.putExtra("address",phoneNumber); 
		                hangoutsIntent.setType("vnd.android-dir/mms-sms");
		                
		                try{
		                	startActivity(hangoutsIntent);
		                }
		                catch (android.content.ActivityNotFoundException ex)
		                {
							Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
		                }
					} 
					
					dialog.dismiss();
				}
			});

			TextView tvtitle = (TextView) dialog.findViewById(R.id.title);
			tvtitle.setText(R.string.contacts);
			Utils.setTitleFont(tvtitle, getContext(),false);
			
			Button btnAdd = (Button) dialog.findViewById(R.id.add_to_list);
			btnAdd.setBackgroundResource(R.drawable.title_gradient_bg);

			dialog.show();

		}
		

		/**
		 * Rebuilds both lists from the device contacts in display-name order; if the contacts
		 * query has no rows, the lists keep their previous contents.
		 */
		public void loadContacts(){
			
		
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");
			if (cur.getCount() > 0) {
				contactNames.clear();
				contactDetails.clear();
				String contactDetail = "";
				while (cur.moveToNext()) {
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String phoneNo = "";
					// blank placeholders keep the empty fields when the detail string is split on "-"
					String email =" ";
					String birthday = " ";
					
					if(name!=null){
						// Dashes in names become spaces, since the detail string uses the dash as
						// its separator.
						name = name.replaceAll("-", " ");
					} else {
						name = "";
					}
					// Contacts flagged as having no phone number skip the phone, email and
					// birthday lookups and are then left out by the check below.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
						// When a contact has several numbers, each pass overwrites phoneNo, so the
						// last row returned is kept; emails and birthdays below behave the same
						// way.
						while (pCur.moveToNext()) {
							 phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							
							 if(phoneNo != null){
							 	phoneNo = phoneNo.replaceAll("-", "");
							 	} else {
							 		phoneNo = "";
							 }
							 
						}
						pCur.close();
						
						
						Cursor emailCur = cr.query(
					            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
					        while (emailCur.moveToNext()) {
					        	
					            email = emailCur.getString(emailCur.getColumnIndex(
					                    ContactsContract.CommonDataKinds.Email.DATA));
					        }
					        emailCur.close();
					     
					     
					        String projection[] = {ContactsContract.CommonDataKinds.Event.START_DATE,
					                ContactsContract.CommonDataKinds.Event.TYPE,
					                ContactsContract.Data.MIMETYPE};

					        // Selects birthday-type event rows of the event MIME type for this
					        // contact; the contact id is built into the condition text rather than
					        // passed as an argument.
					        String baseEventCond = ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
					                + " and " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and " +ContactsContract.Data.CONTACT_ID + " = " + id;

					        Cursor birthdays = cr.query(ContactsContract.Data.CONTENT_URI, projection, baseEventCond, null, ContactsContract.Contacts.DISPLAY_NAME);
		
					        int counter = birthdays.getCount();
					        if(counter > 0){
					        	birthday = " ";
						        while (birthdays.moveToNext()) {
						        	
						        	// Birthday dashes become slashes so the date does not split
						        	// into extra fields.
						        	birthday = birthdays.getString(birthdays.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)).replace("-", "/");
						        }					        	
					        } else {
					        	birthday = " ";;
					        }
					        birthdays.close();
					        
				        }
					
					
					phoneNo = phoneNo.trim();
			
		
					// Only contacts with a name and a non-blank number are added, and both lists
					// grow together so their positions match.
					if(id!="" && !"".equals(name) && phoneNo.length()>0){
						contactNames.add(name);
			            contactDetail = id +"-" + name +"-" + phoneNo+"-"+email+"-"+birthday;
						contactDetails.add(contactDetail);
					}

		            phoneNo = " ";
				}
			}
			cur.close();
			
		}

		PopupWindow popupWindowDogs;
		String[] popUpContents;
		
		/**
		 * Builds the overflow popup from popUpContents with this fragment as its item listener;
		 * its width is 160 passed through GetDipsFromPixel, so it scales with screen density, and
		 * its height wraps the list.
		 */
		public PopupWindow popupWindowDogs() {

			// initialize a pop up window type

			
			PopupWindow popupWindow = new PopupWindow(context);

			// the drop down list is a list view
			ListView listViewDogs = new ListView(context);
			
			
			
			// set our adapter and pass our pop up window contents
			listViewDogs.setAdapter(dogsAdapter(popUpContents));

			listViewDogs.setScrollingCacheEnabled(false);

			listViewDogs.setOnItemClickListener(this);

			// some other visual settings for popup window
			
			
			
			popupWindow.setFocusable(true);
			popupWindow.setWidth(GetDipsFromPixel(160,getResources()));
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

			popupWindow.setContentView(listViewDogs);

			return popupWindow;
		}

		/**
		 * Each row is a new white TextView showing the part before :: and tagged with the resource
		 * id after it; rows are not recycled.
		 */
		private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

			ArrayAdapter<String> dogsAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, dogsArray) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					// An item without :: would have no second part, so every entry must keep the
					// label::id form built in init.
					String[] textWithTag = getItem(position).split("::");
					
                    View view;
                    TextView textView = new TextView(context);
                    String text =  textWithTag[0];
                    String tag =  textWithTag[1];

                    textView.setText(text);
                    textView.setTag(tag);
                    textView.setTextSize(20);
                    textView.setPadding(10, 10, 10, 10);
                    textView.setTextColor(Color.WHITE);

                    view = textView;

					return view;
				}

			};

			return dogsAdapter;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			v.getContext();
			// A 10 ms fade-in on the tapped row gives brief feedback before the popup closes.
			Animation anim = AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in);
			anim.setDuration(10);
			v.startAnimation(anim);
			
			popupWindowDogs.dismiss();
			
			// The tag holds the string resource id set by dogsAdapter; comparing it with the
			// R.string ids picks the action.
			int optionPosition = Integer.parseInt(((TextView)v).getTag().toString());
			
			DateSerializer serializer = null;

			// Today takes year, month and day from a no-argument DateSerializer and rebuilds the
			// view; go-to opens a date picker seeded with the current selection, whose result
			// arrives in onDateSetListener; settings opens the Preferences screen.
			if(optionPosition == R.string.today ){
				serializer = new DateSerializer();
				year = serializer.getYear();
				month = serializer.getMonth();
				date = serializer.getDay();
				setGridCellAdapterToDate();
			} else 
			if(optionPosition == R.string.go_to ){
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.DialogTheme,onDateSetListener, year,month, date);
	            datePickerDialog.show();
			} else 
			if(optionPosition == R.string.settings ){
				Intent intent = new Intent(context,Preferences.class);
				startActivity(intent);
			}			
			
		}
		
		

		/**
		 * Requires the host activity to be TabView, since the cast fails otherwise; the request is
		 * tagged CALENDAR_CALL.
		 */
		void CheckPermissions(){
			((TabView)getActivity()).CheckContactPermissions(TabView.CALENDAR_CALL);
		}
		
		/**
		 * Request code used to recognize the phone-picker result in onActivityResult; fragment
		 * request codes must fit in 16 bits, which 12456 does.
		 */
		int RESULT_PICK_CONTACT = 12456;
		/**
		 * Opens the system picker over phone rows, so the result URI points to a single phone
		 * entry.
		 */
		void proceedAfterPermission(){
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);	
			startActivityForResult(intent, RESULT_PICK_CONTACT);
		}

		@Override
		public void onActivityResult(int reqCode, int resultCode, Intent data) {

			// Only a successful phone pick is handled; any other result is ignored.
			if (resultCode == Activity.RESULT_OK && reqCode == RESULT_PICK_CONTACT) {
					ContentResolver cr = context.getContentResolver();
					try {
						
						    Uri contactData = data.getData();
							Cursor c =  context.getContentResolver().query(contactData, null, null, null, null);
							
							c.moveToFirst();
							// The variable named name holds the picked row's phone number column;
							// it is the value saved and messaged below.
							String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

							String contactName =c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							
							
							String phoneNumber = "";
							String email = "";
							if(contactName!=null){								
								contactName = contactName.replaceAll("-", " ");
							} else {
								contactName = "";
							}
							
							if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
								Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
								while (pCur.moveToNext()) {
									phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									
									 if(phoneNumber != null){
										 phoneNumber = phoneNumber.replaceAll("-", "");
									 	} else {
										 phoneNumber = "";
									 }
								}
								pCur.close();
								
								
								Cursor emailCur = cr.query(
							            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
							        while (emailCur.moveToNext()) {
							        	
							            email = emailCur.getString(emailCur.getColumnIndex(
							                    ContactsContract.CommonDataKinds.Email.DATA));
							        }
							        emailCur.close();
							
							    }
							
							c.close();
							
							// Dashes are stripped before the number is saved to the event recorded
							// in listClickedEventId, while the messaging intent receives the
							// number as picked.
							String inputValuePhoneNumber = name.replace("-", "");						            		            		
			                final Uri selectedEventUri = ContentUris.withAppendedId(Event.CONTENT_URI, listClickedEventId);

			                
			                ContentValues values = new ContentValues();
		            		values.put(Event.PHONE_NUMBER, inputValuePhoneNumber.toString());
			                context.getContentResolver().update(selectedEventUri, values, null, null);

			                Intent hangoutsIntent = new Intent(Intent.ACTION_VIEW);
			                hangoutsIntent.putExtra("address",name); 
			                hangoutsIntent.setType("vnd.android-dir/mms-sms");

			                try{
			                	
			                	startActivity(hangoutsIntent);
			                }
			                catch (android.content.ActivityNotFoundException ex)
			                {
								Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
			                }
						
					} catch (Exception e) {
						// Any failure, such as missing result data or a missing column, is printed
						// and swallowed, so nothing after the failing step runs.
						e.printStackTrace();
					}
			}
		}
    
}
