/*
 * Lists FAQ entries from two string-array resources through FaqAdapter, with the app icon in the
 * title bar.
 */
package com.cc.applock;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;

public class FAQ extends ListActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);


		String[] entries = getResources().getStringArray(
				R.array.faq);
		String[] titles = getResources().getStringArray(
				R.array.faqvalues);


		// The faq array is passed in two argument positions, and faqvalues fills the last one.
		getListView().setAdapter(
				new FaqAdapter(this, this, entries, entries,
						titles));

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);
	}


	protected void onStop() {
		super.onStop();

		// Finishing on stop means the screen is rebuilt each time it is reopened, instead of
		// staying in the back stack.
		finish();
	}
}
