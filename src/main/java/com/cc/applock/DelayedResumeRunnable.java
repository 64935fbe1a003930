package com.cc.applock;

/**
 * Plays the keypad's entry animations once the lock screen is back in front.
 */
final class DelayedResumeRunnable implements Runnable {
	private final Password password;

	DelayedResumeRunnable(Password password) {
		this.password = password;
	}

	@Override
	public void run() {
		password.passpadView.startAnimation(password.slideRightAnim);
		password.padView.startAnimation(password.pushUpInAnim);
	}
}
