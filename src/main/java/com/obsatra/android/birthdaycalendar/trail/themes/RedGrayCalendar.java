/*
 * Describes a calendar theme with a red header and a white grid. All values are constants, with
 * bold serif used for all three font getters. It is the only one of the four shown themes whose
 * isFillEventIndicator returns true. It reuses red_circle both as the active cell background and
 * as the general event indicator. Paid and unpaid events get their own green_indicator and
 * red_indicator drawables.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class RedGrayCalendar implements Theme {

    @Override
    public int getHeaderBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.cream_brown_gradient_bg;
    }

    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.red_gray_selector;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // red_circle is also returned by getEventIndicator, so the active cell and an event marker
        // share one drawable.
        return R.drawable.red_circle;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.blue_gradient_bg;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_indicator;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_indicator;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.red_circle;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int getNextMonthIcon() {
        return R.drawable.next_icon_2;
    }

    @Override
    public int getHookImage() {
        return R.drawable.hook;
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#B55507");
    }

    /**
     * "#948E8E" is identical to getDateFontColor, so an active date's text color matches an
     * ordinary date's. The active cell is set apart only by its red_circle background.
     */
    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#948E8E");
    }

    @Override
    public int getTodayDateFontColor() {
        return Color.parseColor("#b55e5e");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#948E8E");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#cecccc");
    }

    @Override
    public int getDateGridBackgroundColor() {
        // "#FFFFFF" parses to opaque white. It is used as the grid color because
        // hasDateGridBackgroundColor is true.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD);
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
    public boolean hasDateGridBackgroundColor() {
        return true;
    }

    @Override
    public boolean hasDateGridBackground() {
        return false;
    }

    @Override
    public boolean hasHook() {
        return false;
    }

    /**
     * Returns true, unlike RedBlue, RedCalendar and RedCream, which all return false for this
     * flag.
     */
    @Override
    public boolean isFillEventIndicator() {
        return true;
    }

}
