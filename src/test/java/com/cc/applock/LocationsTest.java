/*
 * Robolectric tests of the Locations screen: adding a named place from the last known fix,
 * deleting it from the list, and closing the screen. A second test checks the rule that chooses
 * between a GPS fix and a network fix.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	/**
	 * Builds a fix at the given latitude, a fixed longitude of 2.35, and the given time in
	 * milliseconds.
	 */
	static Location fix(String provider, double lat, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(2.35);
		location.setTime(time);
		return location;
	}

	/**
	 * Clicks a dialog button, then runs the queued main-thread work so its effects are visible to
	 * the asserts.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsNamedPlacesAndDeletesThem() {
		Locations screen = Robolectric.buildActivity(Locations.class).setup().get();
		screen.findViewById(R.id.add).performClick();
		// With no last known fix at all, the add button only shows a toast.
		assertEquals("Unable to determine your current location", ShadowToast.getTextOfLatestToast());

		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 48.85, 0));
		screen.findViewById(R.id.add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Home");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, screen.getListAdapter().getCount());
		assertEquals("Home", ((TextView) screen.getListAdapter().getView(0, null, screen.getListView())).getText().toString());
		// A separate readable DAO confirms that the row reached the database, with the latitude
		// stored as a float.
		LocationEntry stored = (LocationEntry) new LocationDao(screen).openReadable().getAllLocations().get(0);
		assertEquals(48.85f, stored.lat, 0.0001f);

		// Tapping row 0 asks for confirmation before anything is deleted.
		screen.getListView().performItemClick(null, 0, 0);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete this location?", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, screen.getListAdapter().getCount());
		screen.findViewById(R.id.done).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void networkFixWinsOnlyWhenMoreThanFiveMinutesNewer() {
		LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS fix is at minute 10. A network fix 4 minutes newer (minute 14) still loses, and
		// one 6 minutes newer (minute 16) wins.
		Location gps = fix(LocationManager.GPS_PROVIDER, 1, 10 * 60000L);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, 14 * 60000L));
		assertEquals(1, Locations.getLastKnownBestLocation(lm).getLatitude(), 0);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2, 16 * 60000L));
		assertEquals(2, Locations.getLastKnownBestLocation(lm).getLatitude(), 0);
	}
}
