/*
 * Handles one weekday's checkbox in the lock-time dialog. day runs from 0 for Sunday through 6; it
 * indexes dayTimeViews and names the key lock_day_<day>.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

final class LockDayCheckListener implements CompoundButton.OnCheckedChangeListener {

	private int day;

	private Setting settings;

	private View view;

	public LockDayCheckListener(Setting settings, int day, View view) {
		this.settings = settings;
		this.day = day;
		this.view = view;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The start and end time views are usable only while the day is checked, matching how
		// showLockTimeDialog sets them up.
		view.findViewById(settings.dayTimeViews[day][1]).setEnabled(isChecked);
		view.findViewById(settings.dayTimeViews[day][2]).setEnabled(isChecked);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("lock_day_" + day, isChecked);
		edit.commit();
	}
}
