package com.cc.applock;

import com.torlerix.applocksafe2423466.safe.AppSettings;

/**
 * Result of one lock check: whether the app is locked, and the texts of the status notification.
 */
final class LockStatus {
	boolean locked = true;
	String message;
	boolean rotationLock;
	String rotationText;
	boolean brightnessLock;
	String brightnessText;
	AppSettings settings;
}
