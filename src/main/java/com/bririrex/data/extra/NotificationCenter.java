/*
 * A process-wide singleton that broadcasts named events to every registered listener, plus static
 * helpers that post and cancel status-bar notifications. Registration ignores the sender and name,
 * so each listener receives every post and must filter on the name itself. The notification
 * helpers are independent of the listener list; each one builds a Notification keyed by an id, so
 * posting again with the same id replaces the earlier one.
 */
package com.bririrex.data.extra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bririrex.xiaokebao.MainActivity;
import com.bririrex.xiaokebao.R;

import java.util.ArrayList;

public class NotificationCenter {
  private static NotificationCenter instance;

  public interface OnReceiveNotificationListener {
    void onReceive(Object sender, String name, Object param);
  }

  ArrayList<OnReceiveNotificationListener> receivers = new ArrayList<OnReceiveNotificationListener>();

  private NotificationCenter() {

  }

  /**
   * Creates the instance on first call; later calls return that same object.
   */
  public static NotificationCenter getInstance() {
    if (instance == null) {
      instance = new NotificationCenter();
    }
    return instance;
  }

  /**
   * Adds the listener whatever the sender and name. Registering the same listener twice makes it
   * receive each post twice.
   */
  public void registerListener(Object sender, String name,
      OnReceiveNotificationListener l) {
    receivers.add(l);
  }

  /**
   * Listeners must not register or unregister from inside onReceive: the list is iterated
   * directly, and ArrayList's iterator throws ConcurrentModificationException on such changes.
   */
  public void postNotification(Object sender, String name, Object param) {
    android.util.Log.d("qinmi", "post noti" + name);
    for (OnReceiveNotificationListener l : receivers) {
      l.onReceive(sender, name, param);
    }
  }

  /**
   * Removes only the first occurrence of a listener registered more than once.
   */
  public void unregisterListener(OnReceiveNotificationListener l) {
    receivers.remove(l);
  }

  /**
   * Has no content intent, so tapping only dismisses it through FLAG_AUTO_CANCEL. The title is the
   * app name and the text is the ticker.
   */
  public static void showStatusNotification(Context context, int notificationId,
      String ticker) {
    NotificationManager mNM = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification mNotification = new Notification();
    mNotification.icon = R.drawable.ic_launcher;
    mNotification.tickerText = ticker;
    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    mNotification.setLatestEventInfo(context, context.getResources()
        .getString(R.string.app_name), ticker, null);

    mNM.notify(notificationId, mNotification);
  }

  public static void showNotification(Context context, int notificationId,
      String title, Uri uri) {
    // Opens MainActivity with the URI as its data. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
    // context start it.
    Intent intent = new Intent();
    intent.setData(uri);
    intent.setClass(context, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    NotificationManager mNM = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification mNotification = new Notification();
    mNotification.icon = R.drawable.ic_launcher;
    mNotification.tickerText = title;
    mNotification.defaults = Notification.DEFAULT_SOUND;
    mNotification.audioStreamType = Notification.STREAM_DEFAULT;
    mNotification.flags = Notification.FLAG_AUTO_CANCEL;

    // notificationId doubles as the request code, so notifications with different ids keep
    // separate PendingIntents; flags 0 applies the platform defaults.
    PendingIntent pendingIntent = PendingIntent.getActivity(context,
        notificationId, intent, 0);
    mNotification.setLatestEventInfo(context,
        context.getResources().getString(R.string.app_name), title,
        pendingIntent);
    mNM.notify(notificationId, mNotification);
  }

  /**
   * Same as the other overload, but the caller picks the target activity and the PendingIntent
   * flags.
   */
  public static void showNotification(Context context, int notificationId,
      String title, Uri uri, Class<?> activity, int flags) {
    Intent intent = new Intent();
    intent.setClass(context, activity);
    intent.setData(uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    NotificationManager mNM = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification mNotification = new Notification();
    mNotification.icon = R.drawable.ic_launcher;
    mNotification.tickerText = title;
    mNotification.defaults = Notification.DEFAULT_SOUND;
    mNotification.audioStreamType = Notification.STREAM_DEFAULT;
    mNotification.flags = Notification.FLAG_AUTO_CANCEL;

    PendingIntent pendingIntent = PendingIntent.getActivity(context,
        notificationId, intent, flags);
    mNotification.setLatestEventInfo(context,
        context.getResources().getString(R.string.app_name), title,
        pendingIntent);
    mNM.notify(notificationId, mNotification);
  }

  public static void cancelNotification(Context context, int notificationId) {
    NotificationManager mNM = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    mNM.cancel(notificationId);
  }

  public static void cancelAllNotification(Context context) {
    NotificationManager mNM = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    mNM.cancelAll();
  }
}
