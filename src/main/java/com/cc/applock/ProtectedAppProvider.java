/*
 * Content provider over the "apps" table of AppDbHelper. Query, delete and insert pass their
 * arguments straight to SQLite and ignore the URI, and update throws. Each call gets its database
 * from the helper created in onCreate.
 */
package com.cc.applock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ProtectedAppProvider extends ContentProvider {

	private AppDbHelper dbHelper;

	public ProtectedAppProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return  db.delete("apps", selection, selectionArgs);

	}

	@Override
	public String getType(Uri uri) {

		// Returns the same MIME type for any URI.
		return "vnd.android.cursor.item/applockpname";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// "PNAMES" is the null-column hack, which lets an empty ContentValues still insert a row.
		// The method returns null instead of a URI for the new row.
		db.insert("apps", "PNAMES", values);

		return null;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new AppDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("apps");
		Cursor c = qb.query(db, projection, // The array of columns to return
											// from the query
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Inserts each non-null entry but returns the full array length, so null entries are counted
	 * too; a null array returns 0.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (values != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			for (ContentValues value : values) {
				if (value != null) {
					db.insert("apps", "PNAMES", value);
				}
			}

			return values.length;
		}
		return 0;

	}

}
