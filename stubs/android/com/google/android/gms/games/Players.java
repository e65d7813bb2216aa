package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services: the Play Games players API.
 */
public class Players
{
	public Player getCurrentPlayer(GoogleApiClient apiClient)
	{
		return apiClient.getPlayer();
	}
}
