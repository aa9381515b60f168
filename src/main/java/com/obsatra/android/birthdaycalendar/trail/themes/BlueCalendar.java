/*
 * Supplies the blue calendar look through Theme. It uses a grid colour rather than a grid
 * drawable, a blue gradient header and selector, rounded_blue for the active cell, and the "_2"
 * arrow icons. Events and paid events share a gray marker, while unpaid events get a red one.
 * Markers are filled, and all three typeface methods return null.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class BlueCalendar implements Theme
{
	@Override
	public boolean hasDateGridBackground()
	{
		return false;
	}

	@Override
	public boolean hasDateGridBackgroundColor()
	{
		// With hasDateGridBackground false, only this colour paints the grid, and
		// getDateGridBackground returns 0.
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
		return R.drawable.blue_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground()
	{
		return R.drawable.blue_selector;
	}

	@Override
	public int getActiveDateGridCellBackground()
	{
		return R.drawable.rounded_blue;
	}

	@Override
	public int getActiveDateFontColor()
	{
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor()
	{
		// Same today colour as BlackCalendar and BrownCalendar; only GreenCalendar differs.
		return Color.parseColor("#d46a11");
	}

	@Override
	public int getDateFontColor()
	{
		return Color.parseColor("#454545");
	}

	@Override
	public int getDisabledDateFontColor()
	{
		return Color.parseColor("#aeaeae");
	}

	@Override
	public int getEventIndicator()
	{
		return R.drawable.rounded_gray;
	}

	@Override
	public int getPaidEventIndicator()
	{
		return R.drawable.rounded_gray;
	}

	@Override
	public int getUnPaidEventIndicator()
	{
		// The unpaid marker is the only one that differs from the default and paid markers.
		return R.drawable.rounded_red;
	}
	@Override
	public boolean hasHook()
	{
		// Hook off, as in every theme shown; the hook image id below is still returned.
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
		return R.drawable.cream_gradient_bg;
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
		// true here and in GreenCalendar; BlackCalendar and BrownCalendar return false.
		return true;
	}
	
	@Override
	public Typeface getDateFontStyle(Context ctx)
	{
		// null for the date, day and month-name typefaces alike.
		return null;
	}
	
	@Override
	public Typeface getDayFontStyle(Context ctx)
	{
		return null;
	}
	
	@Override
	public Typeface getMonthNameFontStyle(Context ctx)
	{

		Typeface.create(Typeface.SERIF, Typeface.BOLD);
		return null;
	}
}
