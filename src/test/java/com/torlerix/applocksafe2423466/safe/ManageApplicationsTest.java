/*
 * Drives ManageApplications, the list in which packages are switched into protection, over four
 * fake packages installed before each test: three with launcher activities and one without. The
 * screen loads its list on a background loaderThread and posts results to the main looper, so
 * open() waits in settle() until loading is done before any assertion. Taps toggle entries in
 * protectionStates, and pausing the activity writes the choices to the provider that stored()
 * reads back. The list also shows the package under test itself, under the label AppLock.
 */
package com.torlerix.applocksafe2423466.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cc.applock.Brightness;
import com.cc.applock.DisplaySettings;
import com.cc.applock.PackagesContract;
import com.cc.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageApplicationsTest {
	Application app;
	ActivityController<ManageApplications> controller;

	/** Installs a package; a launcher activity unless launchable is false. */
	public static void install(Context context, String pkg, String label, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		if (launchable) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		install(app, "com.example.mail", "Mail", true);
		install(app, "com.example.camera", "Camera", true);
		install(app, "com.example.maps", "City maps", true);
		install(app, "com.example.sync", "Sync service", false);
	}

	ManageApplications open(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(ManageApplications.class, intent).setup();
		ManageApplications screen = controller.get();
		settle(screen);
		return screen;
	}

	/**
	 * Polls up to 200 times with 20 ms sleeps, about 4 seconds, draining the main looper on each
	 * pass. It stops once the screen has a reload pending and its loader thread has ended, and a
	 * final idle runs whatever that thread posted last. If the condition never holds, it returns
	 * after the limit and the assertions see whatever was loaded by then.
	 */
	static void settle(ManageApplications screen) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (screen.reloadPending && !screen.loaderThread.isAlive()) {
				break;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Maps each adapter row to its cached label by package name, keeping adapter order so that
	 * lists compare the order on screen.
	 */
	static List<String> labels(ManageApplications screen) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < screen.adapter.getCount(); i++) {
			labels.add(screen.appData.getEntry(((ApplicationInfo) screen.adapter.getItem(i)).packageName).label.toString());
		}
		return labels;
	}

	/**
	 * Returns -1 when no row has that label.
	 */
	int position(ManageApplications screen, String label) {
		return labels(screen).indexOf(label);
	}

	void tap(ManageApplications screen, String label) {
		int position = position(screen, label);
		// The position doubles as the row id, and no row view is passed.
		screen.getListView().performItemClick(null, position, position);
	}

	/**
	 * Sorted by PNAMES, so expected lists are in package-name order.
	 */
	List<String> stored() {
		List<String> names = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(PackagesContract.CONTENT_URI, new String[] { "PNAMES" }, null, null, "PNAMES");
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void opensWithTheLaunchableAppsSortedAndSettles() throws Exception {
		ManageApplications screen = open(new Intent());
		// Sorted by label; the sync package is missing because it has no launcher activity.
		assertEquals(List.of("AppLock", "Camera", "City maps", "Mail"), labels(screen));
		assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertTrue(screen.onPrepareOptionsMenu(menu));
		// Preparing the options menu must not start a new load: after 100 ms the same loader
		// thread is still in place and has ended, and the looper has nothing queued.
		Thread loader = screen.loaderThread;
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertTrue(loader == screen.loaderThread && !loader.isAlive());
	}

	@Test
	public void tappingTogglesProtectionAndLeavingStoresIt() throws Exception {
		ManageApplications screen = open(new Intent());
		tap(screen, "Mail");
		assertEquals("Mail will be password protected.", ShadowToast.getTextOfLatestToast());
		tap(screen, "Camera");
		// A second tap switches Camera back off.
		tap(screen, "Camera");
		controller.pause().stop();
		// a switched-off app with no display settings is not stored
		assertEquals(List.of("com.example.mail"), stored());

		// A new screen reads the stored state back as checked rows.
		screen = open(new Intent());
		assertTrue(screen.getListView().isItemChecked(position(screen, "Mail")));
		assertFalse(screen.getListView().isItemChecked(position(screen, "Camera")));
	}

	@Test
	public void appLockItselfIsNeverStored() throws Exception {
		ManageApplications screen = open(new Intent());
		tap(screen, "AppLock");
		screen.adapter.getView(position(screen, "AppLock"), null, screen.getListView());
		tap(screen, "AppLock");
		assertEquals("Using AppLock to lock AppLock itself is not necessary", ShadowToast.getTextOfLatestToast());
		controller.pause();
		// Pausing writes the choices, and the self entry is expected not to be among them.
		assertTrue(stored().isEmpty());
	}

	@Test
	public void searchNarrowsTheListByLabel() throws Exception {
		ManageApplications screen = open(new Intent());
		Runnable idle = () -> shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.search).performClick();
		EditText box = (EditText) screen.findViewById(R.id.searchbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		// Matching ignores case: "MA" is found in "City maps" and "Mail", but not in "Camera",
		// which has "am" rather than "ma".
		box.setText("MA");
		idle.run();
		assertEquals(List.of("City maps", "Mail"), labels(screen));
		// A second click hides the box, restores the hint text and brings back all four rows.
		screen.findViewById(R.id.search).performClick();
		idle.run();
		assertEquals("Search apps...", ((TextView) screen.findViewById(R.id.search)).getText().toString());
		assertEquals(4, screen.adapter.getCount());
	}

	@Test
	public void filtersShowTheirSetsAndClearAllEmptiesTheChoice() throws Exception {
		LockedAppsProviderTest.store(app, "com.example.camera");
		// Marks the maps package as a system app in the shadow's stored package info, before the
		// screen loads.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.maps").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		ManageApplications screen = open(new Intent());
		screen.onOptionsItemSelected(new RoboMenu(screen).add(0, 3, 0, "Filter"));
		AlertDialog filter = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Filter item 4 is expected to keep only stored apps, which here means Camera.
		shadowOf(filter).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Camera"), labels(screen));

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.mail", 1, new String[] { "com.example.mail" });
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// Item 1 is expected to keep packages with a running process; only the mail process is set
		// as running.
		screen.onClick(filter, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Mail"), labels(screen));

		// Item 0 is expected to show everything again.
		screen.onClick(filter, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(labels(screen).contains("Camera"));

		// 3rd Party leaves the system app out, and Cancel keeps that filter
		screen.onClick(filter, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("AppLock", "Camera", "Mail"), labels(screen));
		screen.onClick(filter, DialogInterface.BUTTON_NEUTRAL);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(labels(screen).contains("City maps"));

		// Clear all unchecks every entry, so pausing stores nothing, not even Camera, which was
		// stored before the screen opened.
		screen.onOptionsItemSelected(new RoboMenu(screen).add(0, 5, 0, "Clear all"));
		controller.pause();
		assertTrue(stored().isEmpty());
	}

	@Test
	public void labelsCachedAtDestroyAreReadBackOnCreate() throws Exception {
		// "Atlas, " plus 170 characters gives a 177-character label, which checks that the cache
		// keeps long labels in full.
		String longLabel = "Atlas, " + "x".repeat(170);
		install(app, "com.example.atlas", longLabel, true);
		open(new Intent());
		controller.pause().stop().destroy();
		// create() alone runs onCreate without starting a load, so the entries below can only come
		// from what onCreate read back from the cache.
		ManageApplications screen = Robolectric.buildActivity(ManageApplications.class).create().get();
		List<String> cached = new ArrayList<String>();
		for (AppEntry entry : screen.appData.entries.values()) {
			cached.add(entry.label.toString());
		}
		Collections.sort(cached);
		// "AppLock" sorts before "Atlas, …" because 'p' comes before 't'; the sync package is
		// absent because it never appeared in the list.
		assertEquals(List.of("AppLock", longLabel, "Camera", "City maps", "Mail"), cached);
	}

	@Test
	public void appsWithoutCachedLabelsSortAsEqual() {
		ApplicationInfo a = new ApplicationInfo();
		ApplicationInfo b = new ApplicationInfo();
		a.packageName = "com.example.a";
		b.packageName = "com.example.b";
		// The activity is built but never created, so no labels are cached and the comparator is
		// expected to return 0 in both directions.
		AppLabelComparator byLabel = new AppLabelComparator(Robolectric.buildActivity(ManageApplications.class).get());
		assertEquals(0, byLabel.compare(a, b));
		assertEquals(0, byLabel.compare(b, a));
	}

	@Test
	public void advancedRowsSetRotationAndDisplaySettings() throws Exception {
		ManageApplications screen = open(new Intent());
		screen.advancedCheck.setChecked(true);
		// Turning the advanced check on is expected to show a dialog.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		View row = screen.adapter.getView(position(screen, "Mail"), null, screen.getListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.rotation).getVisibility());
		assertEquals("Rotation Lock: Device default", ((TextView) row.findViewById(R.id.txt_rotation_onoff)).getText().toString());

		row.findViewById(R.id.rotation).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, screen.protectionStates.get("com.example.mail").rotationMode);
		// Choosing a rotation mode leaves protection off; Mail was never tapped.
		assertFalse(screen.protectionStates.get("com.example.mail").enabled);

		row.findViewById(R.id.brightness).performClick();
		AlertDialog display = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		View content = shadowOf(display).getView();
		assertEquals("Screen brightness: Device Default", ((TextView) content.findViewById(R.id.txt_brightness)).getText().toString());
		assertEquals("Screen filter (put up a screen filter for addition privacy when app is running): 0%", ((TextView) content.findViewById(R.id.txt_filter)).getText().toString());
		((SeekBar) content.findViewById(R.id.brightness)).setProgress(50);
		assertEquals("Screen brightness: 50%", ((TextView) content.findViewById(R.id.txt_brightness)).getText().toString());
		display.dismiss();
		// The value is saved when the dialog is dismissed, which goes through the main looper, so
		// the looper is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		// The stored brightness is expected to equal the encoded settings of 50% brightness, a 0%
		// filter and a false flag.
		assertEquals(Brightness.encode(new DisplaySettings(50, 0, false)), screen.protectionStates.get("com.example.mail").brightness);

		// Passing the old row as the convert view makes the adapter rebind that same view with the
		// new state.
		row = screen.adapter.getView(position(screen, "Mail"), row, screen.getListView());
		assertEquals("Rotation Lock: No Rotate", ((TextView) row.findViewById(R.id.txt_rotation_onoff)).getText().toString());
		assertEquals("Brightness: 50%", ((TextView) row.findViewById(R.id.txt_brightness)).getText().toString());
		controller.pause();
		// Mail is stored with protection off because it now has display settings.
		assertEquals(List.of("com.example.mail"), stored());
	}

	@Test
	public void showProtectedListsOnlyTheStoredApps() throws Exception {
		LockedAppsProviderTest.store(app, "com.example.maps");
		// With show_protected, only stored packages are listed; maps is the only one stored here.
		ManageApplications screen = open(new Intent().putExtra("show_protected", true));
		assertEquals(List.of("City maps"), labels(screen));
	}

	@Test
	public void installedAndRemovedPackagesJoinAndLeaveTheList() throws Exception {
		ManageApplications screen = open(new Intent());
		install(app, "com.example.notes", "Notes", true);
		// Broadcasts carry a "package:" URI; the screen is expected to pick them up once the
		// looper runs.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(labels(screen).contains("Notes"));
		// The mail package is still installed in the shadow, so the removal broadcast alone is
		// expected to drop it from the list.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("AppLock", "Camera", "City maps", "Notes"), labels(screen));
	}
}
