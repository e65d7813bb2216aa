package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: an OAuth scope that a GoogleApiClient asks for.
 */
public final class Scope
{
	private final String m_Uri;

	public Scope(String scopeUri)
	{
		m_Uri = scopeUri;
	}

	@Override
	public String toString()
	{
		return m_Uri;
	}
}
