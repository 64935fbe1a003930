/*
 * Counterpart of the every-day checkbox: checking specific days stores lock_everyday as false,
 * unchecking stores true, and Setting.updateDayMode then redraws the dialog from that flag.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

final class SpecificDayCheckListener implements CompoundButton.OnCheckedChangeListener {
	private Setting settings;
	private final View view;

	SpecificDayCheckListener(Setting setting, View view) {
		this.settings = setting;
		this.view = view;
	}

	public final void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("lock_everyday", !isChecked);
		// The value is committed before updateDayMode runs, because that method reads the flag
		// back.
		edit.commit();
		settings.updateDayMode(view);
	}
}
