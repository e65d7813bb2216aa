package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services: a call's result, handed to its callback later on the main
 * looper, as Play services does.
 */
public class PendingResult<R extends Result>
{
	private final R m_Result;

	public PendingResult(R result)
	{
		m_Result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onResult(m_Result);
			}
		});
	}
}
