package com.torlerix.applocksafe2423466.safe;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread to load application labels.
 */
final class AppLabelLoader extends Thread {

    /**
     * List of ApplicationInfo to load the labels of.
     */
    List<ApplicationInfo> apps;

    /**
     * Holder for the owner ManageApplications instance.
     */
    private ManageApplications owner;

    /**
     * Boolean to set to true when this loader is cancelled.
     */
    volatile boolean cancelled = false;

    /**
     * Constructor that just sets the prime owner instance.
     */
    AppLabelLoader(final ManageApplications owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.apps != null && this.apps.size() > 0) {
            final int numApps = this.apps.size();
            // we load the application names in batches of 8
            final int batchSize = 8;

            int end = 0;
            // Each batch of up to 8 labels is posted as message 7, so 20 apps give batches 0-7,
            // 8-15 and 16-19.
            for (int i = 0; i < numApps; i += batchSize) {
                Map<String, CharSequence> batch = new HashMap<String, CharSequence>();
                end = i + batchSize;
                if (end > numApps) {
                    end = numApps;
                }
                // Once cancelled, the remaining batches are still posted, but empty.
                for (int j = i; j < end && !this.cancelled; j++) {
                    ApplicationInfo appInfo = this.apps.get(j);
                    batch.put(appInfo.packageName,
                            appInfo.loadLabel(this.owner.packageManager));
                }
                Message msg = this.owner.handler.obtainMessage(7);
                msg.obj = batch;
                this.owner.handler.sendMessage(msg);
            }

            // Message 8 follows every label batch.
            Message msg = this.owner.handler.obtainMessage(8);
            this.owner.handler.sendMessage(msg);

            // then the icons, starting from the other end of the list
            Map<String, Drawable> icons = new HashMap<String, Drawable>();
            for (int i = numApps - 1; i >= 0; i--) {
                // A cancel here returns before the rebuildList and enableFilterMenu calls below.
                if (this.cancelled) {
                    return;
                }
                ApplicationInfo appInfo = this.apps.get(i);
                icons.put(appInfo.packageName, null);
            }
            msg = this.owner.handler.obtainMessage(11);
            msg.obj = icons;
            this.owner.handler.sendMessage(msg);
        }

        else {
            Log.w("ManageApplications", "Empty or null application list");
        }

        // This also runs for a null or empty list: -1 when only protected apps are shown,
        // otherwise 4.
        ManageApplications.rebuildList(this.owner, this.owner.showProtectedOnly ? -1 : 4);
        ManageApplications.enableFilterMenu(this.owner);
    }
}
