/*
 * Describes a calendar theme with a red header and brown and cream tones in the grid. All values
 * are constants: drawable IDs, hex colors parsed on each call and one serif bold-italic face
 * shared by all three font getters. Unlike the other shown themes, it returns 0 for the hook
 * image, and day names are not white. The mark drawable covers both unpaid and general events.
 */
package com.obsatra.android.birthdaycalendar.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.birthdaycalendar.trail.R;

public class RedCream implements Theme {

    @Override
    public int getHeaderBackground() {
        return R.drawable.red_gradient_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.cream_brown_gradient_bg;
    }

    /**
     * A value of 0 is never a real Android resource ID. It is paired with hasDateGridBackground
     * returning false.
     */
    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.brown_selector;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.green_gradient_bg;
    }

    /**
     * Paid events get green_mark, while unpaid events and general events both get mark. So only
     * the paid state is visually distinct here.
     */
    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_mark;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.mark;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.mark;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int getNextMonthIcon() {
        return R.drawable.next_icon_2;
    }

    /**
     * Returns 0, no resource, and hasHook below is also false, so this theme offers no hook image
     * at all.
     */
    @Override
    public int getHookImage() {
        return 0;
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    /**
     * The day-name color differs from the header color, which stays "#FFFFFF" (opaque white after
     * parsing).
     */
    @Override
    public int getDayColor() {
        return Color.parseColor("#927f6b");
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
        return Color.parseColor("#907961");
    }

    /**
     * The disabled date color is a separate literal from getDateFontColor, so the two can be tuned
     * independently. Both are parsed into opaque ARGB ints.
     */
    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#ccb090");
    }

    @Override
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#faf7f4");
    }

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
     * The grid uses the solid color "#faf7f4" from getDateGridBackgroundColor, while
     * hasDateGridBackground stays false.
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
