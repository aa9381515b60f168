/*
 * Defines the contract that each calendar theme implements. The int getters return either drawable
 * resource IDs or packed ARGB colors, the Typeface getters take a Context, and the boolean getters
 * are flags. RedBlue, RedCalendar, RedCream and RedGrayCalendar each implement it with constants.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Typeface;

public interface Theme {
    int getHeaderBackground();

    int getDayHeader();

    /**
     * The implementations return 0 here, the empty resource ID, alongside hasDateGridBackground
     * returning false.
     */
    int getDateGridBackground();

    int getDateGridCellBackground();

    int getActiveDateGridCellBackground();

    int getSummaryBackground();

    int getPaidEventIndicator();

    int getUnPaidEventIndicator();

    int getEventIndicator();

    int getPreviousMonthIcon();

    int getNextMonthIcon();

    int getHookImage();

    int getHeaderColor();

    int getDayColor();

    int getActiveDateFontColor();

    int getTodayDateFontColor();

    int getDateFontColor();

    int getDisabledDateFontColor();

    /**
     * Returns a packed ARGB color int, not a resource ID.
     */
    int getDateGridBackgroundColor();

    Typeface getDayFontStyle(Context context);

    Typeface getMonthNameFontStyle(Context context);

    Typeface getDateFontStyle(Context context);

    int getHeaderFontSize();

    int getGridFontSize();

    boolean hasDateGridBackgroundColor();

    boolean hasDateGridBackground();

    boolean hasHook();

    boolean isFillEventIndicator();
}
