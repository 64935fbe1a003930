package com.cc.applock;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links in the same view and shows the loading dialog (1) while a page loads.
 */
final class WebPageClient extends WebViewClient {
	private final WebActivity owner;

	WebPageClient(WebActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		owner.showDialog(1);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			owner.dismissDialog(1);
		} catch (IllegalArgumentException e) {
			// dialog 1 was not shown
		}
	}
}
