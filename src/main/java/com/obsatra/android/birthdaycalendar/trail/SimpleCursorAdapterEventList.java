/*
 * Renders event rows from a cursor. Each row shows the full name and a colored HTML line with the
 * birthday month and day, an optional age and an optional zodiac sign. Rows are inflated here and
 * read straight from the cursor by position, so changeCursor keeps this class's cursor reference
 * in step with the superclass. Rows alternate between even and odd backgrounds.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;
	Resources resources;
	boolean showDate;
	/**
	 * Read once in the constructor, so a later change to the preference does not affect an
	 * existing adapter.
	 */
	boolean showzodiac;

	public SimpleCursorAdapterEventList(Context context, int layout,
			Cursor c, boolean showDate, String[] from, int[] to) {
		super(context, layout, c, from, to);

		this.context = context;
		this.cursor = c;
		resources = context.getResources();
		this.showDate = showDate;
		showzodiac = Preferences.getIsShowZodiacSign(context);

	}

	@Override
	public View getView(int itemPosition, View convertView, ViewGroup parent) {
		// A recycled row view is reused; list_item is inflated only when none is given.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.list_item, parent, false);
		}
		TextView itemtitle = (TextView) convertView
				.findViewById(R.id.item_title);

		TextView description = (TextView) convertView.findViewById(R.id.description);

		// The shared cursor is moved to this row before any column is read.
		cursor.moveToPosition(itemPosition);
		String name = cursor.getString(cursor.getColumnIndex(Event.FIRST_NAME))
				+ " "
				+ cursor.getString(cursor.getColumnIndex(Event.LAST_NAME));

		int is_year_available = cursor.getInt(cursor
				.getColumnIndex(Event.IS_YEAR_AVAILABLE));

		itemtitle.setText(name);

		DateSerializer date = new DateSerializer(
				cursor.getLong(cursor.getColumnIndex(Event.DATE_OF_BIRTH)));
		int dobyear = date.getYear();
		int dobmonth = date.getMonth();
		int dobdate = date.getDay();
		String dobstring = Utils.getMonthAsString(dobmonth, context) + " " + Utils.englishToLocalizedNumber(context,dobdate);
        String zodiac = "";
        if(showzodiac)
			zodiac = Utils.getZodiacSign(context,dobmonth+1,dobdate);

		// The age is shown only when the year flag equals 2. Any other value shows just the date
		// and the zodiac text.
		if (is_year_available == 2) {
			int age = Utils.getAge(dobyear, dobmonth, dobdate);
			description.setText(Html.fromHtml("<b><font color='#88b131'>"
					+ dobstring + "</font>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;"
					+ "<font color='#2b7cb4'>"
					+ Utils.getLocalizedAge(context, age)+" "
					+ "</font>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;"
					+ "<font color='#e7b110'>"
					+ zodiac
					+ "</font></b>"));
		} else {
			description.setText(Html.fromHtml("<b><font color='#88b131'>"
					+ dobstring + "</font>"
					+ "&nbsp;&nbsp;&nbsp;&nbsp;"
					+ "<font color='#e7b110'>"
					+ zodiac
					+ "</font></b>"));
		}

		// Positions 0, 2, 4… get the even selector, and the rest get the odd one.
		if (itemPosition % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			convertView.setBackgroundResource(R.drawable.list_selector_odd);
		}
		
		convertView.setTag(name);
		
		return convertView;

	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The stored reference is updated after the superclass swaps cursors so getView reads the
		// new cursor rather than the replaced one.
		super.changeCursor(cursor);
		this.cursor = cursor;
	}

}
