/*
 * Tests GcmService's push registration and its local and push notifications, through fresh
 * MainActivity instances built by Robolectric. push sends a broadcast shaped like a push message
 * with id, payload and message extras, then idles the main looper so the receiver runs. When the
 * game is resumed, a push goes to the engine as ProcessPushNotification. When it is paused, it
 * becomes a notification whose launch intent carries the push into the next start. stop resets the
 * static NotificationInstance.m_AppRunning, because it outlives each test.
 */
package com.lanlerel.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanlerel.TWDPinball.MainActivity;
import com.lanlerel.TWDPinball.R;
import com.sun.net.httpserver.HttpServer;

import host.ShadowJniLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	@After
	public void stop()
	{
		NotificationInstance.m_AppRunning = false;
	}

	static GcmService gcm(MainActivity game)
	{
		return (GcmService) game.getService("PushNotificationService");
	}

	static ShadowAlarmManager alarms(Context c)
	{
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
	}

	static List<Notification> shown(Context c)
	{
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static ActivityController<MainActivity> run(Intent intent)
	{
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static void push(Context c, String id, String payload)
	{
		c.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(c.getPackageName())
			.putExtra("i", id).putExtra("p", payload).putExtra("d", "0")
			.putExtra("notification_message", "msg").putExtra("package_name", c.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String pushed()
	{
		return ShadowJniLib.calls("ProcessPushNotification").toString();
	}

	@Test
	public void registersOncePerAppVersion() throws Exception
	{
		// The backend URL is static, so it is saved here and restored in finally after being
		// pointed at a local server.
		String backend = GcmService.m_BackendURL;
		assertTrue(backend.startsWith("https://"));
		StringBuffer posts = new StringBuffer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request body is recorded followed by ';' and answered 200 with no body.
		server.createContext("/", x -> { posts.append(new String(x.getRequestBody().readAllBytes()) + ";"); x.sendResponseHeaders(200, -1); x.close(); });
		server.start();
		GcmService.m_BackendURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/register_token.php";
		try
		{
			// AsyncTasks run at once on the calling thread, so registration has finished when run
			// returns.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			MainActivity game = run(null).get();
			String id = gcm(game).getToken();
			assertNotEquals("", id);
			assertTrue(posts.toString().contains("&token=" + id + "&platform=android;"));
			// A second start with the same app version returns the same token without registering
			// again.
			assertEquals(id, gcm(run(null).get()).getToken());
			// Raising versionCode makes the next start register and get a new token.
			shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 2;
			String id2 = gcm(run(null).get()).getToken();
			assertNotEquals("", id2);
			assertNotEquals(id, id2);
			// A registration that the backend never received is not kept: the next start registers again.
			server.stop(0);
			shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 3;
			String id3 = gcm(run(null).get()).getToken();
			assertNotEquals(id3, gcm(run(null).get()).getToken());
		}
		finally
		{
			server.stop(0);
			GcmService.m_BackendURL = backend;
		}
	}

	@Test
	public void localNotificationFiresWhilePaused() throws Exception
	{
		ActivityController<MainActivity> c = run(null);
		MainActivity game = c.get();
		// Below target 26 notifications without a channel are shown; pushes come from Play services.
		assertEquals(25, game.getApplicationInfo().targetSdkVersion);
		assertEquals("com.google.android.c2dm.permission.SEND",
				game.getPackageManager().getReceiverInfo(new ComponentName(game, NotificationInstance.class), 0).permission);
		// Times are given in seconds: 2592000 s becomes a 2592000000 ms interval and a first
		// trigger about that far ahead. Only the call with true is checked for a repeat interval.
		gcm(game).setNotification("T", "Play!", 60, false, 1);
		gcm(game).setNotification("T", "Monthly", 2592000, true, 2);
		List<ShadowAlarmManager.ScheduledAlarm> all = alarms(game).getScheduledAlarms();
		assertEquals(2, all.size());
		assertEquals(2592000000L, all.get(1).interval);
		assertTrue(all.get(1).triggerAtTime > System.currentTimeMillis() + 2591000000L);
		// Pausing makes the fired alarm show a notification rather than go to the engine.
		c.pause();
		alarms(game).fireAlarm(all.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shown(game).get(0);
		assertEquals("Play!", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.notification_icon_small, n.getSmallIcon().getResId());
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("Play!", launch.getStringExtra("notification_message"));

		push(game, "5", "s com.other.game");
		n = shown(game).get(0);
		// A payload of "s" followed by a package name makes the notification open that package's
		// market page.
		assertEquals("market://details?id=com.other.game", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void disablingStoresChoiceAndCancelsAlarms()
	{
		ActivityController<MainActivity> c = run(null);
		MainActivity game = c.get();
		gcm(game).setNotification("T", "Play!", 60, false, 1);
		gcm(game).setPushNotificationsEnabled(false);
		// The choice is stored as push_enabled in the "Pinball" preferences, so a new activity
		// instance also reads it as disabled.
		assertFalse(game.getSharedPreferences("Pinball", 0).getBoolean("push_enabled", true));
		assertFalse(gcm(run(null).get()).isPushNotificationsEnabled());
		gcm(game).setNotification("T", "Play!", 60, false, 1);
		c.pause();
		push(game, "5", "x");
		// After disabling, the earlier alarm is gone, the new setNotification schedules nothing,
		// and the push shows no notification.
		assertTrue(alarms(game).getScheduledAlarms().isEmpty());
		assertTrue(shown(game).isEmpty());
	}

	@Test
	public void pushWhileRunningGoesToEngine()
	{
		MainActivity game = run(null).get();
		push(game, "3", "x");
		// While the game runs, the engine gets id, message and payload joined by ';', and no
		// notification is shown.
		assertEquals("[ProcessPushNotification(3;msg;x)]", pushed());
		assertTrue(shown(game).isEmpty());
	}

	@Test
	public void pushIsKeptUntilClaimed()
	{
		MainActivity game = run(null).pause().get();
		push(game, "7", "x");
		Intent launch = shadowOf(shown(game).get(0).contentIntent).getSavedIntent();
		ActivityController<MainActivity> c = run(launch);
		GcmService gcm = gcm(c.get());
		// The push id is returned once for a start made from the notification, then "".
		assertEquals("7", gcm.IsGameStartedViaPushNotification());
		assertEquals("", gcm.IsGameStartedViaPushNotification());
		// The kept push reaches the engine on resume. After claimNotification, a later start does
		// not send it again, so the count stays 1.
		c.pause().resume();
		assertEquals("[ProcessPushNotification(7;msg;x)]", pushed());
		gcm.claimNotification("7");
		run(null).get();
		assertEquals(1, ShadowJniLib.calls("ProcessPushNotification").size());
	}
}
