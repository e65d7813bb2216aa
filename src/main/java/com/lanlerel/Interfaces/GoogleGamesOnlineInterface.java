/*
 * Connects the engine's login and online requests to the Google Play Games client that
 * GoogleGamesService owns. onCreate registers this object for the client's connection callbacks.
 * Login starts a connect, and the outcome arrives in onConnected or onConnectionFailed. Those
 * callbacks answer any pending auto-login request through JniLib.onRequestCompleted; onConnected
 * also saves login state 1 and tells m_LoginStateCallback. m_LoginUI decides whether a failed
 * connect may open the sign-in screen. Both dashboard openers show their screen only while
 * connected and start a login otherwise.
 */
package com.lanlerel.Interfaces;

import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.Log;

/**
 * Online state and login through Google Play Games, on the client that GoogleGamesService builds.
 * The login state (1 logged in, 0 cancelled or logged out) is kept under
 * GoogleGamesService.LOGIN_STATE_ID, so that auto login does not ask again after a cancel.
 */
public class GoogleGamesOnlineInterface extends OnlineInterface implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	private static final String TAG = "GoogleGamesOnline";

	private GoogleApiClient m_Client = null;

	/** 0 means no sign-in screen for the current login. */
	private int m_LoginUI = -1;

	/**
	 * Callback id of an auto-login still waiting for the connect result; -1 means none is pending.
	 */
	private int m_AutoLoginCallbackID = -1;

	public class GoogleUserData extends UserData
	{
		private final String m_ID;
		private final String m_Name;

		/**
		 * Copies the id and name when the object is built, so later changes to the player do not
		 * show here.
		 */
		GoogleUserData(Player player)
		{
			m_ID = player.getPlayerId();
			m_Name = player.getDisplayName();
		}

		public String GetUserStringID()
		{
			return m_ID;
		}

		public String GetUserName()
		{
			return m_Name;
		}

		public long GetUserIntID()
		{
			// The engine's numeric id is the hashCode of the string id; GetUserData compares
			// against this same value.
			return m_ID.hashCode();
		}
	}

	//--------------------------------------------
	// PXInterface Methods
	//--------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Services are created before interfaces, so the client exists already.
		m_Client = ((GoogleGamesService) m_Activity.getService("GoogleGamesService")).GetGoogleApiClient();
		// Registered in onCreate, before any Login, so that no connect result can arrive unheard.
		m_Client.registerConnectionCallbacks(this);
		m_Client.registerConnectionFailedListener(this);
		super.onCreate(savedInstanceState);
	}

	//--------------------------------------------
	// Online Methods
	//--------------------------------------------

	@Override
	public void Login(int pLoginUI)
	{
		// Stored before connect because onConnectionFailed reads it. TryAutoLogin passes 0, so a
		// failed auto connect only answers -1 and shows no screen.
		m_LoginUI = pLoginUI;
		m_Client.connect();
	}

	@Override
	public void TryAutoLogin(int pCallbackID)
	{
		// A connected client reports no new connection, so a logged-in user is answered at once.
		if (getLoginState() == 0 || IsLoggedIn())
		{
			// Answers 0 when connected and -1 otherwise. For example, saved state 0 with no
			// connection gives -1 without any connect attempt.
			JniLib.onRequestCompleted(pCallbackID, IsLoggedIn() ? 0 : -1, null);
			return;
		}
		// The id waits here until completeAutoLogin answers it from onConnected or
		// onConnectionFailed.
		m_AutoLoginCallbackID = pCallbackID;
		Login(0);
	}

	@Override
	public void Logout()
	{
		// Signs out only while connected, but the saved state becomes 0 either way, so a later
		// TryAutoLogin answers -1 without connecting.
		if (m_Client.isConnected())
		{
			Games.signOut(m_Client);
			m_Client.disconnect();
		}
		setLoginState(0);
	}

	public void OnUserLoggedOut()
	{
		if (m_LoginStateCallback != null)
		{
			m_LoginStateCallback.onUserLoggedOut(null);
		}
	}

	@Override
	public boolean IsLoggedIn()
	{
		return m_Client.isConnected();
	}

	@Override
	public UserData GetUserData(long pUserID)
	{
		UserData user = GetLoggedInUser();
		// Only the logged-in user can be returned, and only when pUserID equals that user's hashed
		// id; anything else gives null.
		return user != null && user.GetUserIntID() == pUserID ? user : null;
	}

	@Override
	public UserData GetLoggedInUser()
	{
		// Builds a new GoogleUserData on each call, and gives null while disconnected.
		Player player = IsLoggedIn() ? Games.Players.getCurrentPlayer(m_Client) : null;
		return player != null ? new GoogleUserData(player) : null;
	}

	@Override
	public void OpenDashboard()
	{
		OpenDashboardLeaderboards();
	}

	@Override
	public void OpenDashboardLeaderboards()
	{
		if (IsLoggedIn())
		{
			// The request code lets onActivityResult tell this screen's result apart.
			m_Activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(m_Client), GoogleGamesService.GOOGLE_GAMES_OPEN_LEADERBOARD);
		}
		else
		{
			// Starts a login instead; this call does not open the screen once the login succeeds.
			Login();
		}
	}

	@Override
	public void OpenDashboardAchievements()
	{
		if (IsLoggedIn())
		{
			m_Activity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_Client), GoogleGamesService.GOOGLE_GAMES_OPEN_ACHIEVEMENTS);
		}
		else
		{
			Login();
		}
	}

	//--------------------------------------------
	// GoogleApiClient Callbacks
	//--------------------------------------------

	public void onConnected(Bundle connectionHint)
	{
		// State is saved and the pending auto-login answered 0 before the login callback runs.
		setLoginState(1);
		completeAutoLogin(0);
		if (m_LoginStateCallback != null)
		{
			m_LoginStateCallback.onUserLoggedIn(GetLoggedInUser());
		}
	}

	public void onConnectionSuspended(int cause)
	{
		// The client reconnects by itself.
	}

	public void onConnectionFailed(ConnectionResult result)
	{
		// The pending auto-login is answered -1 before any sign-in screen is shown, so it never
		// waits on the user.
		completeAutoLogin(-1);
		// The sign-in screen's result comes back to GoogleGamesService.onActivityResult.
		if (m_LoginUI != 0 && result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(m_Activity, GoogleGamesService.GOOGLE_GAMES_RESOLUTION);
			}
			catch (IntentSender.SendIntentException e)
			{
				// On this failure nothing further is reported.
				Log.w(TAG, "sign-in screen failed to start");
			}
		}
	}

	//--------------------------------------------

	private void completeAutoLogin(int pError)
	{
		if (m_AutoLoginCallbackID != -1)
		{
			JniLib.onRequestCompleted(m_AutoLoginCallbackID, pError, null);
			// Reset so that each request is answered only once.
			m_AutoLoginCallbackID = -1;
		}
	}

	private int getLoginState()
	{
		// Answers -1 when nothing was ever saved, and TryAutoLogin then treats it like a logged-in
		// state and tries to connect.
		return m_Activity.getSharedPreferences("ZEN_PINBALL_THD", Context.MODE_PRIVATE).getInt(GoogleGamesService.LOGIN_STATE_ID, -1);
	}

	private void setLoginState(int pState)
	{
		SharedPreferences.Editor editor = m_Activity.getSharedPreferences("ZEN_PINBALL_THD", Context.MODE_PRIVATE).edit();
		editor.putInt(GoogleGamesService.LOGIN_STATE_ID, pState);
		// commit writes synchronously, so the state is stored before this returns.
		editor.commit();
	}
}
