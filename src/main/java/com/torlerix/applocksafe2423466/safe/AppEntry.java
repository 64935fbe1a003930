package com.torlerix.applocksafe2423466.safe;

import android.graphics.drawable.Drawable;

/**
 * Label, icon and flags for one package. Entries built through the public constructor share the
 * default icon until a real one is loaded.
 */
final class AppEntry {
	private AppEntry(String pkgName, int flags, CharSequence label, Drawable icon) {
		this.flags = flags;
		packageName = pkgName;
		this.label = label;
		this.icon = icon;
	}

	public AppEntry(String pkgName, int flags, CharSequence label) {
		// Callers recognise the shared default by reference, not by equals().
		this(pkgName, flags, label, ManageApplications.defaultAppIcon);
	}

	int flags;
	public CharSequence label;
	public String packageName;
	public Drawable icon;
}
