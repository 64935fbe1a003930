package com.torlerix.applocksafe2423466.safe;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * {@link CompoundButton.OnCheckedChangeListener} to save the change in
 * "enable advanced" option and to show a dialog if the option is checked.
 */
final class AdvancedCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private ManageApplications owner;

    AdvancedCheckedListener(final ManageApplications owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
            final boolean isChecked) {
        // show the dialog for the advanced option if enabled
        if (isChecked) {
            this.owner.showDialog(2);
        }
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this.owner);
        // set the advanced option flag
        prefs.edit().putBoolean("enable_advanced", isChecked).commit();
        // refresh the list
        if (this.owner.adapter != null) {
            this.owner.adapter.notifyDataSetChanged();
        }
    }
}
