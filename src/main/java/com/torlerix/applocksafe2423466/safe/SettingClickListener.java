/*
 * Dialog click listener that calls emailPasscode on the Setting it was built with, ignoring which
 * button fired.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.DialogInterface;

final class SettingClickListener implements DialogInterface.OnClickListener {
	private Setting setting;

	SettingClickListener(Setting setting) {
		this.setting = setting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.setting.emailPasscode();
	}
}
