/*
 * Describes one fixed calendar theme. Every Theme query returns a constant: drawable resource IDs
 * from the app's generated R class, colors parsed from hex strings, or a serif bold-italic
 * typeface. The class holds no state, so each call returns the same value and any two instances
 * behave alike. The four boolean flags at the end go with the getters above them.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class RedBlue implements Theme {

    @Override
    public int getHeaderBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.blue_gradient_bg;
    }

    /**
     * Android never assigns 0 as a resource ID, so this is an empty value, consistent with
     * hasDateGridBackground returning false.
     */
    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.red_selector;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.green_gradient_bg;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_dot;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot;
    }

    /**
     * This is the same green_dot drawable used for paid events, so a general event and a paid one
     * look alike in this theme.
     */
    @Override
    public int getEventIndicator() {
        return R.drawable.green_dot;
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

    /**
     * Color.parseColor turns a six-digit "#RRGGBB" string into an ARGB int with alpha 0xFF, fully
     * opaque. Here "#FFFFFF" gives 0xFFFFFFFF. The string is parsed again on every call, and a
     * malformed string would throw IllegalArgumentException.
     */
    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#FFFFFF");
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
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#e7e6f6");
    }

    /**
     * Each of the three font getters builds the same serif bold-italic face, so day names, the
     * month name and dates all share one style.
     */
    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public int getHeaderFontSize() {
        return 0;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    /**
     * True here while hasDateGridBackground is false: the grid gets the solid color from
     * getDateGridBackgroundColor rather than a drawable.
     */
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

    @Override
    public boolean isFillEventIndicator() {
        return false;
    }
}
