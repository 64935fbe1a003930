/*
 * Orders apps by their cached display label with the default locale's Collator, looking each label
 * up through appData by package name. Apps with no entry or no label sort before labelled ones,
 * and two such apps compare equal.
 */
package com.torlerix.applocksafe2423466.safe;

import android.content.pm.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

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
		AppEntry entry1 = applications.appData.getEntry(app1.packageName);
		AppEntry entry2 = applications.appData.getEntry(app2.packageName);

		// Example: a missing label against "Camera" returns -1, so the unlabelled app goes first.
		if (entry1 == null || entry1.label == null) {
			return (entry2 == null || entry2.label == null) ? 0 : -1;
		} else if (entry2 == null || entry2.label == null) {
			return 1;
		}
		return collator.compare(entry1.label.toString(), entry2.label.toString());
	}

}
