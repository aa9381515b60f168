/*
 * Home-screen widget that lists people whose birthday is today. onReceive re-runs onUpdate for
 * every broadcast it gets. onUpdate applies the stored language, queries Event rows matching
 * today's month and day, and joins their names into a numbered HTML list. The same RemoteViews
 * then goes to every instance of the provider, with the add and tools views hidden.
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
import android.view.View;
import android.widget.RemoteViews;

import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

        // The returned context is ignored. This relies on setLanguage updating the given context's
        // resources in place.
        Utils.setLanguage(context);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget);
        ComponentName thisWidget = new
                ComponentName(context, WidgetProvider.class);

        Calendar cal = Calendar.getInstance(Locale.getDefault());

        // Calendar months are 0-based, matching how Event.MONTH is compared in the selection.
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DATE);

        ContentResolver contentResolver = context.getContentResolver();
        // The selection is raw SQL text built from today's numbers, with no selection arguments.
        String where = Event.MONTH + " = " + month +
                " AND " + Event.DATE + " = " + day;
        // On Feb 28 of a non-leap year, also show Feb 29 birthdays
        if (month == Calendar.FEBRUARY) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, 1);
            if (c.getActualMaximum(Calendar.DATE) == 28 && day == 28) {
                where = Event.MONTH + " = " + month +
                        " AND  " + Event.DATE + " >= " + day;
            }
        }

        String orderBy = Event.DEFAULT_SORT_ORDER;
        String[] projection = {"_id",Event.FIRST_NAME,Event.DATE_OF_BIRTH,
                Event.LAST_NAME, Event.DATE, Event.MONTH};
        Cursor cursor;

        try  {
            cursor = contentResolver.query(Event.CONTENT_URI, projection, where, null, orderBy);
            // Shown as is, in English, when no row matches.
            String friendsList = "No Birthdays";
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                friendsList = "";
                for (int i = 0; i < count; i++) {
                    // Names are HTML-escaped before being joined with <br/>, so a name with < or &
                    // shows literally. A null name becomes the text "null". Two rows give "1. A
                    // B<br/>2. C D".
                    friendsList = friendsList + (i + 1) + ". " +
                            TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME)))) + " " +
                            TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.LAST_NAME))));
                    if (i < count -1)
                        friendsList = friendsList + "<br/>";
                    cursor.moveToNext();
                }
            }
            friendsList = "" + friendsList;
            // Html.fromHtml turns the <br/> separators into line breaks in the text view.
            remoteViews.setTextViewText(R.id.friends_list, Html.fromHtml(friendsList));

            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
        }

        // These two views are hidden on every update, whatever the query result.
        remoteViews.setViewVisibility (R.id.add, View.GONE);
        remoteViews.setViewVisibility (R.id.tools, View.GONE);
        // Push the update to every instance of this widget
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class already calls onUpdate for a standard widget update broadcast, so such a
        // broadcast refreshes the widget twice.
        super.onReceive(context, intent);

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new
                ComponentName(context, getClass());
        // The ids are passed on, but onUpdate addresses instances through the ComponentName, not
        // these ids.
        int ids[] = mgr.getAppWidgetIds(thisWidget);
        onUpdate(context, mgr, ids);
    }
}
