/*
 * Checks SsReceiver and BootStartReceiver. On user present, the screen receiver is expected to
 * start LockService with isScreenOff set. The service is then built by hand from that intent and
 * decides from the top task whether to show Password. Boot is expected to start the service only
 * while autolock is not false. setUp records an update check as just done and clears the service's
 * static locked-app list, so that state set by one test does not carry into the next.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.FileWriter;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// a recent check, so that no update check reaches for the server
		prefs.edit().putLong("last_version_check_time", System.currentTimeMillis()).commit();
		// A static setting on LockService, reset before each test rather than relying on a new
		// instance.
		LockService.setLockedApps(null);
	}

	@Test
	public void userPresentChecksTheTopTaskWithTheService() throws Exception {
		LockServiceTest.protect(app, LockServiceTest.MAIL, 1, 2, 0);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(LockServiceTest.MAIL, LockServiceTest.MAIL + ".Inbox");
		// One fake running task whose top activity belongs to the protected package.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		new SsReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		Intent start = shadowOf(app).getNextStartedService();
		assertTrue(start.getBooleanExtra("isScreenOff", false));
		// The receiver only records the start request; building and starting the service from that
		// intent here is what runs its start command.
		ServiceController<LockService> service = Robolectric.buildService(LockService.class, start).create().startCommand(0, 1);
		assertEquals(Password.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		LockServiceTest.stop(service);
	}

	@Test
	public void userPresentWithNoTopTaskLocksNothing() throws Exception {
		LockServiceTest.protect(app, LockServiceTest.MAIL, 1, 2, 0);
		// FileWriter without the append flag truncates the file that LOGCAT_FILE names, so this
		// run starts with that file empty; no fake task is set either.
		new FileWriter(System.getenv("LOGCAT_FILE")).close();
		new SsReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		ServiceController<LockService> service = Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// With no top task known, no Password screen is expected.
		assertNull(shadowOf(app).getNextStartedActivity());
		LockServiceTest.stop(service);
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutolock() {
		new BootStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot start is expected to take effect only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		prefs.edit().putBoolean("autolock", false).commit();
		new BootStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
