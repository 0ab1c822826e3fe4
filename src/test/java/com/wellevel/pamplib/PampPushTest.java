/*
 * Drives the push flow under Robolectric. A data message goes into DCFirebaseService, which posts
 * a notification. The tests then hand its action or content intents to NotificationReceiver or
 * OpenActivity, and check what reaches the local PampServer and which activity or toast follows.
 * Each test starts its own server and points the pamp.server.url property at it, so the report and
 * registration requests can be read back one by one, in order, with server.next(). The push helper
 * always sends notiId 7 and looks the posted notification up under that same id.
 */
package com.wellevel.pamplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.push.DCFirebaseService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalralia.unity.UnityNativeCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PampPushTest {
    private PampServer server;
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, so url() is only read after start returns.
        server = PampServer.start(0); // inside the sandbox, after Robolectric has set up its TLS provider
        // Cleared again in tearDown so the value does not outlive this test.
        System.setProperty("pamp.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("pamp.server.url");
    }

    /** Delivers a push data message to DCFirebaseService and returns the notification it posts. */
    private Notification push(String openType) {
        // The sender string only fills the builder; the data carries the push. PAMP marks it as
        // one to handle (a message without it posts nothing, as the first test shows). notiId
        // picks the id the helper reads back. The two report URLs point at this test's server, so
        // each tap's request shows up in server.next().
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("PAMP", "1").addData("notiId", "7").addData("title", "Sale")
                .addData("message", "Half price").addData("openType", openType)
                .addData("openUrl", "https://shop.example/sale")
                .addData("openReportUrl", server.url() + "/report/open?id=7")
                .addData("rejectReportUrl", server.url() + "/report/reject?id=7")
                .addData("rejectToast", "No more ads").build();
        // A fresh service instance per push; onMessageReceived is called directly rather than
        // through Firebase delivery.
        Robolectric.buildService(DCFirebaseService.class).create().get().onMessageReceived(message);
        return shadowOf(nm).getNotification(7);
    }

    private void tap(Notification n, int action) {
        // Action 0 is open and action 1 is reject, as the first test checks. The PendingIntent's
        // saved Intent goes straight to NotificationReceiver, bypassing broadcast dispatch.
        new NotificationReceiver().onReceive(app, shadowOf(n.actions[action].actionIntent).getSavedIntent());
    }

    @Test
    public void pampDataMessagePostsTheNotificationWithItsActions() {
        // Checked before the real push, so a count of zero proves the message without the PAMP key
        // posted nothing.
        Robolectric.buildService(DCFirebaseService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("other", "1").build());
        assertEquals(0, shadowOf(nm).size());

        Notification n = push("W");
        assertEquals("fever", n.getChannelId());
        assertEquals("Sale", shadowOf(n).getContentTitle());
        assertEquals("Half price", shadowOf(n).getContentText());
        // Exactly two actions, open then reject, while the content intent targets OpenActivity.
        assertEquals(2, n.actions.length);
        assertEquals("com.wellevel.pamp.OPEN", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("com.wellevel.pamp.REJECT", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(OpenActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void openInAppReportsAndShowsLandingPage() throws Exception {
        tap(push("W"), 0);
        // next() returns the oldest request the server received, so the open report is confirmed
        // before the landing page is looked at.
        assertEquals("report /report/open?id=7", server.next());

        Intent started = shadowOf(app).getNextStartedActivity();
        // Robolectric only records started intents, so the recorded one is replayed into a real
        // LandingActivity.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, started).setup().get();
        assertEquals("https://shop.example/sale", shadowOf(landing.webView).getLastLoadedUrl());
        assertEquals("Sale", ((TextView) landing.findViewById(R.id.tv_title)).getText().toString());
        landing.findViewById(R.id.btn_back).performClick();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void mailLinkWithoutAMailAppKeepsTheLandingPage() throws Exception {
        tap(push("W"), 0);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // With activity checking on, starting an intent no installed app resolves throws. No app
        // handles the mailto link here, so a true result means the page consumed the link itself.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(landing.webView).getWebViewClient().shouldOverrideUrlLoading(landing.webView, "mailto:help@shop.example"));
    }

    @Test
    public void openInBrowserReportsAndStartsTheBrowser() throws Exception {
        // Open type B opens the link as a VIEW intent for a browser instead of the landing page.
        tap(push("B"), 0);
        assertEquals("report /report/open?id=7", server.next());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/sale", started.getDataString());
    }

    @Test
    public void rejectReportsCancelsAndShowsTheToast() throws Exception {
        tap(push("W"), 1);
        assertEquals("report /report/reject?id=7", server.next());
        // Reject removes the posted notification, leaving the manager empty.
        assertEquals(0, shadowOf(nm).size());
        assertEquals("No more ads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentTapReportsAndOpensTheUrl() throws Exception {
        // The content intent is taken off the notification and used to create OpenActivity
        // directly; create alone is enough for it to report and then start the URL.
        Intent open = shadowOf(push("B").contentIntent).getSavedIntent();
        Robolectric.buildActivity(OpenActivity.class, open).create();
        assertEquals("report /report/open?id=7", server.next());
        assertEquals("https://shop.example/sale", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void setPushYnRegistersTheTokenOnAndOff() throws Exception {
        // Setting up the activity first gives the static SetPushYn call a running activity to work
        // from.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityNativeCall.SetPushYn("{\"token\":\"tok-1\",\"on\":\"Y\"}");
        // ad_id is empty in this environment and push_yn follows the on flag, so the Y call and
        // then the N call give two requests, read back in order.
        assertEquals("register token=tok-1 ad_id= push_yn=Y app_package=com.elvezo.fever os=aos", server.next());
        UnityNativeCall.SetPushYn("{\"token\":\"tok-1\",\"on\":\"N\"}");
        assertEquals("register token=tok-1 ad_id= push_yn=N app_package=com.elvezo.fever os=aos", server.next());
    }
}
