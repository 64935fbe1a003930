/*
 * Adapter that reads the owner's locations list on every call, so replacing owner.locations and
 * then notifying is enough to refresh the view.
 */
package com.cc.applock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the names of the owner's current locations.
 */
final class LocationListAdapter extends BaseAdapter {
	private final Locations owner;

	LocationListAdapter(Locations owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.locations.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the rows' database ids rather than positions, so an id stays tied to its
		// row after earlier rows are deleted.
		return ((LocationEntry) getItem(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: owner.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
		// A LocationEntry's toString is its name.
		view.setText(getItem(position).toString());
		return view;
	}
}
