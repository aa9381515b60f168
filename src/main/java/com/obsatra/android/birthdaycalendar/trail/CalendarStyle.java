/*
 * Shows a month grid of dates together with a list of the events stored for the selected day, and
 * offers actions on those events. The fields year, month (0-based, as Calendar uses) and date hold
 * the selected day; the arrow buttons, a tapped or long-pressed grid cell, the date picker and
 * both "today" entries change them and then call setGridCellAdapterToDate, which rebuilds the grid
 * adapter, the month title and, through updateList, the event list queried from Event.CONTENT_URI.
 * Tapping an event opens a dialog to text, email or dial the person, and remembers the event in
 * listClickedEventId. A phone number picked later, either from the system picker handled in
 * onActivityResult or from the contact list that loadContacts fills on a worker thread, is written
 * into that event row before a messaging app is opened.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as click listener for the two month arrows (onClick) and for the popup menu list
 * (onItemClick); the grid and the event list use their own anonymous listeners.
 */
public class CalendarStyle extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String tag = "MainActivity";
    private static final int ID_ADD = 1;
    private static final int ID_ACCEPT = 2;
    private static final int ID_UPLOAD = 3;

    /**
     * Columns requested by both event queries; showOptionsDialog reads FIRST_NAME, LAST_NAME,
     * PHONE_NUMBER and EMAIL from the result by name, so those must stay in the array.
     */
    public static final String[] PROJECTION = new String[]{
            Event._ID,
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
            Event.DESCRIPTION,
    };

    private Calendar calendar;
    private CalendarDateAdapter adapter;
    private TextView monthName;
    private GridView calendarView;
    private Button nextMonth;
    private Button prevMonth;
    private GridView weekDaysView;
    /**
     * The selected day: month is 0-based as Calendar.MONTH returns it, date is the day of month.
     * -1 marks not yet set, so the first onCreate fills them from today while the onCreate re-run
     * from onResume keeps the chosen values.
     */
    private int month = -1,year = -1,date =-1;
    Context context;
    ListView listView;

    String[] popUpContents;
    // popup window with the overflow menu entries
    PopupWindow popupWindowDogs;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view);
        Intent intent = getIntent();
        // Defaults the intent data to the event table, so the later context-menu URIs and
        // phone-number updates built from getIntent().getData() have a base URI.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }

        context=CalendarStyle.this;
        calendar = Calendar.getInstance(Locale.getDefault());
        if(month==-1) {
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            date=calendar.get(Calendar.DAY_OF_MONTH);
        }

        Utils.setTitleFont((TextView)findViewById(R.id.title), context);

        listView =(ListView)findViewById(R.id.event_list);
        prevMonth = (Button) findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);
        monthName = (TextView) findViewById(R.id.currentMonth);
        nextMonth = (Button) findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        calendarView = (GridView) findViewById(R.id.calendar);
        weekDaysView = (GridView) findViewById(R.id.calendar_day_names);

        weekDaysView.setAdapter(new CalendarDaysAdapter(context, R.id.day));

        if(intent.hasExtra("date")) {
            // The extra is the decimal string of a long from DateSerializer.getSerializedDate(); a
            // non-numeric value makes parseLong throw NumberFormatException.
            long se = Long.parseLong(intent.getStringExtra("date"));
            DateSerializer ds = new DateSerializer(se);
            year = ds.getYear();
            month = ds.getMonth();
            date=ds.getDay();
            // Read once, so the onCreate that each resume runs keeps the month shown.
            intent.removeExtra("date");
        }

        setGridCellAdapterToDate();
        monthName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        calendarView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Cells without a tag carry no date; returning true consumes the long press so
                // nothing else reacts to it.
                if(view.getTag()==null){
                    return true;
                }
                String dateInfo = view.getTag().toString();
                if (dateInfo != "") {
                    // The tag is split on '-' into day, month and year, in that order, and month
                    // is stored as is into the field the rest of the class treats as the 0-based
                    // Calendar month. A tag with fewer than three parts throws
                    // ArrayIndexOutOfBoundsException.
                    String[] date = dateInfo.split("-");
                    CalendarStyle.this.date = Integer.parseInt(date[0]);
                    CalendarStyle.this.month = Integer.parseInt(date[1]);
                    CalendarStyle.this.year = Integer.parseInt(date[2]);
                    // The day is serialized with the two trailing arguments zero and passed to
                    // AddEvent as a string, the same form onCreate parses from its own "date"
                    // extra.
                    DateSerializer dateSerializer = new DateSerializer(CalendarStyle.this.year, CalendarStyle.this.month, CalendarStyle.this.date, 0, 0);

                    Intent intent1 = new Intent(context, AddEvent.class);
                    intent1.putExtra("date", dateSerializer.getSerializedDate() + "");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    // The long-pressed day also becomes the selection here, so grid and list
                    // already show it when the user comes back from AddEvent.
                    setGridCellAdapterToDate();
                }
                return false;
            }
        });

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if(view.getTag()==null){
                    return;
                }
                String dateInfo = view.getTag().toString();
                // A normal tap only moves the selection to the tapped day and refreshes grid and
                // list; it opens no editor.
                if (dateInfo != "") {
                    String[] date = dateInfo.split("-");
                    CalendarStyle.this.date = Integer.parseInt(date[0]);
                    CalendarStyle.this.month = Integer.parseInt(date[1]);
                    CalendarStyle.this.year = Integer.parseInt(date[2]);
                    setGridCellAdapterToDate();
                }
            }
        });

        Theme theme = Preferences.getCalendarTheme(context);
        RelativeLayout hook = (RelativeLayout) findViewById(R.id.calendar_hook);
        FrameLayout header = (FrameLayout) findViewById(R.id.calendar_header);
        // daysGrid and gridView1 look up the same ids as weekDaysView and calendarView, so the
        // theme below styles those same views.
        GridView daysGrid = (GridView) findViewById(R.id.calendar_day_names);
        GridView gridView1 = (GridView) findViewById(R.id.calendar);
        // A theme without a hook keeps the hook view as invisible spacing 13 dp tall, converted to
        // pixels for this display by applyDimension, instead of removing it, so the views laid out
        // after it keep their place.
        if (!theme.hasHook()) {
            hook.setVisibility(View.INVISIBLE);
            hook.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        } else {
            hook.setVisibility(View.VISIBLE);
            // bringToFront moves the visible hook to the top of its parent's drawing order so it
            // is drawn over its siblings.
            hook.bringToFront();
        }

        daysGrid.setBackgroundResource(theme.getDayHeader());
        header.setBackgroundResource(theme.getHeaderBackground());
        if (theme.hasDateGridBackground())
            gridView1.setBackgroundResource(theme.getDateGridBackground());
        if (theme.hasDateGridBackgroundColor())
            gridView1.setBackgroundColor(theme.getDateGridBackgroundColor());
        gridView1.setBackgroundColor(theme.getDateGridBackgroundColor());
        prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
        nextMonth.setBackgroundResource(theme.getNextMonthIcon());
        monthName.setTextColor(theme.getHeaderColor());
        if (theme.getMonthNameFontStyle(context) != null)
            monthName.setTypeface(theme.getMonthNameFontStyle(context));
        // Splits the display width into seven equal columns, one per weekday, for both the
        // day-name row and the date grid; integer division drops the remainder, so a 1080-pixel
        // width gives 154-pixel columns with 2 pixels left over.
        int w = getWindowManager().getDefaultDisplay().getWidth() / 7;
        daysGrid.setColumnWidth(w);
        gridView1.setColumnWidth(w);

        // popup menu entries as "label::string resource id"
        List<String> dogsArray = new ArrayList<String>();
        // Each entry packs the visible label and its string resource id as "label::id";
        // dogsAdapter splits it to show the label and tag the row with the id, and onItemClick
        // compares that id with these same R.string constants, so a label must not contain "::".
        dogsArray.add(getString(R.string.today)+"::"+R.string.today);
        dogsArray.add(getString(R.string.go_to)+"::"+R.string.go_to);
        dogsArray.add(getString(R.string.settings)+"::"+R.string.settings);
        dogsArray.add(getString(R.string.download_pro)+"::"+R.string.download_pro);
        popUpContents=new String[dogsArray.size()];
        dogsArray.toArray(popUpContents);

        // initialize pop up window
        popupWindowDogs = popupWindowDogs();
        // button on click event
        TextView bt_popupWindowDogs = (TextView) findViewById(R.id.more);
        bt_popupWindowDogs.setVisibility(View.VISIBLE);
        bt_popupWindowDogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup directly under the "more" view, shifted one pixel to the left.
                popupWindowDogs.showAsDropDown(v, -1, 0);
            }
        });

    }

    /**
     * Loads the events of the selected day, shows or hides the empty-day message and installs a
     * fresh SimpleCursorAdapterEventList on the list. The selection compares Event.MONTH with the
     * 0-based month field and Event.DATE with date, and each call closes the cursor the previous
     * call left in listCursor.
     */
    void updateList(){

        String[] fromColumns = {Event.FIRST_NAME};
        int[] toViews = {android.R.id.text1,android.R.id.text2};
        String calSelection="";
        calSelection=Event.MONTH+" = "+month+" AND "+Event.DATE+" = "+date;

        // In February of a non-leap year getActualMaximum returns 28; when the 28th is selected
        // the filter widens to DATE >= 28, so events stored on the 29th are listed there too. In a
        // leap year the maximum is 29 and the plain equality filter stays.
        if(month==1) {
            Calendar cal = Calendar.getInstance();
            // Setting day 1 pins the month before asking its length, so the current day of month
            // cannot roll cal into the following month.
            cal.set(year,month,1);
            int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if(daysInMonth==28 && date==28){
                calSelection=Event.MONTH+" = "+month+" AND "+"  "+Event.DATE+" >= "+date;
            }
        }

        String sortOrder = Event.DEFAULT_SORT_ORDER;
        Cursor c =getContentResolver().query(Event.CONTENT_URI, PROJECTION, calSelection, null, sortOrder);
        // The list's previous cursor is closed once this one replaces it.
        if(listCursor!=null)listCursor.close();
        listCursor=c;

        TextView tv=(TextView)findViewById(R.id.no_event);
        if(c.getCount()==0){
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.GONE);
        }
        c.moveToFirst();
        SimpleCursorAdapterEventList sc = new SimpleCursorAdapterEventList(this, R.layout.list_item, c, false, fromColumns, toViews);
        listView.setAdapter(sc);
        listView.setBackgroundColor(Color.rgb(255,255,255));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(sage);
        listView.setDividerHeight(1);
        // A tap on an event opens the action dialog for the id the adapter reports for that row;
        // showOptionsDialog matches it against Event._ID.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {
                showOptionsDialog(id);
            }

        });
        // Registers this activity as context-menu creator, so a long press on an event row reaches
        // onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);
    }

    /**
     * Cursor currently backing the event list, kept so the next updateList can close it.
     */
    Cursor listCursor;
    /**
     * Id of the event whose dialog was last opened; the contact-list dialog and onActivityResult
     * write a chosen phone number into this row, so showOptionsDialog must run before either of
     * them.
     */
    long listClickedEventId=0;
    /**
     * Reads the event's name, phone and email, then builds a dialog whose buttons send an SMS,
     * open an email chooser, open the dialer or close. An id with no matching row returns without
     * showing anything.
     */
    void showOptionsDialog(final long id) {
        listClickedEventId=id;
        String finalSelection = Event._ID + " = " +id;
        Cursor cur = getContentResolver().query(Event.CONTENT_URI, PROJECTION, finalSelection, null, null);
        if(cur.getCount()==0){
            if(cur!=null)cur.close();
            return;
        }
        cur.moveToFirst();
        // The name joins first and last name with a space; if either column is null, string
        // concatenation inserts the text null.
        final String name = cur.getString(cur.getColumnIndex(Event.FIRST_NAME))+" " +cur.getString(cur.getColumnIndex(Event.LAST_NAME));
        final String phoneNumber = cur.getString(cur.getColumnIndex(Event.PHONE_NUMBER));
        final String name_d = cur.getString(cur.getColumnIndex(Event.EMAIL));

        // The three values are copied into final locals before the cursor is closed, so the click
        // handlers below never touch the cursor.
        if(cur!=null)cur.close();

        final Dialog dialog_action = new Dialog(context,R.style.FullHeightDialog);
        dialog_action.setContentView(R.layout.dialog);
        dialog_action.setCancelable(true);

        TextView tv=(TextView)dialog_action.findViewById(R.id.title);
        tv.setText(("Message "+name).trim());

        Utils.setTitleFont(tv, getBaseContext());

        TextView tvMessageDialogText = (TextView) dialog_action.findViewById(R.id.tvmessagedialogtext);
        tvMessageDialogText.setText("Wish " + name + " a Happy Birthday");
        Button bmessageDialogYes = (Button) dialog_action.findViewById(R.id.bmessageDialogYes);
        final Button bmessageDialogNo = (Button) dialog_action.findViewById(R.id.bmessageDialogNo);
        final Button bmessageDialogContinue = (Button) dialog_action.findViewById(R.id.bmessageDialogContinue);

        Button bmessageDialogCancel = (Button) dialog_action.findViewById(R.id.bmessageDialogCancel);

        bmessageDialogYes.setText(R.string.send_sms);

        bmessageDialogNo.setText(R.string.send_email);

        bmessageDialogCancel.setText(R.string.post_to_wall);
        bmessageDialogContinue.setText(R.string.call);

        bmessageDialogYes.setVisibility(View.VISIBLE);
        bmessageDialogCancel.setVisibility(View.VISIBLE);
        bmessageDialogNo.setVisibility(View.VISIBLE);
        bmessageDialogContinue.setVisibility(View.VISIBLE);
        // The call button is hidden when the number is null or only whitespace, the email button
        // when the address is null or empty; the SMS button stays visible since it has its own
        // path for a missing number.
        if(phoneNumber==null || phoneNumber.trim().length()==0){
            bmessageDialogContinue.setVisibility(View.GONE);
        }
        if(name_d==null ||name_d.length()==0){
            bmessageDialogNo.setVisibility(View.GONE);
        }
        // Replaces the post-to-wall label set above; this button only dismisses the dialog.
        bmessageDialogCancel.setText(R.string.cancel);

        bmessageDialogYes.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {

                // Without a stored number the dialog closes and contact permission is requested
                // through the parent TabView with the CALENDAR_CALL code.
                if(phoneNumber==null ||phoneNumber.length()==0){
                    dialog_action.dismiss();
                    CheckPermissions();
                    return;
                }

                try {
                    // ACTION_VIEW with the mms-sms directory type and an "address" extra opens a
                    // messaging app addressed to the number; when no app handles it a toast is
                    // shown and the dialog still closes.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra( "address", phoneNumber);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CalendarStyle.this.context, "No app found to send sms", Toast.LENGTH_LONG).show();
                }
                dialog_action.dismiss();
            }
        });
        bmessageDialogNo.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // ACTION_SEND with type message/rfc822 and the address in EXTRA_EMAIL asks for
                // mail apps; if none is found the toast appears and the return leaves the dialog
                // open.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { name_d });
                i.setType("message/rfc822");
                try {
                    // The user can choose the email client
                    startActivity(Intent.createChooser(i, "Send mail..."));

                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                dialog_action.dismiss();
            }
        });

        bmessageDialogContinue.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {

                if(phoneNumber==null ||phoneNumber.length()==0){
                    return;
                }

                try {
                    String number=phoneNumber.trim();
                    if(number.equals("")){
                        return;
                    }
                    // ACTION_DIAL with a tel: URI opens the dialer prefilled with the trimmed
                    // number; it places no call by itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getBaseContext(), "Call failed", Toast.LENGTH_SHORT).show();
                }
                dialog_action.dismiss();
            }
        });

        bmessageDialogCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {

                dialog_action.dismiss();

            }
        });

        dialog_action.show();

    }

    /**
     * Refresh point after the selected day changes: builds a new CalendarDateAdapter from month,
     * year and date, moves calendar to that day, sets the localized month title and re-queries the
     * event list. Callers must update the three fields first, since the day is taken only from
     * them.
     */
    private void setGridCellAdapterToDate() {
        adapter = new CalendarDateAdapter(getApplicationContext(), R.id.day, month, year, date);
        calendar.set(year, month, date);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
        monthName.setText(Utils.getMonthAsString(month, getBaseContext()));
        updateList();
    }

    @Override
    public void onClick(View v) {
        // The arrows wrap across years: month 0 going back becomes 11 of the previous year, month
        // 11 going forward becomes 0 of the next. The date field is carried over unchanged.
        if (v == prevMonth) {
            if (month <= 0) {
                month = 11;
                year--;
            } else
                month--;
            setGridCellAdapterToDate();
        }
        if (v == nextMonth) {
            if (month >= 11) {
                month = 0;
                year++;
            } else
                month++;
            setGridCellAdapterToDate();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and reinflated on every preparation, so the entries added below do
        // not pile up between openings.
        menu.clear();
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_options_menu, menu);

        // Adds entries from other activities that declare CATEGORY_ALTERNATIVE for the intent's
        // data URI, the event table set in onCreate.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);

        // The lock item is shown only when a password is stored; choosing it finishes this
        // activity.
        if (Preferences.getPassword(getBaseContext()) == null) {
            MenuItem lockItem = menu.findItem(R.id.menu_lock);
            lockItem.setEnabled(false);
            lockItem.setVisible(false);
        } else {
            MenuItem lockItem = menu.findItem(R.id.menu_lock);
            lockItem.setEnabled(true);
            lockItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_goto:
                // The picker starts at the selected day and returns its pick through
                // dateSetListener; its month argument is 0-based, matching the field.
                DatePickerDialog builder=  new DatePickerDialog(context,R.style.DialogTheme,dateSetListener,
                        year,month,date);
                builder.show();

                return true;
            case R.id.menu_today:
                DateSerializer newdate = new DateSerializer();
                year = newdate.getYear();
                month = newdate.getMonth();
                date=newdate.getDay();
                setGridCellAdapterToDate();
                return true;
            case R.id.menu_add_event:
                // A new event from the menu defaults to the first day of the shown month,
                // serialized the same way as on the long-press path.
                DateSerializer newdate1 = new DateSerializer(year, month, 1, 0, 0);
                Intent intent = new Intent(getBaseContext(),AddEvent.class);
                intent.putExtra("date",newdate1.getSerializedDate()+"");
                startActivity(intent);
                return true;
            case R.id.menu_lock:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // menuInfo is cast to the adapter form to get the row id; any other type ends the method
        // without building a menu.
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        getMenuInflater().inflate(R.menu.list_context_menu, menu);
        // The alternative actions receive the event's item URI, the table URI with the row id
        // appended.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        Uri d = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) {
            case R.id.context_delete:
                // After deleting, both widget providers are told to refresh through updateWidget.
                getContentResolver().delete(d, null, null);
                updateWidget();
                return true;
            case R.id.context_edit:
                Intent intent = new Intent(getBaseContext(),AddEvent.class);
                // AddEvent receives the row id as a string in the "_id" extra, whereas a new event
                // is started with a "date" extra instead.
                intent.putExtra("_id",""+info.id);
                startActivity(intent);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-runs onCreate. Views, listeners, theme and popup are rebuilt and the
        // event list is re-queried. month, year and date are no longer -1 and keep their values,
        // and the "date" extra was removed when first read.
        onCreate(null);
    }

    /**
     * Sends APPWIDGET_UPDATE broadcasts explicitly to WidgetProvider and WidgetProviderUpcoming,
     * each carrying the ids of every widget currently placed for that provider, so each instance
     * redraws; with none placed the id array is empty.
     */
    void updateWidget() {
        Intent Widget = new Intent(this, WidgetProvider.class);
        Widget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        Widget.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(getApplication()).
                        getAppWidgetIds(
                                new ComponentName(getApplication(),
                                        WidgetProvider.class)));
        sendBroadcast(Widget);

        Intent Widget2 = new Intent(this, WidgetProviderUpcoming.class);
        Widget2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        Widget2.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(getApplication()).
                        getAppWidgetIds(
                                new ComponentName(getApplication(),
                                        WidgetProviderUpcoming.class)));
        sendBroadcast(Widget2);
    }

    /**
     * Receives the date picker result; DatePicker reports the month 0-based, so the values go
     * straight into the fields before the refresh.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker tpv, int syear, int smonth, int sday) {
                year=syear;
                month=smonth;
                date=sday;
                setGridCellAdapterToDate();
        }
    };

    ProgressDialog progressDialog;
    /**
     * contactNames and contactDetails are filled by loadContacts on a worker thread and read by
     * showContactsList on the main thread; they stay index-aligned, the name at position i
     * belonging to the detail string at i.
     */
    ArrayList<String> contactNames=new ArrayList<String>();
    ArrayList<String> contactDetails=new ArrayList<String>();


    /**
     * Created with the activity on the main thread, so handleMessage runs there; any message means
     * loading has finished, and it swaps the progress dialog for the contact list.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            showContactsList();
        };
    };

    /**
     * Shows a spinner, loads the contacts on a new thread and posts an empty message to mHandler
     * when done, so the dialog work happens back on the main thread. Each call starts its own
     * thread and progress dialog.
     */
    protected void noContactNumberAction() {

        showProgressDialog();
        Runnable run = new Runnable() {
            @Override
            public void run()
            {
                loadContacts();
                mHandler.sendEmptyMessage(0);
            }
        };
        Thread t=new Thread(run);
        t.start();

    }

    private void showProgressDialog() {
        progressDialog=new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading Contacts...");
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing if no progress dialog was created yet.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the contacts dialog from the two lists loadContacts filled; a tapped contact's number
     * is written into the event listClickedEventId points to and a messaging app is opened for it.
     */
    public void showContactsList(){
        final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.list_layout);
        dialog.setCancelable(true);

        Button bb=	(Button)dialog.findViewById(R.id.style);
        // The back button appears only when the preference asks for it; it cancels the dialog.
        if(Preferences.getIsShownBackButton(context)){
            bb.setBackgroundResource(R.drawable.back);
            bb.setVisibility(View.VISIBLE);
            bb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();

                }
            });
        }else{
            bb.setVisibility(View.GONE);
        }

        String[] fromColumns = {Event.FIRST_NAME};
        int[] toViews = {android.R.id.text1,android.R.id.text2};

        ListView lv =(ListView)dialog.findViewById(R.id.list);
        // The adapter gets the two parallel lists rather than a cursor; fromColumns and toViews
        // are passed the same way as for the event list.
        SimpleCursorAdapterContactList sc = new SimpleCursorAdapterContactList(context, R.layout.more, contactNames, contactDetails, fromColumns, toViews);
        lv.setAdapter(sc);
        lv.setBackgroundColor(Color.rgb(255,255,255));
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
        lv.setDivider(sage);
        lv.setDividerHeight(1);

        Button addTolist = (Button) dialog.findViewById(R.id.add_to_list);
        addTolist.setBackgroundResource(R.drawable.title_gradient_bg);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView a, View v, int position, long id) {
                // Details have the form id-name-phone-email-birthday; dashes were removed from
                // phone numbers, turned into spaces in names and into '/' in birthdays, so the
                // phone stays at index 2 and more than four parts means all five fields are
                // present. For "7-A B-5551234- - " the split gives five parts and index 2 is
                // "5551234".
                String detail=contactDetails.get(position);
                String[] fileddata=detail.split("-");
                if(fileddata.length>4){
                    String phoneNumber=fileddata[2];
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    ContentValues values=new ContentValues();
                    values.put(Event.PHONE_NUMBER, phoneNumber.toString());
                    Uri uri = ContentUris.withAppendedId(getIntent().getData(), listClickedEventId);
                    // The update targets the event row from listClickedEventId, using the intent
                    // data set in onCreate as base URI.
                    int i=getContentResolver().update(uri, values, null, null);
                    callIntent.putExtra( "address", phoneNumber);
                    callIntent.setType("vnd.android-dir/mms-sms");
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(CalendarStyle.this.context, "No app found to send sms", Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            }

        });
        TextView tv=(TextView)dialog.findViewById(R.id.title);
        tv.setText(R.string.contacts);
        Utils.setTitleFont(tv, getBaseContext());
        dialog.show();

    }

    /**
     * Reads every device contact ordered by display name and, for those with a phone, their phone
     * rows, email rows and birthday rows, keeping the last of each. A contact is added only with a
     * non-empty name and a non-blank phone. Both lists are cleared only when the contacts query
     * returns rows, so an empty result leaves earlier contents in place.
     */
    public void loadContacts(){
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cur.getCount() > 0) {
            contactNames.clear();
            contactDetails.clear();
            String id="", name="",email="",phoneNo="",dateOfBirth="";
            while (cur.moveToNext()) {
                id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                if(name!=null){
                    // Dashes in names become spaces so the '-' separated detail string keeps its
                    // field positions.
                    name = name.replaceAll("-", " ");
                }else{
                    name="";
                }
                String selection="";
                // HAS_PHONE_NUMBER arrives as a string and is parsed; contacts without a phone get
                // blank email, phone and birthday and are then dropped by the check below.
                if (Integer.parseInt(cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
                        > 0){

                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // Every phone row overwrites phoneNo, so only the contact's last number is
                    // kept, with its dashes removed.
                    while (pCur.moveToNext()) {
                        phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(phoneNo!=null){
                            phoneNo = phoneNo.replaceAll("-", "");
                        }else{
                            phoneNo ="";
                        }

                    }
                    pCur.close();
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    email=" ";
                    while (emailCur.moveToNext()) {
                        // keeps the last email address of the contact
                        email = emailCur.getString(
                                emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));


                    }
                    emailCur.close();

                    String[] projection1= new String[]{ContactsContract.CommonDataKinds.Event.START_DATE,ContactsContract.CommonDataKinds.Event.TYPE,
                            ContactsContract.RawContacts.Entity.MIMETYPE};

                    // Selects birthday-type event rows of this contact from the data table by
                    // type, MIME type and contact id.
                    selection= ContactsContract.CommonDataKinds.Event.TYPE+"="+ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY+" and "+ ContactsContract.CommonDataKinds.Event.MIMETYPE+" ="+"'"+ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE+"'" + " and "+ContactsContract.CommonDataKinds.Event.CONTACT_ID+" = "+id;

                    dateOfBirth=" ";
                    Cursor emailCur1 =cr.query(ContactsContract.Data.CONTENT_URI,  projection1, selection, null, ContactsContract.Contacts.DISPLAY_NAME);
                    if(emailCur1.getCount()>0){
                        while (emailCur1.moveToNext()) {
                            dateOfBirth = emailCur1.getString(emailCur1.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Event.START_DATE));
                            // Dashes in the birthday become slashes so the detail string stays
                            // splittable; with several birthday rows the last one wins.
                            dateOfBirth = dateOfBirth.replace("-", "/");
                        }
                    }
                    emailCur1.close();
                }else{
                    email=" ";
                    phoneNo=" ";
                    dateOfBirth=" ";
                }

                phoneNo = phoneNo.trim();
                // Only contacts with a non-empty name and a non-empty trimmed phone are listed;
                // the name goes to contactNames and the joined detail to contactDetails at the
                // same index.
                if(((id!="") && ( !"".equals(name)) )&& phoneNo.length()>0){
                    contactNames.add(name);
                    String details=id+"-"+name+"-"+phoneNo+"-"+email+"-"+dateOfBirth;
                    contactDetails.add(details);
                }
                // phoneNo is reset so a number cannot carry over to the next contact; email and
                // dateOfBirth are reassigned in both branches above.
                phoneNo=" ";

            }
        }
        cur.close();
    }


    /**
     * Set to true each time showDownloadFullVersionDialog shows its dialog.
     */
    boolean isFullVersionDialogShown=false;
    /**
     * Reuses the shared dialog layout with only its yes and no buttons wired: yes closes the
     * dialog and opens the app's store page, no just closes it. The passed context supplies the
     * resources and the title font.
     */
    void showDownloadFullVersionDialog(final Context context){
        final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources res=context.getResources() ;

        TextView tv=(TextView)dialog.findViewById(R.id.title);
        Utils.setTitleFont(tv, context);
        TextView tvMessageDialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button bmessageDialogYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        final Button bmessageDialogNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        tv.setText(R.string.download_pro);
        tvMessageDialogText.setText(res.getString(R.string.download_pro_message));
        bmessageDialogYes.setText(res.getString(R.string.yes));
        bmessageDialogNo.setText(res.getString(R.string.no));




        bmessageDialogYes.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar")));
            }
        });

        bmessageDialogNo.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        isFullVersionDialogShown=true;
    }

    /**
     * Builds the overflow popup from popUpContents, so onCreate has to fill popUpContents before
     * calling this. The width is 210 dp converted to pixels by GetDipsFromPixel and the height
     * wraps the list.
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
        // Item clicks go to this activity's onItemClick, which tells the entries apart by their
        // tag.
        listViewDogs.setOnItemClickListener(this);

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(GetDipsFromPixel(210, getResources()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);

        return popupWindow;
    }

    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

        ArrayAdapter<String> adapterDogs = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,dogsArray) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Splits "label::id" back apart; each call builds a new white TextView of size 20,
                // ignoring convertView, and tags it with the id string that onItemClick parses.
                String[] fullData=getItem(position).split("::");
                String name =fullData[0] ;
                String type=fullData[1] ;
                // setting the ID and text for every items in the list

                // visual settings for the list item
                TextView listItem = new TextView(CalendarStyle.this);

                listItem.setText(name);
                listItem.setTag(type+"");
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };

        return adapterDogs;
    }
    /**
     * Handles a popup entry: fades it in for 10 ms, closes the popup and dispatches on the string
     * resource id in the row's tag; today resets the selection, go-to opens the date picker,
     * settings opens Preferences and the upgrade entry opens the store page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // get the context and main activity to access variables
        CalendarStyle mainActivity = ((CalendarStyle) view.getContext());

        // add some animation when a list item was clicked
        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        view.startAnimation(fadeInAnimation);

        // dismiss the pop up
        mainActivity.popupWindowDogs.dismiss();

        // The tag is the decimal R.string id written by dogsAdapter, parsed back to compare with
        // the same constants.
        int type=Integer.parseInt(((TextView)view).getTag().toString()) ;

        if(type==R.string.today){
            DateSerializer newdate = new DateSerializer();
            year = newdate.getYear();
            month = newdate.getMonth();
            date=newdate.getDay();
            setGridCellAdapterToDate();
        }else if(type==R.string.go_to){
            DatePickerDialog builder=  new DatePickerDialog(context,R.style.DialogTheme,dateSetListener,
                    year,month,date);
            builder.show();
        }else if(type==R.string.settings){
            startActivity(new Intent(context,Preferences.class));
        }else if(type==R.string.download_pro){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar")));
        }
    }


    /**
     * Multiplies a dp value by the display density and rounds to the nearest pixel by adding 0.5
     * before truncating; at density 2.0, 210 gives 420.5 and then 420, at 1.5 it gives 315.5 and
     * then 315.
     */
    public static int GetDipsFromPixel(int pixels, Resources r) {
        // Get the screen's density scale
        final float scale = r.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }



    /**
     * Request code tying the picker launched in proceedAfterPermission to its result in
     * onActivityResult.
     */
    int RESULT_PICK_CONTACT=12456;




    /**
     * getParent() is the activity hosting this one; the cast requires that host to be a TabView,
     * and without a parent the call throws a NullPointerException.
     */
    void CheckPermissions() {
        ((TabView) getParent()).CheckContactPermissions(TabView.CALENDAR_CALL);
    }

    /**
     * Opens the system phone-number picker; the chosen row's URI comes back to onActivityResult
     * under RESULT_PICK_CONTACT.
     */
    void proceedAfterPermission() {


        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent,RESULT_PICK_CONTACT);
    }



    @Override
    protected void onActivityResult(int reqCode,
                                    int resCode,
                                    Intent data)
    {
        // Only a successful pick with this request code is handled; every other result is ignored.
        if (resCode == Activity.RESULT_OK && reqCode==RESULT_PICK_CONTACT)
        {
            ContentResolver cr = getContentResolver();
            try {
                Uri contactData = data.getData();

                // The returned URI points to one phone data row, so its first row supplies the
                // number, contact id and display name.
                Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                c.moveToFirst();
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String id     = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                String name="";
                name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                if(name!=null){
                    name = name.replaceAll("-", " ");
                }

                if (Integer.parseInt(c.getString(
                        c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
                        > 0){

                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String  phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if(phoneNo!=null){
                            phoneNo = phoneNo.replaceAll("-", "");
                        }else{
                            phoneNo ="";
                        }

                    }
                    pCur.close();
                    String email="";
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (emailCur.moveToNext()) {
                        email = emailCur.getString(
                                emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));


                    }
                    emailCur.close();
                }

                c.close();






                ContentValues values=new ContentValues();
                // The picked number, dashes removed, is saved into the event from
                // listClickedEventId, then a messaging app is opened; the "address" extra carries
                // the number as picked, dashes included.
                values.put(Event.PHONE_NUMBER, number.replace("-", "").toString());
                Uri uri = ContentUris.withAppendedId(getIntent().getData(), listClickedEventId);
                int i=getContentResolver().update(uri, values, null, null);
                Intent callIntent = new Intent(Intent.ACTION_VIEW);

                callIntent.putExtra( "address", number);
                callIntent.setType("vnd.android-dir/mms-sms");
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CalendarStyle.this.context, "No app found to send sms", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // Any failure in the lookup or update, including a null result intent, is only
                // printed; if it happens before the update the event stays unchanged.
                e.printStackTrace();
            }
        }
    }



}
