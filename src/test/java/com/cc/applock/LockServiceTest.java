/*
 * Robolectric tests of LockService's lock decision: the log-reading path, the package pattern,
 * disabled entries with display settings, lock hours, weekdays, excluded locations and relocking
 * after screen off. Each test seeds the apps content provider and the preferences, builds the
 * service, then calls checkLock directly or feeds the log file. The tests then inspect the started
 * activity or service and the returned LockStatus.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.FileWriter;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	static final String MAIL = "com.example.mail";
	Application app;
	ServiceController<LockService> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Resets the static locked-app list that LockService holds before each test.
		LockService.setLockedApps(null);
		// Truncates the file named by the LOGCAT_FILE environment variable; the log test appends
		// an activity-start line to this file.
		new FileWriter(System.getenv("LOGCAT_FILE")).close();
	}

	@After
	public void tearDown() throws Exception {
		stop(controller);
	}

	/** Destroys the service and gives its worker time to see the stop and end its log reader. */
	static void stop(ServiceController<LockService> controller) throws Exception {
		if (controller != null) {
			controller.destroy();
			// 400 ms covers two of the worker's 200 ms idle sleeps.
			Thread.sleep(400);
		}
	}

	/**
	 * Inserts one apps row through the content provider: enabled goes to PROTECTED, and rotate and
	 * brightness are the raw ROTATE and BRIGHTNESS values.
	 */
	static void protect(Context context, String pkg, int enabled, int rotate, int brightness) {
		ContentValues values = new ContentValues();
		values.put("PNAMES", pkg);
		values.put("PROTECTED", enabled);
		values.put("ROTATE", rotate);
		values.put("BRIGHTNESS", brightness);
		context.getContentResolver().insert(PackagesContract.CONTENT_URI, values);
	}

	LockService start() {
		// The service is created but never sent a start command.
		controller = Robolectric.buildService(LockService.class).create();
		return controller.get();
	}

	LockStatus check(LockService service, String pkg) {
		// Passes a null log line and a component named pkg/pkg.Main, the second form of input
		// checkLock accepts.
		return service.checkLock(null, new ComponentName(pkg, pkg + ".Main"));
	}

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startLineInTheLogOpensThePasscodeScreen() throws Exception {
		protect(app, MAIL, 1, 2, 0);
		start();
		try (FileWriter log = new FileWriter(System.getenv("LOGCAT_FILE"), true)) {
			// An older-format ActivityManager line: the worker takes it because it contains
			// "Starting activity", and its cmp= names the mail package.
			log.write("I/ActivityManager(  59): Starting activity: Intent { act=android.intent.action.MAIN flg=0x10200000 cmp=com.example.mail/.Inbox }\n");
		}
		Intent started = null;
		// Polls up to 100 times at 100 ms, about 10 seconds, because the worker thread reads the
		// log on its own schedule.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(100);
			started = nextActivity();
		}
		assertNotNull(started);
		assertEquals(Password.class.getName(), started.getComponent().getClassName());
		assertEquals(MAIL, Password.lockedPackageName);
	}

	@Test
	public void ownScreensAlwaysAskAndDisablingIsMarked() {
		LockService service = start();
		// The app's own DisableLockForward screen returns no status but still starts Password with
		// isDisableLock true. Its Setting screen starts Password with the flag false.
		assertNull(service.checkLock(" cmp=com.cc.applock/com.torlerix.applocksafe2423466.safe.DisableLockForward }", null));
		Intent intent = nextActivity();
		assertEquals(Password.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isDisableLock", false));
		service.checkLock(" cmp=com.cc.applock/com.torlerix.applocksafe2423466.safe.Setting }", null);
		assertFalse(nextActivity().getBooleanExtra("isDisableLock", true));
	}

	@Test
	public void packagePatternAndUnknownPackages() {
		protect(app, MAIL, 1, 2, 0);
		LockService service = start();
		// The newer START format with comp={...} is matched too, and a protected package gives
		// locked true plus a Password start.
		assertTrue(service.checkLock("I/ActivityManager: START u0 {act=android.intent.action.MAIN comp={com.example.mail/com.example.mail.Inbox}} from uid 1", null).locked);
		assertNotNull(nextActivity());
		// A package with no row, or a line with no component, gives null and starts nothing.
		assertNull(check(service, "com.example.other"));
		assertNull(service.checkLock("no component here", null));
		assertNull(nextActivity());
	}

	@Test
	public void disabledEntryGetsStatusNotificationAndBrightness() {
		// PROTECTED is 0 and ROTATE is 0 (no rotate), with brightness 60. The app is not locked,
		// yet the notification and the Brightness service still reflect the row's display
		// settings.
		protect(app, MAIL, 0, 0, Brightness.encode(new DisplaySettings(60, 0, false)));
		LockService service = start();
		LockStatus status = check(service, MAIL);
		assertFalse(status.locked);
		assertEquals("App not locked: not a password protected app.", status.message);
		assertNull(nextActivity());
		service.updateNotification(status);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.layout.lock_status);
		// The notification is posted under the id R.layout.lock_status, and its content view is
		// inflated to read the rotation text.
		TextView texts = (TextView) notification.contentView.apply(app, null).findViewById(R.id.txt_rotation_onoff);
		assertEquals("Rotation Lock: No Rotate", texts.getText().toString());
		assertEquals("Brightness Lock: 60%", status.brightnessText);
		Intent brightness = shadowOf(app).getNextStartedService();
		assertEquals(Brightness.class.getName(), brightness.getComponent().getClassName());
		// Rotation 0 reaches the Brightness service unchanged.
		assertEquals(0, brightness.getIntExtra("rotation", -1));
	}

	@Test
	public void brightnessUpToSevenIsTheDeviceDefault() {
		// Brightness 5 is at most 7, the same cutoff the Brightness service uses, so no brightness
		// lock is reported.
		protect(app, MAIL, 0, 2, Brightness.encode(new DisplaySettings(5, 0, false)));
		LockStatus status = check(start(), MAIL);
		assertFalse(status.brightnessLock);
		assertEquals("Brightness: Device default", status.brightnessText);
	}

	@Test
	public void outsideLockHoursDoesNotLock() {
		protect(app, MAIL, 1, 2, 0);
		Calendar now = Calendar.getInstance();
		// Minutes since midnight. The lock hours start one hour from now and end two hours from
		// now, wrapped modulo 1440, so the current time falls outside them.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("lock_start_7", (minute + 60) % 1440).putLong("lock_end_7", (minute + 120) % 1440).commit();
		LockStatus status = check(start(), MAIL);
		assertFalse(status.locked);
		assertEquals("App not locked: not in active locked time.", status.message);
	}

	@Test
	public void switchedOffWeekdayDoesNotLock() {
		protect(app, MAIL, 1, 2, 0);
		// DAY_OF_WEEK is 1 for Sunday, so today runs from 0 for Sunday to 6 for Saturday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("lock_everyday", false).putBoolean("lock_day_" + today, false).commit();
		assertFalse(check(start(), MAIL).locked);
	}

	@Test
	public void nearAnExcludedLocationDoesNotLockButFarAwayDoes() {
		protect(app, MAIL, 1, 2, 0);
		// The excluded point and the device fix are about 0.0016 degrees of latitude apart,
		// roughly 180 m. Moving the fix to 48.8800 below puts the device about 2.4 km away.
		new LocationDao(app).openWritable().addLocation(48.8584f, 2.2945f, "Home");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.8600);
		here.setLongitude(2.2950);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		LockService service = start();
		LockStatus status = check(service, MAIL);
		assertFalse(status.locked);
		assertEquals("App not locked: device in an excluded location.", status.message);

		here.setLatitude(48.8800);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// lastPackage is cleared so the second check is not treated as the app already in front.
		service.lastPackage = "";
		assertTrue(check(service, MAIL).locked);
	}

	@Test
	public void screenOffMakesTheAppInFrontAskAgain() {
		protect(app, MAIL, 1, 2, 0);
		LockService service = start();
		check(service, MAIL);
		assertNotNull(nextActivity());
		// A second check of the same package while it is still in front starts nothing.
		check(service, MAIL);
		assertNull(nextActivity());
		// With relockafterscreen at its default of true, the screen-off broadcast clears
		// lastPackage. Idling the looper delivers the broadcast, so the next check asks again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		check(service, MAIL);
		assertNotNull(nextActivity());
	}
}
