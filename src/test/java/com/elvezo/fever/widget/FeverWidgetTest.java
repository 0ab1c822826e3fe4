/*
 * Drives both home-screen widget providers through Robolectric's ShadowAppWidgetManager, backed by
 * a local fever API server that each test seeds from a JSON file with two babies and their
 * records. Setup points the app at the server through a system property, drops the cached API
 * service, hands AppData the application, and installs DeviceWidgets so each broadcast reaches a
 * new provider instance. Tests store credentials, create widgets, then poll the main looper until
 * a widget's name field shows the expected baby, because the server's replies are handled there.
 * Taps go through the real inflated views, and the activity they start is read back from the
 * application's shadow.
 */
package com.elvezo.fever.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvezo.fever.R;
import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.elvezo.fever.network.FeverAPIService;
import com.elvezo.fever.server.FeverApiServer;
import com.fenbedor.Util.HUtil;
import com.zalralia.unity.UnityNativeCall;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Both home-screen widgets, hosted by Robolectric's AppWidgetManager, against the fever API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeverWidgetTest {
    /**
     * Holds the seed file for the server; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FeverApiServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * The test's reference time in epoch milliseconds, whole minutes only, shared by clock() and
     * rec() so record times and expected check times line up.
     */
    private long now;

    /** "a hh:mm" of `minutes` after the current minute. */
    private String clock(int minutes) {
        // The pattern puts the AM/PM marker before a 12-hour clock, so 120 minutes after a 09:30
        // reference gives the marker for morning followed by 11:30.
        return new SimpleDateFormat("a hh:mm").format(new Date(now + minutes * 60000L));
    }

    /**
     * Each record ends with a comma so the records can be concatenated; startServer strips the
     * last one. data_3, data_5 and data_6 stay empty, and the date is the reference time minus
     * minutesAgo in local time.
     */
    private String rec(int id, int baby, int type, String d1, String d2, String d4, int minutesAgo) {
        // Example: minutesAgo 20 with a reference of 14:05:00 stores 13:45:00 of the same day.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - minutesAgo * 60000L));
        return String.format("{_id:%d,baby_id:%d,type:%d,data_1:'%s',data_2:'%s',data_3:'',data_4:'%s',data_5:'',data_6:'',memo:'',date:'%s'},", id, baby, type, d1, d2, d4, date);
    }

    /** Mia (2-hour checks): 38.4 twenty minutes ago, 15cc of A-type reducer now, a flu diagnosis; Leo (30-minute checks): 37.2 twenty minutes ago. */
    @Before
    public void startServer() throws Exception {
        // Dropping seconds and milliseconds (12:34:56.789 becomes 12:34:00.000) keeps the
        // seconds-precision record dates and the minute-precision widget times free of rounding.
        now = System.currentTimeMillis() / 60000 * 60000;
        File data = tmp.newFile("fever-data.json");
        // The third placeholder fills sensing_gaps: 2 for the first baby and 6 for the second.
        String baby = "{_id:%d,name:'%s',birthday:'2022-04-10',gender:1,weight:'10',sensing_gaps:%d,convulsion:0,url_baby_photo:''}";
        // The first baby gets two type 1 readings (20 and 300 minutes ago), a type 2 record now
        // and a type 4 record an hour ago; the second baby gets one type 1 reading. Replacing ",]"
        // with "]" removes the comma after the last record.
        Files.write(data.toPath(), ("{users:[{user_sn:1,user_id:'mom',pass:'pw',email:'mom@example.com',babies:["
                + String.format(baby, 1, "Mia", 2) + "," + String.format(baby, 2, "Leo", 6) + "]}],records:["
                + rec(1, 1, 1, "38.4", "", "", 20) + rec(2, 1, 1, "37.9", "", "", 300) + rec(3, 1, 2, "0", "15", "1", 0)
                + rec(4, 1, 4, "3", "2", "", 60) + rec(5, 2, 1, "37.2", "", "", 20) + "]}").replace(",]", "]").getBytes());
        // Port 0 lets the system pick a free port, which url() then reports.
        server = FeverApiServer.start(0, data.getPath());
        System.setProperty("fever.api.url", server.url());
        // Clearing the shared instance makes the next use build a new service instead of reusing
        // one from an earlier test, whose server has stopped.
        FeverAPIService.m_sharedInstance = null;
        app = RuntimeEnvironment.getApplication();
        AppData.shared().SetContext(app);
        // Widgets created on this shadow belong to the application's manager, the one the
        // providers update when broadcasts arrive with the application context.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Runs after the application exists, so the manifest's widget providers are registered and
        // can be replaced.
        DeviceWidgets.install(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only stores the credentials; nothing is sent until a widget updates.
     */
    private void login(String pass) {
        AppData.shared().setUserId("mom");
        AppData.shared().setPass(pass);
    }

    private String text(int widget, int id) {
        // getViewFor returns the view inflated from the widget's latest RemoteViews, so each call
        // sees the current text.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    private int visibility(int widget, int id) {
        return widgets.getViewFor(widget).findViewById(id).getVisibility();
    }

    /** Idles the main looper, where the server's replies are handled, for at most `ms` or until the widget names `name`. */
    private void idle(int ms, int widget, String name) throws InterruptedException {
        // Each round sleeps 20 ms, so 3000 ms allows 150 rounds; a name that never appears, such
        // as "-", makes this wait the whole time.
        for (int i = 0; i < ms / 20 && !text(widget, R.id.txt_name).equals(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitFor(int widget, String name) throws InterruptedException {
        idle(3000, widget, name);
        assertEquals(name, text(widget, R.id.txt_name));
    }

    private Intent click(int widget, int id) {
        // performClick fires the view's PendingIntent as a broadcast or activity start; idling
        // delivers it.
        widgets.getViewFor(widget).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity; each call takes the started intent off
        // the queue, so the next click sees only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstWidgetShowsTheSelectedBabysDay() throws Exception {
        login("pw");
        // createWidget sends the provider its first update, which starts the data request.
        int w = widgets.createWidget(FeverCustomWidget.class, R.layout.fever_widget_01_layout);
        waitFor(w, "Mia");
        assertEquals("38.4", text(w, R.id.txt_fever));
        // The expected time is 120 minutes after the type 2 record logged now; a 2-hour interval
        // counted from the 38.4 reading 20 minutes ago would give clock(100) instead.
        assertEquals("Next check " + clock(120), text(w, R.id.txt_sensing_gap)); // the reducer's recheck time
        // The current and maximum fields are joined: data_2 of the type 2 record gives 15.0
        // against 22.0.
        assertEquals("15.0/22.0cc", text(w, R.id.txt_reducer_cur_01) + text(w, R.id.txt_reducer_max_01));
        // No record fills the second reducer, so it reads 0.0.
        assertEquals("0.0/20.0cc", text(w, R.id.txt_reducer_cur_02) + text(w, R.id.txt_reducer_max_02));
        assertEquals("Diagnosis: Flu", text(w, R.id.txt_diagnosis));
        // With the first baby selected there is nothing to the left, and only the right arrow
        // shows.
        assertEquals(View.INVISIBLE, visibility(w, R.id.btn_left));
        assertEquals(View.VISIBLE, visibility(w, R.id.btn_right));
    }

    @Test
    public void secondWidgetShowsItsOwnSelection() throws Exception {
        login("pw");
        // The second widget keeps its selection under its own key, so index 1 picks the second
        // baby while the first widget's key stays unset.
        HUtil.SaveAppData(app, "SelectBabyWidgetTwo", 1);
        int w = widgets.createWidget(FeverCustomWidget_Two.class, R.layout.fever_widget_02_layout);
        waitFor(w, "Leo");
        assertEquals("37.2", text(w, R.id.txt_fever));
        // The reading was 20 minutes ago and the expected check is 10 minutes from now: 30 minutes
        // after the reading.
        assertEquals("Next check " + clock(10), text(w, R.id.txt_sensing_gap));
        assertEquals("0.0/22.0cc", text(w, R.id.txt_reducer_cur_01) + text(w, R.id.txt_reducer_max_01));
        // The second baby has no type 4 record, so the prompt shows instead of a diagnosis.
        assertEquals("Enter a diagnosis", text(w, R.id.txt_diagnosis));
        assertEquals(View.VISIBLE, visibility(w, R.id.btn_left));
        assertEquals(View.INVISIBLE, visibility(w, R.id.btn_right));
    }

    @Test
    public void arrowsSwitchBabyAndTapsOpenTheApp() throws Exception {
        login("pw");
        HUtil.SaveAppData(app, "SelectBabyWidget", 1);
        int w = widgets.createWidget(FeverCustomWidget.class, R.layout.fever_widget_01_layout);
        waitFor(w, "Leo");
        assertEquals(View.INVISIBLE, visibility(w, R.id.btn_right));
        // An arrow changes the selection in place and starts no activity.
        assertNull(click(w, R.id.btn_left));
        waitFor(w, "Mia");
        assertEquals("38.4", text(w, R.id.txt_fever));
        Intent open = click(w, R.id.btn_reducer);
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        // Each tap target opens the app with its own call_widget value (3, 1, 4); the fever button
        // opens it with no such extra.
        assertEquals(3, open.getIntExtra("call_widget", 0));
        // The selection is passed on as it stands after the left arrow, index 0.
        assertEquals(0, open.getIntExtra("SelectBabyWidget", -1));
        assertEquals(1, click(w, R.id.txt_fever).getIntExtra("call_widget", 0));
        assertEquals(4, click(w, R.id.txt_diagnosis).getIntExtra("call_widget", 0));
        assertFalse(click(w, R.id.btn_fever).hasExtra("call_widget"));
        click(w, R.id.btn_right);
        waitFor(w, "Leo");
    }

    @Test
    public void leftArrowAfterBabiesWereRemovedShowsTheLastBaby() throws Exception {
        login("pw");
        int w = widgets.createWidget(FeverCustomWidget.class, R.layout.fever_widget_01_layout);
        waitFor(w, "Mia");
        // Index 3 is stored while the server holds only two babies.
        HUtil.SaveAppData(app, "SelectBabyWidget", 3); // the fourth baby was selected, then two were removed in the app
        click(w, R.id.btn_left);
        // The left arrow from that out-of-range index must land on index 1, the last baby.
        waitFor(w, "Leo");
    }

    @Test
    public void withoutOrWithAWrongPasswordTheWidgetStaysBare() throws Exception {
        // Created before any login, so its update runs without credentials; the second widget
        // updates after a wrong password is stored.
        int w = widgets.createWidget(FeverCustomWidget.class, R.layout.fever_widget_01_layout);
        login("wrong");
        int w2 = widgets.createWidget(FeverCustomWidget_Two.class, R.layout.fever_widget_02_layout);
        // "-" never appears, so this idles the full 500 ms for any reply to arrive.
        idle(500, w, "-");
        // Both name fields must be empty, so a single comparison checks both widgets.
        assertEquals("", text(w, R.id.txt_name) + text(w2, R.id.txt_name));
        assertNull(click(w, R.id.txt_fever));
        assertNull(click(w2, R.id.txt_fever));
    }

    @Test
    public void updateAppWidgetsRefreshesBothWidgets() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Robolectric hands a broadcast to the receiver with the sender's context, whose AppWidgetManager has its own widgets.
        widgets = shadowOf(AppWidgetManager.getInstance(activity));
        int w = widgets.createWidget(FeverCustomWidget.class, R.layout.fever_widget_01_layout);
        int w2 = widgets.createWidget(FeverCustomWidget_Two.class, R.layout.fever_widget_02_layout);
        // Credentials arrive the way the Unity side sends them, as key/value JSON, instead of
        // through login().
        UnityNativeCall.SetNativeAppData("{\"key\":\"user_id\",\"value\":\"mom\"}");
        UnityNativeCall.SetNativeAppData("{\"key\":\"pass\",\"value\":\"pw\"}");
        // One call refreshes both providers, so both widgets show the first baby.
        UnityNativeCall.UpdateAppWidgets("{}");
        waitFor(w, "Mia");
        waitFor(w2, "Mia");
        // Only the first widget moves to the second baby.
        click(w, R.id.btn_right);
        waitFor(w, "Leo");
        UnityNativeCall.UpdateAppWidgets("{}"); // each provider once, on a new instance: the selections stay
        // Waits a fixed second for the second refresh's replies.
        idle(1000, w, "-");
        // The first widget keeps the second baby and the second keeps the first; joining the four
        // fields puts all of them in one failure message.
        assertEquals("Leo 37.2 Mia 38.4", text(w, R.id.txt_name) + " " + text(w, R.id.txt_fever) + " " + text(w2, R.id.txt_name) + " " + text(w2, R.id.txt_fever));
    }
}
