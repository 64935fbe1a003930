package com.torlerix.applocksafe2423466.safe;

import android.graphics.drawable.Drawable;

/**
 * Label, icon and row index for one package. Entries built through the public constructor share
 * the default icon until a real one is loaded.
 */
final class AppEntry {
	private AppEntry(String pkgName, int index, CharSequence label, Drawable icon) {
		this.index = index;
		packageName = pkgName;
		this.label = label;
		this.icon = icon;
	}

	public AppEntry(String pkgName, int index, CharSequence label) {
		// Callers recognise the shared default by reference, not by equals().
		this(pkgName, index, label, ManageApplications.defaultAppIcon);
	}

	int index;
	public CharSequence label;
	public String packageName;
	public Drawable icon;
}
