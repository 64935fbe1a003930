/*
 * Downloads the update URL, splits the body into lines and parses the first line as an int
 * version. When that version is higher than the installed one, it posts ShowNotificationTask with
 * all the lines to the owner's handler.
 */
package com.cc.update;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

final class VersionCheckTask
  implements Runnable
{
  final UpdateNotifier owner;
  
   VersionCheckTask(UpdateNotifier owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    try
    {
      BufferedReader reader = new BufferedReader(new StringReader(this.owner.fetcher.fetch(this.owner.url)));
      ArrayList lines = new ArrayList();

      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        lines.add(line);
      }
      // first line holds the latest available version code
      int latestVersion = Integer.parseInt((String)lines.get(0));
      // For example, with installed version 12, a remote "13" notifies and "12" does nothing.
      if (latestVersion > this.owner.versionCode) {
        this.owner.handler.post(new ShowNotificationTask(this, lines));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
