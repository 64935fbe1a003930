/*
 * The app's main screen shows the protected apps in a grid and opens the other screens. onCreate
 * binds every button to the shared onClick and hides the unlock view when
 * Password.hasValidUnlockKey reports a valid key. Each onStart rebuilds protectedPackages from the
 * packages content provider and rebinds the grid. It then starts LockService or refreshes
 * auto-lock, depending on preferences. onClick turns the clicked view's id into an intent. The
 * edit branch reads protectedPackages, so its emptiness check reflects the most recent onStart.
 */
package com.cc.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import com.torlerix.applocksafe2423466.safe.ManageApplications;
import com.torlerix.applocksafe2423466.safe.Setting;

import java.util.ArrayList;
import java.util.List;

public class AppLock extends Activity
  implements View.OnClickListener
{
  /**
   * Set in onCreate, which always runs before onStart, so the installed-package check in onStart
   * never sees it null.
   */
  PackageManager packageManager;
  private Vibrator vibrator;
  /**
   * Holds package names that are both listed by the provider and still installed. The same list
   * object is given to the grid adapter.
   */
  List protectedPackages = new ArrayList();

  /**
   * Gives a 30 ms vibration when the service is available, then builds at most one intent. An
   * unmatched id leaves the intent null, so nothing is started.
   */
  public void onClick(View view)
  {
    Intent intent = null;
    if (this.vibrator != null) {
      this.vibrator.vibrate(30L);
    }
    if (view.getId() == R.id.setting)
    {
      intent = new Intent(this, Setting.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    else if (view.getId() == R.id.manage)
    {
      intent = new Intent(this, ManageApplications.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    else if (view.getId() == R.id.faq)
    {
      intent = new Intent(this, FAQ.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    else if (view.getId() == R.id.unlock)
    {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cc.applock.unlock"));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    }
    else if (view.getId() == R.id.edit)
    {
      // With no protected apps, this shows a toast and returns before any intent is built.
      if ((this.protectedPackages == null) || (this.protectedPackages.size() == 0))
      {
        Toast.makeText(this, "Nothing to edit, add some apps to protection list first", Toast.LENGTH_SHORT).show();

        return;
      }
      intent = new Intent(this, ManageApplications.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      // The extra show_protected is all that tells this intent apart from the one built by the
      // manage branch.
      intent.putExtra("show_protected", true);
    }else if (view.getId() == R.id.info)
    {
     
      intent = new Intent(this, WebActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.putExtra("url", "https://help.example/information");

    }
    if (intent != null) 
      startActivity(intent);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, or the framework throws. The icon
    // itself can only be set after the content view exists.
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    setContentView(R.layout.applock);
    View unlockView = findViewById(R.id.unlock);
    if (Password.hasValidUnlockKey(this)) {
      unlockView.setVisibility(View.GONE);
    }
    unlockView.setOnClickListener(this);

    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

    this.packageManager = getPackageManager();
    this.vibrator = ((Vibrator)getSystemService(VIBRATOR_SERVICE));
    findViewById(R.id.setting).setOnClickListener(this);
    findViewById(R.id.manage).setOnClickListener(this);
    findViewById(R.id.faq).setOnClickListener(this);
    findViewById(R.id.edit).setOnClickListener(this);
    findViewById(R.id.info).setOnClickListener(this);
  }

  protected void onStart()
  {
    super.onStart();
    // The list is cleared first so that repeated onStart calls replace the list rather than add
    // duplicates.
    this.protectedPackages.clear();
    Cursor cursor = getContentResolver().query(PackagesContract.CONTENT_URI, 

        new String[] { "PNAMES" }, null, null, null);

    if (cursor != null) {
      this.protectedPackages.clear();
      while (cursor.moveToNext()) {
        String packageName = cursor.getString(0);
        // getPackageInfo throws NameNotFoundException for a missing package, and the empty catch
        // drops that name.
        try {
          // only keep packages that are still installed
          if (this.packageManager.getPackageInfo(packageName, 0) != null)
            this.protectedPackages.add(packageName);
        }
        catch (PackageManager.NameNotFoundException e) {
        }
      }
      cursor.close();
    }
    
    // A new adapter is built on every start so the grid shows the list that was just rebuilt.
    ProtectedAppsAdapter adapter = new ProtectedAppsAdapter(this, this,this.protectedPackages);
    GridView grid = (GridView)findViewById(R.id.appgrid);
    grid.setAdapter(adapter);

    // autolock defaults to true, so the service starts unless the user turned it off. notification
    // defaults to false.
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
        "autolock", true)) {
      startService(new Intent(this, LockService.class));
    }
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
        "notification", false)) {
      Setting.refreshAutoLock(this);
    }
  }

  protected void onStop()
  {
    super.onStop();
  }
}
