package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google's sign-in: a token request that needs the user's consent first; getIntent
 * is the consent screen.
 */
public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent m_Intent;

	public UserRecoverableAuthException(String message, Intent intent)
	{
		super(message);
		m_Intent = intent;
	}

	public Intent getIntent()
	{
		return new Intent(m_Intent);
	}
}
