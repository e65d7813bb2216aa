/*
 * Gets an OAuth token with the email scope for the device's first Google account and reports it to
 * native code through JniLib.onRequestCompleted, with status 0 and a UserInfo, or -1 on failure.
 * The token request runs on a new thread because GoogleAuthUtil.getToken blocks. When the user
 * must grant consent, the callback ID is parked in m_TokenCallbackID and the consent screen is
 * launched. onActivityResult then either retries getToken or reports failure.
 */
package com.lanlerel.ZenPinball;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.lanlerel.Interfaces.GoogleUserAuthTokenInterface;
import com.lanlerel.px.JniLib;

import java.io.IOException;

public class GoogleUserAuthTokenService extends GoogleUserAuthTokenInterface
{
	class UserInfo
	{
		public String m_Token;
		public String m_Email;
		public String m_Name;

		UserInfo( Account account, String token )
		{
			m_Token = token;
			m_Email = account.name;

			String[] components = m_Email.split( "@" );
			if( components.length > 0 && components[0] != null )
			{
				m_Name = components[0];
			}
			else
			{
				m_Name = m_Email;
			}
		}
	}

	private final static int ACTIVITY_REQUEST_PERMISSION = 1234;

	private int m_TokenCallbackID;

	@Override
	public boolean clearToken( String token )
	{
		// true only if clearToken didn't throw.
		boolean result = false;
		try
		{
			GoogleAuthUtil.clearToken( m_Activity, token );
			result = true;
		}
		catch( Exception e )
		{
		}
		return result;
	}

	public void getAuthToken( int pCallback )
	{
		getToken( pCallback );
	}

	@Override
	public void getToken( final int pCallback )
	{

		AccountManager accountManager = AccountManager.get( m_Activity );
		Account[] accounts = accountManager.getAccountsByType( "com.google" );
		if( accounts.length == 0 )
		{
			JniLib.onRequestCompleted( pCallback, -1, null );
		}
		else
		{
			final Account account = accounts[0];

			// We create a Thread that will ask Google services for data.
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{

						String scope = "oauth2:email";
						String token = GoogleAuthUtil.getToken( m_Activity, account.name, scope );

						UserInfo userInfo = new UserInfo( account, token );
						JniLib.onRequestCompleted(pCallback, 0, userInfo );

					}
					catch( UserRecoverableAuthException e )
					{
						// Parked here so onActivityResult can finish this request after the
						// consent screen closes.
						m_TokenCallbackID = pCallback;
						m_Activity.startActivityForResult( e.getIntent(), ACTIVITY_REQUEST_PERMISSION );
					}
					catch( IOException | GoogleAuthException e )
					{
						JniLib.onRequestCompleted(  pCallback, -1, null );
					}
					catch( Exception e )
					{
						// Error. We call the Native side with null data.
						JniLib.onRequestCompleted( pCallback, -1, null );
					}
				}
			} ).start();
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode == ACTIVITY_REQUEST_PERMISSION && m_TokenCallbackID != -1 )
		{
			if( resultCode == Activity.RESULT_OK )
			{
				getToken( m_TokenCallbackID );
			}
			else
			{
				JniLib.onRequestCompleted( m_TokenCallbackID, -1, 64 );
			}

			// Reset so a later result with the same request code is ignored.
			m_TokenCallbackID = -1;
		}
	}
}
