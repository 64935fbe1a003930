package com.torlerix.applocksafe2423466.safe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for package additions and removals.
 */
final class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Holder for the owner ManageApplications instance.
     */
    final ManageApplications owner;

    /**
     * Constructor that just sets the prime owner instance to handle the
     * broadcasts.
     */
    PackageChangeReceiver(ManageApplications owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name.
        final String packageName = intent.getData().getEncodedSchemeSpecificPart();
        // Every action is passed on unchanged; the owner decides how to treat it.
        ManageApplications.dispatchPackageEvent(this.owner, action, packageName);
    }
}
