/*
 * Runs VersionCheckTask against a local HTTP server that serves a version file, then reads the
 * notification posted under the id R.layout.widget. As the newer-version test lays the file out,
 * its lines are the version number, the page address, the ticker, the title and the text. A file
 * with version 2 is expected to post a notification and a file with version 1 to post nothing. The
 * check runs on its own thread, and the main looper is idled afterwards so that work posted back
 * to it runs before the notification is read.
 */
package com.cc.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.cc.applock.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateNotifierTest {
	HttpServer server;

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Serves the version file on 127.0.0.1, runs the check and returns the notification posted, if any. */
	Notification check(String versionFile) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address to
		// build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version.txt", exchange -> {
			byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
			// The content length is set to the exact body size, so the client reads a complete
			// fixed-length body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		UpdateNotifier notifier = new UpdateNotifier(app,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt", "");
		Thread check = new Thread(new VersionCheckTask(notifier));
		check.start();
		// Waits at most 10 seconds; if the task hangs, the test goes on and finds no notification.
		check.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was posted under that id, which sameVersionPostsNothing relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.layout.widget);
	}

	@Test
	public void newerVersionPostsANotificationThatOpensItsPage() throws Exception {
		Notification notification = check("2\nhttps://apps.example/applock\nAppLock 2 is out\nUpdate AppLock\nFaster unlock\n");
		assertEquals("AppLock 2 is out", notification.tickerText.toString());
		assertEquals("Update AppLock", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Faster unlock", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's content intent is expected to open the address from the file's second
		// line.
		assertEquals("https://apps.example/applock", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void sameVersionPostsNothing() throws Exception {
		assertNull(check("1\nhttps://apps.example/applock\nticker\ntitle\n"));
	}
}
