/*
 * Fills a calendar grid for one month and draws each cell. The constructor has printMonth build a
 * list of "day-kind-month-year" strings, where kind 1 marks the previous month's days, 2 the month
 * shown and 4 the next month's. It then reads that month's events into "month-day" keys. getView
 * splits a cell's string back into those parts to choose its text colour, background and event
 * indicator, comparing it with today's date and with the selected day.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarDateAdapter extends BaseAdapter {
    private static final String tag = "GridCellAdapter";
    private final Context _context;
    /**
     * One entry per grid cell in display order, built once by printMonth; getCount and getItem
     * read it directly.
     */
    private final List<String> list;
    Theme calendarTheme;
    Cursor eventCursor;
    /**
     * Day counts for a non-leap year, indexed by 0-based month; printMonth adds the leap day to
     * February itself.
     */
    private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    private int daysInMonth;
    private int currentDayOfMonth;
    private int currentWeekDay;
    private static final int DAY_OFFSET = 1;

 /**
  * Keys "month-day" for days that have events, matched in getView against each cell; the key holds
  * no year, so an event marks its day in whichever year is shown.
  */
 private final List<String> eventsList;
    /**
     * Day of the month to highlight; getView compares it only with days of the shown month (kind
     * 2).
     */
    private int selectedDate;
    private DateSerializer today;

    public CalendarDateAdapter(Context context, int textViewResourceId,
                                   int month, int year, int selectedDatePast) {
        super();
        this._context = context;
        this.list = new ArrayList<String>();
        this.eventsList = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        // Taken once from the device clock at construction and only exposed through the getters
        // below.
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
selectedDate=selectedDatePast;
        today=new DateSerializer();
        // Print Month
        printMonth(month, year);

        // The theme is loaded before any getView call, which uses it for every cell.
        calendarTheme = Preferences.getCalendarTheme(context);
        // Collect the days of this month that have events
int fmonth;
        // list is never empty here, since the shown month alone adds at least 28 cells; index 1 of
        // the split is the kind, so day, month and year sit at 0, 2 and 3.
        String[] fromParts = list.get(0).split("-");
  int fday= Integer.parseInt(fromParts[0]);
int fyear = Integer.parseInt(fromParts[3]);
        fmonth= Integer.parseInt(fromParts[2]);
        DateSerializer firstDate=new DateSerializer(fyear,fmonth,fday,0,0);

        String[] toParts = list.get(list.size()-1).split("-");
    int tday= Integer.parseInt(toParts[0]);
   int tyear = Integer.parseInt(toParts[3]);
  int    tmonth= Integer.parseInt(toParts[2]);
    DateSerializer lastDate=new DateSerializer(tyear,tmonth,tday,0,0);
        // Selects events whose MONTH column equals the month argument, sorted by Event's default
        // order.
        String where= Event.MONTH +" = " + month;
       eventCursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyleFragment.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);
        if (eventCursor != null) {
            while (eventCursor.moveToNext()) {
// Reuses the month parameter for each row's value, as the parameter is not needed after the query.
month=eventCursor.getInt(eventCursor.getColumnIndex(Event.MONTH));
                int day=eventCursor.getInt(eventCursor.getColumnIndex(Event.DATE));

                // Same "month-day" layout that getView builds from a cell, e.g. month 4 and day 9
                // give "4-9".
                eventsList.add(month  + "-" +day);
            }
        }
    // The cursor is closed as soon as its rows are copied, and an exception from close is ignored,
    // so the adapter keeps no open cursor.
    try {
        if(eventCursor!=null) {
            eventCursor.close();
        }
    }
    catch (Exception e){ }
    }

    /**
     * Takes a 0-based month from 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
     */
    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Prints Month
     */
    private void printMonth(int mm, int yy) {
        int trailingSpaces = 0;
        int daysInPrevMonth = 0;
        int prevMonth = 0;
        int prevYear = 0;
        int nextMonth = 0;
        int nextYear = 0;

        // mm is the 0-based month, as the GregorianCalendar constructor below and daysOfMonth both
        // expect.
        int  currentMonth = mm;
        daysInMonth = getNumberOfDaysOfMonth(currentMonth);
        // Calculate the row
        // (list item) for
        // previous month
        GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);

        // Trailing Month days
        if (currentMonth == 11) {
            prevMonth = currentMonth - 1;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 0;
            prevYear = yy;
            nextYear = yy + 1;

        } else if (currentMonth == 0) {
            prevMonth = 11;
            prevYear = yy - 1;
            nextYear = yy;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 1;
        } else {
            prevMonth = currentMonth - 1;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = currentMonth + 1;
            prevYear = yy;
            nextYear = yy;
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one gives the first day's
        // column with Sunday first, which is also the number of previous-month cells before it.
        int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        trailingSpaces = currentWeekDay;


        // February (mm 1) of a leap year gets 29 days instead of 28.
        if (cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == 1) {
            ++daysInMonth;
        }

        // Trailing Month days
        for (int i = 0; i < trailingSpaces; i++) {
            // Counts back from the previous month's last day: if the month starts on a Wednesday,
            // trailingSpaces is 3 and a 31-day previous month adds 29, 30 and 31.
            list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET)
                    + i) + "-1-" + prevMonth + "-" + prevYear);
        }

        // Current Month Days
        for (int i = 1; i <= daysInMonth; i++) {
            // Kind 2 marks the shown month's days, the only cells getView can highlight as
            // selected.
            list.add(String.valueOf(i) + "-2-" + currentMonth + "-" + yy);

          }

        // Leading Month days
        for (int i = 0; i <list.size()%7; i++) {

            // Next-month days are numbered from 1 and marked kind 4.
            list.add(String.valueOf(i+1) + "-4-" + nextMonth + "-" + nextYear);


        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new cell is inflated only when the grid has none to reuse; a reused row keeps its old
        // look, so text, colours and background are set again on every call.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.date_gridcell, parent, false);
        }

        // Get a reference to the Day gridcell
        TextView txtDayCell = (TextView) row.findViewById(R.id.day);
        ImageView eventIndicator = (ImageView) row.findViewById(R.id.event_indicator);
        // A reused cell may still show the marker or hidden indicator of the day it held before.
        eventIndicator.setVisibility(View.VISIBLE);
        eventIndicator.setBackgroundResource(0);
        // The string comes from printMonth, so the split yields day, kind, month and year.
        String[] dateParts = list.get(position).split("-");
        int dateTemp;
        int monthTemp;
        int yearTemp;
        dateTemp = Integer.parseInt(dateParts[0]);
        monthTemp = Integer.parseInt(dateParts[2]);
        yearTemp = Integer.parseInt(dateParts[3]);

        txtDayCell.bringToFront();
        txtDayCell.setText(Utils.englishToLocalizedNumber(_context,dateTemp));
        row.setBackgroundResource(calendarTheme.getDateGridCellBackground());
   // Today's colour is set first; the selected and disabled colours below override it.
   if(today.getYear()==yearTemp&&today.getMonth()== monthTemp &&today.getDay()==dateTemp) {
       txtDayCell.setTextColor(calendarTheme.getTodayDateFontColor());
   } else {
       txtDayCell.setTextColor(calendarTheme.getDateFontColor());
   }
        // The theme's typeface is applied only when the theme has one and the language is English.
        if (calendarTheme.getDateFontStyle(_context) != null && Utils.getIsEnglishLang(_context))
        {
            txtDayCell.setTypeface(calendarTheme.getDateFontStyle(_context));
        }

        // Highlight the selected day of the current month
        if ((dateParts[1]).equals("2")) {
            row.setTag(dateTemp+"-"+monthTemp+"-"+yearTemp);
            if(dateTemp == selectedDate){
                txtDayCell.setTextColor(calendarTheme.getActiveDateFontColor());
                row.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());
                // The selected cell hides its indicator, even when that day has events.
                eventIndicator.setVisibility(View.GONE);
            }
        }
        // Days of the previous and next month get the disabled colour
        if ((dateParts[1]).equals("1") || (dateParts[1]).equals("4")) {
         txtDayCell.setTextColor(calendarTheme.getDisabledDateFontColor());
            row.setTag(dateTemp+"-"+monthTemp+"-"+yearTemp);
        }else{
            row.setTag(dateTemp+"-"+monthTemp+"-"+yearTemp);
        }
        // Built the same way as the eventsList keys, so a cell is marked when an event with its
        // month and day was read in the constructor.
        if (  eventsList.contains(monthTemp  + "-" + dateTemp) ) {
            eventIndicator.setBackgroundResource(calendarTheme.getEventIndicator());
         }
        // A filling theme stretches the indicator over the whole cell instead of its layout size.
        if (calendarTheme.isFillEventIndicator()){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            eventIndicator.setLayoutParams(layoutParams);
        }
        return row;
    }


    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
