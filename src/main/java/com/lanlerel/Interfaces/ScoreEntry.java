package com.lanlerel.Interfaces;

/**
 * One leaderboard entry as the engine reads it.
 */
public class ScoreEntry
{
	public long m_Rank;
	public long m_Score;
	public String m_PlayerID;
	public String m_PlayerName;
}
