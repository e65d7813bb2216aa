/*
 * Handles push-notification registration and settings for the game. The constructor checks Google
 * Play Services and loads the stored token, enabled flag and app version from shared preferences.
 * When no usable token remains, it starts a background task that gets a token from GCM, posts it
 * to the push backend, and only then saves it. The lifecycle hooks create the NotificationsService
 * used for local alarms and flip NotificationInstance.m_AppRunning so the receiver knows whether
 * to forward or display messages. On resume they also pass cached messages on to native code.
 */
package com.lanlerel.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.px.PXService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GcmService extends PXService {
	
	private static final String TAG = "GCM";

	/**
	 * Static so that NotificationInstance, which holds no reference to this service, can set it
	 * from onReceive.
	 */
	private static boolean mGameFocused = false;

	public static void SetGameFocused(final boolean focused) {
		mGameFocused = focused;
	}
	
	/**
	 * Null until onCreate runs, so setNotification and disabling push both require onCreate to
	 * have been called first.
	 */
	private NotificationsService mNotificationsService;
	
	private GoogleCloudMessaging gcm;
	private String m_SenderId;

	/**
	 * Volatile because the registration task writes it on a worker thread while getToken and the
	 * constructor read it on the caller's thread.
	 */
	private volatile String m_RegId;
	private String m_AppName;
	
	private boolean m_NotificationsEnabled;
	
	private boolean m_GameStartedViaPushNotification;
	private String m_MessageId;
	private String m_MessageText;
	private String m_MessagePayload;
	/**
	 * Cache size recorded at the last checkPushPayload, lowered by one for each successful claim.
	 */
	private int m_ProcessedNotificationCount = 0;

	private MainActivity mActivity;

	// The push backend that registrations are posted to; tests point it at a local server.
	static String m_BackendURL = "https://www.push-backend.example/push_notification/register_token.php";

	public GcmService(final MainActivity activity, final String senderId) {
		mActivity = activity; 
		m_SenderId = senderId;
		m_NotificationsEnabled = false;
		m_GameStartedViaPushNotification = false;
		
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(mActivity);
			getValues();
			// getValues blanks the token when the app version changed, so an upgrade also triggers
			// registration here.
			if (m_RegId.isEmpty()) { registerInBackground(); }
			Log.i(TAG, "Push enabled: " + m_NotificationsEnabled);
			Log.i(TAG, "Push token: " + m_RegId);
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}
	
	public boolean IsGameFocused() {
		return mGameFocused;
	}
	
	/**
	 * Returns the launching message id only once: after setPushPayload("42", ...) the first call
	 * returns "42", and later calls return "" until another payload is set.
	 */
	public String IsGameStartedViaPushNotification() {
		if (m_GameStartedViaPushNotification) {
			m_GameStartedViaPushNotification = false;
			return m_MessageId;
		} else {
			return "";
		}
	}

	public void claimNotification(String token){
		// The count only drops when GcmCache reports that the claim succeeded.
		if(GcmCache.ClaimMessage(mActivity, token)){
			m_ProcessedNotificationCount--;
		}
	}

	public String getToken(){
		return m_RegId;
	}
	
	public boolean isPushNotificationsEnabled() {
		return m_NotificationsEnabled;
	}

	/**
	 * Hands native code the count recorded at the previous check, minus claims, then records the
	 * new cache size for the next call.
	 */
	public void checkPushPayload() {
		GcmCache.ReadMessages(mActivity);
		GcmCache.NotifyNative(mActivity, m_ProcessedNotificationCount);
		m_ProcessedNotificationCount = GcmCache.GetCacheSize();
	}

	public void setNotification(String title, String message, int time, boolean repeating, int id) {
		mNotificationsService.setNotification(title, message, time, repeating, id);
	}

	/**
	 * The flag is persisted before cancelling, so NotificationInstance.processNotification sees
	 * the new "push_enabled" value on later broadcasts.
	 */
	public void setPushNotificationsEnabled(boolean enabled) {
		m_NotificationsEnabled = enabled;
		storeValues();
		if (!m_NotificationsEnabled) {
			mNotificationsService.cancelNotifications();
		}
	}

	public void setPushPayload(String id, String messageText, String messagePayload) {
		m_MessageId = id;
		m_MessageText = messageText;
		m_MessagePayload = messagePayload;
		m_GameStartedViaPushNotification = true;
	}

	/**
	 * Returns false for any result other than SUCCESS; user-recoverable errors also show the Play
	 * Services resolution dialog, while others only log.
	 */
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, 9000).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	private static int getAppVersion(final Context context) {
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private SharedPreferences getGcmPreferences(final Context context) {
		if (m_AppName == null) { m_AppName = mActivity.GetSimpleName(context); }
		return mActivity.getSharedPreferences(m_AppName, Context.MODE_PRIVATE);
	}
	
	private void getValues() {
		final SharedPreferences prefs = getGcmPreferences(mActivity);
		m_RegId = prefs.getString("registration_id", "");
		m_NotificationsEnabled = prefs.getBoolean("push_enabled", true);
		// Integer.MIN_VALUE as the default makes a missing entry read as a version change, which
		// blanks the token and forces registration.
		final int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		final int currentVersion = getAppVersion(mActivity);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			m_RegId = "";
		}
	}
	
	/**
	 * Runs register, the backend post and storeValues in that order on a worker thread. If
	 * register or the post throws IOException, storeValues is skipped, so no token is saved and
	 * the next launch registers again.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... params) {
				String msg = "";
				try {
					if (gcm == null) { gcm = GoogleCloudMessaging.getInstance(mActivity); }
					m_RegId = gcm.register(m_SenderId);
					msg = "Device registered, registration ID=" + m_RegId;
					sendRegistrationIdToBackend();
					storeValues();
				} catch (final IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(final String msg) {
				Log.d(TAG, "Message: " + msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Posts the device's ANDROID_ID, package name, token and platform as a URL-encoded form.
	 * Exceptions are logged and rethrown so that registerInBackground skips storing the token.
	 */
	private void sendRegistrationIdToBackend() throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(m_BackendURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			
			nameValuePairs.add(new BasicNameValuePair("device", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID))); 
			nameValuePairs.add(new BasicNameValuePair("package", mActivity.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("token", m_RegId));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpClient.execute(httpPost);
		} catch (final ClientProtocolException e1) {
			Log.d(TAG, "Exception.");
			throw e1;
		} catch (final IOException e2) {
			Log.d(TAG, "Exception 2.");
			throw e2;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Writes the token, enabled flag and current version code together with a synchronous commit;
	 * getValues compares that version on the next start.
	 */
	private void storeValues() {
		final int appVersion = getAppVersion(mActivity);
		Log.i(TAG, "Saving m_RegId on app version " + appVersion);
		final SharedPreferences.Editor editor = getGcmPreferences(mActivity).edit();
		editor.putString("registration_id", m_RegId);
		editor.putBoolean("push_enabled", m_NotificationsEnabled);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	@Override
	public String getServiceName() {
		// NotificationsService looks this instance up through MainActivity.getService by this
		// exact string.
		return "PushNotificationService";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationsService = new NotificationsService(mActivity, 0, 0);
		mNotificationsService.onCreate(savedInstanceState);
	}

	/**
	 * Clearing the shared flag makes NotificationInstance post system notifications instead of
	 * forwarding messages to the paused game.
	 */
	@Override
	public void onPause() {
		// Avoid processing GCM messages while the game is on pause
        NotificationInstance.m_AppRunning = false;
	}

	@Override
	public void onResume() {
        NotificationInstance.m_AppRunning = true;

		//GooglePlay Services Check
        checkPlayServices();
		// Picks up messages that NotificationInstance cached while the game was paused or not
		// running.
		checkPushPayload();
    }
}
