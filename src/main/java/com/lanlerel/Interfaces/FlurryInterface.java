package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/**
 * The analytics interface slot, with its API key.
 */
public class FlurryInterface extends PXInterface
{
	protected String m_ApiKey;

	public FlurryInterface(String apiKey)
	{
		m_ApiKey = apiKey;
	}

	@Override
	public String getTypeName()
	{
		return "Flurry";
	}
}
