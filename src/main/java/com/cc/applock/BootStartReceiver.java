/*
 * Responds to any broadcast by refreshing auto-lock when the notification preference is on.
 * LockService is started only for ACTION_BOOT_COMPLETED with autolock enabled, which is the
 * default.
 */
package com.cc.applock;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torlerix.applocksafe2423466.safe.Setting;

public class BootStartReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(context);
    if (preferences.getBoolean("notification", false)) {
      Setting.refreshAutoLock(context);
    }
    if ((preferences.getBoolean("autolock", true)) 
      && (Intent.ACTION_BOOT_COMPLETED
          .equals(intent.getAction())))
    {
      // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0. send then
      // starts the service at once.
      PendingIntent s=PendingIntent.getService(context,0,new Intent(context,
          LockService.class),PendingIntent.FLAG_CANCEL_CURRENT);

      try {
        s.send();
      }
      catch (PendingIntent.CanceledException e){

        // Sending a cancelled pending intent throws CanceledException, which is only logged.
        Log.e(getClass().toString(), e.getMessage(), e);
      }
    }
  }
  
}
