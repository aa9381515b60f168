package com.obsatra.android.birthdaycalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI and column names of the events table.
 */
public class Event implements BaseColumns {

	/**
	 * The content URI of the events table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/event" );

	/**
	 * The first name of the event
	 * Type: String
	 */
	public static String FIRST_NAME = "first_name";

    /**
     * The last name of the event
     * Type: String
     */
    public static String LAST_NAME = "last_name";


	/**
	 * The type of the event
	 * Type: INTEGER
	 */
	public static String TYPE = "type";

    /**
     * The current day of the event
     * Type: INTEGER
     */
    public static String DATE = "date";

    /**
     * The current month of the event
     * Type: INTEGER
     */
    public static String MONTH = "month";

    /**
     * The sync id of the event
     * Type: STRING
     */
    public static String SYNC_ID = "sync_id";

    /**
     * The email of the contact
     * Type: STRING
     */
    public static String EMAIL = "email";

    /**
     * The phone number of the contact
     * Type: STRING
     */
    public static String PHONE_NUMBER = "phone_number";

	/**
	 * The option to remind the event before few minutes of the event time
	 * Type: INTEGER
	 */
	public static String REMIND_BEFORE = "remind_before";

	/**
	 * The next birthday date of the event
	 * Type: LONG
	 */
	public static String NEXT_BIRTHDAY_DATE = "reminder_date";

	/**
	 * The date of birth of the event
     *
	 * Type: LONG
	 */
	public static String DATE_OF_BIRTH = "payment_date";

    /**
     * Stores the image of the profile
     * Type: BLOB
     */
    public static String IMAGE = "image";

    /**
     * Whether the year of the date of birth is known
     * Type: LONG
     */
    public static String IS_YEAR_AVAILABLE = "is_year";

	/**
	 * The snooze time of the event
	 * Type: LONG
	 */
	public static String SNOOZE_TIME = "end_time";

	/**
	 * The description of the event
	 * Type: TEXT
	 */
	public static String DESCRIPTION = "description";

    /**
	 * The status of the event
	 * Type: INTEGER
	 */
	public static String STATUS = "status";

    /**
     * Flag marking the event as deleted by the user
     * Type: INTEGER
     */
    public static String IS_DELETED = "is_deleted";

    /**
	 * The date the record was created or inserted in database
	 * Type: LONG
	 */
	public static String CREATED_DATE = "created_date";

	/**
	 * Sorts by first name, then by last name. ASC covers only the last name, but SQLite sorts
	 * ascending by default, so both run A to Z under the byte-wise collation.
	 */
	public static final String DEFAULT_SORT_ORDER = FIRST_NAME + ", " + LAST_NAME +" ASC ";
	/**
	 * NEXT_BIRTHDAY_DATE is the column "reminder_date" and holds milliseconds, so this lists the
	 * nearest stored birthday first. Column names here differ from the field names (DATE_OF_BIRTH
	 * is "payment_date"), so SQL must use these constants.
	 */
	public static final String BIRTHDAY_SORT_ORDER = NEXT_BIRTHDAY_DATE + " ASC ";
}
