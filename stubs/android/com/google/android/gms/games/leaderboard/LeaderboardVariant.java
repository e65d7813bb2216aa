package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play services: the leaderboard time spans and collections.
 */
public interface LeaderboardVariant
{
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_PUBLIC = 0;
	int COLLECTION_SOCIAL = 1;
}
