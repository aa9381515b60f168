/*
 * Counts visits in a private SharedPreferences file: increaseVisit adds one and returns the new
 * total, and resetVisits sets it back to 0.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeScreenVisitCounter {

    private static final String PREF_NAME = "visit_pref";
    private static final String KEY_COUNT = "visit_count";

    public static int increaseVisit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first call returns 1.
        int count = sharedPreferences.getInt(KEY_COUNT, 0) + 1;
        // apply saves in the background; the count is returned without waiting for the write.
        sharedPreferences.edit().putInt(KEY_COUNT, count).apply();
        return count;
    }

    public static void resetVisits(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(KEY_COUNT, 0).apply();
    }
}
