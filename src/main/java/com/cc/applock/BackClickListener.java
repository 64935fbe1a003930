/*
 * Back button for the web screen: goes back in the WebView history, or finishes the activity when
 * none is left.
 */
package com.cc.applock;

import android.view.View;

/**
 * Back in the page history, else closes.
 */
final class BackClickListener implements View.OnClickListener {
	private final WebActivity owner;

	BackClickListener(WebActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.webView.canGoBack()) {
			owner.webView.goBack();
		} else {
			owner.finish();
		}
	}
}
