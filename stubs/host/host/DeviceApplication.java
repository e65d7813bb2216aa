package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.licensing.ILicensingService;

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
		// Each test boots the device anew, so the engine stand-in's record starts empty.
		ShadowJniLib.reset();
		Intent bind = new Intent(ILicensingService.class.getName()).setPackage("com.android.vending");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", LicensingService.class.getName()), new LicensingService());
	}
}
