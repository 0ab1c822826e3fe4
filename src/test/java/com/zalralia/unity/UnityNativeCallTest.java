/*
 * Tests each static entry point of UnityNativeCall and reads the replies from standard output.
 * Every reply is expected as a printed line that starts with UnitySendMessage
 * NativeManager.OnReply and is followed by a JSON object. Query calls splice in the TO fragment
 * (cbid 7, target class and func), so reply() can check the routing and pull out the value field.
 * Calls that send no reply are checked through Robolectric's records of started activities,
 * broadcasts, toasts, dialogs and preferences. Standard output is swapped in before each test and
 * restored after it, so the buffer holds only that test's output.
 */
package com.zalralia.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Unity's calls into UnityNativeCall, with the running UnityPlayerActivity as the current activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityNativeCallTest {
    /**
     * Routing fields placed inside each query's braces, so the answer goes to
     * NativeManager.OnReply under cbid 7.
     */
    private static final String TO = "\"cbid\":\"7\",\"class\":\"NativeManager\",\"func\":\"OnReply\"";
    /**
     * Captures standard output, which is where reply() looks for replies.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so restore() can put it back even when a test fails.
     */
    private final PrintStream stdout = System.out;
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start, resume and visible before any static
        // call runs.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Swapped only after the activity is up, so the buffer holds output from the test's own
        // calls; autoflush makes each println land in the buffer at once.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** The value of the last reply, which must go to NativeManager.OnReply with cbid 7. */
    private String reply() throws JSONException {
        // Only the last line counts: trim drops the trailing newline, so the last array element is
        // the newest reply.
        String[] lines = out.toString().trim().split("\n");
        String last = lines[lines.length - 1];
        assertTrue(last, last.startsWith("UnitySendMessage NativeManager.OnReply "));
        // The JSON starts at the first brace after the method and target names. For example, a
        // line ending in {"cbid":"7","value":"kim"} passes the cbid check and yields kim.
        JSONObject reply = new JSONObject(last.substring(last.indexOf('{')));
        assertEquals("7", reply.getString("cbid"));
        // toString turns a nested object back into its JSON text, which the picker tests compare
        // whole.
        return reply.get("value").toString();
    }

    @Test
    public void nativeStoreKeepsValuesUnderAppDataKeys() throws JSONException {
        // Keys are AppData's own keys, so a set shows up both through GetNativeAppData and through
        // the AppData getters. The value "0" reads as false for is_vibration_on.
        UnityNativeCall.SetNativeAppData("{\"key\":\"user_id\",\"value\":\"kim\"}");
        UnityNativeCall.GetNativeAppData("{" + TO + ",\"key\":\"user_id\"}");
        assertEquals("kim", reply());
        assertEquals("kim", AppData.shared().getUserId());
        UnityNativeCall.SetNativeAppData("{\"key\":\"is_vibration_on\",\"value\":\"0\"}");
        assertEquals(false, AppData.shared().getVibrationOn());
    }

    @Test
    public void deviceQueriesReply() throws JSONException {
        UnityNativeCall.GetLocale("{" + TO + "}");
        // Robolectric's default locale is en-US, so the country comes back as US.
        assertEquals("US", reply());
        UnityNativeCall.GetStatusBarHeight("{" + TO + "}");
        assertTrue(Integer.parseInt(reply()) > 0);
        UnityNativeCall.GetBatterySaveMode("{" + TO + "}");
        // Battery answers are "1"/"0" text: "0" until the shadow marks this package as ignoring
        // battery optimizations, then "1".
        assertEquals("0", reply());
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.elvezo.fever", true);
        UnityNativeCall.GetBatterySaveMode("{" + TO + "}");
        assertEquals("1", reply());
        ShadowSettings.setCanDrawOverlays(false);
        UnityNativeCall.GetSystemAlertWindowSetting("{" + TO + "}");
        assertEquals("0", reply());
        ShadowSettings.setCanDrawOverlays(true);
        UnityNativeCall.GetSystemAlertWindowSetting("{" + TO + "}");
        assertEquals("1", reply());
        UnityNativeCall.IsBLEEnable("{" + TO + "}");
        assertEquals("0", reply());
    }

    @Test
    public void settingsScreensAndIntentsOpen() {
        // Each call starts one activity, and getNextStartedActivity takes them off one at a time.
        // That is why every check must directly follow its call.
        UnityNativeCall.RequestBatterySaveMode();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, i.getAction());
        // The package: URI points the settings screen at this app's own entry.
        assertEquals("package:com.elvezo.fever", i.getDataString());
        UnityNativeCall.OpenSystemAlertWindowSetting();
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:com.elvezo.fever", i.getDataString());
        UnityNativeCall.OpenNFCSetting();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        UnityNativeCall.StartIntent("{\"IntentName\":\"android.intent.action.VIEW\",\"IntentData\":\"https://example.com/a\"}");
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/a", i.getDataString());
        // An empty IntentData yields an intent with no data URI at all, not an empty one.
        UnityNativeCall.StartIntent("{\"IntentName\":\"android.settings.SETTINGS\",\"IntentData\":\"\"}");
        assertEquals(null, shadowOf(activity).getNextStartedActivity().getData());

        // Set to resize first so that the switch to pan can be seen.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        UnityNativeCall.UpdateSoftInputMode();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode);
    }

    @Test
    public void badgeCountIsBroadcastToTheLauncher() {
        UnityNativeCall.SetBadgeCount("{\"count\":3}");
        // The first broadcast recorded in this test is the badge update.
        Intent badge = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(UnityPlayerActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void toastShows() {
        UnityNativeCall.ShowToast("{\"message\":\"Saved\",\"duration\":1}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // A duration of 1 is Toast.LENGTH_LONG, whose constant value is 1.
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void datePickerOpensWithTheDefaultAndRepliesPickOrCancel() throws JSONException {
        // Dates are passed as "yyyy-MM-dd HH:mm:ss" text. dateMax is given here and left out in
        // the second call.
        UnityNativeCall.OpenDatePicker("{" + TO + ",\"dateDefault\":\"2024-03-15 10:20:00\",\"dateMax\":\"2024-12-31 00:00:00\"}");
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dlg.getDatePicker();
        assertEquals(2024, picker.getYear());
        // DatePicker months are 0-based, so March shows as 2.
        assertEquals(2, picker.getMonth());
        assertEquals(15, picker.getDayOfMonth());
        // Month 4 in the picker is May, and the reply counts from 1, giving month 5.
        picker.updateDate(2024, 4, 2);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before reply() reads the
        // output.
        ShadowLooper.idleMainLooper();
        assertEquals("{\"rc\":\"1\",\"year\":2024,\"month\":5,\"day\":2}", reply());

        UnityNativeCall.OpenDatePicker("{" + TO + ",\"dateDefault\":\"2024-03-15 10:20:00\"}");
        // Cancelling instead of picking replies rc "0" with no date fields.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("{\"rc\":\"0\"}", reply());
    }

    @Test
    public void timePickerOpensWithTheDefaultAndRepliesPickOrCancel() throws JSONException {
        UnityNativeCall.OpenTimePicker("{" + TO + ",\"dateDefault\":\"2024-03-15 10:20:00\"}");
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour and minute come from the time part of dateDefault, 10:20.
        assertEquals(10, shadowOf(dlg).getHourOfDay());
        assertEquals(20, shadowOf(dlg).getMinute());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK without changing anything sends the defaults back.
        assertEquals("{\"rc\":\"1\",\"hour\":10,\"minute\":20}", reply());

        UnityNativeCall.OpenTimePicker("{" + TO + ",\"dateDefault\":\"2024-03-15 10:20:00\"}");
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("{\"rc\":\"0\"}", reply());
    }

    @Test
    public void pickedRingtoneIsStoredAndSentBack() throws JSONException {
        // selectedUri is the current choice handed to the picker, and message becomes the picker's
        // title.
        UnityNativeCall.RunRingtonePicker("{" + TO + ",\"selectedUri\":\"content://media/internal/audio/media/5\",\"message\":\"Alarm sound\"}");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals("Alarm sound", picker.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE));

        Uri picked = Uri.parse("content://media/internal/audio/media/9");
        // Registers media info for the picked URI so it can be opened as a data source under
        // Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, picked), new ShadowMediaPlayer.MediaInfo());
        // Delivers the picked URI as the picker's result, just as onActivityResult would get it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        SharedPreferences store = activity.getSharedPreferences("APP_DATA", 0);
        // The name is read back from the store rather than written into the test, because it is
        // whatever title the code resolved. The reply wraps the URI and the name in uri and name
        // tags.
        assertEquals("<uri>" + picked + "</uri><name>" + store.getString("RINGTONE_NAME", null) + "</name>", reply());
        assertEquals(picked.toString(), store.getString("RINGTONE_URI", null));
        assertEquals(picked.toString(), AppData.shared().getSoundUrl());
    }

    @Test
    public void topicSubscriptionsReachFirebaseMessaging() throws InterruptedException {
        // FirebaseApp is process-wide and may already exist, so it is created only once, with
        // minimal local options.
        if (FirebaseApp.getApps(activity).isEmpty()) {
            FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("local").setProjectId("local").build());
        }
        UnityNativeCall.SubscribeTopic("news");
        UnityNativeCall.UnsubscribeTopic("news");
        // without Google Play services FCM keeps the operations queued until it can sync them
        String queue = null;
        // Polls up to 100 times, 20 ms apart (about 2 s of real time), and stops early once the
        // second topic entry is queued.
        for (int i = 0; i < 100 && (queue == null || !queue.contains("U!news")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            // The queue lives in FCM's shared preferences; the final check expects both entries,
            // in call order.
            queue = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", null);
        }
        assertTrue(queue, queue.contains("S!news,U!news"));
    }

    @Test
    public void finishAppEndsTheActivity() {
        UnityNativeCall.FinishApp();
        assertTrue(activity.isFinishing());
    }
}
