/*
 * Rewrites a brightness label as its seek bar moves. Progress 0 through 7 reads as the device
 * default, the same cutoff getView uses, and higher values are shown as a percentage, so 50 gives
 * "Screen brightness: 50%". The touch start and stop callbacks do nothing.
 */
package com.torlerix.applocksafe2423466.safe;

import android.widget.SeekBar;
import android.widget.TextView;

final class BrightnessChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView brightnessLabel;
    
    private AppListAdapter adapter;    
    
    BrightnessChangeListener(AppListAdapter adapter, TextView txtBrightness) {
        this.adapter = adapter;
        this.brightnessLabel = txtBrightness;
    }

    @Override
    public final void onProgressChanged(SeekBar b, int progress, boolean fromTouch) {
        if (progress <= 7) {
            brightnessLabel.setText("Screen brightness: Device Default");
        } else {
            brightnessLabel.setText("Screen brightness: "+progress+"%");
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar b) {
        
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar b) {
        
    }
}
