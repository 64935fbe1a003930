/*
 * Reload button of the web screen: reloads the current page of the owner's WebView.
 */
package com.cc.applock;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	private final WebActivity owner;

	ReloadClickListener(WebActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.webView.reload();
	}
}
