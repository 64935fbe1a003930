/*
 * Backs the application list. allApps holds the full set, and the parent's filterApps turns it
 * into the shown rows, which AppLabelComparator then sorts. The position of each row is written
 * back into the shared appData cache so that getItemId can report it. setAppList rebuilds the rows
 * and the lowercase label map, reorder sorts and renumbers them, and notifyDataSetChanged redraws.
 * getView binds each row from its cache entry and the parent's protectionStates. It also gives the
 * rotation and brightness icons click listeners, which find their app through the row position
 * stored in the view tag.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.applock.Brightness;
import com.cc.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter over the apps that pass the current filter. allApps holds every known app, and
 * filteredApps holds the filtered subset in display order. Each shown app's cache entry stores its
 * row position in index.
 */
final class AppListAdapter extends BaseAdapter implements Filterable {
    /**
     * Maps package name to its lowercase label, or to the package name itself when the cache has
     * no label; every write in this class happens inside synchronized(lock).
     */
    Map<String, String> labels = new HashMap<String, String>();
    
    final ManageApplications applications;
    
    /**
     * Built from the parent and used by sortList for both filteredApps and allApps, always sorting
     * in place.
     */
    private AppLabelComparator comparator;
    
    /**
     * Handed out by getFilter; it is constructed around this adapter so filtering can call back
     * into it.
     */
    private Filter filter;
    
    /**
     * Guards writes to labels.
     */
    final Object lock;
    
    /**
     * When non-null, it is passed to filterApps along with a true flag; while null, the flag is
     * false, and the constructor starts it that way.
     */
    Map filteredLabels;
    
    /**
     * Stays null until setAppList first runs, so updateApps, applySort, resort or applyFilter must
     * run before the list asks for a count, item or view.
     */
    private List filteredApps;
    
    /**
     * Holds the exact list passed to the constructor until updateApps replaces it with a copy;
     * removeApps and resort change it in place.
     */
    List allApps;
    
    public AppListAdapter(ManageApplications parent, List appsList) {
        super();
        this.applications = parent;
        comparator = new AppLabelComparator(parent);
        filter = new AppListFilter(this);  
        lock = new Object();
        filteredLabels = null;
        allApps = appsList;
    }
    
    /**
     * Scans rows from the last one and removes the first case-insensitive package match together
     * with its label, so at most one row goes. The returned flag tells removeApps whether rows
     * need renumbering.
     */
    private boolean removePackage(String pkgName) {
        int size = filteredApps.size();
        for (int i = size-1; i >= 0; i--) {
            ApplicationInfo info = (ApplicationInfo) filteredApps.get(i);
            if (info.packageName.equalsIgnoreCase(pkgName)) {
                filteredApps.remove(i);
                synchronized(lock) {
                    labels.remove(pkgName);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies the given list so later sorting and removal leave the caller's list alone. A label
     * comes from the cache entry, so an entry labelled "Maps" stores "maps", and a package with no
     * entry stores its own name. Existing keys are overwritten, not cleared first.
     */
    final void setAppList(List appList) {
        filteredApps = new ArrayList(appList);
        synchronized(lock) {
            int numApps = filteredApps.size();
            for (int i = 0; i < numApps; i++) {
                ApplicationInfo info = (ApplicationInfo) filteredApps.get(i);
                String labelStr = info.packageName;
                AppEntry entry = applications.appData.getEntry(info.packageName);
                if (entry != null && entry.label != null) {
                    labelStr = entry.label.toString();
                }
                labels.put(info.packageName, labelStr.toLowerCase());
            }
        }        
    }
    
    // Re-applies the current filter mode to all apps and re-sorts the result.
    static void applyFilter(AppListAdapter adapter) {
        // Takes the mode from the parent's stored filterMode, whereas applySort takes it as an
        // argument.
        adapter.setAppList(adapter.applications.filterApps(adapter.allApps, adapter.applications.filterMode, (adapter.filteredLabels != null), adapter.filteredLabels));
        adapter.reorder();
    }
    
    private void sortList(List applist) {
        Collections.sort(applist, comparator);
    }
    
    /**
     * getItemId returns the index value written here. Run this after any sort or removal so ids
     * match rows. Every filtered app must already have a cache entry.
     */
    private void updateIndices() {
        int size = filteredApps.size();
        for (int j = 0; j < size; j++) {
            ApplicationInfo info = (ApplicationInfo) filteredApps.get(j);
            AppEntry entry = applications.appData.getEntry(info.packageName);
            entry.index = j;                
        }
    }
    
    /**
     * Sorting has to come before renumbering. Otherwise, if "b" sat at row 0 and "a" at row 1,
     * both would keep their old indices after the sort, and getItemId would no longer match the
     * rows.
     */
    final void reorder() {
        sortList(filteredApps);
        updateIndices();
    }
    
    public final List getAllApps() {
        return allApps;
    }
    
    /**
     * Does nothing for a null or empty list. For each package it removes the first
     * case-insensitive match from allApps, drops the cache entry and removes the shown row. Rows
     * are renumbered and redrawn only when at least one shown row went away.
     */
    public final void removeApps(List pkgs) {
        if (pkgs == null || pkgs.size() <= 0) return;
        Iterator iter = pkgs.iterator();
        boolean changed = false;
        while (iter.hasNext()) {
            String pkg = (String)iter.next();
            int i = 0, size = allApps.size();
            // The break right after the removal keeps the shifted indices and the stale size from
            // being used.
            for ( ; i < size; i++) {
                ApplicationInfo info = (ApplicationInfo) allApps.get(i);
                if (info.packageName.equalsIgnoreCase(pkg)) {
                    allApps.remove(i);
                    break;
                }
            }
            // Dropping the entry does not affect updateIndices below, since only the removed
            // packages lose their entries.
            applications.appData.removeEntry(pkg);
            if (removePackage(pkg)) {
                changed = true;
            }
        }
        if (changed) {
            updateIndices();
            notifyDataSetChanged();
        }
    }
    
    /**
     * A null list reuses allApps without a redraw. A non-null list is copied into allApps and
     * forces notifyDataSetChanged.
     */
    public final void updateApps(List apps, int filterMode) {
        final ManageApplications parent = applications;
        boolean change = false;
        if (apps == null) {
            apps = allApps;
        } else {
            allApps = new ArrayList(apps);
            change = true;
        }
        
        List filteredApps = parent.filterApps(apps, filterMode, (filteredLabels != null), filteredLabels);
        // Runs before the loop below creates missing cache entries, so apps new to the cache get
        // their package name as their label.
        setAppList(filteredApps);
        
        // Cache entries are created before reorder because updateIndices needs an entry for every
        // shown app.
        int size = apps.size();
        for (int i = 0; i < size; i++) {
            ApplicationInfo info = (ApplicationInfo) apps.get(i);
            AppEntry entry = applications.appData.getEntry(info.packageName);
            if (entry == null) {                
                AppEntry newEntry = new AppEntry(info.packageName, i, info.packageName);
                applications.appData.addEntry(newEntry);
            }
        }
        reorder();
        // When apps was null the rows are still re-sorted, but the caller has to trigger the
        // redraw.
        if (change) {
            notifyDataSetChanged();
        }
    }
    
    /**
     * Filters with the given mode without storing it in the parent. It logs any shown package that
     * lacks a cache entry, then sorts and redraws a non-empty list or just redraws an empty one.
     * It returns true in every case.
     */
    public final boolean applySort(int filterMode) {
        final ManageApplications parent = applications;
        List filteredApps = parent.filterApps(allApps, filterMode, (filteredLabels != null), filteredLabels);
        setAppList(filteredApps);
        Iterator iter = filteredApps.iterator();
        while (iter.hasNext()) {
            ApplicationInfo info = (ApplicationInfo) iter.next();
            AppEntry entry = applications.appData.getEntry(info.packageName);
            if (entry == null) {
                Log.i("ManageApplications", " Entry does not exist for pkg:  "+info.packageName);
            }
        }
        if (filteredApps.size() > 0) {
            refresh();
        } else { 
            notifyDataSetChanged();
        }
        return true;
    }
    
    /**
     * Sorts allApps itself, so the rows follow whatever order filterApps keeps from it. The rows
     * are renumbered but not redrawn.
     */
    public final void resort() {
        final ManageApplications parent = applications;
        sortList(allApps);
        List filteredApps = parent.filterApps(allApps, parent.filterMode, (filteredLabels != null), filteredLabels);
        setAppList(filteredApps);
        updateIndices();
    }
    
    public final void refresh() {
        reorder();
        notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() {
        return filteredApps.size();
    }
    
    @Override
    public final Filter getFilter() {
        return this.filter;
    }
    
    @Override
    public final Object getItem(int position) {
        return filteredApps.get(position);
    }
    
    /**
     * After reorder the index equals the position, so row 3 returns 3. An out-of-range position or
     * a missing cache entry gives -1.
     */
    @Override
    public final long getItemId(int position) {
        int numApps = filteredApps.size();        
        if (position < 0 || position >= numApps) {
            Log.w("ManageApplications", "Position out of bounds in List Adapter");
            return -1;
        }
        ApplicationInfo info = (ApplicationInfo)(filteredApps.get(position));
        AppEntry entry = applications.appData.getEntry(info.packageName);
        return (entry == null) ? -1 : entry.index;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end return null, with a warning logged.
        if (position >= filteredApps.size()) {
            Log.w("ManageApplications", "Invalid view position:"+position+", actual size is:"+filteredApps.size());
            return null;
        }
        View rowView = null;
        final ManageApplications context = applications;
        boolean showAdvanced = context.advancedCheck.isChecked();
        AppViewHolder holder = null;
        // A new row looks up its subviews once and keeps them in a holder. Its icon listeners read
        // the position from the tag on each click, so recycled rows only need new tags.
        if (convertView == null) {
            rowView = context.inflater.inflate(R.layout.app_item, null);
            holder = new AppViewHolder();
            holder.labelView = (TextView) rowView.findViewById(R.id.name);
            holder.brightnessTextView = (TextView) rowView.findViewById(R.id.txt_brightness);
            holder.lockTextView = (TextView) rowView.findViewById(R.id.txt_applock);
            holder.rotationTextView = (TextView) rowView.findViewById(R.id.txt_rotation_onoff);
            holder.iconView = (ImageView) rowView.findViewById(R.id.icon);
            holder.lockIconView = (ImageView) rowView.findViewById(R.id.applock);
            holder.rotationIconView = (ImageView) rowView.findViewById(R.id.rotation);
            holder.brightnessIconView = (ImageView) rowView.findViewById(R.id.brightness);
            holder.brightnessIconView.setTag(Integer.valueOf(position));
            holder.brightnessIconView.setOnClickListener(null);
            holder.brightnessIconView.setOnClickListener(new AdvancedSettingsListener(this));
            holder.rotationIconView.setTag(Integer.valueOf(position));
            holder.rotationIconView.setOnClickListener(null);
            holder.rotationIconView.setOnClickListener(new RotationDialogListener(this));
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (AppViewHolder) convertView.getTag();
            holder.rotationIconView.setTag(Integer.valueOf(position));
            holder.brightnessIconView.setTag(Integer.valueOf(position));
        }
        
        ApplicationInfo info = (ApplicationInfo) filteredApps.get(position);
        AppEntry entry = context.appData.getEntry(info.packageName);
        if (entry != null) {
            // The list's checked state mirrors whether the package has settings in
            // protectionStates.
            if (context.protectionStates.containsKey(entry.packageName)) {
                context.listView.setItemChecked(position, true);
            } else {
                context.listView.setItemChecked(position, false);
            }
            if (entry.label != null) {
                holder.labelView.setText(entry.label);
            }
            // The icon is loaded lazily when it is missing or still the default placeholder, then
            // cached on the entry at 48x48. If the package is not found, the icon view is left
            // unchanged.
            if (entry.icon == null || entry.icon == context.defaultAppIcon) {
                try {
                    entry.icon = context.packageManager.getApplicationIcon(entry.packageName);
                    entry.icon.setBounds(0, 0, 48, 48);
                    holder.iconView.setImageDrawable(entry.icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                holder.iconView.setImageDrawable(entry.icon);
            }
            final boolean enabledFlag = context.protectionStates.containsKey(entry.packageName);
            if (enabledFlag) {
                AppSettings settings = context.protectionStates.get(entry.packageName);
                // Dim apps whose settings are all at their defaults
                if (!settings.enabled && settings.rotationMode == 2 && settings.brightness <= 0) {
                    holder.iconView.setColorFilter(ManageApplications.translucentGray, PorterDuff.Mode.SRC_ATOP);
                    holder.labelView.setTextColor(Color.GRAY);
                } else {
                    holder.iconView.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                    holder.labelView.setTextColor(Color.WHITE);
                }
                // 0 clears the tint.
                holder.lockIconView.setColorFilter(settings.enabled ? 0 : Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                // Mode 0 shows the no-rotate icon, and any other mode shows the rotate icon. That
                // icon is tinted dark gray only for mode 2, so mode 1 shows an untinted rotate
                // icon.
                int iconResId = settings.rotationMode == 0 ? R.drawable.ic_no_rotate : R.drawable.ic_rotate;
                holder.rotationIconView.setImageResource(iconResId);
                holder.rotationIconView.setColorFilter(settings.rotationMode != 2 ? 0 : Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                holder.brightnessIconView.setColorFilter(settings.brightness > 0 ? 0 : Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                holder.lockTextView.setText(settings.enabled ? "App Lock: ON" : "App Lock: OFF");
                // Texts are only updated while the advanced check is on; otherwise the visibility
                // step below hides them.
                if (showAdvanced) {
                    String s = "Rotation Lock: ";
                    if (settings.rotationMode == 2) {
                        s += "Device default";
                    } else if (settings.rotationMode == 0) {
                        s += "No Rotate";
                    } else {
                        s += "Auto Rotate";
                    }
                    holder.rotationTextView.setText(s);
                    
                    // Stored levels above 7 are shown as a percentage through
                    // Brightness.getLevel; up to 7 the device's brightness stays.
                    if (settings.brightness > 7) {
                        s = "Brightness: " + Brightness.getLevel(settings.brightness).percent+"%";
                    } else {
                        s = "Brightness: Device default";
                    }
                    holder.brightnessTextView.setText(s);
                }
            } else {
                holder.iconView.setColorFilter(ManageApplications.translucentGray, PorterDuff.Mode.SRC_ATOP);
                holder.labelView.setTextColor(Color.GRAY);
                holder.lockIconView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                holder.brightnessIconView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                holder.rotationIconView.setImageResource(R.drawable.ic_rotate);
                holder.rotationIconView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                holder.lockTextView.setText("App Lock: OFF");
                if (showAdvanced) {
                    holder.rotationTextView.setText("Rotation Lock: Device default");
                    holder.brightnessTextView.setText("Brightness: Device default");
                }
            }
            // Applied on every bind so that recycled rows follow the current state of the advanced
            // checkbox.
            final int visibility = showAdvanced ? View.VISIBLE : View.GONE;
            holder.brightnessIconView.setVisibility(visibility);
            holder.rotationIconView.setVisibility(visibility);
            holder.rotationTextView.setVisibility(visibility);
            holder.brightnessTextView.setVisibility(visibility);
        } else {
            Log.w("ManageApplications", "No info for package:"+info.packageName+" in property map");
        }
        return rowView;
    }
}
