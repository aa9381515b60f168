/*
 * Home-screen widget that lists the birthdays falling between midnight today and the end of the
 * fifth day after today, read from the Event content provider. onReceive passes every broadcast on
 * to onUpdate. onUpdate queries the matching rows, builds a numbered HTML list from them and
 * pushes a single RemoteViews to every instance of this provider.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

public class WidgetProviderUpcoming extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	
		Utils.setLanguage(context);
		
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);

		ComponentName thisWidget = new ComponentName(context, WidgetProviderUpcoming.class);
		
    	ContentResolver resolver = context.getContentResolver();
    	
    	DateSerializer date = new DateSerializer();
    	// The lower bound is 00:00 today; tillDate starts at 23:59 today and is pushed forward
    	// below.
    	DateSerializer today = new DateSerializer(date.getYear(), date.getMonth(), date.getDay(), 0, 0);
    	DateSerializer tillDate = new DateSerializer(date.getYear(), date.getMonth(), date.getDay(), 23, 59);
    	long tillSDate = tillDate.getSerializedDate();
    	String tillSearchCondition;
    	final String TODAY_DATE_CONDITION = Event.NEXT_BIRTHDAY_DATE + " >= " + today.getSerializedDate();

    	Log.i("Tag", "5 Number of days");
    	// Adds 432,000,000 (5*24*60*60*1000), five days in milliseconds, so the window ends at
    	// 23:59 five days from today.
    	tillSDate+=(5*24*60 * 60 * 1000);
    	tillSearchCondition = Event.NEXT_BIRTHDAY_DATE + " <= " + tillSDate;
    	String whereToday = TODAY_DATE_CONDITION + " AND " + tillSearchCondition;
    			
    	Cursor cursor = resolver.query(Event.CONTENT_URI, 
				new String[]{Event._ID, Event.FIRST_NAME, Event.DATE_OF_BIRTH, Event.LAST_NAME, Event.DATE, Event.MONTH},
				whereToday, null, Event.BIRTHDAY_SORT_ORDER);
		final int cursorSize = cursor.getCount();

		String contents = "";
    	
		// The for loop below has no exit condition and reads the first row before any check, so an
		// empty result must take the "No Birthdays" branch instead.
		if(cursorSize >0){

			// builds a numbered list, one line per row, separated by <br/>
			for(cursor.moveToFirst(), contents = ""; ; 
		      		cursor.moveToNext(),contents = contents + "<br/>"  ) {
				 // Names are HTML-encoded because contents is later parsed by Html.fromHtml, and
				 // String.valueOf turns a null name into "null". For example, two rows give "1.
				 // Ann Lee on 3 <month><br/>2. ...".
				 contents= contents + (cursor.getPosition()+1) + ". " +
					TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME)))) + " " +
					TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.LAST_NAME)))) + " on " +
					cursor.getInt(cursor.getColumnIndex(Event.DATE)) + " " + 
					Utils.getMonthAsString(cursor.getInt(cursor.getColumnIndex(Event.MONTH)),context);
		      		// Breaks after the last row; the update clause that appends "<br/>" runs only
		      		// when the loop continues, so the list has no trailing break.
		      		if (!(cursor.getPosition() < cursorSize - 1)) break;
			}
		}
		else{

			contents = contents + "No Birthdays";
		}
		
		updateViews.setTextViewText(R.id.date, context.getString(R.string.next_5_days_birthdays));
		updateViews.setTextViewText(R.id.friends_list, Html.fromHtml(contents));
		if(cursor != null)
			cursor.close();
		
		updateViews.setViewVisibility(R.id.add, View.GONE);
		updateViews.setViewVisibility(R.id.tools, View.GONE);
		// The update goes through the ComponentName rather than appWidgetIds, so all instances
		// show the same list.
		appWidgetManager.updateAppWidget(thisWidget, updateViews);

	}
	
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		// Every intent this receiver gets, not only update broadcasts, rebuilds all instances.
		onUpdate(context, appWidgetManager, appWidgetIds);
	
	}
}
