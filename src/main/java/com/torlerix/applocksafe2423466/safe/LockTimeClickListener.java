/*
 * Opens a time picker for one stored lock time, kept as minutes since midnight under prefKey, and
 * hands that key and the tapped view to TimePickerListener.
 */
package com.torlerix.applocksafe2423466.safe;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

final class LockTimeClickListener implements View.OnClickListener {
	final Setting settings;
	private final String prefKey;
	private final long defaultMinutes;

	LockTimeClickListener(Setting setting, String prefKey, long defaultMinutes) {
		this.settings = setting;
		this.prefKey = prefKey;
		this.defaultMinutes = defaultMinutes;

	}

	public final void onClick(View v) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
			long minutes = sp.getLong(prefKey, defaultMinutes);
			// Out-of-range parts fall back to 0. For example, 570 opens at 9:30, while 1440, the
			// default end, gives hour 24 and opens at 0:00.
			int hour = (int) (minutes / 60);
			hour = (hour >= 24 || hour <= 0) ? 0 : hour;
			int min = (int) (minutes % 60);
			min = (min >= 60 || min <= 0) ? 0 : min;
			new TimePickerDialog(settings, new TimePickerListener(this, prefKey, v), hour, min,
					DateFormat.is24HourFormat(settings)).show();
		} catch (Exception ex) {
			// Any failure while reading the time or opening the picker shows a long toast instead
			// of the picker.
			Toast.makeText(settings, "Unknown error, please download an app named 'Log collector' and send some logs "
					+ "to the developer after you see this message.", Toast.LENGTH_LONG).show();
		}
	}

}
