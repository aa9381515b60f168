/*
 * Serves five SQLite tables to other components as an Android content provider, choosing the table
 * by comparing the request URI exactly against the CONTENT_URI of Event, Template, Category,
 * PriorityLevel or RecursiveEvent. Queries and inserts take the bare table URI. Update and delete
 * take the table URI plus one trailing id segment, which they strip to find the table and then use
 * as an _id filter. Each method goes through the one shared mOpenHelper. Insert, update and delete
 * notify the content resolver so that cursors returned by query can refresh.
 */
package com.obsatra.android.birthdaycalendar.trail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for the events, templates, recursive events, categories
 * and priority levels tables.
 */
public class DBProvider extends ContentProvider{
	private static final String TAG = "BusinessCalendarProvider";
	public static final String AUTHORITY = "com.obsatra.android.birthdaycalendar.trail";
	private static final int DATABASE_VERSION = 2;

	private static final String EVENT_TABLE = "events";
	private static final String TEMPLATE_TABLE = "template";
	private static final String RECURSIVE_EVENT_TABLE = "recursive_events";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String PRIORITY_TABLE = "priority";

	private static final String DATABASE_NAME = "birthdaycalendar.db";

	/**
	 * Column names come from the constants classes, and several constants share a database name,
	 * such as payment_date or end_time. Renaming a constant's value therefore changes the schema
	 * of every table that uses it, and existing databases only pick the change up through
	 * onUpgrade.
	 */
	static String DATABASE_CREATE1 = "create table " + EVENT_TABLE + "( "
	+Event._ID+" INTEGER PRIMARY KEY  , "
	+Event.FIRST_NAME+" TEXT , "
	+Event.LAST_NAME+" TEXT  , "
	+Event.TYPE+" INTEGER  , "
	+Event.DATE+" INTEGER  , "
	+Event.MONTH+" INTEGER  , "
	+Event.SYNC_ID+" TEXT  , "
	+Event.EMAIL+" TEXT  , "
	+Event.PHONE_NUMBER+" TEXT  , "
	+Event.REMIND_BEFORE+" INTEGER  , "
	+Event.NEXT_BIRTHDAY_DATE+" LONG  , "
	+Event.DATE_OF_BIRTH+" LONG  , "
	+Event.IMAGE+" BLOG  , "
	+Event.IS_YEAR_AVAILABLE+" LONG  , "
	+Event.SNOOZE_TIME+" LONG  , "
	+Event.STATUS+" INTEGER  , "
	+Event.DESCRIPTION+" TEXT  , "
	+Event.IS_DELETED+" INTEGER  , "
	+Event.CREATED_DATE+" LONG  ); ";

	static String DATABASE_CREATE2 = "create table " + TEMPLATE_TABLE + "( "
	+Template._ID+" INTEGER PRIMARY KEY  , "
	+Template.TITLE+" TEXT , "
	+Template.TYPE+" INTEGER  , "
	+Template.CATERGORY_ID+" LONG  , "
	+Template.PRIORITY_ID+" LONG  , "
	+Template.AMOUNT+" LONG  , "
	+Template.REMIND_BEFORE+" INTEGER  , "
	+Template.REMINDER_DATE+" LONG  , "
	+Template.EVENT_DATE+" LONG  , "
	+Template.PAID_DATE+" LONG  , "
	+Template.EVENT_START_TIME+" LONG  , "
	+Template.SNOOZE_TIME+" LONG  , "
	+Template.STATUS+" INTEGER  , "
	+Template.DESCRIPTION+" TEXT  , "
	+Template.CREATED_DATE+" LONG ); ";

	static String DATABASE_CREATE3 = "create table " + RECURSIVE_EVENT_TABLE + "( "
	+RecursiveEvent._ID+" INTEGER PRIMARY KEY  , "
	+RecursiveEvent.TITLE+" TEXT , "
	+RecursiveEvent.RECURSIVE_ID+" LONG  , "
	+RecursiveEvent.TYPE+" INTEGER  , "
	+RecursiveEvent.CATERGORY_ID+" LONG  , "
	+RecursiveEvent.PRIORITY_ID+" LONG  , "
	+RecursiveEvent.AMOUNT+" LONG  , "
	+RecursiveEvent.REMIND_BEFORE+" INTEGER  , "
	+RecursiveEvent.REMINDER_DATE+" LONG  , "
	+RecursiveEvent.EVENT_DATE+" LONG  , "
	+RecursiveEvent.PAID_DATE+" LONG  , "
	+RecursiveEvent.EVENT_START_TIME+" LONG  , "
	+RecursiveEvent.EVENT_END_TIME+" LONG  , "
	+RecursiveEvent.RECURSIVE_TYPE+" INTEGER  , "
	+RecursiveEvent.DESCRIPTION+" TEXT  , "
	+RecursiveEvent.RECURSIVE_IS_REMIND+" LONG  , "
	+RecursiveEvent.RECURSIVE_END_DATE+" LONG  , "
	+RecursiveEvent.CREATED_DATE+" LONG  ); ";

    static String DATABASE_CREATE4 = "create table " + CATEGORIES_TABLE + "( "
            +Category._ID+" INTEGER PRIMARY KEY  , "
            +Category.CATERGORY_NAME+" TEXT , "
            +Category.CATERGORY_TYPE+" INTEGER , "
            +Category.CATERGORY_DESCRIPTION+" TEXT , "
            +Category.COLOR+" INTEGER , "
            +Category.IS_DELETED+" INTEGER , "
            +Category.CREATED_DATE+" LONG); ";

    static String DATABASE_CREATE5 = "create table " + PRIORITY_TABLE + "( "
            +PriorityLevel._ID+" INTEGER PRIMARY KEY  , "
            +PriorityLevel.PRIORITY_NAME+" TEXT , "
            +PriorityLevel.DESCRIPTION+" TEXT , "
            +PriorityLevel.COLOR+" INTEGER , "
            +Category.CREATED_DATE+" LONG ); ";
	/**
	 * onCreate executes these statements in this order, so a new table needs its CREATE string
	 * added here as well as a DROP in onUpgrade.
	 */
	static String[] statements = new String[] { DATABASE_CREATE1 , DATABASE_CREATE2, DATABASE_CREATE3, DATABASE_CREATE4, DATABASE_CREATE5 };
	/**
	 * Created in onCreate and reused by every request, so all callers share one underlying
	 * database connection.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens or creates the database file lazily on
		// the first getWritableDatabase call.
		mOpenHelper = new DatabaseHelper( getContext());
		return true;
	}

	/**
	 * Queries the table that belongs to the given content URI.
	 * The returned cursor is registered for change notifications on that URI.
	 */
 	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI must equal a table URI exactly, so a row URI such as .../event/5 falls through
		// to the IllegalArgumentException below.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Event
		if( uri.equals( Event.CONTENT_URI ) ) {
			qb.setTables( EVENT_TABLE );
		} else 		// Template
		if( uri.equals( Template.CONTENT_URI ) ) {
			qb.setTables( TEMPLATE_TABLE );
		} else 		// Category
		if( uri.equals( Category.CONTENT_URI ) ) {
			qb.setTables( CATEGORIES_TABLE );
		}else 		// Priority
		if( uri.equals( PriorityLevel.CONTENT_URI ) ) {
			qb.setTables( PRIORITY_TABLE );
		}else 		// RecursiveEvent
		if( uri.equals( RecursiveEvent.CONTENT_URI ) ) {
			qb.setTables( RECURSIVE_EVENT_TABLE );
		}
		else {
			throw new IllegalArgumentException( "Unknown URI " + uri);
		}
		// Reads also open the writable database, which makes the first query able to trigger table
		// creation or upgrade.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		Cursor c = qb.query(  db, projection, selection, selectionArgs, 
				null, null, sortOrder );
		// Registers the cursor against the same table URI that insert, update and delete pass to
		// notifyChange, so observers of the cursor hear about writes.
		c.setNotificationUri( getContext().getContentResolver(), uri );
		return c;
	}
	
	/**
	 * Queries the table that belongs to the given content URI with
	 * grouping. The returned cursor is registered for change notifications on that URI.
	 * @param having the HAVING clause
	 * @param groupBy the GROUP BY clause
	 */
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, 
			String having, String groupBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// Event
		if( uri.equals( Event.CONTENT_URI ) ) {
			qb.setTables( EVENT_TABLE );
		} else 		// Template
		if( uri.equals( Template.CONTENT_URI ) ) {
			qb.setTables( TEMPLATE_TABLE );
		} else 		// Category
		if( uri.equals( Category.CONTENT_URI ) ) {
			qb.setTables( CATEGORIES_TABLE );
		}else 		// Priority
		if( uri.equals( PriorityLevel.CONTENT_URI ) ) {
			qb.setTables( PRIORITY_TABLE );
		}else 		// RecursiveEvent
		if( uri.equals( RecursiveEvent.CONTENT_URI ) ) {
			qb.setTables( RECURSIVE_EVENT_TABLE );
		}
		else {
			throw new IllegalArgumentException( "Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		// Same table lookup as the other query; this overload is not part of ContentProvider, so
		// it can only be called on a DBProvider instance directly, not through a ContentResolver.
		Cursor c = qb.query(  db, projection, selection, selectionArgs, 
				groupBy, having, sortOrder );
		c.setNotificationUri( getContext().getContentResolver(), uri );
		return c;
	}

	/**
	 * Checks the required columns, throwing if one is missing, fills in
	 * defaults for the optional ones and inserts a record into the database
	 * @return Uri of the inserted row
	 */
	@Override
	public Uri insert( Uri uri, ContentValues initialValues) {
		ContentValues values;
		Uri contentUri;
		String table;

		// Copies the caller's values so the defaults added below never change the caller's object;
		// null input becomes an empty set and then fails the required-column check.
		if( initialValues != null) {
			values = new ContentValues( initialValues);
		} else {
			values = new ContentValues();
		}
		// One timestamp is used for every default in this insert, taken from DateSerializer's
		// no-argument constructor, which zeroes seconds and milliseconds; for example,
		// 10:42:37.512 is stored as 10:42:00.000.
		Long now = new DateSerializer().getSerializedDate();
		// Event
		if( uri.equals( Event.CONTENT_URI ) ) {
			contentUri = Event.CONTENT_URI;
			table = EVENT_TABLE;

			// Each table has one required column, and its absence throws before the database is
			// touched; the other checked columns get defaults only when the key is absent, so an
			// explicit null is kept.
			if( values.containsKey( Event.FIRST_NAME ) == false) {
				throw new IllegalArgumentException( "Event title is missing " );
			}
			if( values.containsKey( Event.DATE_OF_BIRTH ) == false) {
				values.put( Event.DATE_OF_BIRTH, now );
			}
			if( values.containsKey( Event.CREATED_DATE ) == false) {
				values.put( Event.CREATED_DATE, now );
			}
		} else 		// Template
		if( uri.equals( Template.CONTENT_URI ) ) {
			contentUri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;

			if( values.containsKey( Template.TITLE ) == false) {
				throw new IllegalArgumentException( "Template title is missing " );
			}
			if( values.containsKey( Template.CATERGORY_ID ) == false) {
				// The default is the string "0", but the column is declared LONG, which SQLite
				// gives numeric affinity, so it is stored as the integer 0.
				values.put( Template.CATERGORY_ID, "0" );
			}
			if( values.containsKey( Template.PRIORITY_ID ) == false) {
				values.put( Template.PRIORITY_ID, "0" );
			}
			if( values.containsKey( Template.AMOUNT ) == false) {
				values.put( Template.AMOUNT, "0" );
			}
			if( values.containsKey( Template.EVENT_DATE ) == false) {
				values.put( Event.DATE_OF_BIRTH, now );
			}
			if( values.containsKey( Event.CREATED_DATE ) == false) {
				values.put( Event.CREATED_DATE, now );
			}
		} else 		// Category
		if( uri.equals( Category.CONTENT_URI ) ) {
			contentUri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;

			if( values.containsKey( Category.CATERGORY_NAME ) == false) {
				throw new IllegalArgumentException( "Category name is not specified " );
			}
			if( values.containsKey( Category.CATERGORY_DESCRIPTION ) == false) {
				values.put( Category.CATERGORY_DESCRIPTION, "" );
			}
			if( values.containsKey( Category.CREATED_DATE ) == false) {
				values.put( Category.CREATED_DATE, now );
			}
		}else 		// Priority
		if( uri.equals( PriorityLevel.CONTENT_URI ) ) {
			contentUri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;

			if( values.containsKey( PriorityLevel.PRIORITY_NAME ) == false) {
				throw new IllegalArgumentException( "Priority name is not specified " );
			}
			if( values.containsKey( PriorityLevel.DESCRIPTION ) == false) {
				values.put( PriorityLevel.DESCRIPTION, "" );
			}
			if( values.containsKey( PriorityLevel.CREATED_DATE ) == false) {
				values.put( PriorityLevel.CREATED_DATE, now );
			}
		}else 		// RecursiveEvent
		if( uri.equals( RecursiveEvent.CONTENT_URI ) ) {
			contentUri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;

			if( values.containsKey( RecursiveEvent.TITLE ) == false) {
				throw new IllegalArgumentException( "RecursiveEvent title is missing " );
			}
			if( values.containsKey( RecursiveEvent.CATERGORY_ID ) == false) {
				values.put( RecursiveEvent.CATERGORY_ID, "0" );
			}
			if( values.containsKey( RecursiveEvent.PRIORITY_ID ) == false) {
				values.put( RecursiveEvent.PRIORITY_ID, "0" );
			}
			if( values.containsKey( RecursiveEvent.AMOUNT ) == false) {
				values.put( RecursiveEvent.AMOUNT, "0" );
			}
			if( values.containsKey( RecursiveEvent.EVENT_DATE ) == false) {
				values.put( RecursiveEvent.EVENT_DATE, now );
			}
			if( values.containsKey( RecursiveEvent.CREATED_DATE ) == false) {
				values.put( RecursiveEvent.CREATED_DATE, now );
			}
		}
		else {
			throw new IllegalArgumentException( "Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert( table, null, values);
		if( rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId( contentUri, rowId );
			getContext().getContentResolver().notifyChange( 
					rowUri, null );
			return rowUri;
		}
		throw new SQLException( "Failed to insert row into " + uri);
	}

	/**
	 * Deletes a record with the id included in the URI from the database
	 * @return the number of deleted rows
	 */
	@Override
	public int delete(  Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Expects the form table-segment/id, so a URI with no id segment makes get(1) throw
		// IndexOutOfBoundsException.
		String key = uri.getPathSegments().get(1);

		Uri baseUri = Uri.parse( uri.toString().replace( "/" + key, "" ) );
		Uri contentUri;
		String table;

		// Event
		if( baseUri.equals( Event.CONTENT_URI ) ) {
			contentUri = Event.CONTENT_URI;
			table = EVENT_TABLE;
		} else 		// Template
		if( baseUri.equals( Template.CONTENT_URI ) ) {
			contentUri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
		} else 		// Category
		if( baseUri.equals( Category.CONTENT_URI ) ) {
			contentUri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;
		}else 		// Priority
		if( baseUri.equals( PriorityLevel.CONTENT_URI ) ) {
			contentUri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;
		}else 		// RecursiveEvent
		if( baseUri.equals( RecursiveEvent.CONTENT_URI ) ) {
			contentUri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
		}
		else {
			throw new IllegalArgumentException( "Unknown URI " + baseUri);
		}
		int count;
		if( key != "" ) {
			String finalWhere;

			// The id filter comes first and the caller's clause is wrapped in parentheses, so an
			// OR inside the caller's clause cannot widen the delete past this row.
			finalWhere = Event._ID + "=?";

			if( ! TextUtils.isEmpty( where)) {
				finalWhere = finalWhere + " AND (" + where + ")";
			}
			// The id is placed first in the arguments to match the first ? in finalWhere; for
			// example, key "5" with whereArgs {"x"} binds as {"5", "x"}.
			count = db.delete( table, finalWhere, prependArg( key, whereArgs ) );
		} else {
			String finalWhere;

			finalWhere = ( ! TextUtils.isEmpty( where)) ? "  (" + where + ")" : "";

			count = db.delete( table, finalWhere, whereArgs );
		}
		// Notifies the table URI rather than the row URI, reaching observers registered by query
		// on the table.
		getContext().getContentResolver().notifyChange( baseUri, null );
		return count;
	}

	/**
	 * Updates a record with the id included in the URI
	 * @return the number of updated rows
	 */
	@Override
	public int update( Uri uri, ContentValues values, 
			String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Same id-segment precondition and stripping as delete; update has no branch without an
		// id, so it always filters on _id.
		String key = uri.getPathSegments().get(1);
		Uri baseUri = Uri.parse( uri.toString().replace( "/" + key, "" ) );
		Uri contentUri;
		String table;

		// Event
		if( baseUri.equals( Event.CONTENT_URI ) ) {
			contentUri = Event.CONTENT_URI;
			table = EVENT_TABLE;
		} else 		// Template
		if( baseUri.equals( Template.CONTENT_URI ) ) {
			contentUri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
		} else 		// Category
		if( baseUri.equals( Category.CONTENT_URI ) ) {
			contentUri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;
		}else 		// Priority
		if( baseUri.equals( PriorityLevel.CONTENT_URI ) ) {
			contentUri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;
		}else 		// RecursiveEvent
		if( baseUri.equals( RecursiveEvent.CONTENT_URI ) ) {
			contentUri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
		}
		else {
			throw new IllegalArgumentException( "Unknown URI " + baseUri);
		}

		String finalWhere;

		finalWhere = Event._ID + "=?";


		if( ! TextUtils.isEmpty( where)) {
			finalWhere = finalWhere + " AND (" + where + ")";
		}

		// Returns the number of rows changed; 0 when no row has that id or the caller's extra
		// clause excludes it.
		int count = db.update( table, values, finalWhere, prependArg( key, whereArgs ));

		// Notification is sent even when count is 0.
		getContext().getContentResolver().notifyChange( contentUri, null );

		return count;
	}

	/**
	 * Builds the argument array for a clause whose first placeholder is the id; null args yield a
	 * one-element array containing only the id.
	 */
	private static String[] prependArg( String first, String[] args) {
		if( args == null ) {
			return new String[] { first };
		}
		// Copies the caller's arguments one slot to the right, leaving the input array unchanged.
		String[] result = new String[ args.length + 1 ];
		result[0] = first;
		System.arraycopy( args, 0, result, 1, args.length );
		return result;
	}

	/**
	 * Owns the schema life cycle: SQLiteOpenHelper calls onCreate for a new file and onUpgrade
	 * when the stored version is below DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper( Context context) {
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
		}
		
		@Override
		public void onCreate( SQLiteDatabase db) {
			for (String statement : statements) {
				db.execSQL( statement );
			}
		}

		@Override
		public void onUpgrade( SQLiteDatabase db,int oldVersion, int newVersion) {
			// drops all tables and recreates them
			db.execSQL( "DROP TABLE IF EXISTS " + EVENT_TABLE);
			// Dropping every table discards all stored rows on any upgrade; the order does not
			// matter because the tables declare no foreign keys.
			db.execSQL( "DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
			db.execSQL( "DROP TABLE IF EXISTS " + TEMPLATE_TABLE);
			db.execSQL( "DROP TABLE IF EXISTS " + PRIORITY_TABLE);
			db.execSQL( "DROP TABLE IF EXISTS " + RECURSIVE_EVENT_TABLE);
			// Recreates all five tables through the same statements a new install runs.
			onCreate( db);
		}
                
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Runs on every open, after super.onOpen, and puts the connection in rollback-journal
            // rather than write-ahead-log mode.
            db.disableWriteAheadLogging();
        }
		
	}
	
	public static void resetDB(Context con){ 
	      // Uses its own helper rather than the provider's, so no change notification is sent to
	      // cursors open on the event URI.
	      DatabaseHelper dbHelper =  new DatabaseHelper(con);
	      SQLiteDatabase db = dbHelper.getWritableDatabase();
	      // Removes every row from the events table only; the table itself and the other four
	      // tables stay intact.
	      db.execSQL("DELETE FROM " + EVENT_TABLE +" ;");
	      db.close();
	      dbHelper.close();                  
	}
	  
	public static String getDBName(){
		return DATABASE_NAME;
	}

	@Override
	public String getType( Uri uri) {
		// Returns null for every URI, so callers cannot learn a MIME type for any table or row
		// from this provider.
		return null;
	}

}
