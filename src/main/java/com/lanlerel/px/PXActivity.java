/*
 * Subclasses fill the two member lists, and this activity then drives their lifecycle. onCreate
 * runs the LoadJNILib hook first, then gives each member this activity and calls its onCreate.
 * Resume, pause and activity results reach the members after the platform call, and destroy
 * reaches them before it.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns the registered services and interfaces and hands each lifecycle call on to
 * them, services first, in registration order.
 */
public class PXActivity extends Activity
{
	protected List<PXService> m_Services = new ArrayList<PXService>();
	protected List<PXInterface> m_Interfaces = new ArrayList<PXInterface>();

	/**
	 * Linear search that returns the first member whose name matches, or null when none does.
	 */
	public PXInterface getInterface(String typeName)
	{
		for (PXInterface i : m_Interfaces)
		{
			if (typeName.equals(i.getTypeName()))
			{
				return i;
			}
		}
		return null;
	}

	public PXService getService(String serviceName)
	{
		for (PXService s : m_Services)
		{
			if (serviceName.equals(s.getServiceName()))
			{
				return s;
			}
		}
		return null;
	}

	/**
	 * Does nothing here; it runs before any member's onCreate.
	 */
	protected void LoadJNILib()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LoadJNILib();
		for (PXService s : m_Services)
		{
			// Set just before onCreate so that a member can use the activity there. Because
			// services come first, interfaces can fetch a service in their own onCreate.
			s.m_Activity = this;
			s.onCreate(savedInstanceState);
		}
		for (PXInterface i : m_Interfaces)
		{
			i.m_Activity = this;
			i.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (PXService s : m_Services)
		{
			s.onResume();
		}
		for (PXInterface i : m_Interfaces)
		{
			i.onResume();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		for (PXService s : m_Services)
		{
			s.onPause();
		}
		for (PXInterface i : m_Interfaces)
		{
			i.onPause();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Members are torn down while the activity is still intact, before super.onDestroy.
		for (PXService s : m_Services)
		{
			s.onDestroy();
		}
		for (PXInterface i : m_Interfaces)
		{
			i.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (PXService s : m_Services)
		{
			s.onActivityResult(requestCode, resultCode, data);
		}
		for (PXInterface i : m_Interfaces)
		{
			i.onActivityResult(requestCode, resultCode, data);
		}
	}
}
