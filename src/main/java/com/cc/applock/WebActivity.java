/*
 * Shows the page named by the "url" extra in a WebView with back and reload buttons, handing this
 * activity to the listener and client helpers. If there is no intent or no url, it finishes at
 * once without setting any content.
 */
package com.cc.applock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i=getIntent();
		if(i==null){
			finish();
		}else{
			final String url=i.getStringExtra("url");
			if(url==null){
				finish();				
			}else{
				 setContentView(R.layout.web);
				webView = (WebView) findViewById(R.id.webview);
				webView.setOnLongClickListener(new WebLongClickListener(this));
				
				findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
				findViewById(R.id.reload).setOnClickListener(new ReloadClickListener(this));

				webView.setWebViewClient(new WebPageClient(this));
				webView.loadUrl(url);
				
			}
			
		}
		
	}
	@Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog id 1 is a progress dialog titled as loading; other ids fall back to the default
        // handling.
        switch (id) {
            case 1: {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle("Loading page, please wait...");
                return dialog;
            }
        }
        return super.onCreateDialog(id);
    }
}
