/*
 * Tests the license checker that the game registers as "LicenseChecker" against Robolectric's
 * shadowed service binding. The cases are a binding that gets no service, one that is refused or
 * throws, a service that never answers, a service that throws, and the activity being destroyed.
 * Each test reads the engine's recorded answer for a callback id and checks that the checker
 * unbinds itself. Being in the unbound list shows the checker is its own ServiceConnection. The
 * checker's private m_Handler is reached by reflection so a test can advance that handler's looper
 * clock and fire the timeout.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.licensing.*;
import com.lanlerel.Engine;
import com.lanlerel.TWDPinball.MainActivity;
import com.lanlerel.px.PXActivity;

import host.ShadowJniLib;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest
{
	/**
	 * The bind intent's action is the interface's class name, so the service installed by silent
	 * matches the checker's bind.
	 */
	private static final String BIND = ILicensingService.class.getName();

	private static ShadowApplication device()
	{
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** The device's licensing service from now on never answers, or throws. */
	private static void silent(boolean throwing)
	{
		// The Stub's constructor attaches the interface, so asInterface on this binder returns the
		// same in-process object.
		device().setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Silent"), new ILicensingService.Stub()
				{
					public void checkLicense(long nonce, String packageName, ILicenseResultListener l) throws RemoteException
					{
						// With throwing false the call returns without ever calling the listener,
						// so only the checker's own timeout can end the request.
						if (throwing)
						{
							throw new RemoteException();
						}
					}
				});
	}

	private static GoogleLicenseCheckerInterface checker(PXActivity game)
	{
		return (GoogleLicenseCheckerInterface) game.getInterface("LicenseChecker");
	}

	private static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField looks only at the runtime class itself, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The engine's answer to check cb: its error code, then the request's own code. */
	private static String answer(int cb) throws Exception
	{
		// Index 1 of the recorded call is the code passed to the engine and index 2 the result
		// object. For example, "-1 1" means the engine got -1 and the result's m_ErrorCode was 1.
		Object[] call = Engine.request(cb);
		return call[1] + " " + field(call[2], "m_ErrorCode");
	}

	private static Looper thread(GoogleLicenseCheckerInterface c) throws Exception
	{
		// The handler's looper is separate from the main looper, so its scheduled tasks only run
		// when that looper is idled.
		return ((Handler) field(c, "m_Handler")).getLooper();
	}

	@Test
	public void refused() throws Exception
	{
		// Stops unbindService from calling back into the checker's onServiceDisconnected, so only
		// the checker's own handling of a failed bind is seen.
		device().setUnbindServiceCallsOnServiceDisconnected(false);
		var c = checker(Engine.startGame());
		c.verifyGameLicense("com.lanlerel.TWDPinball", 1L, 1);
		assertEquals("-1 1", answer(1));
		assertEquals(List.of(c), device().getUnboundServiceConnections());
		// A second request is answered the same way, and the unbound list still equals [c]
		// afterwards.
		c.verifyGameLicense("com.lanlerel.TWDPinball", 2L, 2);
		assertEquals("-1 1", answer(2));
		assertEquals(List.of(c), device().getUnboundServiceConnections());
	}

	@Test
	public void bindRefused() throws Exception
	{
		var c = checker(Engine.startGame());
		// declareActionUnbindable makes bindService return false. setThrowInBindService then makes
		// the next bind throw, and each failure must still produce exactly one answer.
		device().declareActionUnbindable(BIND);
		c.verifyGameLicense("p", 1L, 1);
		device().setThrowInBindService(new SecurityException());
		c.verifyGameLicense("p", 2L, 2);
		assertEquals(2, ShadowJniLib.calls("onRequestCompleted").size());
		assertEquals("-1 -1", answer(1));
		assertEquals("-1 -1", answer(2));
	}

	@Test
	public void timeout() throws Exception
	{
		silent(false);
		var c = checker(Engine.startGame());
		c.verifyGameLicense("p", 1L, 1);
		// Idling the main looper delivers the service connection, so checkLicense is called and
		// the request is left waiting.
		shadowOf(Looper.getMainLooper()).idle();
		// After 9 s of the checker's clock there is neither an answer nor an unbind. After 2 s
		// more (11 s in all) the timeout answers "-3 -3" and unbinds, so the timeout lies between
		// 9 and 11 s.
		shadowOf(thread(c)).idleFor(Duration.ofSeconds(9));
		assertEquals("[] []", ShadowJniLib.calls("onRequestCompleted") + " " + device().getUnboundServiceConnections());
		shadowOf(thread(c)).idleFor(Duration.ofSeconds(2));
		assertEquals("-3 -3", answer(1));
		assertEquals(List.of(c), device().getUnboundServiceConnections());
	}

	@Test
	public void remoteException() throws Exception
	{
		silent(true);
		var c = checker(Engine.startGame());
		c.verifyGameLicense("p", 1L, 1);
		// The failure answer "2 2" is already recorded before any looper is advanced.
		assertEquals("2 2", answer(1));
		// Running past the timeout adds no second answer, so a request that has already failed is
		// not answered again.
		shadowOf(thread(c)).idleFor(Duration.ofSeconds(11));
		assertEquals(1, ShadowJniLib.calls("onRequestCompleted").size());
		assertEquals(List.of(c), device().getUnboundServiceConnections());
	}

	@Test
	public void destroy() throws Exception
	{
		silent(false);
		// A full activity lifecycle is built here, instead of Engine.startGame, so that destroy
		// runs.
		var game = Robolectric.buildActivity(MainActivity.class).setup();
		var c = checker(game.get());
		c.verifyGameLicense("p", 1L, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Thread t = thread(c).getThread();
		game.destroy();
		assertEquals(List.of(c), device().getUnboundServiceConnections());
		// join waits at most 5 s. The checker's handler thread must have ended by then, not just
		// been told to stop.
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
