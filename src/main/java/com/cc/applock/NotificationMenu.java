/*
 * Small menu window with a toggle for automatic locking and buttons for the app list, the settings
 * screen and removing the notification. Turning the toggle on saves the autolock preference, calls
 * Setting.refreshAutoLock and starts LockService. Turning it off opens DisableLockForward, which
 * LockService lists as protected, so a password is asked for before locking is turned off.
 * onResume re-syncs the toggle with the stored preference, and onPause closes the window.
 */
package com.cc.applock;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.torlerix.applocksafe2423466.safe.DisableLockForward;
import com.torlerix.applocksafe2423466.safe.ManageApplications;
import com.torlerix.applocksafe2423466.safe.Setting;

public class NotificationMenu extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // isCheck is the toggle's new state; switching off writes no preference here and only
        // opens the disable screen.
        if (isCheck) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("autolock", true).commit();
            Setting.refreshAutoLock(this);
            startService(new Intent(this, LockService.class));
        }
        else {
            Intent intent = new Intent(this, DisableLockForward.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.list) {
            Intent intent = new Intent(this, ManageApplications.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (view.getId() == R.id.settings) {
            Intent intent = new Intent(this, Setting.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (view.getId() == R.id.remove) {
            // Both the preference and the posted notification with id R.layout.main are cleared,
            // while this window stays open.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).commit();
            
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.layout.main);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.notification_menu);
        
        // Full width but only as tall as its content, so the window shows as a panel rather than a
        // full screen.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        int[] buttonIds = new int[]{R.id.disable, R.id.remove, R.id.settings, R.id.list};
        // The disable toggle also gets a click listener, but onClick has no branch for it, so only
        // onCheckedChanged acts on it.
        for (int id : buttonIds)
            findViewById(id).setOnClickListener(this);
        
        ((ToggleButton) findViewById(R.id.disable)).setOnCheckedChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the menu for any screen it opens, or for the home screen, finishes it, so it
        // does not stay in the back stack.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        ((ToggleButton) findViewById(R.id.disable)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autolock", false));
    }
}
