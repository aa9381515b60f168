/*
 * Describes a calendar theme that uses the same constant-returning pattern as the other themes but
 * differs in its choices. It mixes typefaces: day names and dates are sans-serif normal, and only
 * the month name is serif normal. The present drawable marks both paid and general events. The
 * active cell uses a green gradient against a red header. The class keeps no state, so its values
 * never change between calls.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class RedCalendar implements Theme {

    @Override
    public int getHeaderBackground() {
        return R.drawable.red_gradient_bg;
    }

    /**
     * Unlike the other themes, the font-size getters come right after the header background.
     * Interface methods can be declared in any order, so this has no effect on behavior.
     */
    @Override
    public int getHeaderFontSize() {
        return 0;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.black_gray_gradient_bg;
    }

    /**
     * Returns 0, an ID Android never gives a resource, which agrees with hasDateGridBackground
     * returning false further down.
     */
    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.cream_selector;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.green_gradient_bg;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.green_gradient_bg;
    }

    /**
     * Paid events and general events share the present drawable; only unpaid events get the
     * separate red_dot.
     */
    @Override
    public int getPaidEventIndicator() {
        return R.drawable.present;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.present;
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
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    /**
     * Each call parses the hex string into an opaque ARGB int. A typo in any of these literals
     * would only fail when the method is called, as an IllegalArgumentException from
     * Color.parseColor.
     */
    @Override
    public int getTodayDateFontColor() {
        return Color.parseColor("#819609");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#42474a");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#aeaeae");
    }

    @Override
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#d0d7dc");
    }

    /**
     * Sans-serif is used for day names and dates, while getMonthNameFontStyle below uses serif. A
     * change to one of these getters does not carry over to the others.
     */
    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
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

    @Override
    public boolean isFillEventIndicator() {
        return false;
    }
}
