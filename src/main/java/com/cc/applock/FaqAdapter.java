/*
 * List adapter for the FAQ screen: each row is a two-line system item with a title above and the
 * entry at the same position below.
 */
package com.cc.applock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Each question (titles) with its answer (entries).
 */
final class FaqAdapter extends BaseAdapter {
	private final FAQ owner;
	private final String[] entries;
	private final String[] titles;

	FaqAdapter(Context context, FAQ owner, String[] entries, String[] values, String[] titles) {
		this.owner = owner;
		this.entries = entries;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The count comes from titles alone, so entries must hold at least as many items, because
		// getView indexes both arrays by position.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its two texts are rewritten.
		View view = convertView != null ? convertView
				: owner.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(titles[position]);
		((TextView) view.findViewById(android.R.id.text2)).setText(entries[position]);
		return view;
	}
}
