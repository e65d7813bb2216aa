/*
 * Answers the engine's leaderboard requests from Google Play Games, always through the callback it
 * is given. Each request first fetches the client through getClient and gives up at once when it
 * is null. Otherwise it starts an asynchronous Games.Leaderboards call, whose result callback
 * turns each LeaderboardScore into a ScoreEntry with toEntry. Range, friends and other-player
 * lookups all go through loadScores, which loads the top scores of a collection and then filters
 * them by rank or by player id. A callback gets error 0 with a result, or -1 with a short message.
 */
package com.lanlerel.Interfaces;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.lanlerel.Services.GoogleGamesService;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboards through Google Play Games, on the client that GoogleGamesService builds. The
 * leaderboard id is p_ID as a decimal string. Every call answers -1 when no user is logged in.
 */
public class GoogleGamesLeaderboardInterface extends LeaderboardInterface
{
	/** The most entries one load returns. */
	private static final int MAX_RESULTS = 25;

	/** Kept as the launcher gives it. */
	protected boolean m_Flag;

	public GoogleGamesLeaderboardInterface(boolean p_Flag)
	{
		m_Flag = p_Flag;
	}

	@Override
	public void submitScore(int p_ID, long p_Score, final SubmitScoreCallback p_Callback)
	{
		GoogleApiClient client = getClient();
		if (client == null)
		{
			p_Callback.onFinished(-1, "not logged in");
			return;
		}
		// The callback runs once the server has answered. Its status alone decides between 0 and
		// -1, and no message is passed.
		Games.Leaderboards.submitScoreImmediate(client, String.valueOf(p_ID), p_Score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>()
		{
			public void onResult(Leaderboards.SubmitScoreResult result)
			{
				p_Callback.onFinished(result.getStatus().isSuccess() ? 0 : -1, null);
			}
		});
	}

	@Override
	public void getUserScore(int p_ID, final GetScoreCallback p_Callback)
	{
		GoogleApiClient client = getClient();
		if (client == null)
		{
			p_Callback.onFinished(null, -1, "not logged in");
			return;
		}
		// Asks for the signed-in player's own all-time public entry, so it is found whatever its
		// rank.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, String.valueOf(p_ID), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
			.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
		{
			public void onResult(Leaderboards.LoadPlayerScoreResult result)
			{
				// A failed status and a missing score both end in the same "no score" answer.
				LeaderboardScore score = result.getStatus().isSuccess() ? result.getScore() : null;
				if (score == null)
				{
					p_Callback.onFinished(null, -1, "no score");
				}
				else
				{
					p_Callback.onFinished(toEntry(score), 0, null);
				}
			}
		});
	}

	@Override
	public void getScoreByRange(int p_ID, int p_Range, int p_Index, GetScoreCallback p_Callback)
	{
		// The load size is the last rank wanted, and p_Index is the first rank kept. For example,
		// p_Range 1 with p_Index 2 loads the top 2 (2+1-1) and keeps only rank 2; p_Range 10 with
		// p_Index 1 loads and keeps the top 10.
		loadScores(p_ID, LeaderboardVariant.COLLECTION_PUBLIC, p_Index + p_Range - 1, p_Index, null, p_Callback);
	}

	@Override
	public void getFriendsScore(int p_ID, GetScoreCallback p_Callback)
	{
		// Takes the top 25 of the social collection from rank 1 and answers with all of them as an
		// array.
		loadScores(p_ID, LeaderboardVariant.COLLECTION_SOCIAL, MAX_RESULTS, 1, null, p_Callback);
	}

	@Override
	public void getScoreByOnlineID(int p_ID, OnlineInterface.UserData p_UserData, GetScoreCallback p_Callback)
	{
		getScoreByOnlineID(p_ID, p_UserData.GetUserStringID(), p_Callback);
	}

	@Override
	public void getScoreByOnlineID(int p_ID, String p_OnlineID, GetScoreCallback p_Callback)
	{
		// The signed-in player's own entry is found at any rank; other players within the top scores.
		GoogleApiClient client = getClient();
		// Compares against the signed-in player on every call, so the user's own id takes the
		// any-rank path.
		if (client != null && p_OnlineID != null && p_OnlineID.equals(Games.Players.getCurrentPlayer(client).getPlayerId()))
		{
			getUserScore(p_ID, p_Callback);
			return;
		}
		// Any other player is searched only among the top 25 public scores, so a player ranked
		// lower gets -1 "no score".
		loadScores(p_ID, LeaderboardVariant.COLLECTION_PUBLIC, MAX_RESULTS, 1, p_OnlineID, p_Callback);
	}

	//--------------------------------------------

	private GoogleApiClient getClient()
	{
		GoogleApiClient client = ((GoogleGamesService) m_Activity.getService("GoogleGamesService")).GetGoogleApiClient();
		// A client that is not connected becomes null, which every caller reads as not logged in.
		return client.isConnected() ? client : null;
	}

	/**
	 * Loads the top p_MaxResults scores and answers those ranked p_FromRank or lower as an array,
	 * or, with a player id, that player's entry alone (-1 when it is not there).
	 */
	private void loadScores(int p_ID, int p_Collection, int p_MaxResults, final long p_FromRank, final String p_PlayerID, final GetScoreCallback p_Callback)
	{
		GoogleApiClient client = getClient();
		if (client == null)
		{
			p_Callback.onFinished(null, -1, "not logged in");
			return;
		}
		// p_MaxResults only sets how many top entries are fetched; the rank and player filters run
		// afterwards on what comes back.
		Games.Leaderboards.loadTopScores(client, String.valueOf(p_ID), LeaderboardVariant.TIME_SPAN_ALL_TIME, p_Collection, p_MaxResults)
			.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>()
		{
			public void onResult(Leaderboards.LoadScoresResult result)
			{
				if (!result.getStatus().isSuccess())
				{
					p_Callback.onFinished(null, -1, "load failed");
					return;
				}
				LeaderboardScoreBuffer scores = result.getScores();
				List<ScoreEntry> entries = new ArrayList<ScoreEntry>();
				for (int i = 0; i < scores.getCount(); i++)
				{
					LeaderboardScore score = scores.get(i);
					// Keeps entries at or below p_FromRank, and when a player id is given, only
					// that player's entries.
					if (score.getRank() >= p_FromRank && (p_PlayerID == null || p_PlayerID.equals(score.getScoreHolder().getPlayerId())))
					{
						entries.add(toEntry(score));
					}
				}
				// The buffer is released only after toEntry has copied every kept entry into a
				// plain ScoreEntry, so the answered entries do not depend on it.
				scores.release();
				if (p_PlayerID == null)
				{
					// Without a player id the answer is an array, possibly empty, with error 0.
					p_Callback.onFinished(entries.toArray(new ScoreEntry[0]), 0, null);
				}
				else if (entries.isEmpty())
				{
					p_Callback.onFinished(null, -1, "no score");
				}
				else
				{
					// With a player id the answer is one ScoreEntry rather than an array, so the
					// engine receives two shapes from this method.
					p_Callback.onFinished(entries.get(0), 0, null);
				}
			}
		});
	}

	private static ScoreEntry toEntry(LeaderboardScore score)
	{
		ScoreEntry entry = new ScoreEntry();
		entry.m_Rank = score.getRank();
		entry.m_Score = score.getRawScore();
		entry.m_PlayerID = score.getScoreHolder().getPlayerId();
		entry.m_PlayerName = score.getScoreHolder().getDisplayName();
		return entry;
	}
}
