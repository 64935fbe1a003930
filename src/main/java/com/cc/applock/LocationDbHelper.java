/*
 * Creates locations.db at version 1 with one table of named coordinates; the ids autoincrement, so
 * SQLite does not hand out a deleted row's id again.
 */
package com.cc.applock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class LocationDbHelper extends SQLiteOpenHelper {

	LocationDbHelper(Context context) {
		super(context, "locations.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table locations (id integer primary key autoincrement, lat real, lon real, location text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
