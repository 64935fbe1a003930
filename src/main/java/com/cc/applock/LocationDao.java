/*
 * Stores saved places, each a latitude, a longitude and a name, in a "locations" SQLite table. A
 * caller must first call openReadable or openWritable. Each of these creates a helper and sets the
 * shared database field that every query, insert and delete then uses, and the caller should call
 * close afterwards. Until an open call is made, the database field is null.
 */
package com.cc.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class LocationDao {
	private SQLiteDatabase database;
	private LocationDbHelper dbHelper;
	private final Context context;

	public LocationDao(Context context) {
		this.context = context;
		
	}

	/**
	 * Reads every row, ordered by id, into LocationEntry objects. The finally block closes the
	 * cursor even if a read throws part-way.
	 */
	public final List getAllLocations() {
		final List list = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = database.query("locations", new String[] { "id","lat","lon","location" },
					null, null, null, null, "id");
			while (cursor.moveToNext()) {
				LocationEntry entry = new LocationEntry();
				entry.id = cursor.getInt(0);
				entry.lat=cursor.getFloat(1);
				entry.lon=cursor.getFloat(2);
				entry.location = cursor.getString(3);
				list.add(entry);
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public final void deleteLocation(final int id) {

		database.execSQL("delete from locations where id = " + id);
	}


	public final boolean addLocation(final float lat,final float lon,final String name) {
		ContentValues values=new ContentValues();
		values.put("lat",lat);
		values.put("lon",lon);
		values.put("location",name);
		// No id is supplied, so the table assigns one. insertOrThrow throws on failure, so the
		// true return only happens once the row is stored.
		database.insertOrThrow("locations", null, values);
		return true;
	}

	public final LocationDao openReadable() {
		dbHelper = new LocationDbHelper(context);
		database = dbHelper.getReadableDatabase();
		return this;
	}

	public final LocationDao openWritable() {
		dbHelper = new LocationDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public final void close() {
		database.close();
	}
}
