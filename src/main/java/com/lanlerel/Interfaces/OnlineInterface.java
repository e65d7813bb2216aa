/*
 * Base class for an online back end that tracks network connectivity and reports it, and the
 * user's login state, to registered callbacks. Request results go to native code through
 * JniLib.onRequestCompleted, keyed by a callback ID, with 0 for success and -1 for failure.
 * onCreate must run before onResume, because the polling thread started there reads the
 * ConnectivityManager that onCreate stores. onResume starts a thread that polls once a second, and
 * onPause stops it by clearing a flag.
 */
package com.lanlerel.Interfaces;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class OnlineInterface extends PXInterface implements Runnable
{
	private static String	m_TAG	= "OnlineInterface";
	private static final boolean m_DEBUG = true;
	
	
	protected ConnectivityManager m_ConMgr = null;
	
	protected boolean m_Online = false;
	protected OnlineStateCallback m_OnlineStateCallback = null;
	protected LoginStateCallback m_LoginStateCallback = null;
	/**
	 * Both fields are volatile because the UI thread writes them and the polling thread reads them
	 * in its loop condition.
	 */
	private volatile boolean m_ThreadRunning = false;
	private volatile Thread m_Thread = null;
	
	public static interface OnlineStateCallback
	{
		public void onOnlineStatechanged(boolean state);
	}
	
	public static interface LoginStateCallback
	{
		public void onUserLoggedIn(UserData data);
		public void onUserLoggedOut(UserData data);
	}
	
	public void setOnlineStateCallback(OnlineStateCallback callback)
	{
		m_OnlineStateCallback = callback;
	}
	
	public void setLoginStateCallback(LoginStateCallback callback)
	{
		m_LoginStateCallback = callback;
	}
	
	public String getTypeName()
	{
		return "Online";
	}

	public abstract void Login(int pLoginUI);
	
	public void Login()
	{
		// -1 is the pLoginUI value passed when the caller gives none.
		Login(-1);
	}
	
	public abstract void Logout();
	public abstract boolean IsLoggedIn();

	public abstract void TryAutoLogin (int pCallbackID);

	public abstract UserData GetUserData(long pUserID);

	public void getUserAvatar(long pUserID, int pCallbackID)
	{
		// This default reports failure (-1) at once, on the caller's thread.
		JniLib.onRequestCompleted(pCallbackID, -1, null);	
	}
	
	public abstract UserData GetLoggedInUser();
	
	/**
	 * Each call starts its own thread. The result is 0 only on HTTP 200, and -1 for any other
	 * status or any exception, including a connect timeout after 30000 ms.
	 */
	public void checkInternetConnection(final int pCallbackID)
	{
		Runnable checkTask = new Runnable()
		{
			public void run() 
			{
				HttpURLConnection urlc = null;
				try {
					URL url = new URL("http://www.google.com");
					urlc = (HttpURLConnection) url.openConnection();

					urlc.setRequestProperty("User-Agent", "Android Application");
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(30000);
					urlc.connect();

					if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) 
					{
						JniLib.onRequestCompleted(pCallbackID, 0, null);	
					} 
					else
					{
						JniLib.onRequestCompleted(pCallbackID, -1, null);
					}
				} 
				catch (Exception e) 
				{
					System.out.println(e);

					JniLib.onRequestCompleted(pCallbackID, -1, null);
				}
				finally
				{
					// The connection is released in every outcome, including when connect()
					// throws.
					if (urlc != null)
						urlc.disconnect();
				}

			}	
		};
		new Thread(checkTask).start();
	}
	
	/**
	 * Reports the cached m_Online value without querying the network again.
	 */
	public void checkOnlineState()
	{
		if (m_OnlineStateCallback != null)
			m_OnlineStateCallback.onOnlineStatechanged(m_Online);
	}
	
	public void checkUserLoginState()
	{
		if (IsLoggedIn())
		{
			if (m_LoginStateCallback != null)
				m_LoginStateCallback.onUserLoggedIn(GetLoggedInUser());
		}
		else
		{
			// The logged-out callback always receives null as its data.
			if (m_LoginStateCallback != null)
				m_LoginStateCallback.onUserLoggedOut(null);
		}
	}
	
	public void	onCreate (Bundle savedInstanceState)
	{
		// m_Activity comes from PXInterface, and run() uses the m_ConMgr stored here.
		m_ConMgr = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = m_ConMgr.getActiveNetworkInfo();		
		if (netInfo != null && netInfo.isConnected()) 
		{
			m_Online = true; 
		} 
		else 	
		{
			m_Online = false; 
		}
	}
	
	public void	onResume ()
	{
		// The flag is set before start() so the new thread's first loop check passes.
		m_ThreadRunning = true;
		m_Thread = new Thread(this);
		m_Thread.start();	
	}
	
	public String getAdvertisingID()
	{
		return "-1";
	}
	
	public void onPause ()
	{
		// The thread is not joined; it stops at its next loop check, within about a second.
		m_ThreadRunning = false;
	}
	
	public boolean IsOnline()
	{
		return m_Online;
	}
	
	public abstract void OpenDashboard();
	public abstract void OpenDashboardLeaderboards();
	public abstract void OpenDashboardAchievements();
	
	public void run()
	{
		// The identity check makes an older thread exit once a later onResume has replaced
		// m_Thread, so only one thread keeps polling.
		while (m_ThreadRunning && m_Thread == Thread.currentThread())
		{
			NetworkInfo netInfo = m_ConMgr.getActiveNetworkInfo();
			boolean newOnline = netInfo != null && netInfo.isConnected();
			
			// XOR is true only when the states differ. Going from false to true fires the callback
			// once with true, and it does not fire again while the state stays true.
			if (m_Online ^ newOnline)
			{
				Log.e(m_TAG, "online state changed to: " + newOnline);
			
				m_Online = newOnline;
				
				if (m_OnlineStateCallback != null)
					m_OnlineStateCallback.onOnlineStatechanged(m_Online);
			}
			
            try {
                // An interrupt is ignored; the loop condition alone decides when polling ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
		}
	}
	
	public abstract class UserData
	{
		public abstract String GetUserStringID();
		public abstract String GetUserName();
		public abstract long GetUserIntID();
	}
}
