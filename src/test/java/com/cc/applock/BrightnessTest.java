/*
 * Robolectric tests of the Brightness overlay service and of its packed integer encoding of
 * DisplaySettings.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {

	/**
	 * The views that Robolectric's window manager currently holds; the service's overlay is the
	 * last one added.
	 */
	List<View> views() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}

	@Test
	public void appliesTheDisplaySettingsWhileRunningAndUndoesThemOnStop() {
		Intent intent = new Intent().putExtra("rotation", 0)
				.putExtra("brightness", Brightness.encode(new DisplaySettings(60, 40, true)));
		ServiceController<Brightness> controller = Robolectric.buildService(Brightness.class, intent).create().startCommand(0, 1);
		View overlay = views().get(views().size() - 1);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		// 60 percent becomes a window brightness of 0.6, because it is above the 7 percent cutoff.
		assertEquals(0.6f, params.screenBrightness, 0.001f);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, params.screenOrientation);
		// The filter alpha is 40 * 255 / 100 = 102 in integer arithmetic.
		assertEquals(102, Color.alpha(((ColorDrawable) overlay.getBackground()).getColor()));

		// A second start with the raw value 5 decodes to brightness 5, filter 0 and keep-screen-on
		// off, and the old overlay must be removed before the new one is added.
		controller.withIntent(new Intent().putExtra("rotation", 1).putExtra("brightness", 5)).startCommand(0, 2);
		assertFalse(views().contains(overlay));
		params = (WindowManager.LayoutParams) views().get(views().size() - 1).getLayoutParams();
		// 5 is at most 7, so the device's own brightness is left alone.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, params.screenBrightness, 0.001f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, params.screenOrientation);
		assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int before = views().size();
		// Destroying the service removes exactly its one remaining overlay.
		controller.destroy();
		assertEquals(before - 1, views().size());
	}

	@Test
	public void encodingKeepsEachSettingAndMinusOneIsNone() {
		// Round trips check each field separately: 100 fills the low byte, 37 the filter byte, and
		// bit 16 carries keep-screen-on.
		DisplaySettings decoded = Brightness.decode(Brightness.encode(new DisplaySettings(100, 0, true)));
		assertEquals(100, decoded.brightness);
		assertEquals(0, decoded.filter);
		assertTrue(decoded.keepScreenOn);
		assertEquals(37, Brightness.decode(Brightness.encode(new DisplaySettings(0, 37, false))).filter);
		// -1 is negative, so decode returns zeros and false.
		DisplaySettings none = Brightness.decode(-1);
		assertEquals(0, none.brightness + none.filter);
		assertFalse(none.keepScreenOn);
		// getLevel returns only the brightness byte, 80, and ignores the filter.
		assertEquals(80, Brightness.getLevel(Brightness.encode(new DisplaySettings(80, 20, false))).percent);
	}
}
