package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services: the Play Games leaderboards API. It keeps each player's best
 * score per leaderboard and ranks them, highest first. The social collection is the signed-in
 * player and the players added as friends; only a test's own addScore call adds other players.
 */
public class Leaderboards
{
	public interface SubmitScoreResult extends Result
	{
	}

	public interface LoadPlayerScoreResult extends Result
	{
		LeaderboardScore getScore();
	}

	public interface LoadScoresResult extends Result
	{
		LeaderboardScoreBuffer getScores();
	}

	private static final class Entry
	{
		Player m_Player;
		long m_Score;
		boolean m_Friend;
	}

	private static final Status SUCCESS = new Status(0);
	/**
	 * Static and only in memory, so every Leaderboards instance shares these boards, where Play
	 * services keeps scores on its server.
	 */
	private static final Map<String, Map<String, Entry>> s_Boards = new HashMap<String, Map<String, Entry>>();

	/** Another player's score; a friend's shows in the social collection too. */
	public static synchronized void addScore(String leaderboardId, Player player, long score, boolean friend)
	{
		Entry entry = keep(leaderboardId, player, score);
		entry.m_Friend = friend;
	}

	private static synchronized Entry keep(String leaderboardId, Player player, long score)
	{
		Map<String, Entry> board = s_Boards.get(leaderboardId);
		if (board == null)
		{
			s_Boards.put(leaderboardId, board = new HashMap<String, Entry>());
		}
		Entry entry = board.get(player.getPlayerId());
		if (entry == null)
		{
			board.put(player.getPlayerId(), entry = new Entry());
			entry.m_Player = player;
			entry.m_Score = score;
		}
		// Always keeps the higher score, as if every board ranked highest first; Play services
		// also has boards where lower is better.
		entry.m_Score = Math.max(entry.m_Score, score);
		return entry;
	}

	private static synchronized List<LeaderboardScore> ranked(GoogleApiClient apiClient, String leaderboardId, int collection)
	{
		List<Entry> entries = new ArrayList<Entry>();
		Map<String, Entry> board = s_Boards.get(leaderboardId);
		for (Entry entry : board == null ? Collections.<Entry>emptyList() : board.values())
		{
			boolean self = entry.m_Player.getPlayerId().equals(apiClient.getPlayer().getPlayerId());
			if (collection == LeaderboardVariant.COLLECTION_PUBLIC || self || entry.m_Friend)
			{
				entries.add(entry);
			}
		}
		Collections.sort(entries, new Comparator<Entry>()
		{
			public int compare(Entry a, Entry b)
			{
				return Long.compare(b.m_Score, a.m_Score);
			}
		});
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (Entry entry : entries)
		{
			scores.add(new LeaderboardScore(scores.size() + 1, entry.m_Score, entry.m_Player));
		}
		return scores;
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score)
	{
		keep(leaderboardId, apiClient.getPlayer(), score);
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult()
		{
			public Status getStatus()
			{
				return SUCCESS;
			}
		});
	}

	/**
	 * The span is ignored here, so every request reads as all-time.
	 */
	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
			String leaderboardId, int span, int leaderboardCollection)
	{
		LeaderboardScore found = null;
		for (LeaderboardScore score : ranked(apiClient, leaderboardId, leaderboardCollection))
		{
			if (score.getScoreHolder().getPlayerId().equals(apiClient.getPlayer().getPlayerId()))
			{
				found = score;
			}
		}
		final LeaderboardScore result = found;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult()
		{
			public Status getStatus()
			{
				return SUCCESS;
			}

			public LeaderboardScore getScore()
			{
				return result;
			}
		});
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span,
			int leaderboardCollection, int maxResults)
	{
		List<LeaderboardScore> scores = ranked(apiClient, leaderboardId, leaderboardCollection);
		// Takes maxResults as given, while Play services caps it at 25.
		final LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(scores.subList(0, Math.min(maxResults, scores.size())));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult()
		{
			public Status getStatus()
			{
				return SUCCESS;
			}

			public LeaderboardScoreBuffer getScores()
			{
				return buffer;
			}
		});
	}
}
