/*
 * Echoes a screen-filter seek bar's progress into its label as a percentage; for example, progress
 * 30 produces a label ending in "30%". There is no device-default range, so 0 shows as "0%". The
 * touch callbacks are empty.
 */
package com.torlerix.applocksafe2423466.safe;

import android.widget.SeekBar;
import android.widget.TextView;

final class FilterChangeListener implements SeekBar.OnSeekBarChangeListener {    
    private final TextView filterLabel;
    
    private AppListAdapter adapter;
    
    FilterChangeListener(AppListAdapter adapter, TextView txtFilter) {        
        this.adapter = adapter;
        this.filterLabel = txtFilter;
    }
    
    @Override
    public final void onProgressChanged(SeekBar b, int progress, boolean fromTouch) {
        filterLabel.setText("Screen filter (put up a screen filter for addition privacy when app is running): "+progress+"%");
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar b) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar b) {
    }
}
