/*
 * Checks the com.fenbedor library's jobs through their public calls under Robolectric: app data
 * and badges, threads and timers, SQLite storage, HTTP downloads and caching, image handling,
 * sounds, location, activity tracking, UI helpers, value types and file utilities. Before each
 * test the singleton managers' shared instances are cleared and HLibManager is started on the
 * application context. Work that ends on other threads is observed with await, which idles the
 * main looper between short sleeps because results are delivered there; runFor advances the looper
 * clock and the wall clock together for timers. Downloads are served by a JDK HttpServer on a
 * local port that the test stops in a finally block.
 */
package com.fenbedor.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;
import com.fenbedor.Dialog.HLoadingDialog;
import com.fenbedor.Objects.HCommonDBItem;
import com.fenbedor.Objects.HCommonDBSection;
import com.fenbedor.Objects.HDBItem;
import com.fenbedor.Objects.HDate;
import com.fenbedor.Objects.HDownloader;
import com.fenbedor.Objects.HList;
import com.fenbedor.Objects.HPoint;
import com.fenbedor.Objects.HRect;
import com.fenbedor.Objects.HString;
import com.fenbedor.Objects.HToast;
import com.fenbedor.Util.HAnimation;
import com.fenbedor.Util.HCountDownTimer;
import com.fenbedor.Util.HImageUtil;
import com.fenbedor.Util.HStack;
import com.fenbedor.Util.HUtil;
import com.sun.net.httpserver.HttpServer;
import com.zalralia.unity.UnityNativeCall;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of the com.fenbedor library, each through its own public calls. */
@RunWith(RobolectricTestRunner.class)
public class FenbedorJobsTest {
    /**
     * The application all tests share; the managers are started on it.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // the managers are process singletons; each test starts them afresh on its own context
        HLibManager.m_sharedInstance = null;
        HProcManager.m_sharedInstance = null;
        HDataManager.m_sharedInstance = null;
        HDownloadManager.m_sharedInstance = null;
        HImageLoadManager.m_sharedInstance = null;
        HLogManager.m_sharedInstance = null;
        HActivityManager.m_sharedInstance = null;
        // Runs after every shared instance is cleared, so the managers it starts are built on this
        // context.
        HLibManager.shared().Init(ctx);
    }

    @Test
    public void theProgramKeepsAppDataAndTheBadgeThroughHUtil() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityNativeCall.SetNativeAppData("{\"key\":\"nick\",\"value\":\"Mina\"}");
        // GetNativeAppData answers by printing a UnitySendMessage line to the named class and
        // function, echoing cbid so the caller can match the reply to its request.
        String out = stdout(() -> UnityNativeCall.GetNativeAppData(
                "{\"cbid\":\"7\",\"key\":\"nick\",\"class\":\"NativeManager\",\"func\":\"OnData\"}"));
        // The printed text is the assertion message, so a failure shows what was actually sent.
        assertTrue(out, out.contains("UnitySendMessage NativeManager.OnData {\"cbid\":\"7\",\"value\":\"Mina\"}"));

        UnityNativeCall.SetBadgeCount("{\"count\":3}");
        List<Intent> sent = shadowOf(ctx).getBroadcastIntents();
        // The badge update is the most recent broadcast.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(UnityPlayerActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // The count is also saved as text under BADGE_COUNT.
        assertEquals("3", HUtil.LoadAppData(activity, "BADGE_COUNT"));

        // AppData keeps typed settings as text in the same file and makes its folder on the storage
        AppData.shared().Init(activity);
        // A fresh app data file reports the alarm as on.
        assertTrue(AppData.shared().getAlarmOn());
        AppData.shared().setAlarmOn(false);
        AppData.shared().setAlarmVolume(0.5f);
        assertFalse(AppData.shared().getAlarmOn());
        int max = ctx.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is set as a fraction and read back in stream steps: with a maximum of 15,
        // half gives 7 by integer division.
        assertEquals(max / 2, AppData.shared().getAlarmVolume());
        // The boolean is kept as the text "0".
        assertEquals("0", HUtil.LoadAppData(ctx, AppData.IS_ALRAM_ON));
        File folder = new File(HUtil.getMicroSDCardDirectory(), "fever");
        // Awaited rather than checked directly, since the folder may appear only after Init has
        // returned.
        await(folder::isDirectory);
    }

    @Test
    public void workRunsInThePoolOnTheMainThreadAndOnTimers() throws Exception {
        HProcManager proc = HProcManager.shared();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // A pool thread has no Looper, so this records "pool true".
        proc.RunInThreadPool(() -> ran.add("pool " + (Looper.myLooper() == null)));
        // The new thread posts back to the main looper, so the runnable finds itself on the main
        // thread.
        proc.RunInNewThread(() -> proc.RunInMainThread((Runnable) () -> ran.add("main " + Looper.getMainLooper().isCurrentThread())));
        // The cast picks the MainThreadProc overload instead of the Runnable one.
        proc.RunInMainThread((HProcManager.MainThreadProc) () -> ran.add("proc"));
        // All three results arrive only while await idles the main looper.
        await(() -> ran.size() == 3);
        assertTrue(ran.toString(), ran.containsAll(List.of("pool true", "main true", "proc")));

        // timers count wall-clock time: a 250 ms timer repeated twice runs three times, then is dropped
        AtomicInteger fired = new AtomicInteger();
        proc.RunTimer(fired::incrementAndGet, 250, 2);
        AtomicInteger ticks = new AtomicInteger();
        // A repeat count of -1 keeps the timer running until it is stopped; pausing at once keeps
        // it silent through the next runFor.
        HProcManager.TimerProc timer = proc.RunTimer(ticks::incrementAndGet, 100, -1);
        proc.PauseTimer(timer);
        runFor(1500);
        assertEquals(3, fired.get());
        assertEquals(0, ticks.get());
        proc.ResumeTimer(timer);
        // About five 100 ms ticks fit in the half second after resuming.
        runFor(500);
        proc.StopTimer(timer);
        // A short run after stopping lets any tick already under way land before the count is
        // taken.
        runFor(100);
        int stopped = ticks.get();
        assertTrue(stopped > 1);
        runFor(500);
        // The count stays unchanged, so the stopped timer no longer fires.
        assertEquals(stopped, ticks.get());
    }

    @Test
    public void sqliteKeepsKeysStringsAndSections() {
        HDataManager data = HDataManager.shared();
        // A key with an apostrophe is stored and read back; setting it again replaces the value.
        assertTrue(data.SetKeyObjectValue("baby's name", "Mina"));
        assertEquals("Mina", data.GetKeyObjectValue("baby's name"));
        data.SetKeyObjectValue("baby's name", "Joon");
        assertEquals("Joon", data.GetKeyObjectValue("baby's name"));
        // An unknown key gives null.
        assertNull(data.GetKeyObjectValue("nothing"));

        HDBItem db = new HDBItem(ctx, "jobs.db");
        db.SetStringDBItem(1, "one");
        // Saving under id 1 again replaces "one".
        db.SetStringDBItem(1, "uno");
        db.SetStringDBItem(2, "two");
        assertEquals("uno", db.GetStringDBItem(1));
        db.DeleteStringDBItem(2);
        // After deleting id 2 only id 1 is left.
        assertEquals(1, db.GetStringDBItems().size());

        HCommonDBSection babies = db.AllocCommonDBSection("babies");
        // add() creates an item in the section; its fields are set first and UpdateDB stores them.
        // intVal[0] is the int1 column used by the later queries.
        HCommonDBItem mina = babies.add();
        mina.intVal[0] = 3;
        mina.doubleVal[0] = 37.5;
        mina.stringVal[0] = "Mina";
        mina.stringVal[1] = "mom's \"notes\"";
        mina.UpdateDB();
        HCommonDBItem joon = babies.add();
        joon.intVal[0] = 7;
        joon.stringVal[0] = "Joon";
        joon.UpdateDB();
        // A row in another section, which must not appear among the babies.
        db.AllocCommonDBSection("other").add();

        // A new section object loaded from the database, not the one the items were added to.
        HCommonDBSection loaded = db.AllocCommonDBSection("babies");
        loaded.LoadItems();
        assertEquals(2, loaded.size());
        // Only the item with int1 7 is above 5.
        assertEquals("Joon", loaded.GetItemsGTInt1(5).get(0).stringVal[0]);
        assertEquals(37.5, loaded.GetItemsEqualString1("Mina").get(0).doubleVal[0], 0);
        assertEquals("mom's \"notes\"", loaded.GetItemsEqualString1("Mina").get(0).stringVal[1]); // stored as mom[sq]s [dq]notes[dq]
        // A section name with an apostrophe is stored and returned unchanged.
        HCommonDBSection quoted = db.AllocCommonDBSection("mom's notes");
        quoted.add().UpdateDB();
        quoted.LoadItems();
        assertEquals("mom's notes", quoted.get(0).section);
        // Only the item added after the first one has a greater ID.
        assertEquals(1, loaded.GetItemsGTID(mina.ID).size());
        // No filter, order int1 descending, offset 0, count 1, so the item with 7 comes first and
        // alone.
        loaded.LoadItems(null, "int1 desc", 0, 1);
        assertEquals("Joon", loaded.get(0).stringVal[0]);
        // remove(0) also deletes the row: once int1=3 is deleted the section is empty, which would
        // not hold if the item with 7 were still stored.
        loaded.remove(0);
        loaded.LoadItems();
        assertEquals("Mina", loaded.get(0).stringVal[0]);
        loaded.DeleteItems("int1=3");
        loaded.LoadItems();
        assertEquals(0, loaded.size());
        // The row in the other section is unaffected by the deletions in this one.
        assertEquals(1, db.GetCommonDBItems("other", null, null, 0, -1).size());
    }

    @Test
    public void downloadsGoThroughTheDateFolderCache() throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        Files.write(new File(www, "a.txt").toPath(), "hello".getBytes());
        // A 40x20 PNG and a 5-byte text file are served from the temporary folder.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(www, "pic.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Any path ending in off.bin streams a body of unknown length and then throws, so the
            // response never completes.
            if (ex.getRequestURI().getPath().endsWith("off.bin")) { // a body that breaks off, at once or after a while
                ex.sendResponseHeaders(200, 0);
                // "/off.bin" sends one 3-byte chunk, while "/slow-off.bin" sends 200 chunks 20 ms
                // apart, about four seconds.
                for (int i = 0; i < (ex.getRequestURI().getPath().equals("/off.bin") ? 1 : 200); i++) {
                    ex.getResponseBody().write(new byte[]{1, 2, 3});
                    ex.getResponseBody().flush();
                    try { Thread.sleep(20); } catch (InterruptedException e) { break; }
                }
                throw new IOException("connection lost");
            }
            File f = new File(www, ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            // Length -1 sends no body with the 404; a missing file is answered that way.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            HDownloadManager dm = HDownloadManager.shared();
            Events ev = new Events();
            File a = new File(ctx.getFilesDir(), "a.txt");
            dm.StartDownload(ctx, base + "a.txt", a.getPath(), ev);
            dm.StartDownload(ctx, base + "gone.txt", new File(ctx.getFilesDir(), "gone").getPath(), ev);
            // Four events: start and complete for a.txt, start and failure for the missing file.
            await(() -> ev.list.size() == 4);
            // The two downloads run at the same time, so order is not checked.
            assertTrue(ev.list.toString(), ev.list.containsAll(List.of("complete " + a.getPath(), "failure")));
            assertEquals("hello", new String(Files.readAllBytes(a.toPath())));

            // an image lands in today's cache folder and is shown in the view on the main thread
            ImageView view = new ImageView(ctx);
            dm.StartImageDownload(ctx, view, base + "pic.png", ev);
            await(() -> view.getDrawable() != null);
            assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            File cached = new File(dm.GetCurDownloadCachePath(), "pic.png");
            // The cache folder is named after today's date as HDate formats it.
            assertTrue(cached.getPath().contains("/FileCache/" + HDate.getNowDateString() + "/"));
            assertTrue(cached.isFile());
            assertTrue(ev.list.contains("image"));

            // a sync download of the same file takes it from the cache
            File copy = new File(ctx.getFilesDir(), "pic.png");
            // The file is taken from the cache, which then no longer holds it.
            assertTrue(HDownloadManager.StartSyncDownload(ctx, base + "pic.png", copy.getPath()));
            assertTrue(copy.isFile());
            assertFalse(cached.exists());
            // A 404 makes the sync download return false.
            assertFalse(HDownloadManager.StartSyncDownload(ctx, base + "none.bin", new File(ctx.getFilesDir(), "none").getPath()));
            File off = new File(ctx.getFilesDir(), "off.bin"); // a broken-off download leaves no file that a later call would take as done
            assertFalse(HDownloadManager.StartSyncDownload(ctx, base + "off.bin", off.getPath()));
            // A broken-off body returns false and leaves no partial file.
            assertFalse(off.exists());
            // The sync image download returns the decoded bitmap, 20 pixels high.
            assertEquals(20, HDownloadManager.StartSyncImageDownload(ctx, base + "pic.png").getHeight());

            // the raw downloader reports progress from its own thread
            List<Long> progress = Collections.synchronizedList(new ArrayList<>());
            HDownloader.HDownloaderListener raw = new HDownloader.HDownloaderListener() {
                public void onDownloadStart(HDownloader d) {}
                public void onDownloadProgress(HDownloader d, long done, long size) { progress.add(done); }
                public void onDownloadComplete(HDownloader d) { progress.add(-1L); }
                public void onDownloadFailure(HDownloader d) { progress.add(-2L); }
                public void onImageDownloadComplete(int id, String path) {}
            };
            File b = new File(ctx.getFilesDir(), "b.txt");
            assertTrue(new HDownloader().StartDownload(ctx, 1, base + "a.txt", b.getPath(), raw));
            await(() -> progress.contains(-1L));
            // Progress is reported once with all 5 bytes, then completion.
            assertEquals(List.of(5L, -1L), progress);
            assertTrue(new HDownloader().StartDownload(ctx, 2, base + "a.txt", b.getPath(), raw)); // already there: done at once
            // The target already exists, so completion is reported before StartDownload returns.
            assertEquals(List.of(5L, -1L, -1L), progress);

            progress.clear();
            assertTrue(new HDownloader().StartDownload(ctx, 3, base + "off.bin", off.getPath(), raw));
            await(() -> progress.contains(-2L));
            // The broken-off download reports failure and leaves no file.
            assertFalse(off.exists());
            progress.clear(); // stopped while it runs: reported as failed, nothing left behind
            HDownloader slow = new HDownloader();
            assertTrue(slow.StartDownload(ctx, 4, base + "slow-off.bin", off.getPath(), raw));
            // Waits until some bytes have arrived, so StopDownload hits a transfer that is under
            // way.
            await(() -> slow.GetDownloadedSize() > 0);
            slow.StopDownload();
            await(() -> progress.contains(-2L));
            assertFalse(off.exists());
        } finally {
            // Zero stops the server at once, even if a response is still going.
            server.stop(0);
        }
    }

    @Test
    public void imagesAreDecodedResizedCroppedRotatedAndSaved() throws Exception {
        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        assertSize(10, 5, HImageUtil.cropBitmap(src, 5, 5, 10, 5));
        // A crop starting at x 35 and 10 wide ends past the 40-pixel edge, so it gives null.
        assertNull(HImageUtil.cropBitmap(src, 35, 0, 10, 5));
        // Resizing to a width of 80 keeps the 2:1 ratio, giving 80x40.
        assertSize(80, 40, HImageUtil.resizeBitmap(src, 80));
        assertSize(20, 8, HImageUtil.resizeBitmapUnderLimit(src, 20));
        // A quarter turn swaps width and height.
        assertSize(20, 40, HImageUtil.RotateBitmap(src, 90));

        String png = new File(ctx.getCacheDir(), "s.png").getPath();
        assertTrue(HImageUtil.SaveBitmapToFilePathPNG(src, png));
        // A sample size of 2 halves 40x20 to 20x10.
        assertSize(20, 10, HImageUtil.GetImageFromPath(png, 2, false));
        assertSize(40, 20, HImageUtil.GetImageFromByteArray(HUtil.GetBytesFromPath(png), 40, 20));
        String jpg = new File(ctx.getCacheDir(), "s.jpg").getPath();
        assertTrue(HImageUtil.SaveBitmapToFilePath(src, jpg));
        ExifInterface exif = new ExifInterface(jpg);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // The quarter-turn orientation makes the loaded image taller than wide: 8x20, the 20x8 of
        // resizeBitmapUnderLimit(src, 20) turned a quarter.
        assertSize(8, 20, HImageUtil.LoadImageByOrientation(ctx, 20, jpg));

        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.BLACK);
        Bitmap red = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap masked = HImageUtil.applyMaskToImage(red, mask);
        // The mask's opaque black pixel keeps the red; its untouched pixel is transparent, so the
        // result is transparent there.
        assertEquals(Color.RED, masked.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, masked.getPixel(1, 0));

        List<Object> loaded = Collections.synchronizedList(new ArrayList<>());
        HImageLoadManager.HImageLoadManagerListener listener = new HImageLoadManager.HImageLoadManagerListener() {
            public void OnImageLoadComplete(Bitmap bmp) { loaded.add(bmp); }
            public void OnImageLoadFailed() { loaded.add("failed"); }
        };
        // The file loads off the main thread and the result comes to the listener; 40x20 fitted
        // into 10x10 gives 10x5.
        HImageLoadManager.shared().LoadImage(png, 10, 10, listener);
        await(() -> loaded.size() == 1);
        // A missing file reports failure instead of a bitmap.
        HImageLoadManager.shared().LoadImage(png + ".missing", listener);
        await(() -> loaded.size() == 2);
        assertSize(10, 5, (Bitmap) loaded.get(0));
        assertEquals("failed", loaded.get(1));
    }

    @Test
    public void soundsPlayInTheBackgroundPlayerAndAsEffects() throws Exception {
        // Resource 5 is given a duration of 1000 ms and no preparation delay, so it can be
        // prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + 5),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        HSoundManager sound = new HSoundManager();
        List<String> done = new ArrayList<>();
        HSoundManager.OnSoundListener listener = new HSoundManager.OnSoundListener() {
            public void OnSoundComplete() { done.add("complete"); }
            public void OnSoundForcedStop() { done.add("stopped"); }
        };
        assertNotNull(sound.Play(ctx, 5, false, listener));
        assertTrue(sound.IsPlaying());
        // Two seconds of looper time pass the one-second track, so completion fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("complete"), done);

        sound.PlayEffect(ctx, 11);
        // The effect pool is private, so reflection is used to reach its shadow.
        Field pool = HSoundManager.class.getDeclaredField("m_soundPool");
        pool.setAccessible(true);
        ShadowSoundPool effects = shadowOf((SoundPool) pool.get(sound));
        // The effect was requested before it loaded; reporting the load makes it play.
        effects.notifyResourceLoaded(11, true);
        assertTrue(effects.wasResourcePlayed(11));
        sound.LoadEffect(ctx, 12);
        effects.notifyResourceLoaded(12, true);
        // LoadEffect loads 12 without playing it, and effect 11 has still played only once.
        assertEquals(1, effects.getResourcePlaybacks(11).size());
        sound.PlayEffect(ctx, 12);
        assertTrue(effects.wasResourcePlayed(12));
        sound.SetEffectMute(true);
        sound.PlayEffect(ctx, 12);
        // While muted, PlayEffect does not play, so 12 keeps a single playback.
        assertEquals(1, effects.getResourcePlaybacks(12).size());
    }

    @Test
    public void theBackgroundTrackPlaysAgainAndTwoNewEffectsBothPlay() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + 5),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        HSoundManager sound = new HSoundManager();
        // as on a device, a call in the wrong player state is an error, not a no-op
        shadowOf(sound.Play(ctx, 5, true)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // A second Play on the prepared looping track returns true without raising an
        // invalid-state error.
        assertTrue(sound.Play());
        assertTrue(sound.IsPlaying());

        sound.PlayEffect(ctx, 13);
        // Both effects are requested before either has loaded.
        sound.PlayEffect(ctx, 14);
        Field pool = HSoundManager.class.getDeclaredField("m_soundPool");
        pool.setAccessible(true);
        ShadowSoundPool effects = shadowOf((SoundPool) pool.get(sound));
        effects.notifyResourceLoaded(13, true);
        effects.notifyResourceLoaded(14, true);
        assertTrue(effects.wasResourcePlayed(13));
        // Both play once their loads are reported.
        assertTrue(effects.wasResourcePlayed(14));
    }

    @Test
    public void locationFixesReachTheListenerUntilTheCount() {
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        List<Location> got = new ArrayList<>();
        HLocationManager location = new HLocationManager(ctx, got::add);
        // Asks for two fixes.
        assertTrue(location.startLocationUpdate(2));
        for (double lat : new double[] {0, 37.5, 37.6, 37.7}) {
            // The fix at 0,0 is not counted: 37.5 and 37.6 are delivered, and 37.7 comes after the
            // count of two is reached.
            shadowOf(lm).simulateLocation(fix(lat, lat == 0 ? 0 : 127.0));
            idle();
        }
        assertEquals(2, got.size());
        assertEquals(37.6, location.getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void activitiesAreTrackedAndFinishedTogether() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        HActivityManager am = HActivityManager.shared();
        am.Init(main);
        am.add(detail);
        // Init registered the first activity, and the one added later comes back at index 0.
        assertSame(detail, am.get(0));
        am.erase(detail);
        // Erasing the added activity leaves just the one from Init.
        assertEquals(1, am.getSize());
        am.add(detail);
        am.finishAllActivities();
        // Finishing all activities finishes every tracked one and empties the list.
        assertTrue(main.isFinishing() && detail.isFinishing());
        assertEquals(0, am.getSize());
    }

    @Test
    public void uiHelpersShowToastsDialogsLogsAndCountdowns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HToast.Init(ctx);
        // Each toast is idled in turn, so the second one shown is the latest.
        HToast.ShowToastShort("short");
        idle();
        HToast.ShowToastLong("long");
        idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        TextView faded = new TextView(activity);
        activity.setContentView(faded);
        List<String> done = new ArrayList<>();
        new HAnimation(HAnimation.FADE_OUT, faded, 300) {
            public void OnComplete() { done.add("faded"); }
        }.start();
        // 400 ms of looper time covers the 300 ms fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of("faded"), done);

        // The third argument keeps the dialog not cancelable until 1000 ms have passed.
        HLoadingDialog loading = new HLoadingDialog(activity, "Loading", 1000);
        loading.show();
        idle();
        assertTrue(loading.getDialog().isShowing());
        assertFalse(shadowOf(loading.getDialog()).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(shadowOf(loading.getDialog()).isCancelable());
        loading.show("Again");
        loading.cancel();
        // Showing it again with new text and cancelling at once still leaves no dialog showing
        // once the time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the on-screen log: a button over the activity counting the lines below it
        HLogManager log = HLogManager.shared();
        log.SetLogStatus(true);
        log.AttachActivityLog(activity);
        idle();
        log.LogI("Net", "hello");
        // Logging is switched off before the error line, so only the first line is kept.
        log.SetLogStatus(false);
        log.LogE("Net", "hidden");
        idle();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The overlay is the last child added to the content view.
        android.view.ViewGroup overlay = (android.view.ViewGroup) content.getChildAt(content.getChildCount() - 1);
        Button button = (Button) ((android.view.ViewGroup) overlay.getChildAt(1)).getChildAt(0);
        // The button's text ends with the line count, (1).
        assertEquals("로그\n(1)", button.getText().toString());
        LinearLayout lines = (LinearLayout) ((android.view.ViewGroup) overlay.getChildAt(0)).getChildAt(0);
        String line = ((TextView) lines.getChildAt(0)).getText().toString();
        // A line reads as a bracketed time, the level letter, the tag, then the message.
        assertTrue(line, line.matches("\\[[\\d:.]+\\] <I> Net => hello"));

        List<Integer> ticks = Collections.synchronizedList(new ArrayList<>());
        // 300 ms counted in 100 ms steps gives ticks 1, 2, 3 and then the finish.
        new HCountDownTimer(300, 100) {
            public void onTick(int n) { ticks.add(n); }
            public void onFinish() { ticks.add(-1); }
        }.start();
        await(() -> ticks.contains(-1));
        assertEquals(List.of(1, 2, 3, -1), ticks);
    }

    @Test
    public void aLoadingDialogTakesCallsMadeRightAfterCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HLoadingDialog loading = new HLoadingDialog(activity, "Loading", 0);
        loading.show();
        idle();
        // Cancelling, setting a message and cancelling again in one step must not show the dialog
        // again; afterwards it is dropped.
        loading.cancel();
        loading.setMessage("Done");
        loading.cancel();
        idle();
        assertNull(loading.getDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void valueTypesCountDatesTextAndGeometry() {
        HDate date = new HDate(2024, 1, 31, 10, 0, 0);
        // A date built from fields has no leftover milliseconds.
        assertEquals(0, date.getTimeMillis() % 1000);
        date.addMonth(1);
        // Adding a month to the 31st lands on the last day of the shorter month, the 29th in a
        // leap year.
        assertEquals("20240229", date.toDateString());
        assertEquals(29, date.getLastDayOfMonth());
        date.addDay(1);
        // Arguments are the date, time and middle separators; the milliseconds field has four
        // digits.
        assertEquals("2024-03-01 10:00:00.0000", date.toDateAndTimeStringIncludeMilliSecond("-", ":", " "));
        assertEquals("Friday", date.getDayOfWeekString());
        // A date with a time of day compares greater than the same day built without one.
        assertTrue(HDate.compare(date, new HDate(2024, 3, 1)) > 0);
        assertEquals(0, new HDate(date).compareTo(date));

        HString xml = new HString("<r><i>1</i><i>22</i></r>");
        assertEquals("22", xml.ParsingXmlAllNodes("i").get(1).ToString());
        assertEquals("<i>1</i><i>22</i>", xml.ParsingXml("r").ToString());
        // The first "<i>" takes positions 3 to 5, and 6, the position just after it, comes back.
        assertEquals(6, xml.Find("<i>", 0, true));
        xml.RemoveTag();
        // RemoveTag strips every tag and keeps only the text between them.
        assertEquals("122", xml.ToString());
        HString money = new HString("-1234567");
        assertTrue(money.ToMoneyTypeString());
        // Thousands are grouped and the sign is kept.
        assertEquals("-1,234,567", money.ToString());
        // Escaping for a query and restoring gives back the apostrophe.
        assertEquals("it's", HString.RestoreFromQueryString(HString.ToQueryString("it's")));

        HList<String> list = new HList<>();
        list.push_back("b");
        list.push_front("a");
        // push_front puts "a" before "b", so the tail is still "b".
        assertEquals("b", list.tail());
        HStack<String> stack = new HStack<>();
        stack.push("x");
        stack.push("y");
        assertEquals("y", stack.pop());
        // A 3-4-5 triangle, so the distance is 5.
        assertEquals(5f, new HPoint(0, 0).GetDistance(3, 4), 0f);
        HRect rect = HRect.MakeRect(0, 0, 10, 4);
        // The far corner counts as inside, so the edges are included.
        assertTrue(rect.CheckPos(10, 4));
        assertEquals(5f, rect.center().x, 0f);
    }

    @Test
    public void koreanTextLosesOnlyTheDeletedCharAndReverses() {
        HString names = new HString("민아, 준");
        // Only the comma goes; the Hangul syllables and the space stay.
        names.DeleteChar(',');
        assertEquals("민아 준", names.ToString());
        names.ToReverse();
        // Reversal works syllable by syllable, so no character is split.
        assertEquals("준 아민", names.ToString());
    }

    @Test
    public void utilHashesChecksFilesAndScalesViews() throws Exception {
        // Lowercase hex digests, for ASCII and for multibyte input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HUtil.MD5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HUtil.MD5("a"));
        assertEquals("1de1d624091d24674a02309d1e9f78a7", HUtil.MD5("열"));
        assertTrue(HUtil.IsEmailString("mina@example.com"));
        assertFalse(HUtil.IsEmailString("mina.example.com"));
        // An address without a dot after @ is rejected.
        assertFalse(HUtil.IsEmailString("mina@example"));

        File dir = new File(ctx.getFilesDir(), "d");
        assertTrue(HUtil.CreateDirectory(dir.getPath()));
        File a = new File(dir, "a");
        Files.write(a.toPath(), "abc".getBytes());
        assertTrue(HUtil.CopyFile(a.getPath(), dir + "/b", false));
        // Copying again onto the now existing target with false is refused.
        assertFalse(HUtil.CopyFile(a.getPath(), dir + "/b", false));
        assertTrue(HUtil.MoveFile(dir + "/b", dir + "/c"));
        // The moved file still holds the 3 bytes written.
        assertEquals(3, HUtil.SizeOfFile(dir + "/c"));
        assertFalse(HUtil.IsExistFile(dir + "/b"));
        HUtil.DeleteDir(dir.getPath());
        assertFalse(dir.exists());

        FrameLayout root = new FrameLayout(ctx);
        TextView label = new TextView(ctx);
        label.setTag("HResizeSmall");
        root.addView(label, new FrameLayout.LayoutParams(100, 40));
        HUtil.resizeAllViews(root, 1.5f, 2f);
        assertEquals(150, label.getLayoutParams().width);
        // Both sides are scaled by 1.5, the smaller factor: 100 to 150 and 40 to 60.
        assertEquals(60, label.getLayoutParams().height);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // A current time keeps the fix from looking stale to the location code.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    /** Lets the main looper's clock and the wall clock run together for a while. */
    private static void runFor(long millis) throws InterruptedException {
        // Steps of 10 ms, so 1500 ms is 150 rounds of looper time and sleep.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; pool and download threads run meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of about 10 ms, about five seconds, before the final check fails with
        // "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One more idle, so work posted just before the condition turned true has run.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String stdout(Runnable call) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            call.run();
        } finally {
            // Restored even if the call throws, so later output is not captured.
            System.setOut(old);
        }
        return buf.toString();
    }

    private static class Events implements HDownloadManager.HDownloadManagerListener {
        /**
         * Synchronized because download threads add while the test thread reads.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        public void onDownloadStart(HDownloadManager.HDownloaderItem i) { list.add("start"); }
        public void onDownloadComplete(HDownloadManager.HDownloaderItem i) { list.add("complete " + i.targetPath); }
        public void onImageDownloadComplete(HDownloadManager.HDownloaderItem i) { list.add("image"); }
        public void onDownloadFailure(HDownloadManager.HDownloaderItem i) { list.add("failure"); }
    }
}
