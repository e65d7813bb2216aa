/*
 * Checks the app's license through the Play Store licensing service and reports each outcome to
 * native code through JniLib.onRequestCompleted under the caller's callback ID. verifyGameLicense
 * builds a request. checkLicense binds the service on demand and queues the request until
 * onServiceConnected. runChecks then moves queued requests into the in-progress set and issues one
 * remote call each, with its own ResultListener. Each sent request ends either through
 * verifyLicense or through a 10-second timeout on a private handler thread, and cleanupRequest
 * unbinds the service once nothing is in progress, so the next check binds again.
 */
package com.lanlerel.Interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class GoogleLicenseCheckerInterface extends PXInterface implements ServiceConnection
{
	/**
	 * State for one check: the input from verifyGameLicense, plus the error code, signed data and
	 * signature filled in when it ends; this same object is handed to native code as the result
	 * data.
	 */
	private class LicenseRequest
	{
		public int m_CallbackID = -1;
		public int m_ErrorCode = -1;
		public String m_PackageName = null;
		public long m_Nonce = 0L;
		public String m_SignedData = null;
		public String m_Signature = null;
	}

	/**
	 * Receives one request's answer from the licensing service and arms a timeout as soon as it is
	 * built, so every request sent by runChecks ends either in verifyLicense or in the timeout.
	 */
	private class ResultListener extends ILicenseResultListener.Stub
	{
		private final LicenseRequest m_Request;
		private Runnable m_OnTimeout;

		public ResultListener(LicenseRequest request)
		{
			m_Request = request;

			// After TIMEOUT_MS without an answer, the request is reported with -3 and dropped from
			// the in-progress set, which unbinds the service if it was the last one.
			m_OnTimeout = new Runnable()
			{
				@Override
				public void run()
				{
					onRequestFailed(m_Request, -3);
					cleanupRequest(m_Request);
				}
			};

			startTimeout();
		}

		private void clearTimeout()
		{
			m_Handler.removeCallbacks(m_OnTimeout);
		}

		private void startTimeout()
		{
			m_Handler.postDelayed(m_OnTimeout, TIMEOUT_MS);
		}

		/**
		 * Called by the service with its response; the timeout is cancelled first so the same
		 * request is not also reported as -3 later.
		 */
		public void verifyLicense(int errorCode, String signedData, String signature)
		{
			clearTimeout();

			m_Request.m_ErrorCode = errorCode;
			m_Request.m_SignedData = signedData;
			m_Request.m_Signature = signature;

			// Keeps the last response so that GetDebugSignedData and GetDebugSignature return it.
			mDebugSignedData = signedData;
			mDebugSignature = signature;

			// Only LICENSED (0) and LICENSED_OLD_KEY (2) report 0; any other code, e.g.
			// NOT_LICENSED (1), reports -1, while the service's own code stays readable in
			// m_ErrorCode.
			switch (errorCode)
			{
				case LICENSED:
				case LICENSED_OLD_KEY:
				{
					JniLib.onRequestCompleted(m_Request.m_CallbackID, 0, m_Request);
					break;
				}
				default:
					JniLib.onRequestCompleted(m_Request.m_CallbackID, -1, m_Request);
					break;
			}

			cleanupRequest(m_Request);
		}
	}

	private static final String TAG = "GoogleLicenseChecker";
	private static final boolean m_DEBUG = false;

	/**
	 * Result codes.
	 */
	private static final int LICENSED = 0;
	private static final int NOT_LICENSED = 1;
	private static final int LICENSED_OLD_KEY = 2;
	private static final int ERROR_NOT_MARKET_MANAGED = 3;
	private static final int ERROR_SERVER_FAILURE = 4;
	private static final int ERROR_OVER_QUOTA = 5;

	private static final int ERROR_CONTACTING_SERVER = 0x101;
	private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
	private static final int ERROR_NON_MATCHING_UID = 0x103;

	/**
	 * 10 * 1000 ms: a request still unanswered after 10 seconds is failed by its ResultListener's
	 * timeout.
	 */
	private static final int TIMEOUT_MS = 10 * 1000;

	/**
	 * Set by onServiceConnected and cleared on disconnect or unbind; null means the next
	 * checkLicense must bind first.
	 */
	private ILicensingService m_Service = null;

	/**
	 * A FIFO queue of the license requests waiting for the service.
	 */
	private final Queue<LicenseRequest> m_PendingChecks = new LinkedList<LicenseRequest>();

	/**
	 * Requests sent to the service that have not yet been answered or timed out; the service is
	 * unbound only when this becomes empty.
	 */
	private final Set<LicenseRequest> m_ChecksInProgress = new HashSet<LicenseRequest>();

	/**
	 * Posts the timeouts to the thread created in the constructor.
	 */
	private Handler m_Handler = null;

	/**
	 * Entry point for native code; cbIndex is the ID echoed back with the result.
	 */
	public void verifyGameLicense(String packageName, long nonce, int cbIndex)
	{
		LicenseRequest request = new LicenseRequest();
		request.m_PackageName = packageName;
		request.m_Nonce = nonce;
		request.m_CallbackID = cbIndex;

		checkLicense(request);
	}

	//------------------------------------------------------------------------------------------

	private String mDebugSignedData = "AAAA";
	private String mDebugSignature = "BBB";

	public GoogleLicenseCheckerInterface()
	{
		// This background thread lives until onDestroy quits its looper.
		HandlerThread thread = new HandlerThread(TAG + "_BackgroundThread");
		thread.start();
		m_Handler = new Handler(thread.getLooper());
	}

	public String GetDebugSignedData()
	{
		return mDebugSignedData;
	}

	public String GetDebugSignature()
	{
		return mDebugSignature;
	}

	//------------------------------------------------------------------------------------------
	// ServiceConnection Methods
	//------------------------------------------------------------------------------------------

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service)
	{
		// Wraps the binder, then sends every request that was queued while binding.
		m_Service = ILicensingService.Stub.asInterface(service);

		runChecks();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name)
	{
		// Clearing the proxy makes the next checkLicense bind again.
		m_Service = null;
	}

	//------------------------------------------------------------------------------------------
	// PXInterface Methods
	//------------------------------------------------------------------------------------------

	@Override
	public String getTypeName()
	{
		return "LicenseChecker";
	}

	@Override
	public synchronized void onDestroy()
	{
		cleanupService();
		// Quitting after unbinding stops the handler thread, so any timeouts still posted never
		// run.
		m_Handler.getLooper().quit();
	}

	//------------------------------------------------------------------------------------------

	/**
	 * Queues a license check, binding to the licensing service first if needed.
	 *
	 * @param request The license request to check
	 */
	private synchronized void checkLicense(LicenseRequest request)
	{
		// Without a connection, the request waits in the queue only if binding started; if
		// bindService returns false or throws SecurityException, it is reported at once with -1
		// and never enters the in-progress set.
		if (m_Service == null)
		{
			try
			{
				Intent intent = new Intent(ILicensingService.class.getName());
				intent.setPackage("com.android.vending");

				boolean bound = m_Activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
				if (bound)
				{
					m_PendingChecks.offer(request);
					return;
				}
			}
			catch (SecurityException e)
			{
			}

			onRequestFailed(request, -1);
		}
		else
		{
			m_PendingChecks.offer(request);
			runChecks();
		}
	}

	/**
	 * If the service is connected, go through the list of in progress checks until all are complete.
	 */
	private void runChecks()
	{
		LicenseRequest request;

		while ((request = m_PendingChecks.poll()) != null)
		{
			m_ChecksInProgress.add(request);
			// The listener's constructor already starts the timeout, before the remote call is
			// made.
			ResultListener listener = new ResultListener(request);

			try
			{
				m_Service.checkLicense(request.m_Nonce, request.m_PackageName, listener);
			}
			catch (RemoteException e)
			{
				// A failed remote call reports error code 2 for this request, and only that: its
				// timeout is cancelled and it is no longer in progress.
				listener.clearTimeout();
				m_ChecksInProgress.remove(request);
				onRequestFailed(request, 2);
			}
		}

		// Unbinds when every call failed, as cleanupRequest does once no check is in progress.
		if (m_ChecksInProgress.isEmpty())
		{
			cleanupService();
		}
	}

	/**
	 * Called when an app is no longer using the service, to unbind it.
	 */
	private void cleanupService()
	{
		// unbindService throws IllegalArgumentException for a connection that is not registered;
		// that is ignored and the proxy is still cleared.
		if (m_Service != null)
		{
			try
			{
				m_Activity.unbindService(this);
			}
			catch (IllegalArgumentException e)
			{
			}

			m_Service = null;
		}
	}

	/**
	 * Called when a request has finished; unbinds the service once no checks are in progress.
	 *
	 * @param request
	 *            The finished license request
	 */
	private synchronized void cleanupRequest(LicenseRequest request)
	{
		m_ChecksInProgress.remove(request);

		if (m_ChecksInProgress.isEmpty())
		{
			cleanupService();
		}
	}

	/**
	 * Stores the code in the request and reports it as the result code, with the request itself as
	 * the data.
	 */
	private void onRequestFailed(LicenseRequest request, int errorCode)
	{
		request.m_ErrorCode = errorCode;

		JniLib.onRequestCompleted(request.m_CallbackID, errorCode, request);
	}
}
