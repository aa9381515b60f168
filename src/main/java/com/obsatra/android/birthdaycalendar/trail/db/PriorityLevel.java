package com.obsatra.android.birthdaycalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI and column names of the priority table.
 */
public class PriorityLevel implements BaseColumns {

	/**
	 * The content URI of the priority table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/priority" );

	/**
	 * The name of the priority
	 * Type: TEXT
	 */
	public static String PRIORITY_NAME = "priority_name";

	/**
	 * The description of the priority
	 * Type: TEXT
	 */
	public static String DESCRIPTION = "description";

    /**
     * The color of the priority
     * Type: INTEGER
     */
    public static String COLOR = "color";

    /**
     * The date the record was created or inserted in database
     * Type: LONG
     */
    public static String CREATED_DATE = "created_date";

	/**
	 * Sorts by priority name from A to Z under the byte-wise collation, so uppercase names come
	 * before lowercase ones.
	 */
	public static final String DEFAULT_SORT_ORDER = PRIORITY_NAME + " ASC";
}
