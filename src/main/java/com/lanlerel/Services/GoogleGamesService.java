package com.lanlerel.Services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.lanlerel.Interfaces.GoogleGamesOnlineInterface;
import com.lanlerel.px.PXInterface;
import com.lanlerel.px.PXService;

/**
 * Service that builds and exposes the GoogleApiClient used by the Google Games interfaces.
 */
public class GoogleGamesService extends PXService
{
	private static String		m_TAG		= "GoogleGamesService";
	private static final boolean m_DEBUG					= false; 

	public static final String			LOGIN_STATE_ID				= "LoginToGGS";
	
  // Request code to use when launching the resolution activity
  public static final int GOOGLE_GAMES_RESOLUTION = 1981;
  public static final int GOOGLE_GAMES_OPEN_ACHIEVEMENTS = 1984;
  public static final int GOOGLE_GAMES_OPEN_LEADERBOARD = 1978;
  
  GoogleApiClient mClient = null;
  
	public void onCreate (Bundle savedInstanceState)
	{
  // create the Google Api Client with access to Plus and Games
  GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_Activity);
  // Games, Plus and AppState APIs with their scopes. The client is only built here, not connected.
  builder.addApi(Games.API)
    .addApi(Plus.API)
    .addApi(AppStateManager.API)
    .addScope(Games.SCOPE_GAMES)
    .addScope(Plus.SCOPE_PLUS_LOGIN)
  	.addScope(AppStateManager.SCOPE_APP_STATE);
  
  mClient = builder.build();
	}
	
	public GoogleApiClient GetGoogleApiClient()
	{
		return mClient;
	}
	
	/**
   * Called when an activity you launched exits, giving you the requestCode
   * you started it with, the resultCode it returned, and any additional
   * data from it.
   * 
   * @param requestCode The integer request code originally supplied to
   *                    startActivityForResult(), allowing you to identify who this
   *                    result came from.
   * @param resultCode The integer result code returned by the child activity
   *                   through its setResult().
   * @param data An Intent, which can return result data to the caller
   *               (various data can be attached to Intent "extras").
   */	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		PXInterface pxi;
		
		switch (requestCode)
		{
			case GoogleGamesService.GOOGLE_GAMES_RESOLUTION:
				// Looked up by the "Online" type name. The cast assumes it is a
				// GoogleGamesOnlineInterface.
				pxi = m_Activity.getInterface("Online");
				if (pxi != null)
				{
					// RESULT_OK retries login. Cancel marks the user logged out and stores 0 under
					// LOGIN_STATE_ID. Other result codes change nothing.
					if (resultCode == Activity.RESULT_OK)
					{
						((GoogleGamesOnlineInterface)pxi).Login();
					}
					else if (resultCode == Activity.RESULT_CANCELED)
					{
						((GoogleGamesOnlineInterface)pxi).OnUserLoggedOut();
						
						SharedPreferences sharedPref = m_Activity.getSharedPreferences("ZEN_PINBALL_THD", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt(GoogleGamesService.LOGIN_STATE_ID, 0);
						// commit() writes synchronously, so the stored state is on disk before
						// returning.
						editor.commit();
					}
				}				
			break;
			
			// Cancelling out of the achievements or leaderboard screen leaves login untouched. Any
			// other non-OK code logs out and notifies.
			case GoogleGamesService.GOOGLE_GAMES_OPEN_ACHIEVEMENTS:
			case GoogleGamesService.GOOGLE_GAMES_OPEN_LEADERBOARD:
				pxi = m_Activity.getInterface("Online");
				if (pxi != null)
				{
					if (resultCode == Activity.RESULT_OK)
					{
						((GoogleGamesOnlineInterface)pxi).Login();
					}
					else if (resultCode != Activity.RESULT_CANCELED)
					{
						((GoogleGamesOnlineInterface)pxi).Logout();
						((GoogleGamesOnlineInterface)pxi).OnUserLoggedOut();
					}
				}							
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lanlerel.px.PXService#getServiceName()
	 */
	@Override
	public String getServiceName()
	{
		return "GoogleGamesService";
	}
}
