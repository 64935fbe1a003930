/*
 * Runs the loading steps of ManageApplications one message at a time on the handler's thread, so
 * the code works on the owner's shared fields without locking. Code 1 loads the app list and posts
 * 9. The label loader thread sends label batches (7), then 8, then the icons (11). Code 8 sets
 * reloadPending and posts 9 again. Code 9 shows the list once entries exist, then either replays
 * queued package changes or starts the label loader. Package events (3, 5) that arrive before
 * reloadPending is set are queued in queuedPackageChanges rather than applied.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Class to handle messages for ManageApplications
 */
final class MessageHandler extends Handler {

    /**
     * Holder for the owner ManageApplications instance.
     */
    private ManageApplications owner;

    /**
     * Constructor that just sets the prime owner instance.
     */
    MessageHandler(ManageApplications owner) {
        super();
        this.owner = owner;
    }

    /**
     * Codes: 1 load list, 3 package removed, 4 index or filter change, 5 package added, 7 label
     * batch, 8 labels done, 9 refresh and replay, 11 icons. Other codes are ignored.
     */
    @Override
    public final void handleMessage(final android.os.Message msg) {
        // Read for every message, but only the package cases use it, through the "p" key.
        final Bundle bundle = msg.getData();
        switch (msg.what) {
            case 1: {
                List<ApplicationInfo> appList = null;
                // On the initial load no list is fetched here, so startLoading receives null.
                if (!this.owner.initialLoad) {
                    appList = this.owner.loadAppList(0);
                    ManageApplications.syncWithCache(this.owner, appList);
                }
                ManageApplications.startLoading(this.owner, appList, this.owner.filterMode);
                // The posted 9 is handled only after this message returns, so loading has been
                // started by then.
                this.owner.handler.sendEmptyMessage(9);
                break;
            }

            case 4: {
                // change of the selected index or of the filter
                final int selectedIndex = msg.arg1;
                // Index 4 only changes selectedIndex and refreshes; filterMode and sorting stay as
                // they are.
                if (selectedIndex == 4) {
                    if (selectedIndex != this.owner.selectedIndex) {
                        this.owner.selectedIndex = selectedIndex;
                        this.owner.adapter.refresh();
                    }
                    break;
                }
                // A non-zero arg2 forces a re-sort even when the mode has not changed: with
                // filterMode 2, arg1 2 and arg2 1, applySort(2) runs again.
                if (selectedIndex != this.owner.filterMode || msg.arg2 != 0) {
                    this.owner.filterMode = selectedIndex;
                    this.owner.adapter.applySort(this.owner.filterMode);
                }
                break;
            }

            case 3:
            case 5: {
                // a package removed (3) or added (5); queued while a load runs
                final String pkgName = bundle.getString("p");
                if (!this.owner.reloadPending) {
                    // Keyed by package, so only the last event survives: an add followed by a
                    // remove leaves false.
                    this.owner.queuedPackageChanges.put(pkgName, msg.what == 5);
                }
                else if (msg.what == 3) {
                    this.owner.adapter.removeApps(Collections.singletonList(pkgName));
                }
                else {
                    try {
                        // Throws NameNotFoundException if the package is already gone, which skips
                        // both the cache entry and the list update.
                        final ApplicationInfo info = this.owner.packageManager.getApplicationInfo(pkgName, 0);
                        this.owner.appData.addEntry(new AppEntry(pkgName, 0, info.loadLabel(this.owner.packageManager)));
                        // A copy of every app in the adapter with the new one appended, passed
                        // whole to updateApps.
                        final List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(this.owner.adapter.getAllApps());
                        apps.add(info);
                        this.owner.adapter.updateApps(apps, this.owner.filterMode);
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        // removed again before it could be shown
                    }
                }
                break;
            }

            case 7: {
                // a batch of loaded labels
                final Map<String, CharSequence> labels = (Map<String, CharSequence>)msg.obj;
                if (labels != null) {
                    final AppListAdapter adapter = this.owner.adapter;
                    boolean changed = false;
                    for (String pkgName : labels.keySet()) {
                        final CharSequence label = labels.get(pkgName);
                        // Labels are applied only to packages already in the cache; unknown
                        // packages in the batch are skipped.
                        final AppEntry entry = adapter.applications.appData.getEntry(pkgName);
                        if (entry != null) {
                            if (label != null) {
                                entry.label = label;
                            }
                            // Any existing entry counts as a change, so even a batch with only
                            // null labels notifies the adapter.
                            changed = true;
                        }
                    }
                    if (changed) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            case 8:
                ManageApplications.markReloadPending(this.owner);
                this.owner.handler.sendEmptyMessage(9);
                break;

            case 9:
                // The list is shown only when the cache has entries and showAll is set;
                // clearShowAll keeps this from happening on later 9 messages.
                if (this.owner.appData.entries.size() != 0 && this.owner.showAll) {
                    ManageApplications.showList(this.owner);
                    ManageApplications.finishLoading(this.owner);
                    ManageApplications.clearShowAll(this.owner);
                }
                if (this.owner.reloadPending) {
                    ManageApplications.clearShowProtectedOnly(this.owner);

                    for (String pkgName : this.owner.queuedPackageChanges.keySet()) {
                        // Comparing with == works because the queued booleans were autoboxed, and
                        // autoboxing yields the shared Boolean.TRUE and Boolean.FALSE objects.
                        if (this.owner.queuedPackageChanges.get(pkgName) == Boolean.TRUE) {
                            ManageApplications.dispatchPackageEvent(this.owner,
                                    Intent.ACTION_PACKAGE_ADDED, pkgName);
                        }
                        else {
                            ManageApplications.dispatchPackageEvent(this.owner,
                                    Intent.ACTION_PACKAGE_REMOVED, pkgName);
                        }
                    }
                    // Cleared after the replay so each queued event is dispatched once.
                    this.owner.queuedPackageChanges.clear();
                }
                else if (!this.owner.reloadPending) {
                    // Before reloadPending is set, a 9 starts the label loader, which ends by
                    // sending 8 and so the next 9.
                    ManageApplications.startLabelLoader(this.owner);
                }
                else {
                    if (this.owner.showAll) {
                        ManageApplications.showList(this.owner);
                        ManageApplications.finishLoading(this.owner);
                    }
                    if (!this.owner.reloadPending) {
                        ManageApplications.startLabelLoader(this.owner);
                    }
                }
                break;

            case 11: {
                // loaded icons
                final Map<String, Drawable> icons = (Map<String, Drawable>)msg.obj;
                if (icons != null) {
                    final AppListAdapter adapter = this.owner.adapter;
                    boolean changed = false;
                    for (String pkgName : icons.keySet()) {
                        final Drawable icon = icons.get(pkgName);
                        // The label loader fills this map with null values, and null icons never
                        // replace an existing icon.
                        if (icon != null) {
                            final AppEntry entry = adapter.applications.appData.getEntry(pkgName);
                            if (entry != null) {
                                entry.icon = icon;
                                changed = true;
                            }
                        }
                    }
                    if (changed) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            default:
                break;
        }
    }
}
