/*
 * Item handler of the background dialog: item 0 deletes the given image file and redraws the
 * backgrounds, and any other item starts picking a new image.
 */
package com.cc.applock;

import android.content.DialogInterface;

import java.io.File;

/**
 * "Remove" deletes the background image, "Change" picks a new one.
 */
final class BackgroundDialogListener implements DialogInterface.OnClickListener {
	private final BackgroundPreference owner;
	private final File file;

	BackgroundDialogListener(BackgroundPreference owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			file.delete();
			owner.refreshBackgrounds();
		} else {
			owner.pickImage();
		}
	}
}
