/*
 * In-memory contacts provider that a test registers under the contacts authority. add writes one
 * phone row per contact, plus optional e-mail and birthday rows, into a single data table. Each
 * row is tagged with its MIME type, and add returns the phone row's URI as a picker result would.
 * query narrows by the URI's second path segment, "phones" or "emails", and by the row id when a
 * third segment is present. The write methods do nothing.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import org.robolectric.Robolectric;

/**
 * Test contacts provider: one data table holding phone, e-mail and birthday rows, queried through
 * the contract's own URIs and columns.
 */
public class FakeContacts extends ContentProvider {
	private SQLiteDatabase db;

	static FakeContacts install() {
		return Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each install starts empty.
		db = SQLiteDatabase.create(null);
		// The column names are those of the contacts contract, so the app's projections and
		// selections run unchanged.
		db.execSQL("create table data (_id integer primary key, contact_id integer, display_name text, has_phone_number integer, mimetype text, data1 text, data2 integer)");
		return true;
	}

	/** Adds a contact's rows and returns the URI of its phone row, as the phone picker would. */
	Uri add(long contactId, String name, String phone, String email, String birthday) {
		// A data2 value of 2 is the contract's mobile phone type; the e-mail row uses 1, the home
		// type.
		long phoneRow = row(contactId, name, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, 2);
		if (email != null) {
			row(contactId, name, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, 1);
		}
		if (birthday != null) {
			row(contactId, name, CommonDataKinds.Event.CONTENT_ITEM_TYPE, birthday, CommonDataKinds.Event.TYPE_BIRTHDAY);
		}
		return ContentUris.withAppendedId(CommonDataKinds.Phone.CONTENT_URI, phoneRow);
	}

	private long row(long contactId, String name, String mimetype, String data1, int data2) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("display_name", name);
		// Every row claims a phone number, including the e-mail and birthday rows.
		values.put("has_phone_number", 1);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		values.put("data2", data2);
		return db.insert("data", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("data");
		// For Phone.CONTENT_URI the path is data/phones, so segment 1 is "phones"; an appended row
		// id makes three segments.
		String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
		if (kind.equals("phones")) {
			builder.appendWhere("mimetype = '" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
		} else if (kind.equals("emails")) {
			builder.appendWhere("mimetype = '" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
		}
		if (uri.getPathSegments().size() > 2) {
			// For a URI with an id, such as data/phones/5, the query is also limited to that row;
			// the leading AND joins this clause to the mimetype clause.
			builder.appendWhere(" AND _id = " + ContentUris.parseId(uri));
		}
		// The caller's selection and sort order are combined with the appended where clauses,
		// without grouping.
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
