package com.cc.applock;

import android.app.ListActivity;
import android.os.Bundle;

public class FAQ extends ListActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(3);


		String[] entries = getResources().getStringArray(
				R.array.faq);
		String[] titles = getResources().getStringArray(
				R.array.faqvalues);


		getListView().setAdapter(
				new FaqAdapter(this, this, entries, entries,
						titles));

		setFeatureDrawableResource(3,
				R.drawable.icon);
	}


	protected void onStop() {
		super.onStop();

		finish();
	}
}
