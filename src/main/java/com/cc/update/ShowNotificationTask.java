package com.cc.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

final class ShowNotificationTask
  implements Runnable
{
  private VersionCheckTask task;
  private final List results;
  
   ShowNotificationTask(VersionCheckTask task, List check)
  {
    this.task = task;
    this.results = check;
  }
  
  public final void run()
  {
    VersionCheckTask task = this.task;
    List checkResult = this.results;
    UpdateNotifier updateNotifier = task.owner;
    Notification notification = new Notification(
        updateNotifier.iconResId, 
        (CharSequence)checkResult.get(2), System.currentTimeMillis());
    
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String)
        checkResult.get(1)));
    PendingIntent p = PendingIntent.getActivity(updateNotifier.context, 
        0, i, 0);

    notification.setLatestEventInfo(updateNotifier.context, 
        (CharSequence)checkResult.get(3), 
        checkResult.size() > 4 ? (String)checkResult.get(4)
        : (String)checkResult.get(3), p);
    
    NotificationManager nm = updateNotifier.notificationManager;
    int id = updateNotifier.notificationId;
    nm.notify(id, notification);
  }
}
