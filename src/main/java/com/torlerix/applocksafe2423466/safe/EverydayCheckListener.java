/*
 * Saves the every-day checkbox as lock_everyday and re-runs Setting.updateDayMode, so the dialog
 * switches between the single row and the per-day table.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

final class EverydayCheckListener implements CompoundButton.OnCheckedChangeListener {
	private Setting settings;
	private final View view;

	EverydayCheckListener(Setting setting, View view) {
		this.settings = setting;
		this.view = view;
	}

	public final void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("lock_everyday", isChecked);
		// The value is committed first because updateDayMode reads the flag back from preferences.
		edit.commit();
		settings.updateDayMode(view);
	}

}
