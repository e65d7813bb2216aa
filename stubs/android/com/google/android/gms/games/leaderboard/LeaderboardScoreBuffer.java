package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * Stand-in for Google Play services: the entries a score load returned.
 */
public class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> m_Scores;

	public LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		m_Scores = scores;
	}

	public int getCount()
	{
		return m_Scores.size();
	}

	public LeaderboardScore get(int position)
	{
		return m_Scores.get(position);
	}

	public void release()
	{
	}
}
