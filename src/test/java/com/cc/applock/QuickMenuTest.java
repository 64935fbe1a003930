/*
 * Tests the NotificationMenu activity and the home-screen Widget against the shared "autolock" and
 * "notification" preferences. Turning locking on is expected to write autolock true and start
 * LockService directly. Turning it off leaves the preference alone and starts DisableLockForward
 * instead. The widget test renders through the shadow AppWidgetManager and fetches the rendered
 * view again after each update, because an update replaces it.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torlerix.applocksafe2423466.safe.DisableLockForward;
import com.torlerix.applocksafe2423466.safe.ManageApplications;
import com.torlerix.applocksafe2423466.safe.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickMenuTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Fails with a NullPointerException when no activity was started, because the shadow returns
	 * null in that case.
	 */
	String next() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void quickMenuTogglesOpensScreensAndRemovesTheNotification() {
		prefs.edit().putBoolean("notification", true).commit();
		Setting.refreshAutoLock(app);
		NotificationMenu menu = Robolectric.buildActivity(NotificationMenu.class).setup().get();
		ToggleButton toggle = (ToggleButton) menu.findViewById(R.id.disable);
		toggle.setChecked(true);
		assertTrue(prefs.getBoolean("autolock", false));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		toggle.setChecked(false);
		assertEquals(DisableLockForward.class.getName(), next());
		assertTrue(prefs.getBoolean("autolock", false));
		menu.findViewById(R.id.list).performClick();
		assertEquals(ManageApplications.class.getName(), next());
		menu.findViewById(R.id.settings).performClick();
		assertEquals(Setting.class.getName(), next());
		// Remove is expected to clear the "notification" preference and cancel the notification
		// posted under the id R.layout.main.
		menu.findViewById(R.id.remove).performClick();
		assertFalse(prefs.getBoolean("notification", true));
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.layout.main));
	}

	@Test
	public void widgetShowsTheStateAndTurnsLockingBackOn() throws Exception {
		// Creates a widget instance for the Widget provider with the R.layout.widget layout and
		// returns its id, which getViewFor uses to find the rendered view.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.widget);
		Widget.updateWidgets(app, true);
		View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("Enabled", ((TextView) view.findViewById(R.id.status)).getText().toString());
		// The enabled state is also expected to colour the status text with R.color.on.
		assertEquals(app.getResources().getColor(R.color.on), ((TextView) view.findViewById(R.id.status)).getCurrentTextColor());
		// While locking is on, tapping the icon starts DisableLockForward rather than switching
		// locking off at once.
		view.findViewById(R.id.icon).performClick();
		assertEquals(DisableLockForward.class.getName(), next());

		prefs.edit().putBoolean("autolock", false).commit();
		Widget.updateWidgets(app, false);
		view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("Disabled", ((TextView) view.findViewById(R.id.status)).getText().toString());
		view.findViewById(R.id.icon).performClick();
		// The tap's effect only shows after the main looper runs: autolock becomes true,
		// LockService starts and the widget is expected to read Enabled again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("autolock", false));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Fetched again because the update replaced the view that was read before the tap.
		view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
		assertEquals("Enabled", ((TextView) view.findViewById(R.id.status)).getText().toString());
	}
}
