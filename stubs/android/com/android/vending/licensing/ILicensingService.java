package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play licensing service's binder interface (ILicensingService.aidl), written as
 * Java for an in-process service: asInterface returns the service's own object.
 */
public interface ILicensingService extends IInterface
{
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService
	{
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder obj)
		{
			return obj == null ? null : (ILicensingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
