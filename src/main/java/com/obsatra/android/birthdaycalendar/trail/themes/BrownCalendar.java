/*
 * Supplies the brown calendar look through Theme. Its grid colour #eeeeee differs from the #fdfdfd
 * used by the other three themes shown. It has three distinct markers: mark for events, green_dot
 * for paid and red_dot for unpaid. It is the only theme here that returns a typeface from all
 * three font methods, all of them serif.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class BrownCalendar implements Theme {

	@Override
	public boolean hasDateGridBackground() {
		return false;
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
		// The grid is painted with the colour below, not a drawable, so getDateGridBackground
		// returns 0.
		return true;
	}

	@Override
	public int getDateGridBackground() {
		return 0;
	}

	@Override
	public int getDateGridBackgroundColor() {
		return Color.parseColor("#eeeeee");
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderFontSize() {
		return 0;
	}
	
	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#474747");
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.brown_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.brown_selector;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		// The active cell uses orange_gradient_bg, a drawable no other theme shown uses for this.
		return R.drawable.orange_gradient_bg;
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#454545");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

	@Override
	public int getEventIndicator() {

		return R.drawable.mark;
	}

	@Override
	public int getPaidEventIndicator()
	{
		return R.drawable.green_dot;
	}
	@Override
	public int getUnPaidEventIndicator()
	{
		// Paid and unpaid events are told apart by these two dots, while plain events use mark.
		return R.drawable.red_dot;
	}
	@Override
	public boolean hasHook() {
		return false;
	}

	@Override
	public int getHookImage() {
		return R.drawable.hook;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.cream_gradient_bg;
	}

	@Override
	public int getNextMonthIcon() {

		return R.drawable.next_icon;
	}

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon;
	}

	@Override
	public int getSummaryBackground() {
		// voilet_gradient_bg is the name of the resource id as it stands.
		return R.drawable.voilet_gradient_bg;
	}

	@Override
	public boolean isFillEventIndicator() {
		// Markers are not filled, as in BlackCalendar.
		return false;
	}

	@Override
	public Typeface getDateFontStyle(Context ctx)
	{
		// Serif italic for dates, against serif bold for day names and the month name below.
		return Typeface.create(Typeface.SERIF, Typeface.ITALIC);
	}

	@Override
	public Typeface getDayFontStyle(Context ctx)
	{
		return Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context ctx) {

		return Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}
}
