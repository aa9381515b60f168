/*
 * Supplies the green calendar look through Theme. The event marker reuses the rounded_green_circle
 * drawable that also backs the active cell, while paid and unpaid events get green_circle and
 * rounded_red_circle. Its today colour #007070 is the one exception among the four themes, which
 * otherwise use #d46a11. Dates and day names are sans-serif bold italic, and the month name is
 * sans-serif bold.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class GreenCalendar implements Theme
{

	@Override
	public boolean hasDateGridBackground()
	{
		return false;
	}

	@Override
	public boolean hasDateGridBackgroundColor()
	{
		// Only the colour below paints the grid, so getDateGridBackground returns 0.
		return true;
	}

	@Override
	public int getDateGridBackground()
	{
		return 0;
	}
	
	@Override
	public int getDateGridBackgroundColor()
	{
		return Color.parseColor("#fdfdfd");
	}

	@Override
	public int getHeaderColor()
	{
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getHeaderFontSize()
	{
		return 0;
	}
	
	@Override
	public int getGridFontSize()
	{
		return 0;
	}

	@Override
	public int getDayColor()
	{
		return Color.parseColor("#353535");
	}

	@Override
	public int getHeaderBackground()
	{
		return R.drawable.green_cal_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground()
	{
		return R.drawable.green_selector;
	}

	@Override
	public int getActiveDateGridCellBackground()
	{
		return R.drawable.rounded_green_circle;
	}

	@Override
	public int getActiveDateFontColor()
	{
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor()
	{
		return Color.parseColor("#007070");
	}

	@Override
	public int getDateFontColor()
	{
		// The regular date colour differs from the #454545 used by the other three themes.
		return Color.parseColor("#6B6A6A");
	}

	@Override
	public int getDisabledDateFontColor()
	{
		return Color.parseColor("#aeaeae");
	}

	@Override
	public int getEventIndicator()
	{
		
		// The same drawable as getActiveDateGridCellBackground, so a plain event marker matches
		// the active cell look.
		return R.drawable.rounded_green_circle;
	}

	
	@Override
	public int getPaidEventIndicator()
	{
		return R.drawable.green_circle;
	}
	@Override
	public int getUnPaidEventIndicator()
	{
		return R.drawable.rounded_red_circle;
	}
	
	@Override
	public boolean hasHook()
	{
		return false;
	}

	@Override
	public int getHookImage()
	{
		return R.drawable.hook;
	}
	
	@Override
	public int getDayHeader()
	{
		// The same day-header drawable as BlackCalendar.
		return R.drawable.light_cream_brown_gradient_bg;
	}
	
	@Override
	public int getNextMonthIcon()
	{
		return R.drawable.next_icon_2;
	}
	
	@Override
	public int getPreviousMonthIcon()
	{
		return R.drawable.prev_icon_2;
	}

	@Override
	public int getSummaryBackground()
	{
		return R.drawable.title_gradient_bg;
	}

	@Override
	public boolean isFillEventIndicator()
	{
		// true, so markers are filled, as in BlueCalendar.
		return true;
	}

	@Override
	public Typeface getDateFontStyle(Context ctx)
	{
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public Typeface getDayFontStyle(Context ctx)
	{
		// Identical to the date typeface above.
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public Typeface getMonthNameFontStyle(Context ctx)
	{
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	}
}
