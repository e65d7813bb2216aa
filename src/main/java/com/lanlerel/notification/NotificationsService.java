/*
 * Schedules local notifications as AlarmManager broadcasts to NotificationInstance and counts them
 * under "push_count" in shared preferences so that all can be cancelled together. onCreate must
 * run before the other methods, because it obtains the AlarmManager. It also forwards notification
 * extras from the activity's launch intent to GcmService.setPushPayload.
 */
package com.lanlerel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lanlerel.ZenPinball.MainActivity;
import com.lanlerel.px.PXService;

public class NotificationsService {

    private static final String TAG = "Notifications";

    AlarmManager m_AlarmManager;
    MainActivity mActivity;

    /**
     * Icon resource ids passed with every alarm; zero makes NotificationInstance fall back to its
     * bundled icons.
     */
    int m_ResourceIdLarge;
    int m_ResourceIdSmall;

    public NotificationsService(MainActivity activity, int resourceIdLarge, int resourceIdSmall) {
        mActivity = activity;
        m_ResourceIdLarge = resourceIdLarge;
        m_ResourceIdSmall = resourceIdSmall;
    }

    /**
     * Rebuilds each alarm's PendingIntent with request codes 0 to push_count - 1. PendingIntent
     * matching ignores extras, so a bare intent to NotificationInstance matches the scheduled
     * ones. The counter is reset to 0 before cancelling.
     */
    public void cancelNotifications() {
        SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.GetSimpleName(mActivity), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        int pushCount = preferences.getInt("push_count", 0);
        editor.putInt("push_count", 0);
        editor.apply();

        // Each alarm was scheduled with its push index as request code
        for (int i = 0; i < pushCount; i++) {
            Intent intent = new Intent(mActivity, NotificationInstance.class);
            PendingIntent contentIntent = PendingIntent.getBroadcast(mActivity, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            m_AlarmManager.cancel(contentIntent);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        m_AlarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

        Intent startingIntent = mActivity.getIntent();
        Bundle bundle = startingIntent.getExtras();

        // A launch from a tapped notification carries the message, "p" and "i" extras set by
        // NotificationInstance.
        if (bundle != null) {
            String messageText = bundle.getString("notification_message");
            String messagePayload = bundle.getString("p");
            String messageId = bundle.getString("i");
            GcmService pushNotificationService = (GcmService) mActivity.getService("PushNotificationService");

            if (pushNotificationService != null) {
                pushNotificationService.setPushPayload(messageId, messageText, messagePayload);
            }
        }
    }

    /**
     * Does nothing unless GcmService is registered and push is enabled. time is in seconds: time
     * 60 first fires 60,000 ms from now and, when repeating, every 60,000 ms after that.
     */
    public void setNotification(String title, String message, int time, boolean repeating, int id) {
        PXService pushService = mActivity.getService("PushNotificationService");
        
        if (pushService != null && ((GcmService) pushService).isPushNotificationsEnabled()) {
            Intent intent = new Intent(mActivity, NotificationInstance.class);
            intent.putExtra("package_name", mActivity.getPackageName());
            intent.putExtra("notification_title", title);
            intent.putExtra("notification_message", message);
            intent.putExtra("notification_icon_large", m_ResourceIdLarge);
            intent.putExtra("notification_icon_small", m_ResourceIdSmall);
            
            SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.GetSimpleName(mActivity), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            int pushCount = preferences.getInt("push_count", 0);
            // Using the current push_count as the request code gives each alarm its own
            // PendingIntent; for example, a count of 2 schedules with code 2 and stores 3.
            PendingIntent contentIntent = PendingIntent.getBroadcast(mActivity, pushCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            editor.putInt("push_count", pushCount + 1);
            editor.apply();

            if (repeating) {
                Log.d(TAG, "Setting repeating alarm: " + title + ", " + message);
                m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, time * 1000L, contentIntent);
            } else {
                Log.d(TAG, "Setting one time alarm: " + title + ", " + message);
                m_AlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, contentIntent);
            }
        }
    }
}
