package com.obsatra.android.birthdaycalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI and column names of the recursive events table.
 */
public class RecursiveEvent implements BaseColumns {

    /**
     * The content URI of the recursive events table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/recursive_event" );

    /**
     * The title of the recursive event
     * Type: String
     */
    public static String TITLE = "title";

    /**
     * The id of the recursive event this event belongs to
     * Type: LONG
     */
    public static String RECURSIVE_ID = "recursive_id";

    /**
     * The type of the recursive event
     * Type: INTEGER
     */
    public static String TYPE = "type";

    /**
     * The category id of the recursive event
     * Type: LONG
     */
    public static String CATERGORY_ID = "category_id";

    /**
     * The priority id of the recursive event
     * Type: LONG
     */
    public static String PRIORITY_ID = "priority_id";

    /**
     * The amount of the recursive event
     * Type: LONG
     */
    public static String AMOUNT = "amount";

    /**
     * The option to remind the event before few minutes of the event time
     * Type: INTEGER
     */
    public static String REMIND_BEFORE = "remind_before";

    /**
     * The reminder date of the recursive event
     * Type: LONG
     */
    public static String REMINDER_DATE = "reminder_date";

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
     * The event end time of the event
     * Type: LONG
     */
    public static String EVENT_END_TIME = "end_time";

    /**
     * The description of the event
     * Type: TEXT
     */
    public static String DESCRIPTION = "description";

    /**
     * The recursion type of the event
     * Type: INTEGER
     */
    public static String RECURSIVE_TYPE = "status";

    /**
     * The recursion remind value of the event
     * Type: LONG
     */
    public static String RECURSIVE_IS_REMIND = "rstart_date";

    /**
     * The recursion end date in milli seconds
     * Type: LONG
     */
    public static String RECURSIVE_END_DATE = "rend_date";

    /**
     * The date the record was created or inserted in database
     * Type: LONG
     */
    public static String CREATED_DATE = "created_date";

    /**
     * Sorts by title from A to Z. Several constants name columns unlike themselves: RECURSIVE_TYPE
     * is "status", RECURSIVE_IS_REMIND is "rstart_date", EVENT_DATE is "payment_date" and
     * EVENT_END_TIME is "end_time". Selections and projections must use the constants, since the
     * field names are not column names.
     */
    public static final String DEFAULT_SORT_ORDER = TITLE + " ASC";
}
