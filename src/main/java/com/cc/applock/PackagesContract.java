/*
 * Holds the content URI under which the protected-app list is published, plus the standard
 * BaseColumns column names.
 */
package com.cc.applock;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PackagesContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.cc.applock/packages");
}
