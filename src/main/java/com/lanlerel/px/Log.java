/*
 * Passes info, debug and warning messages with their tag straight to android.util.Log.
 */
package com.lanlerel.px;

/**
 * The project's logging calls, over android.util.Log.
 */
public class Log
{
	public static void i(String tag, String msg)
	{
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		android.util.Log.w(tag, msg);
	}
}
