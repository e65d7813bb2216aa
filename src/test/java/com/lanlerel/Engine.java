package com.lanlerel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlerel.TWDPinball.MainActivity;

import host.ShadowJniLib;

import org.robolectric.Robolectric;

import java.util.List;

/** Starts the game and reads what reached the engine stand-in, waiting for calls made later. */
public final class Engine
{
	public static MainActivity startGame()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the engine has had count calls of that name; the last one. */
	public static ShadowJniLib.Call await(String name, int count)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowJniLib.Call> calls = ShadowJniLib.calls(name);
			if (calls.size() >= count)
			{
				return calls.get(count - 1);
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		fail("engine had no " + name + " #" + count + "; it had " + ShadowJniLib.calls());
		return null;
	}

	/** Waits for the answer to callback id cb: {callbackID, error, result}. */
	public static Object[] request(int cb)
	{
		for (int n = 1; ; n++)
		{
			ShadowJniLib.Call call = await("onRequestCompleted", n);
			if ((Integer) call.args[0] == cb)
			{
				return call.args;
			}
		}
	}
}
