package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.licensing.ILicensingService;
import com.lanlerel.store.iab.IabHelper;
import com.lanlerel.store.iab.Inventory;

/**
 * Host glue: the device the game runs on under Robolectric. Its Play Store answers the licence
 * checker's bind intent with LicensingService, which refuses every check.
 */
public class DeviceApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Each test boots the device anew, so the engine stand-in's record starts empty and the
		// billing stand-in's account owns nothing and its catalogue is empty.
		ShadowJniLib.reset();
		IabHelper.STORE = new Inventory();
		Intent bind = new Intent(ILicensingService.class.getName()).setPackage("com.android.vending");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", LicensingService.class.getName()), new LicensingService());
	}
}
