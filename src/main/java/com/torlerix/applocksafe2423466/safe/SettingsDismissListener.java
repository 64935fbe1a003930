/*
 * Saves the per-app dialog's final display values when it closes. Brightness, filter and
 * keep-screen-on are read from the controls and packed by Brightness.encode into the app's
 * AppSettings entry.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.cc.applock.Brightness;
import com.cc.applock.DisplaySettings;
import com.cc.applock.R;

final class SettingsDismissListener implements DialogInterface.OnDismissListener {
	private AdvancedSettingsListener owner;
	private final View view;
	private final String packageName;

	SettingsDismissListener(AdvancedSettingsListener owner, View view, String packageName) {
		this.owner = owner;
		this.view = view;
		this.packageName = packageName;
	}

	public final void onDismiss(DialogInterface dialog) {
		final int brightnessValue = ((SeekBar) view.findViewById(R.id.brightness)).getProgress();
		final int filterValue = ((SeekBar) view.findViewById(R.id.filter)).getProgress();
		final boolean keepOn = ((CheckBox) view.findViewById(R.id.keep_screen_on)).isChecked();

		// An existing entry keeps its other fields and gets only the new brightness code. A
		// missing package gets a fresh entry with enabled set to false.
		if (owner.adapter.applications.protectionStates.containsKey(packageName)) {
			owner.adapter.applications.protectionStates.get(packageName).brightness = Brightness
					.encode(new DisplaySettings(brightnessValue, filterValue, keepOn));
		} else {
			AppSettings settings = new AppSettings();
			settings.enabled = false;
			settings.brightness = Brightness.encode(new DisplaySettings(brightnessValue, filterValue, keepOn));
			owner.adapter.applications.protectionStates.put(packageName, settings);
		}

		// Redraws the list so its rows reflect the changed state.
		owner.adapter.notifyDataSetChanged();
	}
}
