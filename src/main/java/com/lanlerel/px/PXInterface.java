package com.lanlerel.px;

import android.content.Intent;
import android.os.Bundle;

/**
 * An interface the engine finds by its type name through PXActivity.getInterface. The activity
 * sets m_Activity before onCreate and hands on its lifecycle calls.
 */
public abstract class PXInterface
{
	protected PXActivity m_Activity;

	public abstract String getTypeName();

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
