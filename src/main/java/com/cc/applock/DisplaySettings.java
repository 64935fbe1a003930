package com.cc.applock;

/**
 * Per-app display settings: screen brightness and dim filter in percent, and keep screen on.
 */
public final class DisplaySettings {
	public final int brightness;
	public final int filter;
	public final boolean keepScreenOn;

	public DisplaySettings(int brightness, int filter, boolean keepScreenOn) {
		this.brightness = brightness;
		this.filter = filter;
		this.keepScreenOn = keepScreenOn;
	}
}
