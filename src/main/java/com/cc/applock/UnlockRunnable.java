/*
 * Completes a correct-passcode unlock for Password after the one-second delay, following the same
 * two paths onClick takes directly when an unlock key is present.
 */
package com.cc.applock;

final class UnlockRunnable implements Runnable {
	final Password owner;
	private final int transitionType;

	UnlockRunnable(final Password password, final int type) {
		this.owner = password;
		this.transitionType = type;
	}

	@Override
	public final void run() {
		// Transition 1 animates the pad away; any other value posts the lock notification, closes
		// the screen and plays that window transition. In both cases LockService's check time is
		// reset afterwards.
		if (this.transitionType == 1) {
			owner.passpadView.postDelayed(new PadAnimationRunnable(owner), 10L);
		} else {
			
			this.owner.showLockNotification(owner.rotationSetting,owner.brightnessSetting);
			this.owner.finish();
			this.owner.playTransition(this.transitionType);
			
		}
		LockService.resetCheckTime(System.currentTimeMillis());
	}
}
