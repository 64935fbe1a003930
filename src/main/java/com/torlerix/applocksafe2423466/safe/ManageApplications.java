/*
 * Lists installed apps and lets the user turn password protection on or off for each one, keeping
 * per-package settings (enabled flag, rotation mode, brightness) in protectionStates. loadAppList
 * reads the saved settings from the PackagesContract provider and the installed packages for a
 * filter, and filterApps narrows such a list by filter id, label map and search text. Search,
 * filter and package events never rebuild the list directly; they post numbered messages to
 * handler, and static helpers taking this instance update its fields and adapter. onPause writes
 * protectionStates back to the provider and to LockService.
 */
package com.torlerix.applocksafe2423466.safe;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cc.applock.LockService;
import com.cc.applock.PackagesContract;
import com.cc.applock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ManageApplications extends ListActivity
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Dialog index 4 maps to this id, and filterApps then keeps only packages stored in the
     * provider, ignoring the label filter.
     */
    private static final int NOT_FILTER_ID = -1;// Filter Apps that was locked.
    private static final int RUNNING_APP_ID = 1;// Filter Apps that was running in system
    private static final int ALL_APPS_ID = 2;// Filter 3rd Party Apps
    private static final int ALL_LAUNCHER_APPS_ID = 3;// Filter All Launcher Apps
    /**
     * Created in onCreate with the launcher app list, but attached to listView only by the first
     * showList call.
     */
    AppListAdapter adapter;
    /**
     * Replaced on every startLabelLoader call; a thread still running is only flagged through its
     * cancelled field, not joined.
     */
    AppLabelLoader loaderThread;
    LayoutInflater inflater;
    PackageManager packageManager;
    ListView listView;
    /**
     * Static, so it is shared by all instances and set again on each onCreate.
     */
    static Drawable defaultAppIcon;
    /**
     * Package of the latest item click that went on to change protection.
     */
    private String lastPackageName;
    private PackageChangeReceiver packageReceiver;
    private ProgressDialog loadingDialog;
    int selectedIndex = -1;
    /**
     * Alpha 77 of 255 gives about 30 percent opacity over a mid grey of 100, 100, 100.
     */
    static int translucentGray = Color.argb(77, 100, 100, 100);

    /**
     * Also the checked row when the filter dialog is first built: 3 is the "Launchable" row, which
     * matches the list onCreate loads.
     */
    int filterMode = ALL_LAUNCHER_APPS_ID;

    private AlertDialog filterDialog;

    /**
     * Read from file in onCreate and saved in onDestroy; its entries supply cached labels, so
     * searching and toasts can skip loadLabel.
     */
    AppCache appData = new AppCache(this);

    /**
     * Null until startLoading first runs, then replaced by a new TreeMap on each later run.
     */
    Map<String, Boolean> queuedPackageChanges;

    // 表示下一次列表变动的时候是否需要重新读取包信息.
    boolean reloadPending = false;
    /**
     * Cleared by the first showList, so the adapter and choice mode are set on listView only once.
     */
    boolean initialLoad = true;
    /**
     * While false, onPrepareOptionsMenu returns false and the options menu is not shown.
     */
    boolean filterMenuEnabled = false;
    boolean showAll = true;// show all applications.

    /**
     * Every list rebuild goes through this handler; onStop removes message codes 1 to 10 from it.
     */
    Handler handler = new MessageHandler(this);

    /**
     * Keyed by package name: filled from the provider by loadAppList, toggled by onItemClick,
     * emptied by "Clear all" and written back in onPause.
     */
    Map<String, AppSettings> protectionStates = new HashMap<String, AppSettings>();

    /**
     * Its initial state comes from the "enable_advanced" default preference.
     */
    CheckBox advancedCheck = null;

    /**
     * Set in onCreate when the launching intent has the "show_protected" extra set to true.
     */
    boolean showProtectedOnly = false;

    private AlertDialog warningDialog = null;

    /**
     * Empty means every app passes isQueryApps. After typing it holds the search box's live
     * Editable, so it follows later edits.
     */
    private CharSequence searchQuery = "";

    /**
     * Three labels for rotation choices, at indexes 0 to 2.
     */
    static final CharSequence[] rotateOptions = new CharSequence[3];

    static {
        rotateOptions[0] = "Disable auto rotate";
        rotateOptions[1] = "Enable auto rotate";
        rotateOptions[2] = "Use system's auto rotate setting";
    }

    /**
     * Every call posts message code 4, with the filter id in arg1 and, in arg2, 1 when the search
     * text changed and 0 otherwise.
     */
    private void sendMessageWithArgs(int filterId, int searchChanged) {
        Message msg = handler.obtainMessage(4);
        msg.arg1 = filterId;
        msg.arg2 = searchChanged;
        handler.sendMessage(msg);
    }

    /**
     * Posts the given code with the bundle attached; handleAppInstall uses it with the package
     * name under key "p".
     */
    private void sendMessageWithData(int what, Bundle bundle) {
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Static entry to the private handleAppInstall; action and package name are passed on
     * unchanged.
     */
    static void dispatchPackageEvent(ManageApplications applications, String action, String pkgName) {
        applications.handleAppInstall(action, pkgName);
    }

    /**
     * Clears reloadPending and starts queuedPackageChanges afresh before the adapter loads the list.
     */
    static void startLoading(ManageApplications applications, List list, int filterId) {
        // The title-bar spinner stays on until finishLoading turns it off.
        applications.setProgressBarIndeterminateVisibility(true);
        applications.reloadPending = false;
        applications.queuedPackageChanges = new TreeMap<>();
        applications.adapter.updateApps(list, filterId);
    }

    /**
     * The action is compared without regard to case. Added posts code 5 and removed posts code 3.
     * Any other action, such as the ACTION_PACKAGE_CHANGED that onStart also registers, posts
     * nothing.
     */
    private void handleAppInstall(String action, String pkgName) {
        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
            Bundle bundle = new Bundle();
            bundle.putString("p", pkgName);
            sendMessageWithData(5, bundle);
        }
        else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
            Bundle bundle = new Bundle();
            bundle.putString("p", pkgName);
            sendMessageWithData(3, bundle);
        }
    }

    /**
     * Matches when the search text is a substring of the app label, ignoring case. For example,
     * query "Cal" against "Calculator" gives "calculator".indexOf("cal") = 0, so it passes. A null
     * label never passes.
     */
    private boolean isQueryApps(ApplicationInfo appInfo) {
        boolean matches = true;
        if (!TextUtils.isEmpty(searchQuery)) {
            CharSequence label;

            // A cached label is used first; loadLabel runs only on a cache miss.
            AppEntry entry = appData == null ? null : appData.getEntry(appInfo.packageName);
            if (entry != null && entry.label != null) {
                label = entry.label;
            }
            else {
                label = appInfo.loadLabel(packageManager);
            }

            matches = label != null && String.valueOf(label).toLowerCase().indexOf(String.valueOf(searchQuery).toLowerCase()) >= 0;
        }
        return matches;
    }

    /**
     * Drops apps missing from the cache and reports them as added, and hands cached packages that are no longer
     * installed to the adapter for removal.
     *
     * @return whether the list changed.
     */
    static boolean syncWithCache(ManageApplications applications, List<ApplicationInfo> list) {
        boolean changed = false;
        // A null list or an empty cache skips all comparison, and false is returned.
        if (list != null && !applications.appData.isEmpty()) {
            Set<String> packageNames = new HashSet<String>();
            // Walks backwards so removing index i does not shift the entries still to be visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                String packageName = list.get(i).packageName;
                if (applications.appData.getEntry(packageName) != null) {
                    packageNames.add(packageName);
                }
                else {
                    // Each uncached app posts its own code 5 message before it leaves the list.
                    applications.handleAppInstall(Intent.ACTION_PACKAGE_ADDED, packageName);
                    list.remove(i);
                    changed = true;
                }
            }
            List<String> removed = null;
            // Example: cache {a, b} and list {a, c}. c is posted as added and dropped from the
            // list, b goes to removeApps, and true is returned.
            for (String packageName : applications.appData.getPackageNames()) {
                if (!packageNames.contains(packageName)) {
                    if (removed == null) {
                        removed = new ArrayList<String>();
                    }
                    removed.add(packageName);
                    changed = true;
                }
            }
            if (removed != null) {
                applications.adapter.removeApps(removed);
            }
            return changed;
        }
        return changed;
    }

    /**
     * With labelFiltered false every package passes. With labelFiltered true only keys of
     * filteredLabels pass, and a null map passes none.
     */
    private static boolean passesLabelFilter(boolean labelFiltered, Map<String, String> filteredLabels, String packageName) {
        return !labelFiltered || (filteredLabels != null && filteredLabels.containsKey(packageName));
    }

    /**
     * Looks up the label the same way isQueryApps does, preferring the cached label.
     */
    private void showLockToast(ApplicationInfo appInfo) {
        CharSequence label;
        AppEntry entry = appData == null ? null : appData.getEntry(appInfo.packageName);
        if (entry != null && entry.label != null) {
            label = entry.label;
        }
        else {
            label = appInfo.loadLabel(packageManager);
        }
        Toast.makeText(this, label + " will be password protected.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends arg2 0, so the rebuild is marked as not caused by a search change.
     */
    static void rebuildList(ManageApplications applications, int filterId) {
        applications.sendMessageWithArgs(filterId, 0);
    }

    /**
     * The result can be null; both callers check for null and for an empty list.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getRunningAppProcesses();
    }

    static void markReloadPending(ManageApplications applications) {
        applications.reloadPending = true;
    }

    /**
     * The adapter is refreshed on every call, even after the first load.
     */
    static void showList(ManageApplications applications) {
        applications.adapter.refresh();
        if (applications.initialLoad) {
            applications.initialLoad = false;
            applications.listView.setAdapter(applications.adapter);
            applications.listView.setItemsCanFocus(false);
            applications.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            try {
                // dismissDialog throws if dialog 1 was never shown through showDialog; the empty
                // catch ignores that.
                applications.dismissDialog(1);
            }
            catch (Exception e) {
            }
        }
    }

    static void clearShowAll(ManageApplications applications) {
        applications.showAll = false;
    }

    static void enableFilterMenu(ManageApplications applications) {
        applications.filterMenuEnabled = true;
    }

    static void finishLoading(ManageApplications applications) {
        applications.setProgressBarIndeterminateVisibility(false);
        try {
            // Same guarded dismiss as in showList, so calling this twice or before the dialog
            // exists does no harm.
            applications.dismissDialog(1);
        }
        catch (Exception e) {
        }
    }

    /**
     * A new loader is created on every call but started only when the adapter holds apps, so with
     * an empty list loaderThread keeps an unstarted thread.
     */
    static void startLabelLoader(ManageApplications applications) {
        if (applications.loaderThread != null && applications.loaderThread.isAlive()) {
            applications.loaderThread.cancelled = true;
        }
        applications.loaderThread = new AppLabelLoader(applications);
        List apps = applications.adapter.getAllApps();
        if (apps != null && apps.size() > 0) {
            AppLabelLoader loader = applications.loaderThread;
            loader.apps = apps;
            loader.start();
        }
    }

    static void clearShowProtectedOnly(ManageApplications applications) {
        applications.showProtectedOnly = false;
    }

    /**
     * Load all application by filter.
     * 
     * @param filterId Filter ID.
     * @return all application packages.
     */
    final List<ApplicationInfo> loadAppList(int filterId) {
        // Column order sets the indexes read below: 0 package name, 1 protected, 2 rotate, 3
        // brightness.
        Cursor cursor = getContentResolver().query(PackagesContract.CONTENT_URI,
                new String[] {
                        "PNAMES", "PROTECTED", "ROTATE", "BRIGHTNESS"
                }, null, null, null);
        if (cursor != null) {
            protectionStates.clear();// 先清空应用的列表.
            while (cursor.moveToNext()) {
                AppSettings settings = new AppSettings();
                // Only a stored 1 counts as enabled; any other value gives false.
                settings.enabled = cursor.getInt(1) == 1;
                settings.rotationMode = cursor.getInt(2);
                settings.brightness = cursor.getInt(3);
                protectionStates.put(cursor.getString(0), settings);
            }
            cursor.close();
        }

        List<ApplicationInfo> appList = packageManager.getInstalledApplications(0);

        // Copies every installed app, system apps included; filterApps drops the system ones for
        // this id.
        if (filterId == ALL_APPS_ID) {
            List<ApplicationInfo> dupList = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo appInfo : appList) {
                dupList.add(appInfo);
            }
            return dupList;
        }
        else if (filterId == ALL_LAUNCHER_APPS_ID) {
            List<ApplicationInfo> dupList = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo appInfo : appList) {
                // A lookup failure drops only that package, not the whole list.
                try {
                    if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null) {
                        dupList.add(appInfo);
                    }
                }
                catch (Exception e) {
                }
            }
            return dupList;
        }
        else if (filterId == RUNNING_APP_ID) {
            // Builds the list from process package lists instead of installed apps, so a package
            // shared by two processes appears twice.
            appList = new ArrayList<ApplicationInfo>();
            List<ActivityManager.RunningAppProcessInfo> procList = getRunningProcesses();
            if (procList == null || procList.size() == 0) {
                return appList;
            }
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc != null && proc.pkgList != null) {
                    for (int i = 0, count = proc.pkgList.length; i < count; i++) {
                        ApplicationInfo appInfo;
                        try {
                            // GET_UNINSTALLED_PACKAGES still resolves packages that were
                            // uninstalled but kept their data.
                            appInfo = packageManager.getApplicationInfo(proc.pkgList[i], PackageManager.GET_UNINSTALLED_PACKAGES);
                        }
                        catch (PackageManager.NameNotFoundException e) {
                            Log.w("ManageApplications", "Error retrieving ApplicationInfo for pkg:" + proc.pkgList[i]);
                            continue;
                        }
                        if (appInfo == null)
                            continue;
                        appList.add(appInfo);
                    }
                }
            }

            return appList;
        }

        // NOT_FILTER_ID, 0 and any other unmatched id get the package manager's list as returned.
        return appList;
    }

    /**
     * @param appList All application.
     * @param filterId Filter ID.
     * @param labelFiltered Whether only apps contained in <code>filteredLabels</code> are kept.
     * @param filteredLabels Apps kept when <code>labelFiltered</code> is set.
     * @return Filter Application by mode.
     */
    final List<ApplicationInfo> filterApps(List<ApplicationInfo> appList, int filterId, boolean labelFiltered,
            Map<String, String> filteredLabels) {
        // The return value is a new list and is never null, even when appList is null.
        List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();
        if (appList == null) {
            return result;
        }

        if (filterId == NOT_FILTER_ID) {
            // 从数据库中查出需要显示应用的包名.
            Set<String> packageNames = new HashSet<String>();
            try {
                // If the query fails or returns no rows, the set stays empty and no app passes.
                Cursor cursor = getContentResolver().query(PackagesContract.CONTENT_URI, new String[] {
                    "PNAMES"
                }, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        packageNames.add(cursor.getString(0));
                    }
                    cursor.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // 根据搜索的文本过滤需要显示的应用程序包名.
            for (ApplicationInfo info : appList) {
                if (packageNames.contains(info.packageName) && isQueryApps(info)) {
                    result.add(info);
                }
            }
        }
        else if (filterId == ALL_APPS_ID) {
            for (ApplicationInfo appInfo : appList) {
                // FLAG_SYSTEM is also set on updated system apps, so those are dropped as well.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && passesLabelFilter(labelFiltered, filteredLabels, appInfo.packageName) && isQueryApps(appInfo)) {
                    result.add(appInfo);
                }
            }
        }
        else if (filterId == ALL_LAUNCHER_APPS_ID) {
            // labelFiltered and filteredLabels are ignored here; only launchable apps matching the search pass.
            for (ApplicationInfo appInfo : appList) {
                try {
                    if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null && isQueryApps(appInfo)) {
                        result.add(appInfo);
                    }
                }
                catch (Exception e) {
                }
            }
        }
        else if (filterId != RUNNING_APP_ID) {
            // default.
            for (ApplicationInfo appInfo : appList) {
                // Filter id 0 (the dialog's "All") and any other id not matched above end up here
                // and keep every app, system apps included, that the label filter and the search let pass.
                if (passesLabelFilter(labelFiltered, filteredLabels, appInfo.packageName) && isQueryApps(appInfo)) {
                    result.add(appInfo);
                }
            }
        }
        else {// 运行中的app.
            List<ActivityManager.RunningAppProcessInfo> procList = getRunningProcesses();
            if (procList == null || procList.size() == 0) {
                return result;
            }

            // Maps each package of every running process to that process; only whether a key is
            // present is used below.
            HashMap<String, ActivityManager.RunningAppProcessInfo> runningPackages = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc != null && proc.pkgList != null) {
                    for (int i = 0, count = proc.pkgList.length; i < count; i++) {
                        runningPackages.put(proc.pkgList[i], proc);
                    }
                }
            }

            for (ApplicationInfo appInfo : appList) {
                if (runningPackages.get(appInfo.packageName) != null && passesLabelFilter(labelFiltered, filteredLabels, appInfo.packageName)
                        && isQueryApps(appInfo)) {
                    result.add(appInfo);
                }
            }
            return result;
        }
        return result;
    }

    @Override
    public void afterTextChanged(Editable ed) {
        // Keeps the Editable itself rather than a copy.
        this.searchQuery = ed;
        sendMessageWithArgs(filterMode, 1);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int newFilter = which;

        // Dialog indexes 1 to 3 are used directly as filter ids. Index 4, "Protected App", becomes
        // NOT_FILTER_ID (-1); the Cancel button keeps the current filter.
        if (which == 4) {
            newFilter = NOT_FILTER_ID;
        }
        else if (which == DialogInterface.BUTTON_NEUTRAL) {
            newFilter = filterMode;
        }
        // The dialog is dismissed before posting, and filterMode is passed on as it stands.
        filterDialog.dismiss();
        sendMessageWithArgs(newFilter, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.option) {
            openOptionsMenu();
        }
        else if (v.getId() == R.id.done) {
            finish();
        }
        else if (v.getId() == R.id.search) {
            final EditText input = (EditText) findViewById(R.id.searchbox);
            Button btn = (Button) findViewById(R.id.search);

            // The button toggles the search box between shown and gone.
            if (input.getVisibility() == View.VISIBLE) {
                input.setVisibility(View.GONE);
            }
            else {
                input.setVisibility(View.VISIBLE);
            }

            btn.setText(input.getVisibility() == View.VISIBLE ? "Hide search" : "Search apps...");
            // Hiding clears the query so the list returns unfiltered; showing the box again reuses
            // whatever text is still in it.
            if (input.getVisibility() == View.GONE) {
                searchQuery = "";
            }
            else {
                searchQuery = input.getText();
            }

            // Posted with arg2 1 whether the box was opened or closed.
            sendMessageWithArgs(filterMode, 1);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only this extra can turn showProtectedOnly on at start.
        if (getIntent() != null && getIntent().getBooleanExtra("show_protected", false)) {
            showProtectedOnly = true;
        }
        packageManager = getPackageManager();

        // Window features must be requested before setContentView; requesting them later throws.
        requestWindowFeature(Window.FEATURE_RIGHT_ICON);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.compute_sizes);
        EditText textview = (EditText) findViewById(R.id.searchbox);
        textview.addTextChangedListener(this);

        findViewById(R.id.option).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        // Set after setContentView, once the left-icon feature is in place.
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        defaultAppIcon = getResources().getDrawable(R.drawable.sym_def_app_icon);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        packageReceiver = new PackageChangeReceiver(this);

        // All application.
        List<ApplicationInfo> appList = loadAppList(ALL_LAUNCHER_APPS_ID);

        adapter = new AppListAdapter(this, appList);
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setSaveEnabled(true);
        lv.setItemsCanFocus(true);
        lv.setOnItemClickListener(this);
        lv.setTextFilterEnabled(true);
        lv.setBackgroundColor(Color.BLACK);
        listView = lv;

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage("Loading, please wait...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setOnCancelListener(this);

        warningDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning! Read first!")
                .setMessage(
                        "You aren enabling advanced features that let you lock the rotation and screen brightness of any apps. "
                                + "These locks may bring undesiable effects to some apps!\n"
                                + "In android, app developers can specify the screen orientations and brightness of their apps. "
                                + "AppLock lets you overrides those settings. However, developers often specify their apps' screen orientation or brightness "
                                + "for good reasons. For example, an app maybe portrait only because its layout is not compatible with landscape view. "
                                + "Forcing this portrait only app to auto rotate will let you see the app in landscape but it may look broken in landscape mode.")
                .setPositiveButton("OK", null).create();

        // onCreateDialog returns loadingDialog for id 1; cancelling it calls onCancel, which
        // finishes the activity.
        showDialog(1);// loading dialog

        // Paired with appData.saveAndClear() in onDestroy.
        appData.loadFromFile();

        findViewById(R.id.done).setOnClickListener(this);

        advancedCheck = (CheckBox) findViewById(R.id.advanced);
        // Defaults to unchecked when the preference has never been saved.
        advancedCheck.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable_advanced", false));
        advancedCheck.setOnCheckedChangeListener(new AdvancedCheckedListener(this));
    }

    @Override
    public Dialog onCreateDialog(int dialogId) {
        // Ids 1 and 2 map to the prebuilt dialogs; any other id gets null.
        if (dialogId == 1) {// loading dialog
            return loadingDialog;
        }
        else if (dialogId == 2) {// advanced feature warning
            return warningDialog;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 5 and 3 are the ones onOptionsItemSelected handles; no item with id 4 is added
        // here.
        menu.add(0, 5, 1, "Clear all").setIcon(android.R.drawable.ic_menu_delete);
        menu.add(0, 3, 3, "Filter").setIcon(android.R.drawable.ic_menu_edit);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with appData.loadFromFile in onCreate.
        appData.saveAndClear();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ApplicationInfo appInfo = (ApplicationInfo) adapter.getItem(position);
        // When the item is this app's own package and its row is checked, only a toast appears and
        // protectionStates is left as it is.
        if (getPackageName().equals(appInfo.packageName) && getListView().isItemChecked(position)) {
            Toast.makeText(this, "Using AppLock to lock AppLock itself is not necessary", Toast.LENGTH_SHORT).show();
        }
        else {
            lastPackageName = appInfo.packageName;
            if (protectionStates.containsKey(appInfo.packageName)) {
                AppSettings s = protectionStates.get(appInfo.packageName);
                // Flipping the flag keeps the stored rotation and brightness, and the toast
                // appears only when protection turns on.
                s.enabled = !s.enabled;
                if (s.enabled) {
                    showLockToast(appInfo);
                }
            }
            else {
                // A package never seen before gets fresh default settings and always triggers the
                // toast.
                protectionStates.put(appInfo.packageName, new AppSettings());
                showLockToast(appInfo);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();// 通知ListView显示加密标识.
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Id 4 is sent as the filter id, with no search change.
        if (itemId == 4) {
            sendMessageWithArgs(itemId, 0);
        }
        else if (itemId == 3) {
            // The dialog is built once; later openings reuse it.
            if (filterDialog == null) {
                filterDialog = new AlertDialog.Builder(this).setTitle("Filter").setNeutralButton("Cancel", this).setSingleChoiceItems(
                        new CharSequence[] {
                                "All", "Running", "3rd Party", "Launchable", "Protected App"
                        }, filterMode, this).create();
            }
            filterDialog.show();
        }
        else if (itemId == 5) {
            // Only the in-memory map is cleared; the provider becomes empty at the next onPause,
            // which deletes all rows.
            protectionStates.clear();
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 保存当前列表中的包名到数据库中. 清空原有的数据库.
        ContentResolver resolver = getContentResolver();
        // Every stored row is deleted first, so the provider ends up holding only what
        // protectionStates holds now.
        resolver.delete(PackagesContract.CONTENT_URI, null, null);
        final int size = protectionStates.size();

        ContentValues[] array = new ContentValues[size];
        int index = 0;

        // Ids 0, 1, 2 and so on are given in map order and start again from 0 on each pause.
        int counter = 0;
        for (Map.Entry<String, AppSettings> entry : protectionStates.entrySet()) {
            // The app's own package is never stored, whatever its settings.
            if (getPackageName().equalsIgnoreCase(entry.getKey())) {
                continue; // exclude AppLock itself
            }
            final AppSettings value = entry.getValue();
            // 当锁不可用,旋转模式等于2并且屏幕亮度小于或者等于0的时候不添加到列表.
            if (!value.enabled && value.rotationMode == 2 && value.brightness <= 0) {
                continue;// not to add
            }
            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, counter++);// 添加唯一标识id
            values.put("PNAMES", entry.getKey());
            values.put("PROTECTED", value.enabled ? 1 : 0);
            values.put("ROTATE", value.rotationMode);
            values.put("BRIGHTNESS", value.brightness);
            array[index++] = values;
        }
        resolver.bulkInsert(PackagesContract.CONTENT_URI, array);

        // Gets the whole map, including entries the loop above did not store.
        LockService.setLockedApps(protectionStates);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from showing until enableFilterMenu has run.
        if (filterMenuEnabled) {
            menu.findItem(3).setVisible(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry "package:" data URIs; without this scheme the filter matches
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        // Posts code 1 on each start, once the receiver is registered.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loaderThread != null) {
            loaderThread.cancelled = true;
        }

        // Codes 1 to 10 cover every code posted in this class (1, 3, 4 and 5).
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(8);
        handler.removeMessages(9);
        handler.removeMessages(10);

        // Pairs with registerReceiver in onStart.
        unregisterReceiver(packageReceiver);

        try {
            dismissDialog(1);// loading dialog
        }
        catch (Exception e) {
        }
        // The activity ends whenever it stops, so coming back runs onCreate again and reloads
        // everything.
        finish();
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

}
