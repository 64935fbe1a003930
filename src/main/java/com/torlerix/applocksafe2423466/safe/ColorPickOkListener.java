/*
 * On OK, passes the result of the picker's a() to Setting.a, which fills the color slot chosen by
 * Setting's colorTarget. Cancel has no listener and never reaches here.
 */
package com.torlerix.applocksafe2423466.safe;

import afzkl.development.mColorPicker.views.ColorPickerView;

import android.content.DialogInterface;

final class ColorPickOkListener implements android.content.DialogInterface.OnClickListener {
	private Setting settings;
	private final ColorPickerView picker;

	ColorPickOkListener(Setting setting, ColorPickerView view) {
		this.settings = setting;
		this.picker = view;
	}

	public final void onClick(DialogInterface dialog, int which) {
		settings.a(picker.a());
	}
}
