/*
 * Any broadcast forces the autolock preference to true, starts LockService and refreshes
 * auto-lock. The commit runs before the service is started.
 */
package com.cc.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.torlerix.applocksafe2423466.safe.Setting;

public class EnableLockForward extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("autolock", true).commit();
    context.startService(new Intent(context, LockService.class));
    Setting.refreshAutoLock(context);
  }
}
