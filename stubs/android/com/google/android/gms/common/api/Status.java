package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: a call's status code, 0 for success.
 */
public final class Status implements Result
{
	private final int m_StatusCode;

	public Status(int statusCode)
	{
		m_StatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return m_StatusCode;
	}

	public boolean isSuccess()
	{
		return m_StatusCode == 0;
	}

	public Status getStatus()
	{
		return this;
	}
}
