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
		// Robolectric runs @Resetter methods only for the shadows of its own providers, not for
		// ShadowJniLib: each test's application clears the engine's record instead.
		ShadowJniLib.reset();
		Intent bind = new Intent(ILicensingService.class.getName()).setPackage("com.android.vending");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", LicensingService.class.getName()), new LicensingService());
	}
}
