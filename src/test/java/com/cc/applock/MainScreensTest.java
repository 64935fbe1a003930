/*
 * Drives the main activity, the FAQ list and the web page activity under Robolectric, and checks
 * the intents, toasts, dialogs and views they produce. The main-screen test runs twice against the
 * protection list. First it checks the empty list. Then it installs one launchable package,
 * protects it and also protects one package that is not installed, and rebuilds the activity to
 * read the grid. Started activities and services are read back in order from the application's
 * shadow queue, so each click that starts something is followed by exactly one read of the next
 * intent.
 */
package com.cc.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlerix.applocksafe2423466.safe.ManageApplications;
import com.torlerix.applocksafe2423466.safe.ManageApplicationsTest;
import com.torlerix.applocksafe2423466.safe.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Takes the oldest started activity intent that has not been read yet, or null once none is
	 * left, so calls must follow the order in which the clicks fired.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void mainScreenShowsProtectedAppsAndOpensTheOtherScreens() {
		AppLock main = Robolectric.buildActivity(AppLock.class).setup().get();
		// With autolock at its default, creating the main activity is expected to start
		// LockService.
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.edit).performClick();
		// With an empty protection list, edit only shows a toast and starts no activity.
		assertEquals("Nothing to edit, add some apps to protection list first", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unlock).getVisibility());
		main.findViewById(R.id.setting).performClick();
		assertEquals(Setting.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.faq).performClick();
		assertEquals(FAQ.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.info).performClick();
		// The info page activity is expected to receive its address in the "url" extra.
		assertTrue(next().hasExtra("url"));
		main.findViewById(R.id.unlock).performClick();
		assertEquals("market://details?id=com.cc.applock.unlock", next().getDataString());

		ManageApplicationsTest.install(app, "com.example.mail", "Mail", true);
		LockServiceTest.protect(app, "com.example.mail", 1, 2, 0);
		// This package was never installed, and the grid below counts 1, so rows for missing
		// packages are expected to be dropped.
		LockServiceTest.protect(app, "com.example.gone", 1, 2, 0);
		// Rebuilt so that a new activity reads the protection list written just above, which the
		// first instance never saw.
		main = Robolectric.buildActivity(AppLock.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.appgrid);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Mail", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		main.findViewById(R.id.edit).performClick();
		Intent edit = next();
		assertEquals(ManageApplications.class.getName(), edit.getComponent().getClassName());
		// Once something is protected, edit opens ManageApplications with show_protected set
		// instead of showing the toast.
		assertTrue(edit.getBooleanExtra("show_protected", false));
	}

	@Test
	public void mainScreenLeavesTheServiceOffWithoutAutolock() {
		// commit() writes synchronously, so the activity built next already reads autolock as
		// false.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autolock", false).commit();
		Robolectric.buildActivity(AppLock.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void faqListsEachQuestionWithItsAnswer() {
		FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
		ListView list = faq.getListView();
		String[] questions = app.getResources().getStringArray(R.array.faqvalues);
		// One row per entry of R.array.faqvalues; row 0 pairs question 0 in text1 with answer 0
		// from R.array.faq in text2, so both arrays must keep the same order.
		assertEquals(questions.length, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(questions[0], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(app.getResources().getStringArray(R.array.faq)[0], ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void webPageLoadsWithDialogAndNavigates() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", "https://help.example/information")).setup().get();
		ShadowWebView shadow = shadowOf(web.webView);
		assertEquals("https://help.example/information", shadow.getLastLoadedUrl());
		// The shadow web view loads nothing, so the client's page callbacks are invoked by hand;
		// page start is expected to show a dialog.
		shadow.getWebViewClient().onPageStarted(web.webView, "https://help.example/information", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadow.getWebViewClient().onPageFinished(web.webView, "https://help.example/information");
		// Hiding the dialog goes through the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// Returning true means the client handled the link itself by loading it in the same view,
		// which the last loaded URL confirms.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web.webView, "https://help.example/faq"));
		assertEquals("https://help.example/faq", shadow.getLastLoadedUrl());

		web.findViewById(R.id.reload).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		assertTrue(shadow.getOnLongClickListener().onLongClick(web.webView));
		// Back is expected to step back in history while the view can go back, and to finish the
		// activity once it cannot.
		shadow.setCanGoBack(true);
		web.findViewById(R.id.back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		web.findViewById(R.id.back).performClick();
		assertTrue(web.isFinishing());
		// Without a "url" extra, the activity is expected to finish at once.
		assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
	}
}
