/*
 * Exercises the Password keypad activity by clicking digit keys that are found through resource
 * ids named "digit" plus the typed character, then advancing the paused main looper so that
 * delayed unlock work runs. With no stored passcode the tests expect 8888 to unlock, and a stored
 * "password" preference replaces it. The tests also cover the clear key, the isDisableLock path
 * that turns autolock off, and the recovery menu opened from the edit button, whose toasts need a
 * short idle to appear.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	Password open(Intent intent) {
		return Robolectric.buildActivity(Password.class, intent).setup().get();
	}

	/**
	 * Looks each key's view id up by name at runtime, so the test needs no field per key; keys are
	 * clicked in string order.
	 */
	static void type(Password password, String digits) {
		for (char c : digits.toCharArray()) {
			password.findViewById(password.getResources().getIdentifier("digit" + c, "id", "com.cc.applock")).performClick();
		}
	}

	/**
	 * Moves the paused main looper's clock forward by the given time, running every task posted
	 * with a delay that falls due within it.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void wrongPasscodeIsRefusedAndTheStoredOneUnlocks() {
		Password password = open(new Intent());
		type(password, "1234");
		assertEquals("Wrong passcode", ((TextView) password.findViewById(R.id.lcd)).getText().toString());
		// After a wrong four-digit entry the typed field is expected to be empty again, so the
		// next four digits form a fresh attempt.
		assertEquals("", ((TextView) password.findViewById(R.id.userpass)).getText().toString());
		type(password, "8888");
		// Finishing after a correct entry happens in delayed work; 3000 ms is long enough for that
		// work in these tests.
		idle(3000);
		assertTrue(password.isFinishing());
	}

	@Test
	public void storedPasscodeAndOtherTransitionsUnlockWithTheNotification() {
		prefs.edit().putString("password", "4321").putString("transition_animation", "3").commit();
		Password password = open(new Intent().putExtra("rSetting", 1).putExtra("bSetting", 0));
		// The stored passcode replaces the default, so 8888 must now leave the activity open.
		type(password, "8888");
		idle(3000);
		assertFalse(password.isFinishing());
		type(password, "4321");
		idle(3000);
		assertTrue(password.isFinishing());
		assertEquals(Brightness.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void clearEmptiesTheEntry() {
		Password password = open(new Intent());
		type(password, "88");
		// Two digits, then clear: the next "88" is expected to show alone, and two more digits
		// complete 8888, which shows that clear also reset the entry count.
		password.findViewById(R.id.clear).performClick();
		type(password, "88");
		assertEquals("88", ((TextView) password.findViewById(R.id.userpass)).getText().toString());
		type(password, "88");
		idle(3000);
		assertTrue(password.isFinishing());
	}

	@Test
	public void disablingLockTurnsAutolockOffAndStopsTheService() {
		Password password = open(new Intent().putExtra("isDisableLock", true));
		// No idle is needed here, so turning autolock off and stopping LockService are expected to
		// happen as soon as the fourth digit is entered.
		type(password, "8888");
		assertFalse(prefs.getBoolean("autolock", true));
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void recoveryQuestionShowsThePasscodeOnlyForTheRightAnswer() {
		prefs.edit().putString("challenge", "Smith").commit();
		Password password = open(new Intent());
		password.findViewById(R.id.edit).performClick();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The recovery menu is expected to hold four items; item 2 opens a question dialog whose
		// view is the answer EditText.
		assertEquals(4, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(2);
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText answer = (EditText) shadowOf(question).getView();
		answer.setText("Jones");
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Toasts are posted to the main looper; a short idle lets them appear.
		idle(10);
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		// showDialog with the same id reuses the activity's managed dialog, so the answer field
		// taken from the first showing is still the live one.
		password.showDialog(2);
		// The stored answer differs only in case, yet the passcode is shown, so matching is
		// expected to ignore case.
		answer.setText("smith");
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals("Your passcode is 8888", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recoveryOptionsGoHomeAndShowTheHint() {
		prefs.edit().putString("hint", "my dog's birthday").commit();
		Password password = open(new Intent());
		password.findViewById(R.id.edit).performClick();
		// Item 0 is expected to send a home intent, and item 1 to toast the stored hint.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		password.findViewById(R.id.edit).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		idle(10);
		assertEquals("my dog's birthday", ShadowToast.getTextOfLatestToast());
	}
}
