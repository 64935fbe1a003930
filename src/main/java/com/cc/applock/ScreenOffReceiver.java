package com.cc.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * After the screen goes off, forgets the app in front so that it asks for the passcode again.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	private final LockService service;

	ScreenOffReceiver(LockService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("relockafterscreen", true)) {
			service.lastPackage = "";
		}
	}
}
