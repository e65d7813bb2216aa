/*
 * Runs the game under Robolectric and checks the Google Play Games online and leaderboard
 * interfaces by the calls they make to JniLib, as ShadowJniLib records them. Each test starts a
 * fresh game in start(). Engine.await and Engine.request run the main looper until the expected
 * call has arrived, so asynchronous answers are waited for rather than assumed.
 */
package com.lanlerel.Interfaces;

import static android.app.Activity.*;
import static com.lanlerel.Services.GoogleGamesService.LOGIN_STATE_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.lanlerel.Engine;
import com.lanlerel.TWDPinball.MainActivity;

import host.ShadowJniLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest
{
	MainActivity game;
	GoogleGamesOnlineInterface online;

	@Before
	public void start()
	{
		game = Engine.startGame();
		online = (GoogleGamesOnlineInterface) game.getInterface("Online");
	}

	void addAccount()
	{
		// Tests add this account before the logins they expect to succeed.
		shadowOf(AccountManager.get(game)).addAccount(new Account("a@b.com", "com.google"));
	}

	void screen(int result)
	{
		shadowOf(Looper.getMainLooper()).idle();
		// Idles first so that the activity started for result exists, then answers it with the
		// given code, such as RESULT_CANCELED for a cancelled sign-in.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, result, null);
	}

	long reports(boolean b)
	{
		return ShadowJniLib.calls("onOnlineStateChanged").stream().filter(c -> c.args[0].equals(b)).count();
	}

	/** Until the poll sees state; online, until each polling game that went offline is back. */
	void poll(boolean state) throws Exception
	{
		// Gives up after about 10 s (500 × 20 ms). When waiting for online, it also waits until
		// true reports catch up with false ones, so one offline report needs one online report.
		for (int i = 0; i < 500 && (online.IsOnline() != state || state && reports(true) < reports(false)); i++)
		{
			Thread.sleep(20);
		}
		assertEquals(state, online.IsOnline());
	}

	@Test
	public void reportsOnlineState() throws Exception
	{
		var cm = game.getSystemService(ConnectivityManager.class);
		var net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		poll(false);
		shadowOf(cm).setActiveNetworkInfo(net);
		poll(true);
		assertTrue(reports(true) > 0);
		// While online, checkOnlineState adds exactly one more true report.
		online.checkOnlineState();
		assertEquals(reports(false) + 1, reports(true));
	}

	@Test
	public void signInScreen()
	{
		// With no account and no saved state, auto login connects without a sign-in screen,
		// answers -1 and starts no activity.
		online.TryAutoLogin(1);
		assertEquals(-1, Engine.request(1)[1]);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		online.Login();
		screen(RESULT_CANCELED);
		Engine.await("onUserLoggedOut", 1);
		// The cancel left saved state 0, so this answer arrives at once; the second
		// onRequestCompleted is already recorded without waiting.
		online.TryAutoLogin(2);
		assertEquals(-1, ShadowJniLib.calls("onRequestCompleted").get(1).args[1]);
		online.Login();
		shadowOf(Looper.getMainLooper()).idle();
		addAccount();
		screen(RESULT_OK);
		Engine.await("onUserLoggedIn", 1);
		// A new game keeps the saved state 1, so auto login now answers 0.
		start();
		online.TryAutoLogin(3);
		assertEquals(0, Engine.request(3)[1]);
	}

	@Test
	public void logsInAndOut()
	{
		addAccount();
		// Not logged in, so the dashboard call logs in instead.
		online.OpenDashboardAchievements();
		assertEquals("a", ((OnlineInterface.UserData) Engine.await("onUserLoggedIn", 1).args[0]).GetUserName());
		online.checkUserLoginState();
		Engine.await("onUserLoggedIn", 2);
		online.TryAutoLogin(4);
		assertEquals(0, Engine.request(4)[1]);
		online.OpenDashboard();
		// The test expects this leaderboard screen result to log out, disconnect and save state 0;
		// the getInt default of 1 makes a missing key fail.
		screen(RESULT_FIRST_USER);
		Engine.await("onUserLoggedOut", 1);
		assertFalse(online.IsLoggedIn());
		assertEquals(0, game.getSharedPreferences("ZEN_PINBALL_THD", 0).getInt(LOGIN_STATE_ID, 1));
	}

	static void check(int cb, String expected)
	{
		Object r = Engine.request(cb)[2];
		String s = "";
		// A single entry is wrapped into an array so that both answer shapes format alike.
		for (ScoreEntry e : r instanceof ScoreEntry one ? new ScoreEntry[] { one } : (ScoreEntry[]) r)
		{
			s += e.m_Rank + ":" + e.m_Score + ":" + e.m_PlayerID + ":" + e.m_PlayerName + " ";
		}
		assertEquals(expected, s);
	}

	@Test
	public void leaderboards()
	{
		var board = (LeaderboardInterface) game.getInterface("Leaderboard");
		// Before login, each of these three requests answers -1.
		board.submitScore(66, 5, 1);
		board.getUserScore(66, 2);
		board.getFriendsScore(66, 3);
		for (int cb = 1; cb <= 3; cb++)
		{
			assertEquals(-1, Engine.request(cb)[1]);
		}
		addAccount();
		online.Login();
		Engine.await("onUserLoggedIn", 1);
		// p2 shows up in the friends answer and p3 does not, so the last argument decides social
		// membership.
		Leaderboards.addScore("66", new Player("p2", "Bo"), 500, true);
		Leaderboards.addScore("66", new Player("p3", "Cy"), 300, false);
		// Later answers show 400 at rank 2, so the lower 100 does not replace it.
		board.submitScore(66, 400, 4);
		board.submitScore(66, 100, 5);
		assertEquals(0, Engine.request(5)[1]);
		String me = "2:400:" + online.GetLoggedInUser().GetUserStringID() + ":a ";
		board.getUserScore(66, 6);
		check(6, me);
		// Range 1 from index 2 keeps only the rank-2 entry.
		board.getScoreByRange(66, 1, 2, 7);
		check(7, me);
		board.getFriendsScore(66, 8);
		check(8, "1:500:p2:Bo " + me);
		// Twenty-five higher scores push the player down to rank 27.
		for (int i = 0; i < 25; i++)
		{
			Leaderboards.addScore("66", new Player("t" + i, "T"), 1000 + i, false);
		}
		board.getScoreByOnlineID(66, online.GetLoggedInUser(), 9);
		// "27" plus me.substring(1) turns "2:400:…" into "27:400:…". The player's own entry is
		// found through getUserScore even outside the top 25.
		check(9, "27" + me.substring(1));
		// No player "p9" has a score, so the answer is -1.
		board.getScoreByOnlineID(66, "p9", 10);
		assertEquals(-1, Engine.request(10)[1]);
	}
}
