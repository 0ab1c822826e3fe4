/*
 * Bridges Android NFC to a Unity game object. Unity calls the static underscore methods, which
 * create one retained fragment and then store write, push or read-only requests on it as pending
 * state. Tags arrive through reader mode on API 19 and up, which onResume enables, or on older
 * systems through foreground dispatch intents that a Handler loop polls from the activity every
 * UPDATE_FREQUENCY milliseconds. Both paths act only while updates are enabled. A reader-mode tag
 * or a tag-discovered intent first reports detection, then consumes any pending read-only and
 * write requests, and the NDEF content is reported after that. Results reach Unity as JSON through
 * UnityCallback, and _initialize must run before any static call that reads instance.
 */
package com.evdevik.nativenfc;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;

import com.evdevik.nativenfc.model.NDEFMakeReadonlyResult;
import com.evdevik.nativenfc.model.NDEFPushResult;
import com.evdevik.nativenfc.model.NDEFReadResult;
import com.evdevik.nativenfc.model.NDEFWriteResult;
import com.evdevik.nativenfc.model.NFCTag;
import com.evdevik.nativenfc.model.UnityNDEFMessage;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONObject;

public class NativeNFC extends Fragment implements NfcAdapter.OnNdefPushCompleteCallback, NfcAdapter.CreateNdefMessageCallback {
    /**
     * Delay in milliseconds between polls of the activity intent; the runnable reposts itself with
     * it, so an enabled loop runs about ten times a second.
     */
    public static final int UPDATE_FREQUENCY = 100;
    public static final String TAG = "NativeNFC";
    public static final String MIME_TEXT_PLAIN = "text/plain";
    /**
     * The one object every static entry point works on; it is null until _initialize, and a
     * fragment created while it is null skips setup and removes itself.
     */
    public static NativeNFC instance = null;

    private UnityCallback unityCallback = null;
    public boolean nfcSupported;
    /**
     * True between _enable and _disable; it gates both the polling loop and the reader-mode tag
     * callback.
     */
    public boolean updatesEnabled;
    /**
     * Read only when reader mode is enabled; false adds the flag that mutes platform sounds.
     */
    public boolean enableSounds;
    /**
     * Set by _disable so the running loop does one last update and stops instead of reposting;
     * that run clears it, or an _enable that arrives first does.
     */
    public boolean cancelUpdateWhenDone;

    public Handler handler;
    public Runnable updateRunnable;

    private NfcAdapter nfcAdapter = null;
    /**
     * The intent last seen on the activity; a poll handles the activity intent only when it
     * differs from this by equals, so one delivered intent is handled once.
     */
    private Intent lastIntent;
    /**
     * Pending requests (this write message, the push message and the read-only flag) stay set
     * until a tag or push consumes them or a cancel call clears them.
     */
    private UnityNDEFMessage pendingWriteMessage;
    /**
     * Most recent tag from any discovery path; writeNDEFMessage tries it at once before waiting
     * for a new tap.
     */
    private Tag lastTag;
    private UnityNDEFMessage pendingPushMessage;
    private boolean pendingMakeTagReadOnly;


    //methods called from unity (instead of constructor)
    public static void _initialize(String gameObjectName) {
        // Each call builds a fresh instance; sounds start enabled, and the no-argument Handler
        // binds to the calling thread's looper.
        instance = new NativeNFC();
        instance.unityCallback = new UnityCallback(gameObjectName);
        instance.enableSounds = true;

        instance.handler = new Handler();
        // Reposts itself every UPDATE_FREQUENCY ms; when cancelUpdateWhenDone is set it clears the
        // flag and does not repost, which is how _disable ends the loop without removing
        // callbacks.
        instance.updateRunnable = new Runnable() {
            public void run() {
                instance.update();
                if (instance.cancelUpdateWhenDone) {
                    instance.cancelUpdateWhenDone = false;
                } else {
                    instance.handler.postDelayed(this, UPDATE_FREQUENCY);
                }
            }
        };

        // Support is first estimated from Unity's activity; onCreate sets it again from the
        // fragment's own activity.
        if (UnityPlayer.currentActivity != null) {
            instance.nfcSupported = android.nfc.NfcAdapter.getDefaultAdapter(UnityPlayer.currentActivity) != null;
        }

        //automatically creating fragment
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, "NativeNFC").commit();
    }

    /**
     * These four capability checks all return the same cached flag, so any device with an NFC
     * adapter counts as supporting tag info, NDEF read, write and read-only locking.
     */
    public static boolean _isNFCTagInfoReadSupported() {
        return instance.nfcSupported;
    }

    public static boolean _isNDEFReadSupported() {
        return instance.nfcSupported;
    }

    public static boolean _isNDEFWriteSupported() {
        return instance.nfcSupported;
    }

    public static boolean _isNDEFMakeReadonlySupported() { return instance.nfcSupported; }

    /**
     * Asks the adapter on every call instead of using nfcSupported, so it follows the user's
     * current NFC setting; false when there is no activity or no adapter.
     */
    public static boolean _isNFCEnabled() {
        boolean result = false;

        if (UnityPlayer.currentActivity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(UnityPlayer.currentActivity);
            result = nfcAdapter != null && nfcAdapter.isEnabled();
        }

        return result;
    }

    /**
     * Same live check, for the NDEF push setting.
     */
    public static boolean _isNDEFPushEnabled() {
        boolean result = false;

        if (UnityPlayer.currentActivity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(UnityPlayer.currentActivity);
            result = nfcAdapter != null && nfcAdapter.isNdefPushEnabled();
        }

        return result;
    }

    public static void _enable() {
        if (!instance.nfcSupported)
            return;

        if (!instance.updatesEnabled) {
            instance.updatesEnabled = true;

            // If _disable has marked the loop to stop but its last run has not happened yet,
            // clearing the flag lets that scheduled run carry on. For example, _disable followed
            // by _enable within 100 ms leaves exactly one loop instead of posting a second.
            if (instance.cancelUpdateWhenDone) {
                instance.cancelUpdateWhenDone = false;
            } else {
                instance.handler.post(instance.updateRunnable);
            }
        }
    }

    public static void _disable() {
        if (!instance.nfcSupported)
            return;

        // The posted runnable is not removed; it is only marked to stop after its next run.
        if (instance.updatesEnabled) {
            instance.updatesEnabled = false;
            instance.cancelUpdateWhenDone = true;
        }
    }

    public static void _requestNDEFWrite(String json) {
        if (!instance.nfcSupported)
            return;

        // Malformed JSON or a failed conversion is printed and the request is dropped without any
        // callback to Unity.
        try {
            JSONObject jo = new JSONObject(json);
            UnityNDEFMessage message = new UnityNDEFMessage(jo);
            instance.writeNDEFMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void _cancelNDEFWriteRequest() {
        if (!instance.nfcSupported)
            return;

        // With the message cleared, the next tag is still detected and read but not written.
        instance.pendingWriteMessage = null;
    }

    public static void _requestNDEFPush(String json) {
        if (!instance.nfcSupported)
            return;

        // Only stores the message; the system asks for it later through createNdefMessage.
        try {
            JSONObject jo = new JSONObject(json);
            UnityNDEFMessage message = new UnityNDEFMessage(jo);
            instance.pushNDEFMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void _cancelNDEFPushRequest() {
        if (!instance.nfcSupported)
            return;

        instance.pendingPushMessage = null;
    }

    public static void _requestNDEFMakeReadonly() {
        if (!instance.nfcSupported)
            return;

        // Only arms the flag; the lock happens on the next discovered tag.
        instance.makeTagReadOnly();
    }

    public static void _cancelNDEFMakeReadonlyRequest() {
        if (!instance.nfcSupported)
            return;

        instance.pendingMakeTagReadOnly = false;
    }

    public static void _showNFCSettings() {
        UnityPlayer.currentActivity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }

    public static void _enableSounds() {
        if (!instance.nfcSupported)
            return;

        // Reader-mode flags are fixed when reader mode is enabled, so the mode is turned off and
        // on again to apply the new sound setting.
        instance.disableReaderMode();
        instance.enableSounds = true;
        instance.enableReaderMode();
    }

    public static void _disableSounds() {
        if (!instance.nfcSupported)
            return;

        instance.disableReaderMode();
        instance.enableSounds = false;
        instance.enableReaderMode();
    }

    //fragment lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (instance == null)
            return;

        // retain this fragment
        setRetainInstance(true);

        // The fragment's own activity decides support here; push callbacks are registered only
        // when an adapter exists.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this.getActivity());
        nfcSupported = nfcAdapter != null;

        if (nfcSupported) {
            nfcAdapter.setOnNdefPushCompleteCallback(this, getActivity());
            nfcAdapter.setNdefPushMessageCallback(this, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (instance == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reader mode needs API 19; older systems use foreground dispatch, and each pause undoes
        // what the matching resume set up.
        if (instance.nfcSupported)  {
            if (Build.VERSION.SDK_INT >= 19) {
                disableReaderMode();
            } else {
                stopForegroundDispatch(getActivity(), nfcAdapter);
            }
        }
    }

    public void disableReaderMode() {
        nfcAdapter.disableReaderMode(this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (instance.nfcSupported)  {
            if (Build.VERSION.SDK_INT >= 19) {
                enableReaderMode();
            } else {
                setupForegroundDispatch(getActivity(), nfcAdapter);
            }
        }
    }

    public void enableReaderMode() {
        // With enableSounds false the mute flag is ORed onto these technology flags.
        int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE;

        if (!enableSounds) {
            flags = flags | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
        }

        // Passing null extras enables reader mode with no extra options.
        nfcAdapter.enableReaderMode(this.getActivity(),
                new NfcAdapter.ReaderCallback() {
                    public void onTagDiscovered(Tag tag) {
                        // Like the intent polling, tags are handled only between _enable and _disable.
                        if (updatesEnabled)
                            NativeNFC.this.handleTag(tag);
                    }
                }, flags, null);
    }

    @Override
    public void onNdefPushComplete(NfcEvent event) {
        //pending NDEF Push complete
        NDEFPushResult result = new NDEFPushResult(true, pendingPushMessage);
        // Clears the request, so another push needs a new _requestNDEFPush.
        pendingPushMessage = null;

        if (unityCallback != null) {
            unityCallback.onNDEFPushFinished(result);
        }
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // With nothing pending, null is returned and no message is offered for the push.
        if (pendingPushMessage != null)
            return pendingPushMessage.toNDEFMessage();

        return null;
    }

    private void update() {
        // getActivity may return null here, fall back to Unity's activity
        Activity calledFromActivity = getActivity() != null ? getActivity() : UnityPlayer.currentActivity;

        if (calledFromActivity != null) {
            Intent intent = calledFromActivity.getIntent();

            // A new or changed intent is handled once and then remembered; a null intent is only
            // remembered.
            if ((lastIntent == null && intent != null) || !lastIntent.equals(intent)) {
                if (intent != null) {
                    handleIntent(intent);
                }

                lastIntent = intent;
            }
        }
    }

    /**
     * Stores the request, then, if a tag was seen earlier and still connects, writes to it at
     * once, reports the result and clears the request. Otherwise the message waits for handleTag
     * or handleIntent.
     */
    public void writeNDEFMessage(UnityNDEFMessage message) {
        pendingWriteMessage = message;

        if (pendingWriteMessage != null && lastTag != null) {
            // Returning here keeps the message pending, so the next tap performs the write.
            if (!isNFCTagConnected(lastTag))
                return;

            NDEFWriteResult.WriteError error = writeMessageToTag(pendingWriteMessage.toNDEFMessage(), lastTag);

            boolean success = error == NDEFWriteResult.WriteError.NONE;
            String tagId = bytesToHexString(this.lastTag.getId());
            NDEFWriteResult result = new NDEFWriteResult(success, error, pendingWriteMessage, tagId);

            if (unityCallback != null) {
                unityCallback.onNDEFWriteFinished(result);
            }

            pendingWriteMessage = null;
        }
    }

    /**
     * Opens and closes an NDEF connection as a probe. A tag without NDEF support, or one that has
     * left the field, ends in the caught exception and gives false.
     */
    public boolean isNFCTagConnected(Tag tag) {
        if (tag == null)
            return false;

        try {
            Ndef ndef = Ndef.get(tag);
            ndef.connect();
            boolean result = ndef.isConnected();
            ndef.close();

            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public void pushNDEFMessage(UnityNDEFMessage message) {
        pendingPushMessage = message;
    }

    public void makeTagReadOnly() {
        pendingMakeTagReadOnly = true;
    }

    /**
     * Only tag-discovered intents report detection and consume the pending lock and write
     * requests. All three discovery actions then report any NDEF messages the intent carries.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        boolean isDiscovered = false;

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            isDiscovered = true;

            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            lastTag = tag;
            NFCTag nfcTag = new NFCTag(tag);
            String tagId = bytesToHexString(tag.getId());

            if (unityCallback != null) {
                unityCallback.onNFCTagDetected(nfcTag);
            }

            if (pendingMakeTagReadOnly) {
                NDEFMakeReadonlyResult.MakeReadOnlyError error = makeTagReadOnly(tag);
                boolean success = error == NDEFMakeReadonlyResult.MakeReadOnlyError.NONE;
                final NDEFMakeReadonlyResult result = new NDEFMakeReadonlyResult(success, error, tagId);

                if (unityCallback != null) {
                    unityCallback.onNDEFMakeReadonlyFinished(result);
                }

                pendingMakeTagReadOnly = false;
            }

            // Runs after the lock step, so on one tap a pending lock is tried before a pending
            // write.
            if (pendingWriteMessage != null) {
                NDEFWriteResult.WriteError error = writeMessageToTag(pendingWriteMessage.toNDEFMessage(), tag);
                boolean success = error == NDEFWriteResult.WriteError.NONE;
                NDEFWriteResult result = new NDEFWriteResult(success, error, pendingWriteMessage, tagId);

                if (unityCallback != null) {
                    unityCallback.onNDEFWriteFinished(result);
                }

                pendingWriteMessage = null;
            }
        }

        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            isDiscovered = true;
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            isDiscovered = true;
        }

        if (isDiscovered) {
            // Each message in the intent produces its own read result; an intent without this
            // extra produces none.
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (messages != null) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                lastTag = tag;
                NFCTag nfcTag = new NFCTag(tag);
                String tagId = bytesToHexString(tag.getId());

                NdefMessage[] ndefMessages = new NdefMessage[messages.length];

                for (int i = 0; i < messages.length; i++) {
                    ndefMessages[i] = (NdefMessage) messages[i];
                    UnityNDEFMessage ndefMessage = null;

                    try {
                        ndefMessage = new UnityNDEFMessage(ndefMessages[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NDEFReadResult result = null;

                    // Three outcomes: all records readable gives success; unreadable records give
                    // failure with HAS_UNREADABLE_RECORDS and the converted message; a conversion
                    // that threw gives success with a null message.
                    if (ndefMessage != null) {
                        if (!ndefMessage.hasUnreadableRecords()) {
                            result = new NDEFReadResult(true, NDEFReadResult.ReadError.NONE, ndefMessage, tagId);
                        } else {
                            result = new NDEFReadResult(false, NDEFReadResult.ReadError.HAS_UNREADABLE_RECORDS, ndefMessage, tagId);
                        }
                    } else {
                        result = new NDEFReadResult(true, NDEFReadResult.ReadError.NONE, ndefMessage, tagId);
                    }

                    unityCallback.onNDEFReadFinished(result);
                }
            }
        }
    }

    /**
     * Reader-mode path, in the same order as tag-discovered intents: detection, then the lock,
     * then the write, then the read.
     */
    private void handleTag(Tag tag) {
        lastTag = tag;
        NFCTag nfcTag = new NFCTag(tag);
        String tagId = bytesToHexString(tag.getId());

        if (unityCallback != null) {
            unityCallback.onNFCTagDetected(nfcTag);
        }

        if (pendingMakeTagReadOnly) {
            NDEFMakeReadonlyResult.MakeReadOnlyError error = makeTagReadOnly(tag);
            boolean success = error == NDEFMakeReadonlyResult.MakeReadOnlyError.NONE;
            NDEFMakeReadonlyResult result = new NDEFMakeReadonlyResult(success, error, tagId);

            if (unityCallback != null) {
                unityCallback.onNDEFMakeReadonlyFinished(result);
            }

            pendingMakeTagReadOnly = false;
        }

        if (pendingWriteMessage != null) {
            NDEFWriteResult.WriteError error = writeMessageToTag(pendingWriteMessage.toNDEFMessage(), tag);
            boolean success = error == NDEFWriteResult.WriteError.NONE;
            NDEFWriteResult result = new NDEFWriteResult(success, error, pendingWriteMessage, tagId);

            if (unityCallback != null) {
                unityCallback.onNDEFWriteFinished(result);
            }

            pendingWriteMessage = null;
        }

        // Reads the message cached when the tag was discovered, so no connection is opened and,
        // after a write on this tap, the read still shows the earlier contents. A non-NDEF tag or
        // a tag with no cached message sends no read result.
        Ndef ndef = Ndef.get(tag);

        if (ndef == null)
            return;

        NdefMessage ndefMessage = ndef.getCachedNdefMessage();

        if (ndefMessage == null)
            return;

        UnityNDEFMessage unityNDEFMessage = null;

        try {
            unityNDEFMessage = new UnityNDEFMessage(ndefMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NDEFReadResult result = null;

        if (unityNDEFMessage != null) {
            if (!unityNDEFMessage.hasUnreadableRecords()) {
                result = new NDEFReadResult(true, NDEFReadResult.ReadError.NONE, unityNDEFMessage, tagId);
            } else {
                result = new NDEFReadResult(false, NDEFReadResult.ReadError.HAS_UNREADABLE_RECORDS, unityNDEFMessage, tagId);
            }
        } else {
            result = new NDEFReadResult(true, NDEFReadResult.ReadError.NONE, unityNDEFMessage, tagId);
        }

        unityCallback.onNDEFReadFinished(result);
    }

    /**
     * Writes two lowercase hex digits per byte, in order, and returns null for a null or empty
     * array. The unsigned shift works on the sign-extended int, and the mask keeps the high
     * nibble: byte 0xA5 is int 0xFFFFFFA5, >>> 4 gives 0x0FFFFFFA, & 0x0F gives 0xA. So {0x04,
     * 0xA5} yields "04a5".
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        if (bytes != null && bytes.length > 0) {
            char[] chars = new char[2];

            for (int i = 0; i < bytes.length; i++) {
                chars[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
                chars[1] = Character.forDigit(bytes[i] & 0x0F, 16);
                builder.append(chars);
            }

            return builder.toString();
        }

        return null;
    }

    /**
     * Checks the tag's capacity against the serialized message before writing, so a 150-byte
     * message on a tag whose getMaxSize is 137 returns INSUFFICIENT_SPACE and nothing is written.
     * A tag with no NDEF support but a formatable technology is formatted with the message in one
     * step. An IOException in that step maps to INSUFFICIENT_SPACE, and any other exception maps
     * to UNKNOWN.
     */
    private NDEFWriteResult.WriteError writeMessageToTag(NdefMessage message, Tag tag)           {
        // The tag connection is closed however the write ends, so a later connect on it succeeds.
        try (Ndef ndef = Ndef.get(tag)) {

            // try-with-resources accepts a null resource and skips its close, so a tag without
            // NDEF reaches the format branch.
            if  (ndef != null) {
                ndef.connect();

                if (ndef.isWritable()) {
                    if (ndef.getMaxSize() < message.toByteArray().length) {
                        return NDEFWriteResult.WriteError.INSUFFICIENT_SPACE;
                    } else {
                        ndef.writeNdefMessage(message);

                        return NDEFWriteResult.WriteError.NONE;
                    }
                } else {
                    return NDEFWriteResult.WriteError.NOT_WRITABLE;
                }
            } else {
                //it's possible tag is not formatted
                NdefFormatable formatable = NdefFormatable.get(tag);

                if (formatable != null) {
                    try {
                        formatable.connect();
                        formatable.format(message);
                        formatable.close();

                        return NDEFWriteResult.WriteError.NONE;
                    } catch (IOException e) {
                        return NDEFWriteResult.WriteError.INSUFFICIENT_SPACE;
                    }
                } else {
                    return NDEFWriteResult.WriteError.NOT_WRITABLE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return NDEFWriteResult.WriteError.UNKNOWN;
        }
    }

    /**
     * Locks the given tag now, unlike the public no-argument overload, which only arms the
     * request. NOT_ALLOWED covers a tag without NDEF and one whose canMakeReadOnly is false, and
     * any exception gives UNKNOWN.
     */
    private NDEFMakeReadonlyResult.MakeReadOnlyError makeTagReadOnly(Tag tag) {
        // The tag connection is closed however the lock ends, so a write on the same tap can connect.
        try (Ndef ndef = Ndef.get(tag)) {

            if (ndef != null) {
                ndef.connect();

                if (ndef.canMakeReadOnly()) {
                    ndef.makeReadOnly();

                    return NDEFMakeReadonlyResult.MakeReadOnlyError.NONE;
                } else {
                    return NDEFMakeReadonlyResult.MakeReadOnlyError.NOT_ALLOWED;
                }
            }

            return NDEFMakeReadonlyResult.MakeReadOnlyError.NOT_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return NDEFMakeReadonlyResult.MakeReadOnlyError.UNKNOWN;
        }
    }

    /**
     * Path for systems before API 19: while the activity is in front, matching NFC intents are
     * routed to it. The update loop finds new ones by comparing the activity's getIntent with
     * lastIntent.
     */
    public void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        // The technology list is empty, so only the intent filters below select what is
        // dispatched.
        String[][] filters = new String[][]{};

        IntentFilter[] intentFilters = new IntentFilter[] {
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
        };

        try {
            // Only the first filter, the tech-discovered one, gets the text/plain data type; a
            // MIME string it cannot parse is rethrown as a RuntimeException.
            intentFilters[0].addDataType(MIME_TEXT_PLAIN);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("Check your mime type.");
        }

        adapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, filters);
    }

    public void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        adapter.disableForegroundDispatch(activity);
    }
}
