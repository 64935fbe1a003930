/*
 * Shows or hides the view with id R.id.advanced inside the given parent as a toggle changes:
 * checked makes it VISIBLE, unchecked makes it GONE, so it takes up no layout space while hidden.
 */
package com.torlerix.applocksafe2423466.safe;

import android.view.View;
import android.widget.CompoundButton;

import com.cc.applock.R;

final class AdvancedToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final View advancedView;
    
    private AppListAdapter adapter;
    
    AdvancedToggleListener(AppListAdapter adapter, View parent) {
        this.adapter = adapter;
        this.advancedView = parent;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton b, boolean toggleOn) {
        View advancedSection = advancedView.findViewById(R.id.advanced);
        if (toggleOn) {
            advancedSection.setVisibility(View.VISIBLE);
        } else {
            advancedSection.setVisibility(View.GONE);
        }
    }
}
