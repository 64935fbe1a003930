package com.cc.applock;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Applies a locked app's display settings while it runs, through a view added to the window
 * manager, and takes them back when stopped. Extras: "rotation" (0 no rotate, 1 auto rotate, 2
 * device default) and "brightness" (encoded DisplaySettings).
 */
public class Brightness extends Service {

	/** The brightness percent of an encoded setting. */
	public static final class Level {
		public final int percent;

		Level(int percent) {
			this.percent = percent;
		}
	}

	private View overlay;

	/**
	 * Brightness in the low byte, filter in the next, keep screen on above them.
	 */
	public static int encode(DisplaySettings settings) {
		return settings.brightness | (settings.filter << 8) | (settings.keepScreenOn ? 1 << 16 : 0);
	}

	/**
	 * A negative value means no setting.
	 */
	public static DisplaySettings decode(int value) {
		if (value < 0) {
			return new DisplaySettings(0, 0, false);
		}
		return new DisplaySettings(value & 0xFF, (value >> 8) & 0xFF, (value & (1 << 16)) != 0);
	}

	public static Level getLevel(int value) {
		return new Level(decode(value).brightness);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			DisplaySettings settings = decode(intent.getIntExtra("brightness", 0));
			int rotation = intent.getIntExtra("rotation", 2);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			// Up to 7 percent the device's own brightness stays.
			params.screenBrightness = settings.brightness > 7 ? settings.brightness / 100f
					: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			if (settings.keepScreenOn) {
				params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			}
			params.screenOrientation = rotation == 0 ? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
					: rotation == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			removeOverlay();
			overlay = new View(this);
			overlay.setBackgroundColor(Color.argb(settings.filter * 255 / 100, 0, 0, 0));
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
		}
		return START_NOT_STICKY;
	}

	private void removeOverlay() {
		if (overlay != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
			overlay = null;
		}
	}

	@Override
	public void onDestroy() {
		removeOverlay();
		super.onDestroy();
	}
}
