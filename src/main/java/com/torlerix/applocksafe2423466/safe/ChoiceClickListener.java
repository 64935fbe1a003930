/*
 * Stores the item picked in a single-choice dialog as the rotation mode of one package key in the
 * adapter's protectionStates, then refreshes the list.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.DialogInterface;

/**
 * Choice click listener that stores the selected mode of a package.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {

    private final String key;

    private RotationDialogListener owner;

    ChoiceClickListener(RotationDialogListener owner, final String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // store the mode as per user selection
        if (owner.adapter.applications.protectionStates.containsKey(this.key)) {
            owner.adapter.applications.protectionStates
                    .get(this.key).rotationMode = which;
        }
        else {
            // A package without settings gets new ones with enabled false, so picking a rotation
            // mode alone does not turn protection on.
            final AppSettings settings = new AppSettings();
            settings.enabled = false;
            settings.rotationMode = which;
            owner.adapter.applications.protectionStates.put(this.key, settings);
        }
        owner.adapter.notifyDataSetChanged();
    }
}
