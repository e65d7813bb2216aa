/*
 * Tests the game's main activity. Startup registers services and interfaces and reports onResume
 * to the engine. Accelerometer axes follow the display rotation, the surface size is capped unless
 * m_unlimitedDisplay is set, and account lookups depend on the GET_ACCOUNTS permission. A language
 * interface added before onCreate is not added again. ShadowJniLib records each call into the
 * engine as text, and the tests compare those strings.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.hardware.Sensor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.lanlerel.Engine;
import com.lanlerel.Interfaces.LanguageInterface;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.px.JniLib;

import host.ShadowJniLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	/**
	 * Adds a LanguageInterface before super.onCreate runs. languages counts how many end up in
	 * m_Interfaces, to show onCreate does not add a second one.
	 */
	public static class PresetLanguage extends com.lanlerel.TWDPinball.MainActivity
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			m_Interfaces.add(new LanguageInterface());
			super.onCreate(savedInstanceState);
		}

		long languages()
		{
			return m_Interfaces.stream().filter(i -> i instanceof LanguageInterface).count();
		}
	}

	@Test
	public void startCreatesEveryPartAndReachesTheEngine()
	{
		MainActivity game = Engine.startGame();
		// Right after start, onResume is the only call the engine has received.
		assertEquals("[onResume()]", ShadowJniLib.calls().toString());
		assertNotNull(((GoogleGamesService) game.getService("GoogleGamesService")).GetGoogleApiClient());
		for (String name : new String[] { "GoogleUserAuthToken", "Facebook", "PushNotificationService" })
		{
			assertNotNull(name, game.getService(name));
		}
		for (String type : new String[] { "Online", "Leaderboard", "Trophy", "Store", "Facebook", "LicenseChecker", "Flurry", "Language" })
		{
			assertNotNull(type, game.getInterface(type));
		}
		assertEquals("Pinball", game.GetSimpleName(game));
		// A touch-down at (10, 20) reaches the engine as onTouch(0, 0, 10.0, 20.0), with the
		// coordinates as the last two arguments.
		game.m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		game.ExitGame();
		assertEquals("[onTouch(0, 0, 10.0, 20.0)]", ShadowJniLib.calls("onTouch").toString());
		assertEquals(1, ShadowJniLib.calls("shutdown").size());
	}

	@Test
	public void accelerometerIsTurnedToTheLandscapeAxes()
	{
		MainActivity game = Engine.startGame();
		SensorEventBuilder event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(1).setValues(new float[] { 1f, 2f, 3f });
		// At the first rotation the values (1, 2, 3) reach the engine as (-2, 1, 3): x becomes -y
		// and y becomes x.
		game.onSensorChanged(event.build());
		// Turned to landscape, a portrait-natural device is at 90 degrees; a landscape-natural one at 0.
		RuntimeEnvironment.setQualifiers("+land");
		game.onConfigurationChanged(game.getResources().getConfiguration());
		game.onSensorChanged(event.build());
		// At rotation 0 the same event reaches the engine unchanged as (1, 2, 3).
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		game.onConfigurationChanged(game.getResources().getConfiguration());
		game.onSensorChanged(event.build());
		assertEquals("[accelerometer(-2.0, 1.0, 3.0), accelerometer(-2.0, 1.0, 3.0), accelerometer(1.0, 2.0, 3.0)]",
				ShadowJniLib.calls("accelerometer").toString());
	}

	@Test
	public void surfaceSizeIsLimited()
	{
		MainActivity game = Engine.startGame();
		final int[] size = new int[2];
		// The view's holder is a proxy that records setFixedSize's width and height into size and
		// returns null for every other method.
		game.m_view = new View(game, game)
		{
			@Override
			public SurfaceHolder getHolder()
			{
				return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (p, m, a) ->
				{
					if (m.getName().equals("setFixedSize"))
					{
						size[0] = (Integer) a[0];
						size[1] = (Integer) a[1];
					}
					return null;
				});
			}
		};
		game.m_view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		// At mdpi, dp equal pixels. Both 2560×1600 and 1920×1200 are cut to 1280×800, 800×480 is
		// kept, and the last case with m_unlimitedDisplay keeps the full 2560×1600.
		String[] displays = { "w2560dp-h1600dp", "w1920dp-h1200dp", "w800dp-h480dp", "w2560dp-h1600dp" };
		String[] expected = { "1280x800", "1280x800", "800x480", "2560x1600" };
		for (int i = 0; i < displays.length; i++)
		{
			JniLib.m_unlimitedDisplay = i == 3;
			RuntimeEnvironment.setQualifiers(displays[i] + "-land-mdpi");
			game.onConfigurationChanged(game.getResources().getConfiguration());
			assertEquals(expected[i], size[0] + "x" + size[1]);
		}
		// m_unlimitedDisplay is static, so it is reset here to keep it out of other tests.
		JniLib.m_unlimitedDisplay = false;
	}

	@Test
	public void userAccounts()
	{
		MainActivity game = Engine.startGame();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// With the permission but no account, the e-mail is "" and the name is null.
		assertEquals("", game.getUserEmail());
		assertNull(game.getUserName());
		AccountManager accounts = AccountManager.get(game);
		shadowOf(accounts).addAccount(new Account("first.player@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("second@example.com", "com.google"));
		// The first account added is the one used, and the name is the part before '@'.
		assertEquals("first.player@example.com", game.getUserEmail());
		assertEquals("first.player", game.getUserName());
		// Once the permission is denied, the e-mail is "" again even though the accounts are still
		// there.
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		assertEquals("", game.getUserEmail());
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void languageIsRegisteredOnceAndFollowsTheLocale()
	{
		PresetLanguage game = Robolectric.buildActivity(PresetLanguage.class).setup().get();
		assertEquals(1, game.languages());
		LanguageInterface language = (LanguageInterface) game.getInterface("Language");
		assertEquals("fr", language.GetLanguage());
		assertTrue(language.IsUSorCanadianRegion());
	}
}
