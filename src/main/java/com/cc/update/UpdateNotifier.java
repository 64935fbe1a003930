/*
 * Holds the settings and shared objects for an update check. start runs VersionCheckTask on a new
 * thread, which reads fetcher, url and versionCode. On a newer version, that task posts
 * ShowNotificationTask to handler, which uses iconResId, context, notificationManager and
 * notificationId.
 */
package com.cc.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.cc.applock.R;
import com.cc.net.HttpFetcher;

public final class UpdateNotifier
{
  final int iconResId;
  /**
   * If the package lookup fails, this stays at MAX_VALUE, so no remote version can exceed it and
   * no notification appears.
   */
  float versionCode = Float.MAX_VALUE;
  
  final int notificationId;
  final NotificationManager notificationManager;
  final HttpFetcher fetcher = new HttpFetcher();
  /**
   * new Handler() binds to the constructing thread's Looper. An instance must therefore be created
   * on a thread that has one, such as the main thread.
   */
  Handler handler = new Handler();
  final String url;
  final Context context;
  private final String tag;
  
  public UpdateNotifier(Context context, String url, String tag)
  {
    this.url = url;
    this.iconResId = R.drawable.icon_small;
    this.tag = tag;
    // A resource id is used only as a fixed int, so every notification from this class shares one
    // slot.
    this.notificationId =  R.layout.widget;
    try
    {
      this.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // version code stays at Float.MAX_VALUE
    }
    this.context = context;
    this.notificationManager = ((NotificationManager)this.context.getSystemService
        (Context.NOTIFICATION_SERVICE));
  }
  

  
  public final void start()
  {
    new Thread(new VersionCheckTask(this)).start();
  }
}
