package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/**
 * The trophy (achievement) interface slot.
 */
public class GoogleGamesTrophyInterface extends PXInterface
{
	@Override
	public String getTypeName()
	{
		return "Trophy";
	}
}
