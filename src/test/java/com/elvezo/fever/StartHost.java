package com.elvezo.fever;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    private static final String[] PACKAGES = {"com.zalralia.unity.", "com.evdevik.nativenfc."};

    public static void main(String[] args) {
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
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println("== " + controller.get().getLocalClassName() + " is resumed; its screen:");
        print(controller.get().getWindow().getDecorView(), "  ");
        activity = controller.get();
        lastScreen = tree(activity.getWindow().getDecorView(), "  ", new StringBuilder()).toString();
        System.out.println("== type a call, e.g. UnityNativeCall.GetLocale {\"cbid\":\"1\",\"class\":\"NativeManager\",\"func\":\"OnLocale\"}");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                call(line);
            } catch (Exception e) {
                System.out.println("call failed: " + e);
            }
            settle();
            show();
        }
        controller.pause().stop().destroy();
    }

    private static void call(String line) throws Exception {
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? null : line.substring(space + 1).trim();
        int dot = target.lastIndexOf('.');
        Class<?> type = find(target.substring(0, dot));
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(target.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) continue;
            if (m.getParameterCount() == (arg == null ? 0 : 1)) {
                Object result = arg == null ? m.invoke(null) : m.invoke(null, arg);
                if (m.getReturnType() != void.class) System.out.println("returned " + result);
                return;
            }
        }
        throw new NoSuchMethodException(target);
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return Class.forName(name);
    }

    private static Dialog lastDialog;
    private static int toastsShown;
    private static Activity activity;
    private static String lastScreen;
    /** Web pages whose loading the stand-in browser engine has finished: WebView -> the load. */
    private static final Map<WebView, Object> pagesFinished = new WeakHashMap<>();

    /** Prints what a user sees change: the screen, a started screen or intent, a toast, a dialog. */
    private static void show() {
        String screen = tree(activity.getWindow().getDecorView(), "  ", new StringBuilder()).toString();
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.print("screen:\n" + screen);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started " + i + (i.getExtras() != null ? " extras " + i.getExtras() : ""));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog " + dialog.getClass().getName() + " is showing:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** Lets the main looper and the worker threads that post back to it finish their work. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            finishPageLoads(activity.getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's WebView loads nothing: tell each page's client that its load has finished, as a browser would. */
    private static void finishPageLoads(View v) {
        if (v instanceof WebView && shadowOf((WebView) v).getWebViewClient() != null) {
            WebView web = (WebView) v;
            Object load = shadowOf(web).getLastLoadDataWithBaseURL();
            if (load != null && pagesFinished.put(web, load) != load) shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) finishPageLoads(((ViewGroup) v).getChildAt(i));
    }

    private static void print(View v, String indent) {
        System.out.print(tree(v, indent, new StringBuilder()));
    }

    private static StringBuilder tree(View v, String indent, StringBuilder out) {
        String id = "";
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
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), indent + "  ", out);
        }
        return out;
    }

    /** The page a WebView shows: its loaded markup past any head, or its URL. */
    private static String page(WebView web) {
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            return " page " + shadowOf(web).getLastLoadDataWithBaseURL().data.replaceFirst("(?s)^.*</head>", "");
        }
        return shadowOf(web).getLastLoadedUrl() != null ? " url " + shadowOf(web).getLastLoadedUrl() : "";
    }
}
