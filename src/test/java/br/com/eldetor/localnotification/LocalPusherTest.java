/*
 * Checks under Robolectric that LocalPusher.SetLocalNotification schedules a single RTC_WAKEUP
 * alarm, and that firing it posts a notification with the given name, title and label. Each test
 * reads the alarm from the shadow AlarmManager, then fire sends it and reads back the
 * notification.
 */
package br.com.eldetor.localnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Looper;
import com.unity3d.player.UnityPlayerNativeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPusherTest {
  /**
   * Setting up the activity runs its onCreate, which sets UnityPlayer.currentActivity before any
   * test runs.
   */
  private final Context app = Robolectric.setupActivity(UnityPlayerNativeActivity.class).getApplication();

  private Notification fire(ScheduledAlarm alarm) throws Exception {
    alarm.operation.send();
    // Draining the main looper lets the broadcast from send() be handled before the notification
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    // This assumes at least one notification was posted; with none, get(0) throws.
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications().get(0);
  }

  @Test
  public void scheduleReplacesEarlierAlarmWithLaterText() throws Exception {
    LocalPusher.SetLocalNotification("n1", "t1", "l1", 5);
    LocalPusher.SetLocalNotification("n2", "t2", "l2", 10);
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Two calls leave one alarm, so the second call replaces the first.
    assertEquals(1, shadowOf(am).getScheduledAlarms().size());
    ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // 10 × 60000 = 600000 ms, so the delay is read as minutes. The 5000 ms tolerance covers the
    // time the test itself takes.
    assertEquals(System.currentTimeMillis() + 600000, alarm.getTriggerAtMs(), 5000);
    // The notification shows the second call's text.
    assertEquals("n2", fire(alarm).tickerText);
  }

  @Test
  public void firedAlarmShowsNotification() throws Exception {
    LocalPusher.SetLocalNotification("name", "title", "label", 1);
    Notification n = fire(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
        .getNextScheduledAlarm());
    assertEquals("name", n.tickerText);
    assertEquals("title", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("label", n.extras.getString(Notification.EXTRA_TEXT));
    assertNotEquals(0, n.icon);
    assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
    assertEquals(UnityPlayerNativeActivity.class.getName(),
        shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
  }
}
