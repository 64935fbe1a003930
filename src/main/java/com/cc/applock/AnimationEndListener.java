package com.cc.applock;

import android.view.animation.Animation;

/**
 * At the end of the unlock animation: the rotation and brightness notification, then the lock
 * screen closes.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	private final Password password;

	AnimationEndListener(Password password) {
		this.password = password;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		password.showLockNotification(password.rotationSetting, password.brightnessSetting);
		password.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
