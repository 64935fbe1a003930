/*
 * Starts the unlock exit animations on a Password screen: the passcode pad slides left, the key
 * pad pushes down and the wallpaper fades out.
 */
package com.cc.applock;

final class PadAnimationRunnable implements Runnable {
	private Password password;

	PadAnimationRunnable(final Password password) {
		this.password = password;
	}

	@Override
	public final void run() {
		// slideLeftAnim is the animation that Password.onCreate gives an AnimationEndListener.
		this.password.passpadView.startAnimation(this.password.slideLeftAnim);
		this.password.padView.startAnimation(this.password.pushDownOutAnim);

		this.password.wallpaperView.startAnimation(this.password.fadeOutAnim);
	}
}
