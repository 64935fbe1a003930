/*
 * Preference screen for the lock settings. onCreate inflates the preferences and sends clicks to
 * onPreferenceClick and value changes to onPreferenceChange; these start or stop LockService,
 * check the passcode, toggle the status notification and open dialogs. showColorPicker sets
 * colorTarget first, and the picker's OK then calls a(int), which writes the slot colorTarget
 * names. The lock-time dialog from showLockTimeDialog is wired to small listener classes that
 * write lock_everyday, lock_day_N and time keys, and some of them call back into updateDayMode.
 * All state goes through the default SharedPreferences, which refreshAutoLock can also read from
 * any Context.
 */
package com.torlerix.applocksafe2423466.safe;

import afzkl.development.mColorPicker.views.ColorPanelView;
import afzkl.development.mColorPicker.views.ColorPickerView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.applock.BackgroundPreference;
import com.cc.applock.LocationDao;
import com.cc.applock.Locations;
import com.cc.applock.LockService;
import com.cc.applock.NotificationMenu;
import com.cc.applock.Password;
import com.cc.applock.R;
import com.cc.applock.Widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Setting extends PreferenceActivity implements afzkl.development.mColorPicker.views.a,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	// enum types.
	private static final int LOCK_TYPE_KEY = 2;
	/**
	 * Together with LOCK_TYPE_KEY above, these are the values colorTarget takes. a(int) uses them
	 * to choose among the hint, keypad and key colors.
	 */
	private static final int LOCK_TYPE_HINT = 1;
	private static final int LOCK_TYPE_KEYPAD = 0;

	/**
	 * Ids of the managed dialogs that onCreateDialog builds.
	 */
	private static final int DIALOG_ILLEGAL_PASSCODE_ID = 12412;
	private static final int DIALOG_PASSCODE_CHANGED = 12413;
	/**
	 * onPreferenceClick sets this just before the picker opens; it starts at the hint slot.
	 */
	private int colorTarget = LOCK_TYPE_HINT;
	private NotificationManager nm;

	private CheckBoxPreference autolockPref;
	private CheckBoxPreference wallpaperPref;
	private EditTextPreference passwordPref;
	/**
	 * Opened readable in onCreate, queried in onResume and closed in onDestroy.
	 */
	private LocationDao locationStore;
	private Preference locationsPref;
	private Preference hintColorPref;
	private Preference keypadColorPref;

	/**
	 * These three are replaced in onCreate from preferences, with defaults of white, green and
	 * white. After a pick they hold the 0xEE-alpha form, and they seed the picker's starting
	 * color.
	 */
	private int hintColor = 0;
	private int keypadColor = Color.GREEN;
	private int keyColor = Color.WHITE;

	// per day: { day checkbox, start time, end time }, Sunday first
	int[][] dayTimeViews = { { R.id.lock_sun, R.id.lock_start_sun, R.id.lock_end_sun },
			{ R.id.lock_mon, R.id.lock_start_mon, R.id.lock_end_mon },
			{ R.id.lock_tue, R.id.lock_start_tue, R.id.lock_end_tue },
			{ R.id.lock_wed, R.id.lock_start_wed, R.id.lock_end_wed },
			{ R.id.lock_thu, R.id.lock_start_thu, R.id.lock_end_thu },
			{ R.id.lock_fri, R.id.lock_start_fri, R.id.lock_end_fri },
			{ R.id.lock_sat, R.id.lock_start_sat, R.id.lock_end_sat } };

	/**
	 * Reads lock_everyday, which counts as true when unset, and shows either the single every-day
	 * row or the per-day table. setChecked fires EverydayCheckListener or SpecificDayCheckListener
	 * only when a box actually changes. Those listeners write the same value back and re-enter
	 * here, where both boxes already match, so the recursion ends after one round. Example:
	 * checking chk_specific stores false and unchecks chk_everyday, whose listener stores false
	 * again.
	 */
	void updateDayMode(View view) {
		boolean everyday = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"lock_everyday", true);
		view.findViewById(R.id.table_day).setVisibility(everyday ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.table_everyday).setVisibility(everyday ? View.VISIBLE : View.GONE);
		((CheckBox) view.findViewById(R.id.chk_specific)).setChecked(!everyday);
		((CheckBox) view.findViewById(R.id.chk_everyday)).setChecked(everyday);
	}

	/**
	 * 允许3种颜色的选取
	 */
	@Override
	public final void a(int color) {
		// Alpha is forced to 0xEE for the in-memory field. For example, a pick of 0xFF00FF00 while
		// targeting the keypad gives keypadColor 0xEE00FF00, while color_keypad below stores the
		// picked value unchanged.
		int colorWithAlpha = Color.argb(0xEE, Color.red(color), Color.green(color),
				Color.blue(color));

		if (colorTarget == LOCK_TYPE_HINT) {
			hintColor = colorWithAlpha;
		} else if (colorTarget == LOCK_TYPE_KEYPAD) {
			keypadColor = colorWithAlpha;
		} else if (colorTarget == LOCK_TYPE_KEY) {
			keyColor = colorWithAlpha;
		}

		// Only one key is written per call. A colorTarget outside the three constants writes
		// nothing, but the commit still runs.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (colorTarget == LOCK_TYPE_HINT) {
			editor.putInt("color_hint", color);
		} else if (colorTarget == LOCK_TYPE_KEYPAD) {
			editor.putInt("color_keypad", color);
		} else if (colorTarget == LOCK_TYPE_KEY) {
			editor.putInt("color_key", color);
		}

		editor.commit();
	}

	/**
	 * Turns minutes since midnight into a clock label and leaves views that aren't TextViews
	 * untouched. Example: 570 gives hour 9 and minute 30, shown as 09:30 or as 9:30 with an AM
	 * marker. Date normalizes its fields, so 1440 (hour 24) rolls over to midnight and reads the
	 * same as 0.
	 */
	void setTimeText(View view, long minutesOfDay) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			int hourOfDay = (int) (minutesOfDay / 60);
			int minute = (int) (minutesOfDay % 60);
			Date date = new Date(2011, 0, 0, hourOfDay, minute);
			SimpleDateFormat df = new SimpleDateFormat(
					DateFormat.is24HourFormat(this) ? "HH:mm" : "h:mma");
			String timeText = df.format(date);
			textView.setText(timeText);
		}
	}

	/**
	 * The shown minutes become the listener's fallback, which it uses only when the key isn't
	 * stored yet.
	 */
	private void setTimeClickListener(View view, String key, long minutesOfDay) {
		view.setOnClickListener(new LockTimeClickListener(this, key, minutesOfDay));
	}

	/**
	 * onStart and the wallpaper change both pass the negated wallpaper flag, so the custom
	 * background entry is usable only while wallpaper is off.
	 */
	void setCustomBgEnabled(boolean enabled) {
		findPreference("custom_bg").setEnabled(enabled);
	}

	/**
	 * Builds the dialog fresh each time it opens and reloads every value from preferences. The
	 * attached listeners write changes as they happen, so the OK button only closes the dialog.
	 */
	private void showLockTimeDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lock_time_dialog, null);

		TextView start7 = (TextView) view.findViewById(R.id.lock_start);
		TextView end7 = (TextView) view.findViewById(R.id.lock_end);
		// Key suffix 7 holds the every-day range, outside the 0 to 6 day indexes. The start
		// defaults to 0 and the end to 1440, the whole day.
		setTimeClickListener(start7, "lock_start_7", 0);
		setTimeText(start7,
				PreferenceManager.getDefaultSharedPreferences(this).getLong("lock_start_7", 0));
		setTimeClickListener(end7, "lock_end_7", 24 * 60);
		setTimeText(end7,
				PreferenceManager.getDefaultSharedPreferences(this).getLong("lock_end_7", 24 * 60));
		CheckBox everyDay = (CheckBox) view.findViewById(R.id.chk_everyday);
		// Both listeners are attached before updateDayMode, so its setChecked calls keep the two
		// boxes and lock_everyday in step.
		everyDay.setOnCheckedChangeListener(new EverydayCheckListener(this, view));
		CheckBox specific = (CheckBox) view.findViewById(R.id.chk_specific);
		specific.setOnCheckedChangeListener(new SpecificDayCheckListener(this, view));

		// Row i uses the keys lock_day_i, lock_start_i and lock_end_i, and a day with no saved
		// value counts as locked.
		for (int i = 0; i < dayTimeViews.length; i++) {
			final boolean checked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"lock_day_" + i, true);
			((CheckBox) view.findViewById(dayTimeViews[i][0])).setChecked(checked);
			// The time views follow the day box, the same way LockDayCheckListener handles later
			// changes.
			view.findViewById(dayTimeViews[i][1]).setEnabled(checked);
			view.findViewById(dayTimeViews[i][2]).setEnabled(checked);
			long minutes = PreferenceManager.getDefaultSharedPreferences(this).getLong(
					"lock_start_" + i, 0);
			setTimeClickListener(view.findViewById(dayTimeViews[i][1]), "lock_start_" + i, minutes);
			setTimeText(view.findViewById(dayTimeViews[i][1]), minutes);
			minutes = PreferenceManager.getDefaultSharedPreferences(this).getLong(
					"lock_end_" + i, 24 * 60);
			setTimeClickListener(view.findViewById(dayTimeViews[i][2]), "lock_end_" + i, minutes);
			setTimeText(view.findViewById(dayTimeViews[i][2]), minutes);
			CheckBox chkDay = (CheckBox) view.findViewById(dayTimeViews[i][0]);
			// This listener is attached after the initial setChecked above, so loading the saved
			// state writes nothing back.
			chkDay.setOnCheckedChangeListener(new LockDayCheckListener(this, i, view));
		}
		updateDayMode(view);

		// Formats midnight the same way as the time views. Because 1440 also displays as midnight,
		// the default range shows equal start and end, which the notice explains.
		Date date = new Date(2011, 0, 0, 0, 0);
		String timeText = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm" : "h:mma")
				.format(date);
		((TextView) view.findViewById(R.id.notice1))
				.setText("* Tap time to change it, " + timeText + " - " + timeText
						+ " means all day");
		new AlertDialog.Builder(this).setTitle("Set lock time")
				.setIcon(android.R.drawable.ic_dialog_info).setView(view)
				.setPositiveButton("OK", null).create().show();
	}

	/**
	 * 展示颜色选择对话框
	 */
	private void showColorPicker(int defaultColor) {
		final View colorPickerView = getLayoutInflater().inflate(R.layout.color_picker, null);
		final ColorPickerView picker = (ColorPickerView) colorPickerView
				.findViewById(R.id.color_picker_view);
		final ColorPanelView oldPanel = (ColorPanelView) colorPickerView
				.findViewById(R.id.old_color_panel);
		final ColorPanelView newPanel = (ColorPanelView) colorPickerView
				.findViewById(R.id.new_color_panel);

		picker.a(defaultColor);

		oldPanel.a(defaultColor);
		newPanel.a(defaultColor);

		picker.a(new ColorPanelListener(this, newPanel));

		// Cancel dismisses without calling a(int), so the colors and preferences stay as they
		// were.
		new AlertDialog.Builder(this)
				.setTitle("Pick a color")
				.setView(colorPickerView)
				.setPositiveButton("OK", new ColorPickOkListener(this, picker))
				.setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * Shares the stored passcode as message text through the system chooser. 8888 is used when
	 * none is saved, the same fallback the passcode-changed title uses.
	 */
	final void emailPasscode() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String password = sp.getString("password", "8888");
		String extra = "My AppLock passcode is " + password;

		Intent intentEmail = new Intent(Intent.ACTION_SEND);
		intentEmail.setType("plain/text");
		intentEmail.putExtra(Intent.EXTRA_SUBJECT, "AppLock passcode");
		intentEmail.putExtra(Intent.EXTRA_TEXT, extra);
		startActivity(Intent.createChooser(intentEmail, "Email AppLock passcode to yourself"));
	}

	/**
	 * Static so any Context can call it. It re-applies the stored autolock flag, false when unset,
	 * to the notification and the widgets.
	 */
	public static void refreshAutoLock(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		updateLockState(context, sp.getBoolean("autolock", false));
	}

	/**
	 * Posts the status notification only when the notification preference is on; the widgets are
	 * updated in every case.
	 */
	private static void updateLockState(Context context, boolean updateStatus) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		if (sp.getBoolean("notification", false)) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String contentTitle = "AppLock is " + (updateStatus ? "enabled" : "disabled");
			// used as action upon user select the entry.
			Intent intent = new Intent(context, NotificationMenu.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			int icon = updateStatus ? R.drawable.icon_small : R.drawable.icon_small_disable;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, "", when);
			// The ongoing and no-clear flags keep the notification until it is cancelled. Its id,
			// R.layout.main, is the one onPreferenceChange cancels with.
			notification.flags = Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;

			notification.setLatestEventInfo(context, contentTitle,
					"Click here to get AppLock's quick setting menu.", contentIntent);

			nm.notify(R.layout.main, notification);
		}

		Widget.updateWidgets(context, updateStatus);
	}

	/**
	 * Window features must be requested before any content is set, so this comes ahead of
	 * super.onCreate and the preference inflation. setFeatureDrawableResource below then fills the
	 * left icon.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		super.onCreate(savedInstanceState);
		locationStore = new LocationDao(this).openReadable();
		nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// The keys looked up below must exist in R.xml.setting, since the results are used without
		// null checks.
		addPreferencesFromResource(R.xml.setting);

		hintColorPref = findPreference("hintcolor");
		hintColorPref.setOnPreferenceClickListener(this);
		keypadColorPref = findPreference("keypadcolor");
		keypadColorPref.setOnPreferenceClickListener(this);
		wallpaperPref = (CheckBoxPreference) findPreference("wallpaper");
		autolockPref = (CheckBoxPreference) findPreference("autolock");
		passwordPref = (EditTextPreference) findPreference("password");
		passwordPref.setOnPreferenceChangeListener(this);
		wallpaperPref.setOnPreferenceClickListener(this);

		locationsPref = findPreference("locations");
		locationsPref.setOnPreferenceClickListener(this);
		// phone keypad for passcode input.
		passwordPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		Preference email = findPreference("email");
		email.setOnPreferenceClickListener(this);
		findPreference("autolock").setOnPreferenceChangeListener(this);
		findPreference("notification").setOnPreferenceChangeListener(this);
		findPreference("custom_bg").setOnPreferenceClickListener(this);
		findPreference("wallpaper").setOnPreferenceChangeListener(this);
		findPreference("hours").setOnPreferenceClickListener(this);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		hintColor = sp.getInt("color_hint", Color.WHITE);
		keypadColor = sp.getInt("color_keypad", Color.GREEN);
		keyColor = sp.getInt("color_key", Color.WHITE);
		findPreference("keycolor").setOnPreferenceClickListener(this);
		findPreference("share").setOnPreferenceClickListener(this);
		findPreference("rr").setOnPreferenceClickListener(this);

		// Build.VERSION.SDK is a string and is parsed here. Below API level 5, the transition list
		// takes its entries and values from the two arrays.
		if (Integer.parseInt(Build.VERSION.SDK) < 5) {
			String[] entryValues = getResources().getStringArray(R.array.screen_transition_effect);
			ListPreference transitionAnimation = (ListPreference) findPreference("transition_animation");
			transitionAnimation.setEntries(entryValues);

			entryValues = getResources().getStringArray(R.array.screen_transition_effect_values);
			transitionAnimation.setEntryValues(entryValues);
		}

		// The unlock entry is clickable only while Password.hasValidUnlockKey is false; its click
		// listener is set either way.
		if (Password.hasValidUnlockKey(this)) {
			findPreference("unlock").setEnabled(false);
		} else {
			findPreference("unlock").setEnabled(true);
		}
		findPreference("unlock").setOnPreferenceClickListener(this);
	}

	/**
	 * showDialog caches each dialog after its first build, so the title read here stays fixed
	 * until removeDialog drops the dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_ILLEGAL_PASSCODE_ID) {
			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Passcode can NOT be set").setMessage("Passcode MUST be a 4 digits pin code")
					.setPositiveButton("OK", null).create();
		} else if (id == DIALOG_PASSCODE_CHANGED) {
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							"Warning! Passcode was changed to "
									+ PreferenceManager.getDefaultSharedPreferences(this)
											.getString("password", "8888"))
					.setMessage(
							"We strongly recommend that you set a password hint or an answer to the challenge question for password recovery in case you forget your passcode!")
					.setPositiveButton("Email password to yourself", new SettingClickListener(this))
					.setNegativeButton("Done", null).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * This runs before the new value is saved, and returning false, which happens only for a bad
	 * passcode, keeps the old value. The autolock branch therefore passes the new value to
	 * updateLockState directly.
	 */
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		boolean success = true;
		if (preference.getKey().equalsIgnoreCase("autolock") && (objValue instanceof Boolean)) {
			Boolean checked = (Boolean) objValue;

			if (checked == false) {
				stopService(new Intent(this, LockService.class));
				Toast.makeText(this, "AppLock disabled", Toast.LENGTH_SHORT).show();
			} else {
				startService(new Intent(this, LockService.class));
				Toast.makeText(this, "AppLock enabled", Toast.LENGTH_SHORT).show();
			}
			updateLockState(this, checked);
		}

		if (passwordPref == preference) {
			// Accepts exactly four digits: 1234 passes, while 123 or 12a4 shows the
			// illegal-passcode dialog.
			if (String.valueOf(objValue).length() == 4
					&& TextUtils.isDigitsOnly(String.valueOf(objValue))) {
				// Stored first, so that the dialog's title shows the new passcode.
				passwordPref.setText(String.valueOf(objValue));
				// Drops the cached dialog so onCreateDialog rebuilds the title with the new
				// passcode.
				removeDialog(DIALOG_PASSCODE_CHANGED);
				showDialog(DIALOG_PASSCODE_CHANGED);
			} else {
				showDialog(DIALOG_ILLEGAL_PASSCODE_ID);
				success = false;
			}
		} else if ("notification".equals(preference.getKey())) {
			// Turning the option off cancels the notification by the same id updateLockState posts
			// with.
			if (!(Boolean) objValue) {
				nm.cancel(R.layout.main);
			} else {
				// Stored first: refreshAutoLock posts the notification only while it is on.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", true).commit();
				refreshAutoLock(this);
			}
		} else if ("wallpaper".equals(preference.getKey())) {
			// The custom background entry is enabled only when wallpaper is being unchecked.
			setCustomBgEnabled(!(Boolean) objValue);
		}
		return success;
	}

	/**
	 * Returns true for the three color entries and for locations; every other entry, including
	 * those that launch screens, returns false.
	 */
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = true;
		if (preference == hintColorPref) {
			colorTarget = LOCK_TYPE_HINT;
			showColorPicker(hintColor);
		} else if ("keycolor".equals(preference.getKey())) {
			colorTarget = LOCK_TYPE_KEY;
			showColorPicker(keyColor);
		} else if (preference == locationsPref) {
			startActivityForResult(new Intent(this, Locations.class), 0);
		} else if (preference == keypadColorPref) {
			colorTarget = LOCK_TYPE_KEYPAD;
			showColorPicker(keypadColor);
		} else {
			if ("custom_bg".equals(preference.getKey())) {
				startActivity(new Intent(this, BackgroundPreference.class));
			} else if ("email".equals(preference.getKey())) {
				emailPasscode();
			} else if ("hours".equals(preference.getKey())) {
				showLockTimeDialog();
			} else if ("rr".equals(preference.getKey())) {
				// Opens the store listing for this app's own package name.
				Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ getPackageName()));
				gotoMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(gotoMarket);
			} else if ("share".equals(preference.getKey())) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download this app: AppLock.");
				shareIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Download an app called 'AppLock', it's free. It lets you set a password lock for any individual app, such as Photo Gallery, SMS, and so on. Download it at http://market.android.com/details?id="
										+ getPackageName());
				startActivity(Intent.createChooser(shareIntent, "Share it"));
			} else if ("unlock".equals(preference.getKey())) {
				// Opens the store listing of a separate unlock package.
				Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.cc.applock.unlock"));
				gotoMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(gotoMarket);
			}
			handled = false;
		}

		return handled;
	}

	/**
	 * Runs again on every return, for example from the Locations screen. The autolock box follows
	 * the stored flag, and the summary lists the saved locations through the list's toString.
	 */
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		autolockPref.setChecked(sp.getBoolean("autolock", false));
		List locations = locationStore.getAllLocations();
		if (locations != null && locations.size() > 0) {
			findPreference("locations").setSummary(
					"Don't activate App Lock in the following locations: " + locations);
		} else {
			findPreference("locations").setSummary(
					"Don't activate App Lock in the following locations...");
		}
	}

	/**
	 * Closes the store opened in onCreate before the activity goes away.
	 */
	protected void onDestroy() {
		locationStore.close();
		super.onDestroy();
	}

	/**
	 * Re-applies the wallpaper rule from stored state each time the screen becomes visible.
	 */
	protected void onStart() {
		super.onStart();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		setCustomBgEnabled(!sp.getBoolean("wallpaper", false));
	}

}
