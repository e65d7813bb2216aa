/*
 * Registers a service named "Facebook" with no behaviour of its own.
 */
package com.lanlerel.ZenPinball;

import com.lanlerel.px.PXService;

/**
 * The Facebook service slot.
 */
public class FacebookHandler extends PXService
{
	@Override
	public String getServiceName()
	{
		return "Facebook";
	}
}
