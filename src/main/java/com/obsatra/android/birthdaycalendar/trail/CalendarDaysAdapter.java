/*
 * Supplies the seven weekday labels for the top row of the month grid, each drawn in the date cell
 * layout with its event indicator hidden. Names come from the short weekday symbols of the app
 * locale. Colour and font come from the theme, which is read once when the adapter is built, so a
 * later theme change needs a new adapter.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.text.DateFormatSymbols;

/**
 * Weekday header of the month grid, Sunday first like CalendarDateAdapter, in the date cell
 * layout and the theme's day colour and font.
 */
public class CalendarDaysAdapter extends BaseAdapter {
	private final Context context;
	private final int textViewResourceId;
	private final String[] weekDays;
	private final Theme calendarTheme;

	public CalendarDaysAdapter(Context context, int textViewResourceId) {
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		// getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7).
		this.weekDays = DateFormatSymbols.getInstance(Utils.getAppLocale(context)).getShortWeekdays();
		this.calendarTheme = Preferences.getCalendarTheme(context);
	}

	@Override
	public int getCount() {
		// Always seven cells, one per weekday, whatever the locale.
		return 7;
	}

	@Override
	public String getItem(int position) {
		// The symbols array is indexed from 1, so position 0 reads index 1 (Sunday) and position 6
		// reads index 7 (Saturday).
		return weekDays[position + 1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(R.layout.date_gridcell, parent, false);
			// The indicator is hidden only when a cell is inflated; a recycled cell from this
			// adapter already has it gone.
			cell.findViewById(R.id.event_indicator).setVisibility(View.GONE);
		}
		TextView day = (TextView) cell.findViewById(textViewResourceId);
		day.setText(getItem(position));
		day.setTextColor(calendarTheme.getDayColor());
		// The theme font is applied only when the app language is English and the theme has one;
		// otherwise the cell keeps the layout's typeface.
		if (calendarTheme.getDayFontStyle(context) != null && Utils.getIsEnglishLang(context)) {
			day.setTypeface(calendarTheme.getDayFontStyle(context));
		}
		return cell;
	}
}
