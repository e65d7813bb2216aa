package com.google.android.gms.auth;

/**
 * Stand-in for Google's sign-in: a token request that failed.
 */
public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String message)
	{
		super(message);
	}
}
