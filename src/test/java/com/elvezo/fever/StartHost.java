/*
 * Runs the launcher activity inside Robolectric as an interactive console. main runs the run test
 * through JUnit; run fakes NFC, Firebase and exact-alarm permission, starts UnityPlayerActivity,
 * and hosts the two widgets only when fever.api.url is set. Each input line goes through call,
 * which looks up a static method by reflection and invokes it. settle then drains the main looper
 * and completes pending page loads, and show prints only what differs from the snapshot kept in
 * the static fields. The loop ends at end of input or when the activity is finishing, and the
 * activity is then taken down through its lifecycle.
 */
package com.elvezo.fever;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.fever.widget.DeviceWidgets;
import com.elvezo.fever.widget.FeverCustomWidget;
import com.elvezo.fever.widget.FeverCustomWidget_Two;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start in the Robolectric host: launches the launcher activity, prints its screen,
 * then runs each line read from standard input as a call of Unity's C# side,
 * "ClassName.method {json}" (or a bare "ClassName.method"), on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
    /**
     * Prefixes tried in order before the bare name: "UnityNativeCall" resolves to
     * com.zalralia.unity.UnityNativeCall if that class exists, then to the nativenfc package, and
     * otherwise is taken as a full class name.
     */
    private static final String[] PACKAGES = {"com.zalralia.unity.", "com.evdevik.nativenfc."};

    public static void main(String[] args) {
        System.setProperty("java.vm.name", "Dalvik"); // as on a device: retrofit then calls back on the main looper
        // Going through JUnit lets the Robolectric runner build the Android environment that run
        // needs. Each failure's trace goes to stderr, and the exit code is 0 only when the test
        // passed.
        Result result = JUnitCore.runClasses(StartHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The device has NFC, switched on (Robolectric's NfcAdapter shadow); no tag comes near it here.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Firebase with plain local options (no google-services values here; no Google server is called)
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("local").setProjectId("local").build());
        // the user has allowed exact alarms in the system settings
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // setup() drives the activity through create, start and resume, so the printed screen is
        // the resumed one.
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("== " + controller.get().getLocalClassName() + " is resumed; its screen:");
        print(controller.get().getWindow().getDecorView(), "  ");
        // Kept static because settle and show read this activity's decor view.
        activity = controller.get();
        // Without this property the widgets are never hosted and widgetIds stays empty, so the
        // widget loop in show does nothing.
        if (System.getProperty("fever.api.url") != null) {
            // the two home-screen widgets, hosted as on a device where the activity's broadcasts (UpdateAppWidgets) reach them
            DeviceWidgets.install(app);
            widgets = shadowOf(AppWidgetManager.getInstance(controller.get()));
            // The ids are kept in the same order as widgetTexts, whose two slots match these two
            // widgets.
            widgetIds = new int[] {widgets.createWidget(FeverCustomWidget.class, R.layout.fever_widget_01_layout),
                    widgets.createWidget(FeverCustomWidget_Two.class, R.layout.fever_widget_02_layout)};
            // Settling first lets the updates the providers post run, so the recorded texts are
            // the baseline and show prints only later changes.
            settle();
            for (int i = 0; i < widgetIds.length; i++) widgetTexts[i] = texts(widgets.getViewFor(widgetIds[i]));
            System.out.println("== home-screen widgets FeverCustomWidget and FeverCustomWidget_Two are hosted; printed when they change");
        }
        // Baseline for show, taken after any widget work, so the first call prints the screen only
        // if that call changed it.
        lastScreen = tree(activity.getWindow().getDecorView(), "  ", new StringBuilder()).toString();
        System.out.println("== type a call, e.g. UnityNativeCall.GetLocale {\"cbid\":\"1\",\"class\":\"NativeManager\",\"func\":\"OnLocale\"}");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input, where readLine returns null.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a script of calls can carry
            // notes.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A failing call is reported and the loop goes on. An exception thrown inside the
            // invoked method arrives wrapped in InvocationTargetException, so that wrapper is what
            // gets printed.
            try {
                call(line);
            } catch (Exception e) {
                System.out.println("call failed: " + e);
            }
            // Settle before show so that callbacks and replies posted by the call have run and
            // appear in the output.
            settle();
            show();
            // A call that finishes the activity ends the session.
            if (controller.get().isFinishing()) {
                System.out.println("== " + controller.get().getLocalClassName() + " is finishing");
                break;
            }
        }
        controller.pause().stop().destroy();
    }

    /**
     * The line splits at the first space: the target comes before it, and the trimmed rest is one
     * String argument. The class is the part of the target before its last dot and the method the
     * part after it. For example, "UnityNativeCall.GetLocale {...}" finds UnityNativeCall and
     * calls GetLocale with the JSON text. A target without a dot makes substring throw, which run
     * reports as a failed call.
     */
    private static void call(String line) throws Exception {
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? null : line.substring(space + 1).trim();
        int dot = target.lastIndexOf('.');
        Class<?> type = find(target.substring(0, dot));
        // getMethods lists public methods, inherited ones included. The first static method whose
        // name matches and which takes 0 parameters (bare call) or 1 parameter (call with an
        // argument) is invoked. A one-parameter method that does not take a String makes invoke
        // throw IllegalArgumentException.
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(target.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) continue;
            if (m.getParameterCount() == (arg == null ? 0 : 1)) {
                Object result = arg == null ? m.invoke(null) : m.invoke(null, arg);
                if (m.getReturnType() != void.class) System.out.println("returned " + result);
                return;
            }
        }
        // Reached when no static method has both the name and that parameter count.
        throw new NoSuchMethodException(target);
    }

    /**
     * A miss under one prefix is swallowed so the next one can be tried. Only the final bare-name
     * lookup lets ClassNotFoundException escape to the caller.
     */
    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return Class.forName(name);
    }

    /**
     * State kept between show calls so each prints only what is new. The two counters are indexes
     * into lists that only grow. lastAlarms starts empty so that nothing is printed while no alarm
     * has ever been set.
     */
    private static Dialog lastDialog;
    private static int toastsShown;
    private static int broadcastsSent;
    private static String lastAlarms = "";
    private static ShadowAppWidgetManager widgets;
    private static int[] widgetIds = {};
    private static final String[] widgetTexts = new String[2];
    private static Activity activity;
    private static String lastScreen;
    /** Web pages whose loading the stand-in browser engine has finished: WebView -> the load. */
    private static final Map<WebView, Object> pagesFinished = new WeakHashMap<>();

    /** Prints what a user sees change: the screen, a started screen or intent, a toast, a dialog. */
    private static void show() {
        // The whole screen is printed again whenever its text differs from the last one printed.
        String screen = tree(activity.getWindow().getDecorView(), "  ", new StringBuilder()).toString();
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.print("screen:\n" + screen);
        }
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + i + (i.getExtras() != null ? " extras " + i.getExtras() : ""));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // The counter moves past every toast shown since the last call, printing one line for
        // each.
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (; broadcastsSent < shadowOf(app).getBroadcastIntents().size(); broadcastsSent++) {
            Intent i = shadowOf(app).getBroadcastIntents().get(broadcastsSent);
            System.out.println("broadcast " + i + (i.getExtras() != null ? " extras " + i.getExtras() : ""));
        }
        // Rebuilt from scratch each time from the alarm manager of UnityPlayer.currentActivity. It
        // is printed only when different, and going from some alarms to none prints "no alarm
        // set".
        String alarms = "";
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            alarms += "alarm at " + new Date(a.getTriggerAtMs()) + " starts " + i + " extras " + i.getExtras() + "\n";
        }
        if (!alarms.equals(lastAlarms)) System.out.print((lastAlarms = alarms).isEmpty() ? "no alarm set\n" : alarms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed once, and only while it is showing. The same dialog found again
        // later is not reprinted.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog " + dialog.getClass().getName() + " is showing:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // Each widget's flattened text is compared with the last one seen, and the widget's whole
        // tree is printed when it changed.
        for (int i = 0; i < widgetIds.length; i++) {
            View widget = widgets.getViewFor(widgetIds[i]);
            String texts = texts(widget);
            if (texts.equals(widgetTexts[i])) continue;
            widgetTexts[i] = texts;
            System.out.println("widget " + widgets.getAppWidgetProviderFor(widgetIds[i]).getClass().getSimpleName() + " shows:");
            print(widget, "  ");
        }
    }

    /**
     * Flattens a tree depth first into the text of each TextView (empty for other views), then
     * "|", then the visibility constant. For example, a visible TextView showing "37.5" gives
     * "37.5|0". A change of text or visibility anywhere in the tree therefore changes the string.
     */
    private static String texts(View v) {
        String s = (v instanceof TextView ? ((TextView) v).getText() : "") + "|" + v.getVisibility();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Lets the main looper and the worker threads that post back to it finish their work. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idle plus a 50 ms sleep give worker threads about half a second to post
        // back. Page loads are completed each round, so the work their callbacks post is idled in
        // the next round. The final idle runs what the last round posted.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            finishPageLoads(activity.getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's WebView loads nothing: tell each page's client that its load has finished, as a browser would. */
    private static void finishPageLoads(View v) {
        // Only WebViews that have a client can be told, and only loads made through
        // loadDataWithBaseURL are noticed.
        if (v instanceof WebView && shadowOf((WebView) v).getWebViewClient() != null) {
            WebView web = (WebView) v;
            Object load = shadowOf(web).getLastLoadDataWithBaseURL();
            // put returns the previous value, so onPageFinished fires once for each distinct load
            // object and never again for the same one.
            if (load != null && pagesFinished.put(web, load) != load) shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) finishPageLoads(((ViewGroup) v).getChildAt(i));
    }

    private static void print(View v, String indent) {
        System.out.print(tree(v, indent, new StringBuilder()));
    }

    private static StringBuilder tree(View v, String indent, StringBuilder out) {
        String id = "";
        // Resource ids carry a nonzero package byte in their top 8 bits. A failed name lookup is
        // ignored and the id is left out.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) { // generated ids name no resource
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : v instanceof WebView ? page((WebView) v) : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        out.append(indent + v.getClass().getName() + id + text + shown).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are appended to the same builder, indented two more spaces per level.
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ", out);
        }
        return out;
    }

    /** The page a WebView shows: its loaded markup past any head, or its URL. */
    private static String page(WebView web) {
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            // (?s) lets . match newlines, and the greedy .* removes everything up to and including
            // the last </head>.
            return " page " + shadowOf(web).getLastLoadDataWithBaseURL().data.replaceFirst("(?s)^.*</head>", "");
        }
        // Without loaded markup, the last URL is shown, or nothing at all.
        return shadowOf(web).getLastLoadedUrl() != null ? " url " + shadowOf(web).getLastLoadedUrl() : "";
    }
}
