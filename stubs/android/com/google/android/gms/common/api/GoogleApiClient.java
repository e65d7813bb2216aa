package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' client, with a plain sign-in: connecting succeeds when the
 * device has a Google account, signing in a player made from it, and fails with the sign-in
 * screen as its resolution when there is none. Callbacks come later on the main looper.
 */
public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final Context m_Context;

		public Builder(Context context)
		{
			m_Context = context;
		}

		/**
		 * Ignores the API, unlike Play services, whose builder adds it to the client.
		 */
		public Builder addApi(Api api)
		{
			return this;
		}

		/**
		 * Ignores the scope too; connecting here never asks consent for it.
		 */
		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(m_Context);
		}
	}

	private final Context m_Context;
	private final List<ConnectionCallbacks> m_Callbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> m_FailedListeners = new ArrayList<OnConnectionFailedListener>();
	private Player m_Player;

	private GoogleApiClient(Context context)
	{
		m_Context = context;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callbacks)
	{
		m_Callbacks.add(callbacks);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener)
	{
		m_FailedListeners.add(listener);
	}

	public void connect()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (m_Player != null)
				{
					return;
				}
				Account[] accounts = AccountManager.get(m_Context).getAccountsByType("com.google");
				if (accounts.length > 0)
				{
					String name = accounts[0].name;
					// The id comes from the account name's hash, not a Play Games server, so one
					// account always gives one player.
					m_Player = new Player("g" + Integer.toHexString(name.hashCode()), name.split("@")[0]);
					for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(m_Callbacks))
					{
						callbacks.onConnected(null);
					}
				}
				else
				{
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							new Intent("com.google.android.gms.SIGN_IN"));
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(m_FailedListeners))
					{
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public void disconnect()
	{
		m_Player = null;
	}

	public boolean isConnected()
	{
		return m_Player != null;
	}

	/** The signed-in player, for the Games APIs. */
	public Player getPlayer()
	{
		return m_Player;
	}
}
