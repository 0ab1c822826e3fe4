/*
 * Runs the static NativeNFC calls against UnityPlayerActivity on a simulated device with NFC
 * hardware present and switched on. Results meant for Unity come out on System.out as
 * "UnitySendMessage NFCManager.<callback> <json>" lines, so setUp routes stdout to a buffer and
 * sent() drains it between assertions. TagChip provides the tag and serves Ndef connect, write and
 * lock from its fields; ShadowReaderFlags records the reader-mode flags the plugin passes. Where
 * several results follow one touch, the expected strings put the detection first, then a pending
 * lock result, then a pending write result, then a read of the message the tag held at discovery.
 */
package com.evdevik.nativenfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.elvezo.fever.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Unity's calls on NativeNFC with the app's activity on a device with NFC switched on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TagChip.ShadowNdef.class, NativeNFCTest.ShadowReaderFlags.class})
public class NativeNFCTest {
    // A write request holding a single text record "new" in "en". Write results echo it back as
    // their message.
    private static final String TEXT = "{\"records\":[{\"type\":5,\"text\":\"new\",\"language_code\":\"en\",\"text_encoding\":0}]}";

    // Collects everything the plugin prints; the PrintStream flushes on each line, so sent() sees
    // output as soon as it is written.
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ShadowNfcAdapter adapter;
    // The id bytes 04 a1 02 03 appear as tag_id "04a10203"; the chip holds 64 bytes and starts
    // with a text record "old".
    private final TagChip chip = new TagChip(new byte[]{4, (byte) 0xa1, 2, 3}, 64, new NdefMessage(NdefRecord.createTextRecord("en", "old")));

    @Before
    public void setUp() {
        // Both the package feature and the adapter's hardware flag are set before the activity is
        // built, so the adapter fetched for it exists.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        // Switched on before _initialize and _enable, so the plugin finds NFC on.
        adapter.setEnabled(true);
        stdout = System.out;
        // The real stdout is kept first so tearDown can restore it.
        System.setOut(new PrintStream(out, true));
        // The name given here is the receiver that prefixes every message sent back.
        NativeNFC._initialize("NFCManager");
        NativeNFC._enable();
        // Lets the work _enable posted to the main thread run, which puts the adapter into reader
        // mode.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** What went back to Unity since the last call. */
    private String sent() {
        // Read and reset together, so each assertion covers only the output since the previous
        // call.
        String s = out.toString();
        out.reset();
        return s;
    }

    // The writable flag follows the chip's readOnly field at touch time; the technologies appear
    // in the mock tag's order, NfcA then Ndef.
    private static String detected(boolean writable) {
        return "UnitySendMessage NFCManager.OnNFCTagDetected {\"tag_id\":\"04a10203\",\"technologies\":[\"android.nfc.tech.NfcA\",\"android.nfc.tech.Ndef\"],"
                + "\"manufacturer\":\"NXP Semiconductors (DE)\",\"ndef_supported\":true,\"writable\":" + writable + ",\"max_write_size\":64}\n";
    }

    private static String read(String text) {
        return "UnitySendMessage NFCManager.OnNDEFReadFinished {\"success\":true,\"error\":0,\"message\":{\"records\":[{\"type\":5,\"text\":\""
                + text + "\",\"language_code\":\"en\",\"text_encoding\":0}]},\"tag_id\":\"04a10203\"}\n";
    }

    // The message echoed is always TEXT, the request, whatever the read that follows reports.
    private static String written(boolean success, int error) {
        return "UnitySendMessage NFCManager.OnNDEFWriteFinished {\"success\":" + success + ",\"error\":" + error + ",\"message\":" + TEXT + ",\"tag_id\":\"04a10203\"}\n";
    }

    @Test
    public void initializeFindsTheAdapterAndReportsItsState() {
        assertTrue(NativeNFC._isNFCTagInfoReadSupported() && NativeNFC._isNDEFReadSupported()
                && NativeNFC._isNDEFWriteSupported() && NativeNFC._isNDEFMakeReadonlySupported());
        assertTrue(NativeNFC._isNFCEnabled());
        // Beam push is reported as not enabled even though NFC is on.
        assertFalse(NativeNFC._isNDEFPushEnabled());
        assertTrue(adapter.isInReaderMode());
        // The switch is seen after initialization, so the result follows the adapter's current
        // state.
        adapter.setEnabled(false);
        assertFalse(NativeNFC._isNFCEnabled());
    }

    @Test
    public void tagIsDetectedAndEveryRecordTypeIsRead() {
        NdefMessage poster = new NdefMessage(NdefRecord.createUri("https://example.com/p"), NdefRecord.createTextRecord("en", "Poster"));
        // One record of each kind: the URI is split into its "tel:" protocol and the rest, MIME
        // and external payloads come back as Base64 ("hi" as "aGk=", bytes 1,2 as "AQI="), the
        // smart poster's payload is parsed into nested records, and the empty and unknown records
        // keep only their type.
        chip.message = new NdefMessage(
                NdefRecord.createTextRecord("en", "hello"),
                NdefRecord.createUri("tel:123"),
                new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, new byte[0], new byte[0], "urn:x:1".getBytes()),
                NdefRecord.createMime("text/plain", "hi".getBytes()),
                NdefRecord.createExternal("example.com", "kind", new byte[]{1, 2}),
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0], poster.toByteArray()),
                new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null),
                new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, new byte[]{9}));
        chip.touch(adapter);
        assertEquals(detected(true) + "UnitySendMessage NFCManager.OnNDEFReadFinished {\"success\":true,\"error\":0,\"message\":{\"records\":["
                + "{\"type\":5,\"text\":\"hello\",\"language_code\":\"en\",\"text_encoding\":0},"
                + "{\"type\":7,\"full_uri\":\"tel:123\",\"uri\":\"123\",\"protocol\":\"tel:\"},"
                + "{\"type\":0,\"uri\":\"urn:x:1\"},"
                + "{\"type\":3,\"mime_type\":\"text\\/plain\",\"mime_data\":\"aGk=\"},"
                + "{\"type\":2,\"domain_name\":\"example.com\",\"domain_type\":\"kind\",\"domain_data\":\"AQI=\"},"
                + "{\"type\":4,\"uri_record\":{\"type\":7,\"full_uri\":\"https:\\/\\/example.com\\/p\",\"uri\":\"example.com\\/p\",\"protocol\":\"https:\\/\\/\"},"
                + "\"title_records\":[{\"type\":5,\"text\":\"Poster\",\"language_code\":\"en\",\"text_encoding\":0}],\"icon_records\":[],\"extra_records\":[],\"action\":0,\"size\":0},"
                + "{\"type\":1},{\"type\":6}]},\"tag_id\":\"04a10203\"}\n", sent());
    }

    @Test
    public void anAbsoluteUriHeldInTheTypeFieldIsRead() {
        // Here the URI sits in the type field with an empty payload, yet the read reports the same
        // uri as a payload-held one.
        chip.message = new NdefMessage(new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, "urn:x:1".getBytes(), new byte[0], new byte[0]));
        chip.touch(adapter);
        assertEquals(detected(true) + "UnitySendMessage NFCManager.OnNDEFReadFinished {\"success\":true,\"error\":0,\"message\":{\"records\":["
                + "{\"type\":0,\"uri\":\"urn:x:1\"}]},\"tag_id\":\"04a10203\"}\n", sent());
    }

    @Test
    public void aWriteWithARecordOfUnknownTypeWritesTheRecordsBeforeIt() {
        // Adds a record of type 99 after the text record; the write still succeeds, and the next
        // touch reads back just the text record.
        NativeNFC._requestNDEFWrite(TEXT.replace("}]}", "},{\"type\":99}]}"));
        chip.touch(adapter);
        // The read in the same touch still says "old", because the tag's Ndef extras were taken
        // before the write.
        assertEquals(detected(true) + written(true, 0) + read("old"), sent());
        chip.touch(adapter);
        assertEquals(detected(true) + read("new"), sent());
    }

    @Test
    public void writeGoesToTheNextTagAndAReadOnlyTagIsNotWritable() {
        chip.touch(adapter);
        sent();
        NativeNFC._requestNDEFWrite(TEXT);
        // A request alone sends nothing; it waits for the next tag.
        assertEquals("", sent());
        // The read reports what the tag held when it was discovered.
        chip.touch(adapter);
        assertEquals(detected(true) + written(true, 0) + read("old"), sent());
        chip.touch(adapter);
        assertEquals(detected(true) + read("new"), sent());

        // On a read-only chip the detection says writable false and the write fails with error 1,
        // yet the read still comes through.
        chip.readOnly = true;
        NativeNFC._requestNDEFWrite(TEXT);
        chip.touch(adapter);
        assertEquals(detected(false) + written(false, 1) + read("new"), sent());

        chip.readOnly = false; // a backslash is written as given
        // In the Java literal each "\\\\" is two backslashes in the JSON text, which parse to one
        // backslash in the stored text; the read prints it escaped again.
        NativeNFC._requestNDEFWrite(TEXT.replace("new", "C:\\\\fever\\\\log"));
        chip.touch(adapter);
        // Drops the write and read from the touch that wrote.
        sent();
        chip.touch(adapter);
        assertEquals(detected(true) + read("C:\\\\fever\\\\log"), sent());
    }

    @Test
    public void makeReadonlyLocksTheNextTag() {
        NativeNFC._requestNDEFMakeReadonly();
        chip.touch(adapter);
        // The lock result comes before the read, which still shows the unchanged "old"; the next
        // touch finds the tag no longer writable.
        assertEquals(detected(true) + "UnitySendMessage NFCManager.OnNDEFMakeReadonlyFinished {\"success\":true,\"error\":0,\"tag_id\":\"04a10203\"}\n"
                + read("old"), sent());
        chip.touch(adapter);
        assertEquals(detected(false) + read("old"), sent());
    }

    @Test
    public void aRefusedLockOrATooLongWriteLeavesTheTagFreeForTheNextCall() {
        // canMakeReadOnly now returns false, so the lock fails with error 1 while the write queued
        // alongside it still succeeds on the same touch.
        chip.lockable = false;
        NativeNFC._requestNDEFMakeReadonly();
        NativeNFC._requestNDEFWrite(TEXT);
        chip.touch(adapter);
        assertEquals(detected(true) + "UnitySendMessage NFCManager.OnNDEFMakeReadonlyFinished {\"success\":false,\"error\":1,\"tag_id\":\"04a10203\"}\n"
                + written(true, 0) + read("old"), sent());

        chip.held = true; // the user keeps the tag at the phone and shortens the text
        // 80 characters exceed the chip's 64 bytes, so the write fails with error 2.
        NativeNFC._requestNDEFWrite(TEXT.replace("new", "x".repeat(80)));
        chip.touch(adapter);
        assertTrue(sent().contains("OnNDEFWriteFinished {\"success\":false,\"error\":2,"));
        NativeNFC._requestNDEFWrite(TEXT);
        // The new request is carried out at once on the tag still in the field, with no detection
        // or read, only the write result.
        assertEquals(written(true, 0), sent());
    }

    @Test
    public void cancelledOrMalformedRequestsLeaveTheNextTagAlone() {
        NativeNFC._requestNDEFWrite(TEXT);
        NativeNFC._requestNDEFMakeReadonly();
        NativeNFC._requestNDEFPush(TEXT);
        NativeNFC._cancelNDEFWriteRequest();
        NativeNFC._cancelNDEFMakeReadonlyRequest();
        NativeNFC._cancelNDEFPushRequest();
        // Truncated JSON that leaves no write queued, so the following touch only detects and
        // reads.
        NativeNFC._requestNDEFWrite("{\"records\":[");
        chip.touch(adapter);
        assertEquals(detected(true) + read("old"), sent());
        assertFalse(chip.readOnly);
        // After cancelling, the push callback builds no message.
        assertNull(adapter.getNdefPushMessageCallback().createNdefMessage(null));
    }

    /** Android Beam is gone at API 34: the message is only offered to Beam's callback, and no result comes. */
    @Test
    public void pushIsOnlyOfferedToBeam() {
        // No push result follows the touch; only the detection and the read arrive.
        NativeNFC._requestNDEFPush(TEXT);
        chip.touch(adapter);
        assertEquals(detected(true) + read("old"), sent());
        // The callback builds the requested message, whose first record matches the one TEXT
        // describes.
        assertEquals(NdefRecord.createTextRecord("en", "new"), adapter.getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0]);
    }

    @Test
    public void showNFCSettingsOpensTheSettingsScreen() {
        NativeNFC._showNFCSettings();
        // The settings screen is started through the application, so its shadow sees the intent.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void soundSwitchesRestartReaderModeWithOrWithoutPlatformSounds() {
        NativeNFC._disableSounds();
        assertTrue(adapter.isInReaderMode());
        // Masking keeps just the sound bit, so other flags the plugin sets do not affect the
        // check.
        assertEquals(NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, ShadowReaderFlags.flags & NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS);
        NativeNFC._enableSounds();
        assertEquals(0, ShadowReaderFlags.flags & NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS);

        ShadowNfcAdapter.setNfcHardwareExists(false); // a device without NFC takes the switches and does nothing
        // Initializing again after the hardware flag is cleared; the idle runs whatever that
        // posts.
        NativeNFC._initialize("NFCManager");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NativeNFC._isNDEFReadSupported());
        NativeNFC._disableSounds();
        // These must not throw when there is no adapter.
        NativeNFC._enableSounds();
    }

    @Test
    public void disableStopsTheCallbacks() {
        NativeNFC._disable();
        shadowOf(Looper.getMainLooper()).idle();
        // After _disable and an idle, a touch produces no output at all.
        chip.touch(adapter);
        assertEquals("", sent());
    }

    /** The device's NfcAdapter, also keeping the reader-mode flags the plugin asked for. */
    @Implements(NfcAdapter.class)
    public static class ShadowReaderFlags extends ShadowNfcAdapter {
        /**
         * The flags from the most recent enableReaderMode call; static, so the test can read them
         * without the shadow instance.
         */
        static int flags;

        @Implementation
        @Override
        protected void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) {
            // Stored before delegating, so the base shadow still enters reader mode as usual.
            ShadowReaderFlags.flags = flags;
            super.enableReaderMode(activity, callback, flags, extras);
        }
    }
}
