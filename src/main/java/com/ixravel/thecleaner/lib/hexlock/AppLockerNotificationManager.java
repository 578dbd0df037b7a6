/*
 * Builds the app locker's two notifications. The first is a minimum-priority status notice showing
 * how many apps are locked, which opens MainActivity when tapped. The second is a high-priority
 * notice that dismisses itself on tap and opens LockScreenActivity. getProfileNotification only
 * builds its notification for the caller to post, while notifyUserAboutUpdate posts the second one
 * itself under UPDATE_NOTIFICATION_ID when the lock tab switch is on.
 */
package com.ixravel.thecleaner.lib.hexlock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.activity.LockScreenActivity;
import com.ixravel.thecleaner.activity.MainActivity;

/**
 * Manages notifcations related to app locking.
 */
public class AppLockerNotificationManager {

   public static final int PROFILE_NOTIFICATION_ID = 1222;
   public static final int UPDATE_NOTIFICATION_ID = 1487;

   /**
    * Gets app profile notification.
    *
    * @return the profile notification
    */
   public static Notification getProfileNotification(Context context) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
      StringBuilder stringBuilder = new StringBuilder();
      int locked = HexlockPersistenceManager.getLockedAppsCount(context);
      String lockTitleApps = context.getResources().getString(R.string.apps_locked);
      builder.setContentTitle(context.getResources().getString(R.string.app_locker));
      // Example: with 3 locked apps the text is 3, then a space, then the apps_locked string.
      stringBuilder.append(locked).append(" ").append(lockTitleApps);
      builder.setContentText(stringBuilder.toString());
      builder.setVisibility(Notification.VISIBILITY_PUBLIC);
      builder.setPriority(Notification.PRIORITY_MIN);
      // Notification icon and its background color.
      builder.setSmallIcon(R.drawable.ic_applocker_tab_notification);
      builder.setColor(context.getResources().getColor(R.color.b_key_lock));
      builder.setStyle(new NotificationCompat.BigTextStyle().bigText(stringBuilder.toString()));
      builder.setPriority(Notification.PRIORITY_MIN);
      Intent launchMainActivityIntent = new Intent(context, MainActivity.class);
      launchMainActivityIntent.putExtra("open_from", "notification");
      launchMainActivityIntent.setData(Uri.parse("http://www.vendor.example"));
      // Request code 123 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
      // extras on each build. The data URI takes part in intent matching, so it is part of what
      // identifies this intent.
      builder.setContentIntent(PendingIntent.getActivity(context, 123, launchMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      return builder.build();
   }


   /**
    * Shows the update notification when the lock tab switch is on.
    */
   public static void notifyUserAboutUpdate(Context context) {
      NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Nothing is posted while the switch is off; posting again under the same ID replaces the
      // notification already shown.
      if (HexlockPersistenceManager.isLockTabSwitchOn(context) == true) {
         notMgr.notify(UPDATE_NOTIFICATION_ID, getUpdateNotification(context));
      }
   }

   public static Notification getUpdateNotification(Context context) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
      StringBuilder stringBuilder = new StringBuilder();
      String lockTitleApps = context.getResources().getString(R.string.usage_apps_notification_text);
      stringBuilder.append(lockTitleApps);
      builder.setContentTitle(context.getResources().getString(R.string.usage_apps_notification_header));
      builder.setContentText(stringBuilder.toString());
      builder.setVisibility(Notification.VISIBILITY_PUBLIC);
      builder.setPriority(Notification.PRIORITY_HIGH);
      // Notification icon.
      builder.setSmallIcon(R.drawable.ic_applocker_tab_notification);
      builder.setStyle(new NotificationCompat.BigTextStyle().bigText(stringBuilder.toString()));
      // the notification is dismissed once the user taps it.
      builder.setAutoCancel(true);
      // Despite the variable name, the intent targets LockScreenActivity and is built from the
      // application context.
      Intent launchMainActivityIntent = new Intent(TheCleanerApp.getContext(), LockScreenActivity.class);
      launchMainActivityIntent.putExtra("open_from", "notification");
      launchMainActivityIntent.setData(Uri.parse("http://www.vendor.example"));
      // Request code 1 differs from the profile notification's 123, so the two PendingIntents are
      // never merged.
      builder.setContentIntent(PendingIntent.getActivity(context, 1, launchMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      return builder.build();
   }

}
