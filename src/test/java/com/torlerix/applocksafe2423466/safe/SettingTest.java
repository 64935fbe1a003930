/*
 * Robolectric tests drive the Setting preference screen through its own change and click
 * callbacks, then check toasts, started or stopped services and activities, dialogs, notifications
 * and shared preferences. setUp builds a fresh activity for each test and keeps the application,
 * default preferences and controller in fields that the helpers share. change and click hand a
 * preference key to the activity's handlers, and next takes the next activity start that the
 * application recorded. Dialog checks read the latest shown dialog, so each one comes straight
 * after the action that opened it.
 */
package com.torlerix.applocksafe2423466.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mColorPicker.views.ColorPickerView;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cc.applock.BackgroundPreference;
import com.cc.applock.LocationDao;
import com.cc.applock.Locations;
import com.cc.applock.LockService;
import com.cc.applock.NotificationMenu;
import com.cc.applock.Password;
import com.cc.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	Application app;
	SharedPreferences prefs;
	ActivityController<Setting> controller;
	Setting setting;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// setup() runs create, start and resume, so the preferences exist before the helpers look
		// them up by key.
		controller = Robolectric.buildActivity(Setting.class).setup();
		setting = controller.get();
	}

	/**
	 * This calls the activity's change handler directly rather than through the preference. Only
	 * when the handler accepts a Boolean does the helper tick the checkbox itself, so a checkbox
	 * ends up in the state the handler allowed.
	 */
	void change(String key, Object value) {
		if (setting.onPreferenceChange(setting.findPreference(key), value) && value instanceof Boolean) {
			((CheckBoxPreference) setting.findPreference(key)).setChecked((Boolean) value);
		}
	}

	void click(String key) {
		setting.onPreferenceClick(setting.findPreference(key));
	}

	/**
	 * Each call removes the intent it returns from the recorded queue, so consecutive calls see
	 * successive starts, and a call returns null once none are left.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void autolockStartsAndStopsTheServiceAndFollowsOtherChanges() {
		change("autolock", false);
		assertEquals("AppLock disabled", ShadowToast.getTextOfLatestToast());
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		change("autolock", true);
		assertEquals("AppLock enabled", ShadowToast.getTextOfLatestToast());
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Writing the value behind the screen's back and then pausing and resuming checks that
		// resume reloads the stored state into the checkbox.
		prefs.edit().putBoolean("autolock", false).commit();
		controller.pause().resume();
		assertFalse(((CheckBoxPreference) setting.findPreference("autolock")).isChecked());
	}

	@Test
	public void onlyFourDigitPasscodesAreStoredAndCanBeEmailed() {
		// This goes through the preference's own listener, which shows that the listener is wired
		// up. "12a4" holds a non-digit and is refused with a dialog.
		setting.findPreference("password").getOnPreferenceChangeListener().onPreferenceChange(setting.findPreference("password"), "12a4");
		assertEquals("Passcode can NOT be set", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		// A three-digit code is rejected and nothing is written, so the read returns its fallback.
		assertFalse(setting.onPreferenceChange(setting.findPreference("password"), "123"));
		assertEquals("8888", prefs.getString("password", "8888"));

		assertTrue(setting.onPreferenceChange(setting.findPreference("password"), "0420"));
		AlertDialog changed = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Warning! Passcode was changed to 0420", shadowOf(changed).getTitle().toString());
		// The main looper is idled after the click so that posted click handling runs before
		// next() reads the chooser.
		changed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = next();
		// The chooser wraps the send intent, and the text of that inner intent carries the new
		// code.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("My AppLock passcode is 0420",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		click("email");
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
	}

	@Test
	public void notificationOpensTheQuickMenuAndCanBeRemoved() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		change("notification", true);
		// The notification is looked up with the layout id as its id, and its content intent must
		// target NotificationMenu.
		assertEquals(NotificationMenu.class.getName(), shadowOf(shadowOf(nm).getNotification(R.layout.main).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		change("notification", false);
		assertNull(shadowOf(nm).getNotification(R.layout.main));
	}

	@Test
	public void colourPickerStoresOnOkOnly() {
		click("hintcolor");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((ColorPickerView) dialog.findViewById(R.id.color_picker_view)).a(Color.RED);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel must leave the hint colour unstored.
		assertFalse(prefs.contains("color_hint"));
		click("keycolor");
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((ColorPickerView) dialog.findViewById(R.id.color_picker_view)).a(Color.BLUE);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the picked colour under color_key. The hint key staying absent shows that each
		// dialog writes only its own key.
		assertEquals(Color.BLUE, prefs.getInt("color_key", 0));
		assertFalse(prefs.contains("color_hint"));

		// A new Password activity reads the stored key colour, so its digits are drawn in blue.
		Password password = Robolectric.buildActivity(Password.class).setup().get();
		assertEquals(Color.BLUE, ((TextView) password.findViewById(R.id.digit1)).getCurrentTextColor());
	}

	@Test
	public void lockHoursDialogStoresTimesAndDays() {
		click("hours");
		View view = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		view.findViewById(R.id.lock_start).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(13, 45);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// The chosen time 13:45 is stored as minutes of the day: 13 × 60 + 45 = 825.
		assertEquals(825, prefs.getLong("lock_start_7", 0));
		// The label follows the device's 12- or 24-hour format, so both renderings are accepted.
		assertTrue(((TextView) view.findViewById(R.id.lock_start)).getText().toString().matches("(13:45|1:45PM)"));

		((CheckBox) view.findViewById(R.id.chk_specific)).setChecked(true);
		assertFalse(prefs.getBoolean("lock_everyday", true));
		assertEquals(View.VISIBLE, view.findViewById(R.id.table_day).getVisibility());
		assertFalse(((CheckBox) view.findViewById(R.id.chk_everyday)).isChecked());
		((CheckBox) view.findViewById(R.id.lock_tue)).setChecked(false);
		assertFalse(prefs.getBoolean("lock_day_2", true));
		assertFalse(view.findViewById(R.id.lock_end_tue).isEnabled());
	}

	@Test
	public void backgroundLocationsAndLinks() {
		change("wallpaper", true);
		// The custom background preference is disabled, yet the click below still opens its screen
		// because onPreferenceClick is called directly.
		assertFalse(setting.findPreference("custom_bg").isEnabled());
		click("custom_bg");
		assertEquals(BackgroundPreference.class.getName(), next().getComponent().getClassName());
		click("locations");
		assertEquals(Locations.class.getName(), next().getComponent().getClassName());
		// A location added through the DAO shows in the summary only after pause and resume
		// refresh it.
		new LocationDao(app).openWritable().addLocation(1f, 2f, "Office");
		controller.pause().resume();
		assertEquals("Don't activate App Lock in the following locations: [Office]",
				setting.findPreference("locations").getSummary().toString());

		click("share");
		// The share action wraps an ACTION_SEND intent inside the intent it starts.
		assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click("rr");
		// rr and unlock open market URIs for two different package ids.
		assertEquals("market://details?id=com.cc.applock", next().getDataString());
		assertTrue(setting.findPreference("unlock").isEnabled());
		click("unlock");
		assertEquals("market://details?id=com.cc.applock.unlock", next().getDataString());
	}
}
