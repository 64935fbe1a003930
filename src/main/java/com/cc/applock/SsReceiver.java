/*
 * Runs when the user unlocks the device, on the system USER_PRESENT action or the custom action of
 * the same name. At most once per 24 hours it starts an update check. It refreshes auto-lock state
 * when "notification" is on, and while "autolock" is on it starts LockService through a
 * PendingIntent.
 */
package com.cc.applock;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlerix.applocksafe2423466.safe.Setting;
import com.cc.update.UpdateNotifier;

public class SsReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context ctx, Intent intent) {
		if(Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction()) || "com.androidapps.intent.action.USER_PRESENT".equalsIgnoreCase(intent.getAction())){
			final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(ctx);
				// The new time is stored before the check starts, so even a failing check waits 24
				// hours (86,400,000 ms) before the next try.
				if(prefs.getLong("last_version_check_time", 0L)+24*3600*1000L<System.currentTimeMillis()){
					prefs.edit().putLong("last_version_check_time", System.currentTimeMillis()).commit();
					final UpdateNotifier informer = new UpdateNotifier(
							ctx,
							"http://version-check.example/home/version.txt"
							,"");
					informer.start();
				}
			if(prefs.getBoolean("notification", false)){
				Setting.refreshAutoLock(ctx);	
			}
			if(prefs.getBoolean("autolock", true)){
				final Intent i=new Intent(ctx,LockService.class);
				// Passes the "relockafterscreen" setting to LockService as the isScreenOff extra.
				i.putExtra("isScreenOff", prefs.getBoolean("relockafterscreen", true));
				// FLAG_CANCEL_CURRENT replaces any earlier matching pending intent so that these
				// extras are used, and send() then starts the service.
				final PendingIntent checkRunningApps = PendingIntent.getService(ctx, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				try {
					checkRunningApps.send();
				} catch (CanceledException e) {
					Log.e(getClass().toString(), e.getMessage(), e);
				}
			}
				
		}
	}
	
}
