/*
 * Holds the content URI, the column names and the default sort order for category rows, with _ID
 * inherited from BaseColumns. DEFAULT_SORT_ORDER is built once, when the class loads, from the
 * value CATERGORY_NAME has at that time.
 */
package com.obsatra.android.birthdaycalendar.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.obsatra.android.birthdaycalendar.trail/category");
	
	public static String CATERGORY_NAME = "category_name";
	public static String CATERGORY_TYPE = "category_type";
	public static String CATERGORY_DESCRIPTION = "description";
	public static String COLOR = "color";
	
	public static String IS_DELETED ="is_deleted";
	public static String CREATED_DATE="created_date";
	
	public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME + " ASC";
	
	
}
