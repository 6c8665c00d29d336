/*
 * Schedules a one-shot local notification from Unity and posts it when the alarm fires.
 * SetLocalNotification, run against Unity's current activity, stores name, title and label as
 * extras on a broadcast aimed at this receiver and sets a wall-clock alarm. onReceive reads those
 * extras back and posts a notification whose tap opens Unity's native activity; the extras are the
 * only data passed between the two methods.
 */
package br.com.eldetor.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalPusher extends BroadcastReceiver {
  /**
   * @param name Nome.
   * @param title Titulo.
   * @param label Mensagem.
   * @param minutes Delay em minutos.
   */
  public static void SetLocalNotification(String name, String title, String label,
      int minutes)
  {
    Activity act = UnityPlayer.currentActivity;
    Log.i("Unity", "SetLocalNotification: " + title);
    Calendar cal = Calendar.getInstance();
    // A zero or negative delay gives a time already past, which AlarmManager fires at once; at
    // 10:00 with minutes 30, when is 10:30 local time.
    cal.add(Calendar.MINUTE, minutes);
    long when = cal.getTimeInMillis();
    AlarmManager am = (AlarmManager)act.
        getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(act, LocalPusher.class);
    i.putExtra("name", name);
    i.putExtra("title", title);
    i.putExtra("label", label);
    // Extras don't count toward PendingIntent identity, so with request code 0 every call gets the
    // same PendingIntent and replaces any earlier alarm; FLAG_UPDATE_CURRENT gives it this call's extras.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(act, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    // RTC_WAKEUP wakes the device, so the notification appears even while it sleeps.
    am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
  }

  @Override
  public void onReceive(Context context, Intent timeout) {
    Log.d("Unity", "Alarm Recieved!");
    NotificationManager manager =
        (NotificationManager)context.getSystemService(
            Context.NOTIFICATION_SERVICE);
    Bundle values = timeout.getExtras();
    Class<?> cls;
    try {
      // If Unity's native activity class can't be loaded, there's nothing for a tap to open, so
      // the notification is dropped.
      cls =
          context.getClassLoader().
              loadClass("com.unity3d.player.UnityPlayerNativeActivity");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return;
    }
    final PackageManager pm = context.getPackageManager();
    ApplicationInfo appinfo;
    try {
      // The metadata is read only for the app icon used below.
      appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return;
    }
    @SuppressWarnings("deprecation")
    Notification notif = new Notification(appinfo.icon,
        (String) values.get("name"), System.currentTimeMillis());
    // The ID falls in 1..10000, so notifications usually stack rather than replace each other. The
    // same ID as request code keeps each launch PendingIntent distinct.
    int notifyID = (int)(Math.random() * 10000.0) + 1;
    PendingIntent launchIntent = PendingIntent.getActivity(context, notifyID,
        new Intent(context, cls), 0);
    notif.setLatestEventInfo(context,
        (String) values.get("title"),
        (String) values.get("label"),
        launchIntent);
    notif.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Log.i("Unity", "notify(" + notifyID +")" +
        " with " + values.get("title") +
        ", "+values.get("label"));
    manager.notify(notifyID, notif);
  }
}
