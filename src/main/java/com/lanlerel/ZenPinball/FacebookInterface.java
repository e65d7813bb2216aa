/*
 * Fills the interface slot named "Facebook"; it adds nothing beyond its type name.
 */
package com.lanlerel.ZenPinball;

import com.lanlerel.px.PXInterface;

/**
 * The Facebook interface slot.
 */
public class FacebookInterface extends PXInterface
{
	@Override
	public String getTypeName()
	{
		return "Facebook";
	}
}
