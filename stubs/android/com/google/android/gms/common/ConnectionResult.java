package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services: why a connection failed, and the screen that resolves it.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_ErrorCode;
	private final Intent m_Resolution;

	public ConnectionResult(int errorCode, Intent resolution)
	{
		m_ErrorCode = errorCode;
		m_Resolution = resolution;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	public boolean hasResolution()
	{
		return m_Resolution != null;
	}

	/**
	 * Starts the resolution as an activity; Play services starts its pending intent's sender
	 * instead.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		activity.startActivityForResult(m_Resolution, requestCode);
	}
}
