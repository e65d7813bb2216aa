/*
 * App activity that registers its services and interfaces in the inherited m_Services and
 * m_Interfaces lists, then hands over to the parent onCreate. Its two inner callbacks forward
 * online-state and login changes from the online interface to native code through JniLib.
 */
package com.lanlerel.TWDPinball;

import android.os.Bundle;
import android.util.Log;

import com.lanlerel.Interfaces.FlurryInterface;
import com.lanlerel.Interfaces.GoogleGamesLeaderboardInterface;
import com.lanlerel.Interfaces.GoogleGamesOnlineInterface;
import com.lanlerel.Interfaces.GoogleGamesTrophyInterface;
import com.lanlerel.Interfaces.GoogleLicenseCheckerInterface;
import com.lanlerel.Interfaces.GoogleStoreInterface;
import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.Services.GoogleGamesService;
import com.lanlerel.ZenPinball.FacebookHandler;
import com.lanlerel.ZenPinball.FacebookInterface;
import com.lanlerel.ZenPinball.GoogleUserAuthTokenService;
import com.lanlerel.notification.GcmService;
import com.lanlerel.px.JniLib;

import unnamed.banner_2;

public class MainActivity extends com.lanlerel.ZenPinball.MainActivity {
	public void OnEULAAccepted(boolean isSwipeActivated) {
	}

	public MainActivity() {
		// The inherited flag is set in the constructor, before any lifecycle method runs.
		m_useResolutionLimit = true;
	}

	protected void LoadJNILib() {
		System.loadLibrary("jnilib");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		banner_2.showBanner(this);

		// The registration lists are filled before super.onCreate, so they are already complete
		// when the inherited onCreate executes.
		m_Services.add(new GoogleUserAuthTokenService());
		m_Services.add(new GoogleGamesService());
		m_Services.add(new FacebookHandler());
		// GCM
		GcmService gcm = new GcmService(this, "YOUR_GCM_SENDER_ID");
		m_Services.add(gcm);

		GoogleGamesOnlineInterface goo = new GoogleGamesOnlineInterface();

		// Both callbacks are attached before the interface is added, so no state change can arrive
		// while it has no listener.
		goo.setOnlineStateCallback(new JNIOnlineStateCallback());
		goo.setLoginStateCallback(new JNILoginStateCallback());
		m_Interfaces.add(goo);

		m_Interfaces.add(new GoogleGamesLeaderboardInterface(true));
		m_Interfaces.add(new GoogleGamesTrophyInterface());

		m_Interfaces.add(new GoogleStoreInterface());
		m_Interfaces.add(new FacebookInterface());

		m_Interfaces.add(new GoogleLicenseCheckerInterface());
		m_Interfaces.add(new FlurryInterface("YOUR_FLURRY_API_KEY"));

		super.onCreate(savedInstanceState);
	}

	public class JNILoginStateCallback implements OnlineInterface.LoginStateCallback {
		public void onUserLoggedIn(OnlineInterface.UserData data) {
			Log.w("JNILoginStateCallback", "onUserLoggedIn");
			JniLib.onUserLoggedIn(data);
		}

		public void onUserLoggedOut(OnlineInterface.UserData data) {
			Log.w("JNILoginStateCallback", "onUserLoggedOut");
			// The data argument is ignored, and native code always receives null.
			JniLib.onUserLoggedOut(null);
		}
	}

	public class JNIOnlineStateCallback implements OnlineInterface.OnlineStateCallback {
		public void onOnlineStatechanged(boolean online) {
			Log.w("JNIOnlineStateCallback", "online state changed to: " + online);
			// The boolean is passed through unchanged. When OnlineInterface.run fires this, it
			// runs on the polling thread, not the UI thread.
			JniLib.onOnlineStateChanged(online);
		}
	}
}
