package com.lanlerel.px;

import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.lanlerel.Interfaces.OnlineInterface;

/**
 * The bridge to the native engine (libjnilib). The natives are what Java reports to the engine;
 * the engine reads the static fields and calls back through getActivity and getJobManager.
 */
public class JniLib
{
	/** Downloads go through the Store interface when set. */
	public static boolean amazon = false;
	/** The surface keeps the display's full size when set. */
	public static boolean m_unlimitedDisplay = false;
	public static AssetManager m_assetManager;
	public static ConnectivityManager conMgr;

	private static PXActivity m_Activity;
	private static final JobManager m_JobManager = new JobManager();

	public static void setActivity(PXActivity activity)
	{
		m_Activity = activity;
	}

	public static PXActivity getActivity()
	{
		return m_Activity;
	}

	public static JobManager getJobManager()
	{
		return m_JobManager;
	}

	// Lifecycle and input
	public static native void onPause();

	public static native void onResume();

	public static native void onWindowFocusChanged(boolean hasFocus);

	public static native void shutdown();

	public static native void accelerometer(float x, float y, float z);

	public static native void onSurfaceCreated();

	public static native void onSurfaceChanged(int width, int height);

	public static native void onDrawFrame();

	public static native void onTouch(int action, int pointer, float x, float y);

	// Results: error 0 is success, negative is failure
	public static native void onRequestCompleted(int callbackID, int error, Object result);

	public static native void onJobFinished(int jobID, int error, Job.JobRunResult result);

	public static native void onJobTick(int progressCallbackID, Job job);

	// Online state and push messages
	public static native void onUserLoggedIn(OnlineInterface.UserData data);

	public static native void onUserLoggedOut(OnlineInterface.UserData data);

	public static native void onOnlineStateChanged(boolean online);

	public static native void ProcessPushNotification(String notification);
}
