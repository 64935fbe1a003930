/*
 * Creates the SQLite file apps.db at schema version 1, with one table of per-package lock and
 * display settings.
 */
package com.cc.applock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AppDbHelper extends SQLiteOpenHelper {

	AppDbHelper(Context context) {
		super(context, "apps.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The defaults make a new row protected (1) with device-default rotation (2), and
		// brightness 0 decodes to no brightness override.
		db.execSQL("create table apps (_id integer primary key, PNAMES text, PROTECTED integer default 1, ROTATE integer default 2, BRIGHTNESS integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
