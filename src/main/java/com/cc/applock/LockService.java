/*
 * Watches which app is in front and, for apps in the static lockedApps map, starts the Password
 * activity unless the device is near a saved location, the time is outside the lock schedule, or
 * the app's entry is disabled. onCreate fills lockedApps from the PackagesContract provider, opens
 * the location store, starts a worker thread running LockCheckTask and registers
 * ScreenOffReceiver; setLockedApps can later replace the map under lockedAppsLock. checkLock sends
 * a package or intent string through the protected-activity check and then evaluateLock, whose
 * LockStatus drives updateNotification. lastPackage and lastCheckTime keep repeated checks of the
 * same app from running the full test each time.
 */
package com.cc.applock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.torlerix.applocksafe2423466.safe.AppSettings;
import com.torlerix.applocksafe2423466.safe.ManageApplications;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockService extends Service {
	
	// locked activities
    private static final Set protectedActivities = new HashSet();
    static {
    	// A substring match on any of these names in checkLock sends the user to Password before
    	// this app's management, settings or disable screens can be used.
    	protectedActivities.add("com.torlerix.applocksafe2423466.safe.ManageApplications");
    	protectedActivities.add("com.torlerix.applocksafe2423466.safe.Setting");
    	protectedActivities.add("com.torlerix.applocksafe2423466.safe.DisableLockForward");
    }
    
	private static long lastCheckTime = System.currentTimeMillis();
	/**
	 * Captures the package before the slash, e.g. " cmp=com.example/.Main " yields "com.example";
	 * packagePattern does the same for the " comp={com.example/.Main}" form.
	 */
	private static Pattern componentPattern = Pattern.compile("\\scmp=(.+?)/.*?\\s");
	private static Pattern packagePattern = Pattern.compile("\\scomp=[{](.+?)/.*?[}]");
	
	private static Object lockedAppsLock = new Object();
	/**
	 * Maps package name to AppSettings. Readers and writers hold lockedAppsLock.
	 */
	private static Map lockedApps = new HashMap();
	private Thread worker;
	
	private NotificationManager notificationManager;
	private LocationDao locationStore;
	private LocationManager locationManager;
	
	String lastPackage=""; 
	
    private int lockMode = Service.START_NOT_STICKY;
    private int startMode = Service.START_STICKY;
    private int restartMode = Service.START_REDELIVER_INTENT;

    
    
	@SuppressWarnings("deprecation")
	private static ComponentName getTopComponent(Context context){
		ComponentName topActivity = null;
		
		try{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Any failure here, including get(0) on an empty task list, is caught and yields null,
			// which onStartCommand treats as nothing to check.
			List l = am.getRunningTasks(1);
			ActivityManager.RunningTaskInfo top = (ActivityManager.RunningTaskInfo) l.get(0);

			topActivity = top.topActivity;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return topActivity;
	}	
	
	private LockStatus evaluateLock(String pname){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		LockStatus status = new LockStatus();
		
		// The delay is stored as a string of milliseconds, 15000 by default.
		long delay = Long.valueOf(prefs.getString("lockdelay", "15000"));
		AppSettings settings;
		synchronized(lockedAppsLock){
			settings = (AppSettings) lockedApps.get(pname);
		}
		
		//run the full check only when the top application has changed or the lock delay has passed
		if(!pname.equalsIgnoreCase(lastPackage) || ((System.currentTimeMillis() - lastCheckTime) > delay)){
		
			// The service's own package never becomes lastPackage, so coming back from the lock
			// screen to the same app does not count as a package change; the next check then
			// returns null, which updateNotification takes as a signal to stop Brightness and
			// cancel the notification.
			if(!this.getPackageName().equals(pname))
				lastPackage = pname;
			
			if(pname.equals(this.getPackageName()))
				return null;
			
			
			// Apps present with enabled false go on, so their rotation and brightness settings
			// still apply.
			// The map holds no null values, so a null settings means the package is not in it.
			if(settings == null)
				return null;
			
			// Each saved entry is measured against the one best fix; a single entry under 1000 m
			// unlocks, and later entries cannot lock again. With no fix, saved locations are
			// ignored.
			List locations = locationStore.getAllLocations();
			if(locations.isEmpty() == false){
				Location current = Locations.getLastKnownBestLocation(locationManager);
				if(current != null){
					
					float result[] = new float[3];
					for(Object o : locations){
						LocationEntry location = (LocationEntry) o;
						Location.distanceBetween(location.lat, location.lon, current.getLatitude(), current.getLongitude(), result);
						if(result[0] < 1000){ // They are less than 1km apart
							status.locked = false;
							status.message = "App not locked: device in an excluded location.";
						}
					}
				}
			}
			
			if(status.locked == true){
				//check the lock schedule is active
				boolean same = prefs.getBoolean("lock_everyday", true);
				
				Date today = new Date();
				// Minutes since midnight, 0 to 1439, on the same scale as the stored window bounds
				// with their 0 and 1440 defaults.
				int thisMinute = (today.getHours() * 60) + (today.getMinutes());
				boolean active = false;
				
				if(same){
				    // Key suffix 7 holds the every-day window; per-day keys use Date.getDay(), 0
				    // for Sunday to 6 for Saturday, and a day switched off is inactive whatever
				    // its window says.
				    active = isWithinWindow(thisMinute, prefs.getLong("lock_start_" + 7, 0), prefs.getLong("lock_end_" + 7, 1440));
				}
				else {
				    int todayDate = new Date().getDay();
				    boolean activeToday = prefs.getBoolean("lock_day_" + todayDate, true);
				    active = activeToday && isWithinWindow(thisMinute, prefs.getLong("lock_start_" + todayDate, 0), prefs.getLong("lock_end_" + todayDate, 1440));
				}
				
				if(active == false){
					status.locked = false;
					status.message = "App not locked: not in active locked time.";
				}
			}
			
			// Checked last, so its message replaces the location and schedule messages; settings
			// cannot be null here because that case returned above.
			if(settings != null && !settings.enabled){
				status.locked = false;
				status.message = "App not locked: not a password protected app.";
			}
			
			if(status.locked){
			
				// Launching a lock screen drops any pending resetCheckTime request, so
				// lastCheckTime is not restarted at the end of this call.
				recheckRequested = false;
				
				Intent lockIntent = new Intent(this, Password.class);
				if(settings != null){
					lockIntent.putExtra("rSetting", settings.rotationMode);
					lockIntent.putExtra("bSetting", settings.brightness);
				}
				// Set on the static field before the launch so it is already in place when
				// Password starts; rSetting and bSetting carry the app's rotation and brightness.
				Password.lockedPackageName = pname;
				lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(lockIntent);
			}
		}
		
		// Filled even when the full check was skipped, so a known app's rotation and brightness
		// apply on every call; rotationMode 2 and brightness up to 7 mean device default.
		if(settings != null){
			status.rotationLock = (settings.rotationMode != 2);
			status.rotationText = "Rotation Lock: " + (settings.rotationMode == 2 ? "Device default" : (settings.rotationMode == 0 ? "No Rotate" : "Auto Rotate"));
			status.brightnessLock = (settings.brightness > 7);
			status.brightnessText = "Brightness" + (status.brightnessLock ? (" Lock: " + Brightness.getLevel(settings.brightness).percent + "%") : ": Device default");
			status.settings = settings;
		}

		// lastCheckTime moves only here or in resetCheckTime, so after a full check with no
		// pending request the delay is still measured from the older time.
		if(recheckRequested){
			lastCheckTime = System.currentTimeMillis();
		}
		
		return status;
	}
	
	final LockStatus checkLock(String pname, ComponentName caller){
		
	    // check for managed activities first
		if(pname == null && caller != null)
			pname = caller.toString();
		
		Iterator itr = protectedActivities.iterator();
	    while(itr.hasNext()){
	    	String activityName = (String) itr.next();
	    	// contains, not equals, because pname may be a whole intent or component string; the
	    	// lock is recorded against this app's own package, and isDisableLock is true only for
	    	// the disable screen.
	    	if(pname.contains(activityName)){
		    	Intent lockIntent = new Intent(this, Password.class);
		        lockIntent.putExtra("isDisableLock", pname.contains("applocksafe2423466.safe.DisableLockForward"));
		        Password.lockedPackageName = getPackageName();
		        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        startActivity(lockIntent);
		        
		        return null;
	    	}
	    }
	    
		LockStatus status = null;
		
		// Without a component, pname is parsed as an intent string; if neither pattern matches,
		// status stays null.
		if(caller == null){
		    Matcher componentMatcher = componentPattern.matcher(pname);
		    Matcher packageMatcher = packagePattern.matcher(pname); 
		    if(componentMatcher.find()){
		        pname = componentMatcher.group(1);
		        status = evaluateLock(pname);
		    }
		    else if (packageMatcher.find()){
		        pname = packageMatcher.group(1);
		        status = evaluateLock(pname);
		    }
		}
		else {
			status = evaluateLock(caller.getPackageName());
		}
		
		return status;
	    
	}
	
	/**
	 * volatile, so a write from resetCheckTime on one thread is seen by whichever thread runs
	 * evaluateLock.
	 */
	private static volatile boolean recheckRequested = false;
	
	/**
	 * Passing a time at least one delay in the past makes the next evaluateLock for the same app
	 * run the full check; the flag lets that call restart the timer unless it launches a lock
	 * screen.
	 */
	public static void resetCheckTime(long time){
		lastCheckTime = time;
		recheckRequested = true;
	}
	
	static volatile boolean stopped = false;
	private BroadcastReceiver screenOffReceiver;
	
	private static boolean isWithinWindow(long now, long start, long end){
	    // A span of exactly 1440 minutes, or an empty window at 0 or 1440, covers the whole day;
	    // other equal bounds fall through and match only that one minute.
	    if(Math.abs(start - end) == 1440)
	        return true;
	    else if(Math.abs(start - end) == 0){
	        if(start == 0 || start == 1440)
	            return true;
	    }
	        
	    // Bounds are inclusive. Example of a wrapping window: start 1320, end 360; now 60 is not
	    // between 360 and 1320, so it is inside, while now 720 is outside.
	    if(end >= start){
	    	if(now >= start && now <= end)
	    		return true;
	    	else 
	    		return false;
	    }
	    else{
	    	// the window wraps past midnight
	    	if(now < start && now > end)
	    		return false;
	    	else
	    		return true;
	    }
	    	
	}
	
	void updateNotification(LockStatus status){
	    // A null status means this app, an unlisted app or an unparsed string, so the Brightness
	    // service stops and the status notification is cancelled.
	    if(status == null){
	        stopService(new Intent(this, Brightness.class));
	        notificationManager.cancel(R.layout.lock_status);
	        return;
	    }
	    else if(status.locked){
	        // A locked status posts nothing, since the Password screen has just been launched.
	        return;
	    }
	    
	    if((status.brightnessLock != false || status.rotationLock != false) && status.settings != null){
	        Intent intent = new Intent(this, Brightness.class);
	        intent.putExtra("rotation", status.settings.rotationMode);
	        intent.putExtra("brightness", status.settings.brightness);
	        startService(intent);
	    }
	    
	    Intent intent = new Intent(this, ManageApplications.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("show_protected", true);
		
        // Tapping the notification opens ManageApplications with show_protected set.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
		
		// Locked statuses returned above, so this always picks the disabled icon.
		int icon = status.locked ? R.drawable.icon_small : R.drawable.icon_small_disable;
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, (status.brightnessLock || status.rotationLock) ? "Presss 'HOME' to remove roatation and brightness lock" : "", when);
		notification.contentIntent = pending;			
		
		RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.lock_status);
		view.setTextViewText(R.id.txt_applock, status.message);
		view.setTextViewText(R.id.txt_brightness, status.brightnessText);
		view.setTextViewText(R.id.txt_rotation_onoff, status.rotationText);
		notification.contentView = view;
		
		// R.layout.lock_status doubles as the notification id, matching the cancel call above, so
		// each post replaces the last one.
		notificationManager.notify(R.layout.lock_status, notification);
	}
	
	public static void setLockedApps(Map apps){
		// Clearing and refilling inside the lock means evaluateLock sees either the old map or the
		// whole new one. Each value is copied into a new AppSettings, so later changes to the
		// caller's objects don't reach the service; a null map leaves it empty.
		synchronized(lockedAppsLock){
			lockedApps.clear();
			if(apps != null){
		    	Iterator itr = apps.entrySet().iterator();
		    	while(itr.hasNext()){
		    		Map.Entry e = (Map.Entry)itr.next();
		    		AppSettings s = (AppSettings) e.getValue();
		    		AppSettings copy = new AppSettings();
		    		copy.enabled = s.enabled;
		    		copy.rotationMode = s.rotationMode;
		    		copy.brightness = s.brightness;
		    		lockedApps.put((String) e.getKey(), copy);
		    	}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// don't bind this service to anything
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		locationStore = new LocationDao(this).openReadable();
		
		setForeground(true);
    	synchronized(lockedAppsLock){        		
    		// The column order fixes the indexes below: 0 package name, 1 protected flag where 1
    		// means enabled, 2 rotation mode, 3 brightness.
    		Cursor c = getContentResolver().query(PackagesContract.CONTENT_URI, new String[] { "PNAMES", "PROTECTED", "ROTATE", "BRIGHTNESS" }, null, null, null);
    		if(c != null){
    			while(c.moveToNext())
    			{
    				AppSettings appSettings = new AppSettings();
    				appSettings.enabled = c.getInt(1) == 1;
    				appSettings.rotationMode = c.getInt(2);
    				appSettings.brightness = c.getInt(3);
    				lockedApps.put(c.getString(0), appSettings);
    			}
    			c.close();
    		}
    		
    	}
    		
    	// The static volatile stopped flag is cleared before the worker starts and set again in
    	// onDestroy.
    	stopped = false;
    	worker = new Thread(new LockCheckTask(this));
    	worker.start();
    	
    	screenOffReceiver = new ScreenOffReceiver(this);
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	
    	registerReceiver(screenOffReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		if(screenOffReceiver != null){
			unregisterReceiver(screenOffReceiver);
		}
		stopped = true;
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		System.gc();
	}
	
	@Override
	public void onStart(Intent intent, int startid){
		super.onStart(intent, startid);
		// Older platforms call onStart, so it forwards with flags 0 to keep a single start path.
		onStartCommand(intent, 0, startid);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Only a screen-off start runs a check here, against the current top task; with no top task
		// there is nothing to check.
		ComponentName top = intent != null && intent.getBooleanExtra("isScreenOff", false) ? getTopComponent(this) : null;
		if(top != null) {
		    LockStatus status = checkLock(null, top);
		    updateNotification(status);
		}
		
		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent, which the null check above handles.
		return startMode;
	}
}
