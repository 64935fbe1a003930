package com.cc.applock;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The service's worker: reads the activity manager's log and checks each activity start, until
 * LockService.stopped is set.
 */
final class LockCheckTask implements Runnable {
	private final LockService service;

	LockCheckTask(LockService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "logcat", "ActivityManager:I", "*:S" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while (!LockService.stopped) {
				// ready() keeps the loop from blocking, so a stop is seen between lines.
				if (!reader.ready()) {
					Thread.sleep(200);
					continue;
				}
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				if (line.contains("Starting activity") || line.contains("START")) {
					service.updateNotification(service.checkLock(line, null));
				}
			}
		} catch (Exception e) {
			Log.e("LockCheckTask", "Unable to read the activity log", e);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
