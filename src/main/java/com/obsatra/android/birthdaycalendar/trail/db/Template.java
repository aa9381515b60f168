package com.obsatra.android.birthdaycalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI and column names of the template table.
 */
public class Template implements BaseColumns {
    /**
     * The content URI of the template table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/template");
    /**
     * The title of the Template
     * Type: String
     */
    public static String TITLE = "title";
    /**
     * The type of the Template
     * Type: INTEGER
     */
    public static String TYPE = "type";
    /**
     * The category id of the Template
     * Type: LONG
     */
    public static String CATERGORY_ID = "category_id";
    /**
     * The priority id of the Template
     * Type: LONG
     */
    public static String PRIORITY_ID = "priority_id";
    /**
     * The amount of the Template
     * Type: LONG
     */
    public static String AMOUNT = "amount";
    /**
     * The reminder time of the Template
     */
    public static String REMINDER_TIME = "reminder_time";
    /**
     * The option to remind the event before few minutes of the event time
     * Type: INTEGER
     */
    public static String REMIND_BEFORE = "remind_before";
    /**
     * The reminder date of the Template
     * Type: LONG
     */
    public static String REMINDER_DATE = "reminder_date";
    /**
     * The recursion type of the Template
     */
    public static String RECURSIVE_TYPE = "reminder_type";
    /**
     * The event date of the event
     * Type: LONG
     */
    public static String EVENT_DATE = "payment_date";
    /**
     * The paid date of the event
     * Type: LONG
     */
    public static String PAID_DATE = "paid_date";
    /**
     * The event start time of the event
     * Type: LONG
     */
    public static String EVENT_START_TIME = "start_time";
    /**
     * The snooze time of the Template
     * Type: LONG
     */
    public static String SNOOZE_TIME = "end_time";
    /**
     * The description of the event
     * Type: TEXT
     */
    public static String DESCRIPTION = "description";
    /**
     * The status of the Template
     * Type: INTEGER
     */
    public static String STATUS = "status";
    /**
     * The date the record was created or inserted in database
     * Type: LONG
     */
    public static String CREATED_DATE = "created_date";
    /**
     * Sorts by title from A to Z. EVENT_DATE is stored as "payment_date" and SNOOZE_TIME as
     * "end_time". Insert rejects a row with no TITLE, defaults CATERGORY_ID, PRIORITY_ID and
     * AMOUNT to 0, and defaults EVENT_DATE and CREATED_DATE to the current minute.
     */
    public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
}
