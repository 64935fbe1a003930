/*
 * Positive-button handler of the add-location dialog: saves the current fix under the typed name
 * through the owner's store, then reloads the owner's list.
 */
package com.cc.applock;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.EditText;

/**
 * Stores the fix under the name typed in, then refreshes the list.
 */
final class AddLocationListener implements DialogInterface.OnClickListener {
	private final Locations owner;
	private final EditText name;
	private final Location location;

	AddLocationListener(Locations owner, EditText name, Location location) {
		this.owner = owner;
		this.name = name;
		this.location = location;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Coordinates are narrowed from double to float before storing, and the name is passed as
		// typed, with no trimming or empty check here.
		owner.store.addLocation((float) location.getLatitude(), (float) location.getLongitude(),
				name.getText().toString());
		// The whole list is fetched again rather than patched, so anything reading owner.locations
		// sees the new row.
		owner.locations = owner.store.getAllLocations();
		owner.adapter.notifyDataSetChanged();
	}
}
