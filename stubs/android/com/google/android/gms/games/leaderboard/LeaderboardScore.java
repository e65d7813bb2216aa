package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for Google Play services: one player's entry on a leaderboard.
 */
public class LeaderboardScore
{
	private final long m_Rank;
	private final long m_RawScore;
	private final Player m_ScoreHolder;

	/**
	 * No such constructor exists in Play services' interface.
	 */
	public LeaderboardScore(long rank, long rawScore, Player scoreHolder)
	{
		m_Rank = rank;
		m_RawScore = rawScore;
		m_ScoreHolder = scoreHolder;
	}

	public long getRank()
	{
		return m_Rank;
	}

	public long getRawScore()
	{
		return m_RawScore;
	}

	public Player getScoreHolder()
	{
		return m_ScoreHolder;
	}
}
