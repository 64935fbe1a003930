/*
 * Grid adapter over a list of package-name strings: each cell is a centred TextView showing the
 * app's label with its icon above it, both loaded from the owner's package manager.
 */
package com.cc.applock;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The main screen's grid: icon and label of each protected package.
 */
final class ProtectedAppsAdapter extends BaseAdapter {
	private final AppLock owner;
	private final List packages;

	ProtectedAppsAdapter(Context context, AppLock owner, List packages) {
		this.owner = owner;
		this.packages = packages;
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are cast to TextView, which holds because this adapter creates nothing
		// else.
		TextView view = convertView != null ? (TextView) convertView : new TextView(owner);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		String packageName = (String) packages.get(position);
		try {
			// Label and icon are looked up again on every getView call.
			ApplicationInfo info = owner.packageManager.getApplicationInfo(packageName, 0);
			view.setText(info.loadLabel(owner.packageManager));
			view.setCompoundDrawablesWithIntrinsicBounds(null, info.loadIcon(owner.packageManager), null, null);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed shows its raw package name as the label.
			view.setText(packageName);
		}
		return view;
	}
}
