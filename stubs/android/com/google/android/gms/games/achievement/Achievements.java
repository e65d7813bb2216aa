package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services: the Play Games achievements API, its screen only.
 */
public class Achievements
{
	public Intent getAchievementsIntent(GoogleApiClient apiClient)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
