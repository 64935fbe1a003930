/*
 * Lock screen shown before a protected app. The user taps four digits, which build up in
 * passcodeBuffer and are compared, as an integer, with the passcode read from preferences in
 * onCreate. On a match, the screen either animates the pad away, or posts the brightness/rotation
 * notification, finishes and plays a window transition; LockService's check time is then reset. A
 * wrong code clears the buffer and shakes the entry field. onCreate builds the look (wallpaper,
 * hint, key colours), and onStart reads the intent extras that set disableLockFlag,
 * rotationSetting and brightnessSetting. Whether a valid unlock-key package is installed chooses
 * the layout and whether unlock waits one second first.
 */
package com.cc.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torlerix.applocksafe2423466.safe.ManageApplications;
import com.torlerix.applocksafe2423466.safe.Setting;
import com.cc.applock.cropimage.OrientationUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Password extends Activity implements OnClickListener, OnTouchListener {
	/**
	 * Holds the digits typed so far; a reset replaces it with a new builder.
	 */
	private StringBuilder passcodeBuffer = new StringBuilder();
	/**
	 * The 8888 default is overwritten in onCreate from the "password" preference.
	 */
	int passcode = 8888;
	private TextView userpassView;
	private TextView lcdView;
	private Animation shakeAnim;
	private View clearButton;
	View padView, passpadView, wallpaperView;
	Animation pushUpInAnim, pushDownOutAnim, slideRightAnim, slideLeftAnim,
			fadeOutAnim;
	private boolean hasNoAd = false;
	/**
	 * Looked up once by reflection; while it is null, playTransition does nothing.
	 */
	private static Method overrideTransitionMethod = OrientationUtils.getMethod(
			Activity.class,
			"overridePendingTransition", int.class, int.class);
	private Vibrator vibrator;
	private static final int[] digitButtonIds = { R.id.digit0, R.id.digit1,
			R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6,
			R.id.digit7, R.id.digit8, R.id.digit9 };
	/**
	 * Unlock-key packages with a lower versionCode are rejected by hasValidUnlockKey.
	 */
	private static int minUnlockVersion = 3;
	/**
	 * Static, so it can be set before this screen starts; onStart uses it to show that app's icon.
	 */
	public static String lockedPackageName = ""; // to save locked package name
	String hintText = "";
	private int iconSize = 48;
	/**
	 * Both maps are keyed by button view id: the tinted pressed background here, and the button's
	 * original background in normalDrawables. onTouch swaps between them.
	 */
	private Map pressedDrawables = new HashMap();

	private Map normalDrawables = new HashMap();
	private boolean disableLockFlag = false;
	int brightnessSetting = 0;
	/**
	 * Rotation 2 means device default, 0 means no rotate, and any other value means auto rotate,
	 * as showLockNotification reads them; brightness 0 or less means device default.
	 */
	int rotationSetting = 2;
	private NotificationManager notificationManager;

	/**
	 * Returns at once when both values are defaults, e.g. rotation 2 and brightness 0. Otherwise
	 * it starts the Brightness service with both values and posts a notification whose text
	 * reports each setting and whose tap opens ManageApplications with protected apps shown. The
	 * notification id is the lock_status layout id, so a later post replaces an earlier one.
	 */
	final void showLockNotification(int rotationValue, int brightnessValue) {
		if (rotationValue == 2 && brightnessValue <= 0) {
			return;
		}
		Intent i = new Intent(this, Brightness.class);
		i.putExtra("rotation", rotationValue);
		i.putExtra("brightness", brightnessValue);
		startService(i);

		Intent intent = new Intent(this, ManageApplications.class);
		intent.putExtra("show_protected", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		final long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_small,
				"Presss 'HOME' to remove roatation and brightness lock", when);
		notification.contentIntent = contentIntent;

		RemoteViews updateViews = new RemoteViews(this.getPackageName(),
				R.layout.lock_status);
		updateViews.setTextViewText(R.id.txt_brightness,
				brightnessValue > 0 ? "Brightness Lock: "
						+ Brightness.getLevel(brightnessValue).percent
						+ "%" : ("Brightness: Device default"));

		if (rotationValue == 2) {
			updateViews
					.setTextViewText(R.id.txt_rotation_onoff,
							"Rotation Lock: Device default");
		} else if (rotationValue == 0) {
			updateViews.setTextViewText(R.id.txt_rotation_onoff,
					"Rotation Lock: No Rotate");
		} else {
			updateViews.setTextViewText(R.id.txt_rotation_onoff,
					"Rotation Lock: Auto Rotate");
		}

		notification.contentView = updateViews;
		notificationManager.notify(R.layout.lock_status, notification);
	}

	/**
	 * Returns true only when the unlock-key package is installed, its versionCode is at least
	 * minUnlockVersion, and its "protection" string resource parses to 8888. A key that is too old
	 * posts an update notification that opens the store page, and the method returns false. A
	 * missing package or a missing resource also returns false.
	 */
	public static boolean hasValidUnlockKey(final Context context) {
		final PackageManager packageManager = context.getPackageManager();
		try {
			final PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.cc.applock.unlock", 0);
			final Resources remoteResources;
			final int StringID;
			if (packageInfo.versionCode < minUnlockVersion) {
				final NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification notification = new Notification(
						R.drawable.icon, "Please update unlock key.", System
								.currentTimeMillis());
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.cc.applock.unlock"));
				final PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, intent, 0);
				notification
						.setLatestEventInfo(context,
								"Update your unlock key",
								"Click here to update your unlock keey.",
								pendingIntent);
				notificationManager.notify(R.layout.manage_applications_item,
						notification);
				return false;
			} else if (((StringID = (remoteResources = packageManager
					.getResourcesForApplication("com.cc.applock.unlock")).getIdentifier(
							"protection", "string", "com.cc.applock.unlock")) != 0)&&
							Integer.parseInt(remoteResources.getString(StringID))==8888) {
				return true;
			}
		} catch (NameNotFoundException e) {
		}

		return false;
	}

	/**
	 * Maps transition codes 2 to 7 to enter/exit animation pairs. A code of -1 picks one of these
	 * at random (2 + nextInt(6) gives 2 to 7). Any other code, such as 1, matches no case and
	 * leaves the default transition. Reflection errors are swallowed.
	 */
	public final void playTransition(int transition) {

		if (overrideTransitionMethod != null) {
			try {
				if (transition == -1) {// random
					transition = 2 + random.nextInt(6);
				}

				switch (transition) {
				case 2:
					overrideTransitionMethod.invoke(this,
							android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case 3:
					overrideTransitionMethod.invoke(this, R.anim.zoom_enter,
							R.anim.zoom_exit);
					break;
				case 4:
					overrideTransitionMethod.invoke(this, R.anim.hyperspace_in,
							R.anim.hyperspace_out);
					break;
				case 5:
					overrideTransitionMethod.invoke(this, R.anim.push_up_in,
							R.anim.push_up_out);
					break;
				case 6:
					overrideTransitionMethod.invoke(this, R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 7:
					overrideTransitionMethod.invoke(this, R.anim.slide_left,
							R.anim.slide_right);
					break;

				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Handles every key on the pad: the edit key opens recovery dialog 1, and clear empties both
	 * the field and the buffer. Any other view is treated as a digit button and its text is
	 * appended. At four buffered characters the code is checked; shorter input is only echoed.
	 */
	@Override
	public void onClick(View v) {
		if (vibrator != null)
			vibrator.vibrate(30);
		if (v.getId() == R.id.edit) {
			showDialog(1);
			return;
		} else if (v == clearButton) {
			userpassView.setText("");
			passcodeBuffer = new StringBuilder();
			return;
		}

		// The cast relies on only digit buttons reaching this point, since apart from them only
		// edit and clear are registered.
		final CharSequence digitText = ((TextView) v).getText();
		passcodeBuffer.append(digitText);

		if (passcodeBuffer.length() == 4) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference is stored as a string; the default "1" selects the pad animation
			// instead of a window transition.
			final int transitionMethod = Integer.parseInt(sp.getString(
					"transition_animation", "1"));
			// The comparison is between integers, so typed "0123" matches a stored passcode of
			// "123".
			if(Integer.parseInt(passcodeBuffer.toString())==passcode){
				// With an unlock key the unlock runs at once. Without one, UnlockRunnable does the
				// same work after a 1000 ms delay.
				if (hasNoAd) {
					
					if (transitionMethod == 1) {
						this.passpadView.postDelayed(
								new PadAnimationRunnable(this),10);
					
					} else {
						showLockNotification(rotationSetting, brightnessSetting);
						finish();
						playTransition(transitionMethod);						
					}
					LockService.resetCheckTime(System.currentTimeMillis());

				} else {
					this.userpassView.postDelayed(new UnlockRunnable(this,
							transitionMethod), 1000L);
				}
				
				// Set from the "isDisableLock" extra in onStart. When it is set, a correct code
				// also turns autolock off, refreshes Setting and stops LockService.
				if(disableLockFlag){
					PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("autolock", false).commit();
					Setting.refreshAutoLock(this);
					
					final Intent i=new Intent(this,LockService.class);
					stopService(i);
				}
			}else{				
				// On a wrong code the buffer is replaced, so the next tap starts a fresh
				// four-digit try, and the LCD background is tinted red.
				passcodeBuffer = new StringBuilder();
				userpassView.setError("Incorrect passcode");
				userpassView.startAnimation(shakeAnim);
				lcdView.setText("Wrong passcode");
				lcdView.getBackground().setColorFilter(Color.RED,
						Mode.MULTIPLY);

				userpassView.setText("");
			}
			
		} else {
			userpassView.setText(passcodeBuffer);
		}
		
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		iconSize = this.getResources().getDimensionPixelSize(
				android.R.dimen.app_icon_size);
		final SharedPreferences sh_Pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		// On large screens the lock shows as a dialog without a title. The theme and window
		// feature must be set before setContentView.
		if (OrientationUtils.isLargeScreen(this.getResources()
				.getConfiguration())) {
			this.setTheme(android.R.style.Theme_Dialog);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// This one check picks the layout, main_noad or main, and later decides the unlock delay
		// in onClick.
		hasNoAd = hasValidUnlockKey(this);
		this.setContentView((hasNoAd) ? R.layout.main_noad : R.layout.main);

		wallpaperView = findViewById(R.id.wallpaper);
		// With "wallpaper" on, API level 6 and above shows the system wallpaper through a
		// transparent window, while older levels copy the wallpaper drawable into the view. Any
		// error leaves the layout's background. Build.VERSION.SDK is a string, hence the parse.
		if (sh_Pref.getBoolean("wallpaper", false)) {
			try {
				if (Integer.parseInt(Build.VERSION.SDK) >= 6) {
					final Window window = this.getWindow();
					window.setBackgroundDrawableResource(android.R.color.transparent);
					window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
					findViewById(R.id.wallpaper).setBackgroundDrawable(null);
				} else {
					findViewById(R.id.wallpaper).setBackgroundDrawable(
							this.getWallpaper());
				}
			} catch (Exception e) {

			}
			
		} else {
			// Otherwise the screen uses BackgroundPreference's image file for the current
			// orientation if it exists and is readable, and the bundled bg drawable if not.
			File imageFile = BackgroundPreference.backgroundFile(this,
					this.getResources().getConfiguration().orientation);
			if (imageFile.exists() && imageFile.canRead()) {
				Bitmap bm = BitmapFactory.decodeFile(imageFile
						.getAbsolutePath());

				BitmapDrawable bmd = new BitmapDrawable(bm);
				findViewById(R.id.wallpaper).setBackgroundDrawable(bmd);
			} else {
				findViewById(R.id.wallpaper).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.bg));
			}
		}
		int hintColor = sh_Pref.getInt("color_hint", Color.LTGRAY);
		hintText = sh_Pref.getString("hint",
				"Initial passcode is 8888, you can change it in setting.");
		final TextView hint = (TextView) findViewById(R.id.hint);

		hint.setTextColor(hintColor);
		hint.setText(hintText);
		hint.setVisibility((sh_Pref.getBoolean("showhint", true)) ? View.VISIBLE
				: View.INVISIBLE);

		this.shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		this.shakeAnim.setInterpolator(new CycleInterpolator(3));
		// The stored passcode is a string and must be numeric, or parseInt throws here.
		this.passcode=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(
				"password", "8888"));
		this.pushUpInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_up_in_lock);
		this.slideRightAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_lock);
		this.pushUpInAnim.setFillBefore(true);
		this.pushUpInAnim.setFillAfter(true);

		this.slideRightAnim.setFillBefore(true);
		this.slideRightAnim.setFillAfter(true);

		this.fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		this.fadeOutAnim.setFillAfter(true);
		this.fadeOutAnim.setFillBefore(true);

		this.slideLeftAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_lock);

		this.pushDownOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_down_out_lock);
		// Gives the wallpaper fade the same length as the pad's push-down, so both end together.
		fadeOutAnim.setDuration(pushDownOutAnim.getDuration());

		// Only slideLeftAnim gets the listener, so its end is the single signal once
		// PadAnimationRunnable starts all three animations.
		final AnimationListener animListener = new AnimationEndListener(this);
		this.slideLeftAnim.setAnimationListener(animListener);

		this.userpassView = (TextView) findViewById(R.id.userpass);

		this.passpadView = findViewById(R.id.passpad);
		this.padView = findViewById(R.id.pad);
		this.clearButton = findViewById(R.id.clear);
		this.clearButton.setOnClickListener(this);

		this.lcdView = (TextView) findViewById(R.id.lcd);

		for (int id : digitButtonIds) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.edit).setOnClickListener(this);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Removes any colour filter, including the red tint set after a wrong code.
		lcdView.getBackground().setColorFilter(null);

		// Detaches any drawables already held in either map from their callbacks before both maps
		// are cleared and refilled below.
		Iterator it = pressedDrawables.values().iterator();
		while (it.hasNext()) {
			Drawable drawable = (Drawable) it.next();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}

		it = normalDrawables.values().iterator();
		while (it.hasNext()) {
			Drawable drawable = (Drawable) it.next();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}

		pressedDrawables.clear();
		normalDrawables.clear();

		int[] buttonIds = { R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3,
				R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7,
				R.id.digit8, R.id.digit9, R.id.edit, R.id.clear, };

		// For every key, edit and clear included, this sets the text colour, builds a pressed
		// background tinted with the "color_keypad" colour, records the original background, and
		// routes touches to onTouch.
		for (int id : buttonIds) {
			Button button = (Button) findViewById(id);
			button.setTextColor(sh_Pref.getInt("color_key",Color.WHITE));

			Drawable buttonPressedDrawable = getResources()
					.getDrawable(R.drawable.small_button_pressed_no_color);
			buttonPressedDrawable.setColorFilter(sh_Pref.getInt("color_keypad",
					Color.GREEN), Mode.MULTIPLY);
			pressedDrawables.put(id, buttonPressedDrawable);
			normalDrawables.put(id, button.getBackground());

			button.setOnTouchListener(this);
		}
	}

	/**
	 * Id 1 is the recovery menu opened by the edit key. Id 2 is a security-question dialog whose
	 * answer ChallengeSubmitListener receives along with the "challenge" preference.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == 1) {
			final SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(Password.this);

			final String[] items = { "Home screen", "Password Hint",
					"Passcode recovery question", "Contact developer" };
			return new AlertDialog.Builder(Password.this)
					.setTitle("Password recovery option").setItems(items,
							new RecoveryOptionListener(Password.this,
									sharedPrefs)).create();
		} else if (id == 2) {
			final SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(Password.this);
			final String answer = sharedPrefs.getString("challenge", null);
			final TextView answerView = (TextView) getLayoutInflater()
					.inflate(R.layout.maidenname, null);

			return new AlertDialog.Builder(Password.this)
					.setTitle("What is your mother's maiden name?").setView(
							answerView).setPositiveButton(
							"Show password",
							new ChallengeSubmitListener(Password.this,
									answerView, answer)).setNegativeButton(
							"Cancel", null).create();

		}
		return super.onCreateDialog(id);
	}

	private final Random random = new Random();

	/**
	 * Returning true consumes every key, back included, before the default handling can act on it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The work is posted to the pad view's queue, so it runs after onResume returns and at
		// least 10 ms later.
		passpadView.postDelayed(new DelayedResumeRunnable(this), 10);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final SharedPreferences sh_Pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Missing extras default to not disabling the lock, rotation 2 and brightness 0, which are
		// the values showLockNotification treats as nothing to lock.
		try {
			if (getIntent() != null) {
				this.disableLockFlag = getIntent().getBooleanExtra(
						"isDisableLock", false);
				this.rotationSetting = getIntent().getIntExtra("rSetting", 2);
				this.brightnessSetting = getIntent().getIntExtra("bSetting", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shows the locked app's icon at launcher-icon size in the LCD. If the lookup fails, for
		// example for an unknown name, the compound drawables are cleared instead.
		if (sh_Pref.getBoolean("showicon", true)) {
			try {
				final PackageManager pm = getPackageManager();
				Drawable drawable = pm.getApplicationIcon(lockedPackageName);
				drawable.setBounds(0, 0, iconSize, iconSize);
				lcdView.setCompoundDrawables(drawable, null, null, null);
			} catch (Exception e) {
				lcdView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the pressed background on down or move and restores the original on up or cancel.
	 * Returning false lets the click still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof Button && normalDrawables.containsKey(v.getId())) {
			int key = v.getId();
			Button button = (Button) v;

			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				Drawable buttonPressedDrawable = (Drawable) pressedDrawables
						.get(key);
				button.setBackgroundDrawable(buttonPressedDrawable);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				Drawable buttonDrawable = (Drawable) normalDrawables.get(key);
				button.setBackgroundDrawable(buttonDrawable);
			}
		}
		return false;
	}
}
