/*
 * Narrows the adapter's map of package names to labels down to those matching typed text, and
 * hands the result back to the adapter. As an Android Filter, performFiltering runs on a worker
 * thread and builds a new map under the adapter's lock. publishResults then runs on the UI thread:
 * it stores that map as filteredLabels, calls applyFilter and notifies the adapter. For example,
 * "cam" matches "Camera" and "Open Camera" but not "Webcam".
 */
package com.torlerix.applocksafe2423466.safe;

import android.widget.Filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Filter for list application names that are mapped to specific package names
 */
final class AppListFilter extends Filter {

    private AppListAdapter adapter;

    AppListFilter(final AppListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(final CharSequence value) {
        final FilterResults results = new FilterResults();
        // a label matches if it starts with the filter text or if a word
        // inside it (following a space) does
        if (value != null && value.length() != 0) {
            final String filterString = value.toString().toLowerCase();
            // The leading space makes indexOf match only at the start of a later word in the
            // label.
            final String constraint = ' ' + filterString;
            final Map<String, String> filteredApps = new HashMap<String, String>();
            // The lock is held so the labels map is not changed by another lock holder while it is
            // iterated.
            synchronized (this.adapter.lock) {
                final Map<String, String> labels = this.adapter.labels;
                for (String appName : this.adapter.labels.keySet()) {
                    final String label = labels.get(appName);
                    if (label != null) {
                        final String appLabel = label.toLowerCase();
                        if (appLabel.startsWith(filterString)
                                || appLabel.indexOf(constraint) != -1) {
                            // The stored value is the lowercased label, not the original text.
                            filteredApps.put(appName, appLabel);
                        }
                    }
                }
            }
            results.values = filteredApps;
            results.count = filteredApps.size();
        }
        else {
            synchronized (this.adapter.lock) {
                // A copy, so later changes to labels do not alter the published result.
                results.values = new HashMap<String, String>(this.adapter.labels);
                results.count = this.adapter.labels.size();
            }
        }
        return results;
    }

    @Override
    protected final void publishResults(final CharSequence value,
            final FilterResults results) {
        this.adapter.filteredLabels = (Map<String, String>)results.values;
        AppListAdapter.applyFilter(this.adapter);
        // An empty result invalidates the list instead of just notifying a change.
        if (results.count > 0) {
            this.adapter.notifyDataSetChanged();
        }
        else {
            this.adapter.notifyDataSetInvalidated();
        }
    }
}
