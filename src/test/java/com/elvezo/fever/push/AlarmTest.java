/*
 * Before each test, launches UnityPlayerActivity, keeps the shadow of its alarm manager and allows
 * exact alarms. Tests call UnityNativeCall.SetAlarm and CancelAlarm with JSON built from ALARM.
 * fire then triggers the scheduled alarm and returns the service intent it started. run builds
 * ShowAlertService from that intent, so the notification and the ShowAlertMsgActivity it opens can
 * be checked.
 */
package com.elvezo.fever.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.elvezo.fever.R;
import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.zalralia.unity.UnityNativeCall;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** SetAlarm / CancelAlarm from Unity, and what the fired alarm shows: ShowAlertService and ShowAlertMsgActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * String.format fills in the date, then isnoti. The tests treat isnoti "0" as a full-screen
     * alert and "1" as a notification only. alarm_id 7 is shared by every alarm here, so a second
     * SetAlarm replaces the first.
     */
    private static final String ALARM = "{\"alarm_id\":7,\"baby_id\":1,\"message\":\"Check fever\",\"date\":\"%s\",\"isnoti\":\"%s\",\"soundon\":\"1\",\"vibrateon\":\"1\"}";
    private UnityPlayerActivity activity;
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        // The activity must exist first: SetAlarm works through it, and the exact-alarm settings
        // request is expected on this activity's shadow.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        app = activity.getApplication();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Set on every launch because one test switches the permission off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Sets the alarm as Unity does, fires it and returns the service intent it started. */
    private Intent fire(String isnoti) {
        UnityNativeCall.SetAlarm(String.format(ALARM, "2030-01-01 08:00:00", isnoti));
        // The alarm's operation is a service intent, so firing it records a started service on the
        // application's shadow.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        return shadowOf(app).getNextStartedService();
    }

    private static ShowAlertService run(Intent started) {
        // Builds the service from the given intent, then runs onCreate and one start command with
        // flags 0 and start id 1.
        return Robolectric.buildService(ShowAlertService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void setAlarmSchedulesTheAlertAndCancelAlarmRemovesIt() throws Exception {
        UnityNativeCall.SetAlarm(String.format(ALARM, "2030-01-01 08:00:00", "0"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time equals the JSON date parsed with the same pattern in the default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-01 08:00:00").getTime(), alarm.triggerAtTime);
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ShowAlertService.class.getName(), service.getComponent().getClassName());
        assertEquals("Check fever", service.getStringExtra("content_msg"));

        UnityNativeCall.SetAlarm(String.format(ALARM, "2030-01-01 09:00:00", "1").replace("Check fever", "Give the reducer"));
        // Same alarm_id, new time and message: the earlier alarm is replaced, not added to.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Give the reducer", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("content_msg"));

        // Cancelling needs only the alarm_id.
        UnityNativeCall.CancelAlarm("{\"alarm_id\":7}");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void withoutExactAlarmsOrWithABadDateNothingIsScheduled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        UnityNativeCall.SetAlarm(String.format(ALARM, "2030-01-01 08:00:00", "0"));
        // Without the permission, SetAlarm opens the exact-alarm settings screen instead of
        // scheduling.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // A date without a time part schedules nothing and opens no screen.
        UnityNativeCall.SetAlarm(String.format(ALARM, "2030-01-01", "0"));
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firedAlarmRaisesTheFullScreenAlert() {
        Intent fired = fire("0");
        ShowAlertService service = run(fired);
        // A full-screen alert runs as a special-use foreground service whose notification carries
        // a full-screen intent.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.getForegroundServiceType());
        assertNotNull(shadowOf(service).getLastForegroundNotification().fullScreenIntent);
        ShadowNotificationManager nm = shadowOf(service.getSystemService(android.app.NotificationManager.class));
        assertTrue(nm.getAllNotifications().stream().anyMatch(n -> "Check fever".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowAlertMsgActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Check fever", alert.getStringExtra("content_msg"));
        // After the alert, AppData reports vibration on, the same value the JSON sends as
        // vibrateon "1".
        assertTrue(AppData.shared().getVibrationOn());
        // a later alert's full-screen intent carries its own message
        ShowAlertService next = run(new Intent(fired).putExtra("content_msg", "Give the reducer"));
        Notification fullScreen = shadowOf(next).getLastForegroundNotification();
        assertEquals("Give the reducer", shadowOf(fullScreen.fullScreenIntent).getSavedIntent().getStringExtra("content_msg"));
    }

    @Test
    public void notificationOnlyAlarmPostsJustTheNotification() {
        // With isnoti "1", there is no foreground notification and exactly one posted
        // notification, and no activity is started.
        ShowAlertService service = run(fire("1"));
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, shadowOf(service.getSystemService(android.app.NotificationManager.class)).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alertScreenShowsTheMessageAndOkOpensTheApp() {
        // The lock screen is on, as it would be when an alarm goes off on a sleeping phone.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ShowAlertMsgActivity alert = Robolectric.buildActivity(ShowAlertMsgActivity.class,
                new Intent(app, ShowAlertMsgActivity.class).putExtra("content_msg", "Check fever")).setup().get();
        // The message appears in a dialog that the alert activity opens, not in the activity's own
        // layout.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Check fever", ((TextView) dialog.findViewById(R.id.txt_msg_popup)).getText().toString());
        // Pressing OK opens the app's main activity and finishes the alert.
        dialog.findViewById(R.id.btn_ok_popup).performClick();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());
    }
}
