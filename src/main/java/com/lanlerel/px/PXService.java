package com.lanlerel.px;

import android.content.Intent;
import android.os.Bundle;

/**
 * A service the engine finds by its name through PXActivity.getService. The activity
 * sets m_Activity before onCreate and hands on its lifecycle calls.
 */
public abstract class PXService
{
	protected PXActivity m_Activity;

	public abstract String getServiceName();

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
