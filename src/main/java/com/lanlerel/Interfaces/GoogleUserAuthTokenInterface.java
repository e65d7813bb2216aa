package com.lanlerel.Interfaces;

import com.lanlerel.px.PXService;

/**
 * The service that gets an OAuth token of the device's Google account for the engine.
 */
public abstract class GoogleUserAuthTokenInterface extends PXService
{
	@Override
	public String getServiceName()
	{
		return "GoogleUserAuthToken";
	}

	public abstract boolean clearToken(String token);

	public abstract void getToken(int pCallback);
}
