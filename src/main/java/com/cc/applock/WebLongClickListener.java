package com.cc.applock;

import android.view.View;

/**
 * Takes long presses on the page, so that no context menu opens.
 */
final class WebLongClickListener implements View.OnLongClickListener {
	WebLongClickListener(WebActivity owner) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
