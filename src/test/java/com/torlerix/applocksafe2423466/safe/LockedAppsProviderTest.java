/*
 * Round-trips rows through the content provider behind PackagesContract.CONTENT_URI using the
 * ContentResolver: insert, bulk insert, a projected and sorted query, a selective delete and a
 * delete-all. The row and store helpers are also used by other tests to put a package into the
 * stored list.
 */
package com.torlerix.applocksafe2423466.safe;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cc.applock.PackagesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockedAppsProviderTest {

	/**
	 * Only PNAMES is set; the query below expects PROTECTED 1 and ROTATE 2 for such a row, so the
	 * provider is expected to fill those columns.
	 */
	static ContentValues row(String pkg) {
		ContentValues values = new ContentValues();
		values.put("PNAMES", pkg);
		return values;
	}

	static void store(Context context, String pkg) {
		context.getContentResolver().insert(PackagesContract.CONTENT_URI, row(pkg));
	}

	@Test
	public void storesQueriesAndDeletesRows() {
		Context context = RuntimeEnvironment.getApplication();
		store(context, "com.example.mail");
		// The array holds a null entry, yet the count returned is 2 and the query then finds only
		// mail and maps, so the null entry counts but adds no row.
		assertEquals(2, context.getContentResolver().bulkInsert(PackagesContract.CONTENT_URI,
				new ContentValues[] { row("com.example.maps"), null }));
		Cursor c = context.getContentResolver().query(PackagesContract.CONTENT_URI,
				new String[] { "PNAMES", "PROTECTED", "ROTATE", "BRIGHTNESS" }, null, null, "PNAMES");
		assertEquals(2, c.getCount());
		assertEquals(4, c.getColumnCount());
		c.moveToFirst();
		assertEquals("com.example.mail", c.getString(0));
		assertEquals(1, c.getInt(1));
		assertEquals(2, c.getInt(2));
		c.close();
		// Returns the number of rows removed: one, for the single matching name.
		assertEquals(1, context.getContentResolver().delete(PackagesContract.CONTENT_URI, "PNAMES=?", new String[] { "com.example.maps" }));
		// A null selection removes every remaining row.
		context.getContentResolver().delete(PackagesContract.CONTENT_URI, null, null);
		c = context.getContentResolver().query(PackagesContract.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
