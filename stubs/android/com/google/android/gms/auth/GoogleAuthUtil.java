package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google's sign-in: issues a new token for an account and scope and remembers it
 * until clearToken forgets it. Consent is granted unless a test's own call makes the next request
 * ask for it.
 */
public final class GoogleAuthUtil
{
	private static final Map<String, String> s_Tokens = new HashMap<String, String>();
	private static boolean s_AskConsent = false;

	/** The next request asks for the user's consent instead of answering. */
	public static synchronized void askConsentOnNextRequest()
	{
		s_AskConsent = true;
	}

	public static synchronized String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException
	{
		if (s_AskConsent)
		{
			s_AskConsent = false;
			throw new UserRecoverableAuthException("NeedPermission",
					new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", accountName).putExtra("scope", scope));
		}
		String key = accountName + " " + scope;
		String token = s_Tokens.get(key);
		if (token == null)
		{
			s_Tokens.put(key, token = UUID.randomUUID().toString());
		}
		return token;
	}

	public static synchronized void clearToken(Context context, String token) throws GoogleAuthException, IOException
	{
		s_Tokens.values().remove(token);
	}
}
