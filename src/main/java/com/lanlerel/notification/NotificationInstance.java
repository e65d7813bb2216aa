/*
 * Receives both GCM push broadcasts and the local alarm broadcasts that NotificationsService
 * schedules. processNotification reads the persisted "push_enabled" flag and caches qualifying
 * server messages, and onReceive acts only when that flag is on. While the game is running, a type
 * "0" message goes straight to native code. Otherwise a system notification is posted, and tapping
 * it either reopens the game with the message extras or opens a store page.
 */
package com.lanlerel.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlerel.TWDPinball.R;
import com.lanlerel.px.JniLib;

public class NotificationInstance extends BroadcastReceiver {

    /**
     * Written by GcmService.onPause and onResume; it starts false, so broadcasts before the first
     * resume are shown as notifications.
     */
    public static boolean m_AppRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(processNotification(context, intent)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Bundle bundle = intent.getExtras();
            String title = bundle.getString("notification_title");
            String message = bundle.getString("notification_message");
            String packageName = bundle.getString("package_name");
            int resourceLargeIcon = bundle.getInt("notification_icon_large");
            int resourceSmallIcon = bundle.getInt("notification_icon_small");
            String payload = bundle.getString("p");
            String id =  bundle.getString("i");
            String pushType = bundle.getString("d");

            // Local alarm intents carry no "p", "d" or "i" extras, so these defaults keep the
            // string checks and concatenations below from hitting null.
            if(null == payload) payload = "";
            if(null == pushType) pushType = "";
            if(null == id)       id = "";

            Log.d("NotificationInstance", "Received: " + title + ", " + message + ", " + packageName);

            if (m_AppRunning) {
                // Only pushType "0" is forwarded, joined as id;message;payload. For example, id
                // "7", message "Hi" and an empty payload give "7;Hi;".
                GcmService.SetGameFocused(true);

                // Forward the message straight to the running game
                if(pushType.equals("0")) JniLib.ProcessPushNotification(id + ";" + message + ";" + payload);
                Log.d("NotificationInstance", "Halted because app is running.");

            } else {
                GcmService.SetGameFocused(false);

                Intent launchIntent;
                boolean marketFlag = false;
                // Scans the space-separated payload words for a lone "s" and takes the word after
                // it as the package to show in the store; for example, "x s a.b" sets packageName
                // to "a.b". An "s" as the last word sets marketFlag but leaves packageName
                // unchanged.
                if(!payload.isEmpty()) {
                    String[] words = payload.split(" ");
                    for (int i = 0; i < words.length; i++) {
                        if (marketFlag) {
                            packageName = words[i]; //Redefine string to point to desired package
                            break;
                        }
                        if (words[i].equals("s")) {
                            marketFlag = true; //Has link - point to market
                        }
                    }
                }

                // Without the "s" marker, the app's own launch intent is used with the message
                // extras, which NotificationsService.onCreate reads back into
                // GcmService.setPushPayload when the activity starts.
                if(marketFlag) {
                    try {
                        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                    }
                } else {
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // REORDER_TO_FRONT brings an already running instance of the activity forward
                    // instead of stacking a new one.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    launchIntent.putExtra("notification_title", title);
                    launchIntent.putExtra("notification_message", message);
                    launchIntent.putExtra("p", payload);
                    launchIntent.putExtra("i", id);
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
                // are replaced by those of the latest notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int iconLarge = resourceLargeIcon;
                int iconSmall = resourceSmallIcon;

                // Zero means no icon was supplied: missing extras read as 0, and GcmService builds
                // NotificationsService with 0 and 0. In that case the bundled drawables are used.
                if (resourceLargeIcon == 0) {
                    iconLarge = R.drawable.notification_icon_large;
                }

                if (resourceSmallIcon == 0) {
                    iconSmall = R.drawable.notification_icon_small;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(iconSmall)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconLarge))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

                // The fixed id 1 makes each new notification replace the previous one rather than
                // stacking.
                notificationManager.notify(1, builder.build());
            }
        }
   }

    /**
     * Returns the "push_enabled" preference, or true if the app info or the key is missing. When
     * enabled, it caches a message that has both an id and a payload and whose type is absent or
     * "0". Local alarm intents lack these extras and are never cached.
     */
    public boolean processNotification(Context context, Intent intent) {
        //Read messages from intent
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {}

        boolean showNotification = true;
        if(applicationInfo != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences((String) context.getPackageManager().getApplicationLabel(applicationInfo), Context.MODE_PRIVATE);
            showNotification = sharedPrefs.getBoolean("push_enabled", true);

            Bundle bundle = intent.getExtras();
            String message = bundle.getString("notification_message");
            String payload = bundle.getString("p");
            String id = bundle.getString("i");
            String pushType = bundle.getString("d");

            if(showNotification && id != null && payload != null && (pushType == null || pushType.equals("0")))
                                   GcmCache.AddMessage(context, id, message, payload);
        }

        return showNotification;
    }
}
