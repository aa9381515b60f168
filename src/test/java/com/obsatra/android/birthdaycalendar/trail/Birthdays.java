/*
 * Test helpers over the app's event provider, all working through the application context's
 * content resolver. store inserts a row with the fields the add form fills, always with the last
 * name "Test" and an empty description. rows, column and count read rows back by a selection.
 * contextItem builds a menu item aimed at one row id.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Test helper: stores events the way AddEvent does and reads them back from the provider. */
class Birthdays {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static long store(String firstName, int year, int month, int day, boolean yearKnown, String phone) {
		ContentValues values = new ContentValues();
		values.put(Event.FIRST_NAME, firstName);
		values.put(Event.LAST_NAME, "Test");
		// DATE holds the day of the month and MONTH the zero-based month, matching the serialized
		// date of birth at midnight.
		values.put(Event.DATE, day);
		values.put(Event.MONTH, month);
		values.put(Event.DATE_OF_BIRTH, new DateSerializer(year, month, day, 0, 0).getSerializedDate());
		// The next birthday is computed from month and day alone; the year plays no part.
		values.put(Event.NEXT_BIRTHDAY_DATE, Utils.getNextBirthdayDate(month, day));
		values.put(Event.IS_YEAR_AVAILABLE, yearKnown ? Utils.IS_YEAR_AVAILABLE : Utils.IS_YEAR_NOT_AVAILABLE);
		values.put(Event.PHONE_NUMBER, phone);
		values.put(Event.DESCRIPTION, "");
		return ContentUris.parseId(context().getContentResolver().insert(Event.CONTENT_URI, values));
	}

	/** The stored rows matching a selection, first names in the default order. */
	static Cursor rows(String selection) {
		return context().getContentResolver().query(Event.CONTENT_URI,
				CalendarStyleFragment.PROJECTION, selection, null, Event.DEFAULT_SORT_ORDER);
	}

	static String column(long id, String column) {
		Cursor cursor = context().getContentResolver().query(Event.CONTENT_URI, null, "_id = " + id, null, null);
		if (!cursor.moveToFirst()) {
			return null;
		}
		// The query asks for every column, so the column is found by its name.
		String value = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return value;
	}

	static int count(String selection) {
		Cursor cursor = rows(selection);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** A context-menu choice on the list row of the given event. */
	static MenuItem contextItem(int itemId, long rowId) {
		// Handlers reading AdapterContextMenuInfo get the row id in its id field, as a list's
		// context menu would supply it.
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
	}
}
