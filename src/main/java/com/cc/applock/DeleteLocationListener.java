package com.cc.applock;

import android.content.DialogInterface;

/**
 * Deletes the location at the given list position, then refreshes the list.
 */
final class DeleteLocationListener implements DialogInterface.OnClickListener {
	private final Locations owner;
	private final int position;

	DeleteLocationListener(Locations owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.store.deleteLocation(((LocationEntry) owner.locations.get(position)).id);
		owner.locations = owner.store.getAllLocations();
		owner.adapter.notifyDataSetChanged();
	}
}
