package host;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

/**
 * Stand-in for the Play Store's licensing service. It refuses every check: the listener gets
 * NOT_LICENSED with no signed data, later, on another turn of the main looper, as the real one-way
 * binder call answers.
 */
public class LicensingService extends ILicensingService.Stub
{
	private static final int NOT_LICENSED = 1;

	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	@Override
	public void checkLicense(long nonce, String packageName, final ILicenseResultListener listener)
	{
		m_Handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					listener.verifyLicense(NOT_LICENSED, null, null);
				}
				catch (RemoteException e)
				{
				}
			}
		});
	}
}
