/*
 * Runs on UpdateNotifier's handler thread and posts the update notification from the lines
 * VersionCheckTask fetched. Index 1 is the URL opened on tap, index 2 the ticker, index 3 the
 * title, and index 4, if present, the text. The notifier's fixed notificationId is used, so a
 * later notification replaces an earlier one.
 */
package com.cc.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

final class ShowNotificationTask
  implements Runnable
{
  private VersionCheckTask task;
  private final List results;
  
   ShowNotificationTask(VersionCheckTask task, List results)
  {
    this.task = task;
    this.results = results;
  }
  
  public final void run()
  {
    // The list must hold at least four lines, because index 3 is read unconditionally.
    UpdateNotifier updateNotifier = this.task.owner;
    Notification notification = new Notification(
        updateNotifier.iconResId, 
        (CharSequence)results.get(2), System.currentTimeMillis());
    
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String)
        results.get(1)));
    PendingIntent p = PendingIntent.getActivity(updateNotifier.context, 
        0, i, 0);

    notification.setLatestEventInfo(updateNotifier.context, 
        (CharSequence)results.get(3), 
        results.size() > 4 ? (String)results.get(4)
        : (String)results.get(3), p);
    
    updateNotifier.notificationManager.notify(updateNotifier.notificationId, notification);
  }
}
