/*
 * Clicking puts both seek bars back to 0 and clears the keep-screen-on checkbox. rootView must
 * contain R.id.keep_screen_on, because the lookup result is cast and used without a check.
 */
package com.torlerix.applocksafe2423466.safe;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.cc.applock.R;

final class ResetClickListener implements View.OnClickListener {
    private final SeekBar brightnessBar; 
    
    private final SeekBar filterBar;
    
    private final View rootView;
    
    private AppListAdapter adapter;
    
    ResetClickListener(AppListAdapter adapter, SeekBar brightnessBar, SeekBar filterBar, View rootView) {
        this.adapter = adapter;
        this.brightnessBar = brightnessBar;
        this.filterBar = filterBar;
        this.rootView = rootView;
    }
    
    @Override
    public final void onClick(View reset) {
        brightnessBar.setProgress(0);
        filterBar.setProgress(0);
        ((CheckBox) rootView.findViewById(R.id.keep_screen_on)).setChecked(false);
    }
}
