package com.torlerix.applocksafe2423466.safe;

import android.content.pm.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts apps by cached label using the default locale's Collator. An app with no cached entry or
 * no label is placed first.
 */
final class AppLabelComparator implements Comparator {
	private final Collator collator;
	private ManageApplications applications;

	AppLabelComparator(ManageApplications applications) {
		this.applications = applications;
		collator = Collator.getInstance();
	}

	public final int compare(Object obj1, Object obj2) {
		ApplicationInfo app1 = (ApplicationInfo) obj1;
		ApplicationInfo app2 = (ApplicationInfo) obj2;
		AppEntry ench1 = applications.appData.getEntry(app1.packageName);
		AppEntry ench2 = applications.appData.getEntry(app2.packageName);

		if (ench1 == null || ench1.label == null) {
			return (ench2 == null || ench2.label == null) ? 0 : -1;
		} else if (ench2 == null || ench2.label == null) {
			return 1;
		}
		return collator.compare(ench1.label.toString(), ench2.label.toString());
	}

}
