/*
 * Opens a single-choice rotation dialog for the app whose list position is stored in the clicked
 * view's tag. The preselected item is the app's saved rotationMode, or 2 when it has no settings,
 * and a ChoiceClickListener bound to the package name handles the pick. The icon comes from the
 * shared cache entry. Any exception during setup is printed and no dialog appears.
 */
package com.torlerix.applocksafe2423466.safe;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

final class RotationDialogListener implements View.OnClickListener {    
    final AppListAdapter adapter;
    
    RotationDialogListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(View v) {
        try {
        // 2 is the device-default mode in AppSettings and serves as the checked item index.
        int rotMode = 2;
        Object index = v.getTag();
        // The tag is the Integer position that getView set, and it must still be within the shown
        // rows.
        ApplicationInfo info = ( ApplicationInfo ) adapter.getItem((Integer)index);    
        String pkgName = info.packageName;
        if (adapter.applications.protectionStates.containsKey(pkgName)) {
            AppSettings settings = adapter.applications.protectionStates.get(pkgName);
            rotMode = settings.rotationMode;
        }
        // The Ok button has a null listener, so it only dismisses the dialog.
        AlertDialog dlg = new AlertDialog.Builder(adapter.applications)
            .setTitle("When this app is running...")
            .setSingleChoiceItems(ManageApplications.rotateOptions, rotMode, new ChoiceClickListener(this, pkgName))
            .setPositiveButton("Ok", null)
            .create();
        
        ManageApplications applications = adapter.applications; 
        if (applications.appData != null) {
            AppEntry entry = applications.appData.getEntry(pkgName);
            if (entry != null) {
                // Loads the icon lazily the same way getView does and caches it on the entry, so
                // the list row reuses it afterwards.
                if (entry.icon == null || entry.icon == ManageApplications.defaultAppIcon) {
                    try {
                        entry.icon = applications.packageManager.getApplicationIcon(entry.packageName);
                        entry.icon.setBounds(0, 0, 48, 48);
                        dlg.setIcon(entry.icon);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    dlg.setIcon(entry.icon);
                }
            }
        }
        dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
