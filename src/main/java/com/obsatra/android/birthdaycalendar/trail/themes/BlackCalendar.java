/*
 * Supplies the black calendar look through the Theme interface as fixed values. These are colours
 * parsed from hex strings, drawable resource ids for the header, cells, markers and arrows, and
 * typefaces. The date grid is painted with a plain colour rather than a drawable, which is why
 * getDateGridBackground returns 0. All three event-marker methods return the same yellow_mark
 * drawable, so paid and unpaid events look alike in this theme.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class BlackCalendar implements Theme {

	@Override
	public boolean hasDateGridBackground() {
		return false;
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
		// Paired with hasDateGridBackground returning false, so the grid takes
		// getDateGridBackgroundColor instead of a drawable.
		return true;
	}

	@Override
	public int getDateGridBackground() {
		return 0;
	}

	@Override
	public int getDateGridBackgroundColor() {
		return Color.parseColor("#fdfdfd");
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderFontSize() {
		// Both font sizes are 0 here and in every other theme shown.
		return 0;
	}
	
	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#7D7878");
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.black_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.black_selector;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.title_gradient_bg;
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

		return R.drawable.yellow_mark;
	}

	@Override
	public int getPaidEventIndicator()
	{
		return R.drawable.yellow_mark;
	}
	@Override
	public int getUnPaidEventIndicator()
	{
		return R.drawable.yellow_mark;
	}
	@Override
	public boolean hasHook() {
		// The hook is switched off, even though getHookImage still returns a drawable id.
		return false;
	}

	@Override
	public int getHookImage() {

		return R.drawable.hook;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.light_cream_brown_gradient_bg;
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
		return R.drawable.brown_gradient_bg;
	}

	@Override
	public boolean isFillEventIndicator() {
		// false here and in BrownCalendar; BlueCalendar and GreenCalendar return true.
		return false;
	}

	@Override
	public Typeface getDateFontStyle(Context ctx)
	{
		// No typeface is supplied for dates.
		return null;
	}

	@Override
	public Typeface getDayFontStyle(Context ctx)
	{
		 // Style 0 is Typeface.NORMAL, giving plain monospace day names.
		 return Typeface.create(Typeface.MONOSPACE, 0);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context ctx) {

		Typeface.create(Typeface.SERIF, Typeface.BOLD);
		return null;
	}
}
