/*
 * Opens a per-app display dialog when a row button is tapped. The row index in the view's tag
 * selects the app, and its stored brightness code is decoded into the brightness seek bar, the
 * filter seek bar and the keep-screen-on box. SettingsDismissListener writes the shown values back
 * when the dialog closes. The advanced section starts open only when the decoded settings use a
 * filter or keep the screen on.
 */
package com.torlerix.applocksafe2423466.safe;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cc.applock.Brightness;
import com.cc.applock.DisplaySettings;
import com.cc.applock.R;

final class AdvancedSettingsListener implements View.OnClickListener {
	final AppListAdapter adapter;

	AdvancedSettingsListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View v) {
		try {
			// The tag must hold the row's Integer position. Any cast or lookup failure lands in
			// the outer catch, and no dialog appears.
			int index = (Integer) v.getTag();
			ApplicationInfo app = (ApplicationInfo) adapter.getItem(index);
			final String packageName = app.packageName;
			// -1 stands for an app with no saved state and goes through Brightness.decode like any
			// stored code.
			int value = -1;

			if (adapter.applications.protectionStates.containsKey(packageName)) {
				value = adapter.applications.protectionStates.get(packageName).brightness;
			}
			View view = adapter.applications.getLayoutInflater().inflate(R.layout.brightness, null);

			DisplaySettings settings = Brightness.decode(value);
			final CheckBox chk = (CheckBox) view.findViewById(R.id.chk_advanced);
			chk.setChecked((settings.keepScreenOn || settings.filter > 0));
			view.findViewById(R.id.advanced).setVisibility(chk.isChecked() ? View.VISIBLE : View.GONE);

			chk.setOnCheckedChangeListener(new AdvancedToggleListener(adapter, view));
			final SeekBar brightness = (SeekBar) view.findViewById(R.id.brightness);
			final TextView txtBrightness = (TextView) view.findViewById(R.id.txt_brightness);
			// The listener is set before setProgress so the label gets the initial value; at 0 no call
			// comes, and the layout's text stands.
			brightness.setOnSeekBarChangeListener(new BrightnessChangeListener(adapter, txtBrightness));
			brightness.setProgress(settings.brightness);

			// This uses the same order as the brightness bar, so a nonzero starting filter value
			// also reaches its label.
			final SeekBar filter = (SeekBar) view.findViewById(R.id.filter);
			final TextView txtFilter = (TextView) view.findViewById(R.id.txt_filter);
			filter.setOnSeekBarChangeListener(new FilterChangeListener(adapter, txtFilter));
			filter.setProgress(settings.filter);

			final CheckBox keepScreenOn = (CheckBox) view.findViewById(R.id.keep_screen_on);
			keepScreenOn.setChecked(settings.keepScreenOn);
			View clear = view.findViewById(R.id.clear);
			clear.setOnClickListener(new ResetClickListener(adapter, brightness, filter, view));

			AlertDialog dialog = new AlertDialog.Builder(adapter.applications)
					.setTitle("When this app is running...").setView(view).setPositiveButton("Ok", null).create();
			// Any dismissal, including the Ok button, hands the final control values to
			// SettingsDismissListener for saving.
			dialog.setOnDismissListener(new SettingsDismissListener(this, view, packageName));

			if (adapter.applications.appData != null) {
				AppEntry appEntry = adapter.applications.appData.getEntry(packageName);
				if (appEntry != null) {
					// The shared default icon means the real one hasn't been loaded yet. It is
					// then fetched, cached in the entry at 48 by 48 and shown. A package that
					// can't be found leaves the dialog without an icon.
					if (appEntry.icon != null && appEntry.icon != ManageApplications.defaultAppIcon) {
						dialog.setIcon(appEntry.icon);
					} else {
						try {
							appEntry.icon = adapter.applications.packageManager.getApplicationIcon(appEntry.packageName);
							appEntry.icon.setBounds(0, 0, 48, 48);
							dialog.setIcon(appEntry.icon);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
