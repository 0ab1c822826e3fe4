package com.evdevik.nativenfc;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Test stand-in for an NFC Forum type 2 tag's hardware. Under Robolectric the framework's Ndef I/O
 * (connect, write, lock) goes to an NFC service that is absent, so {@link ShadowNdef} serves it
 * from the chip in the reader's field. As on a device, each touch hands over a new Tag whose Ndef
 * extras are a snapshot of the chip's memory taken at discovery.
 */
public class TagChip {
    private static TagChip inField;

    final byte[] id;
    final int maxSize;
    NdefMessage message;
    boolean readOnly;
    /** A chip that refuses the lock. */
    boolean lockable = true;
    /** Stays in the field after its touch, until another chip is touched. */
    boolean held;

    TagChip(byte[] id, int maxSize, NdefMessage message) {
        this.id = id;
        this.maxSize = maxSize;
        this.message = message;
    }

    /** Holds the chip to the reader: the NFC service discovers it and hands it to reader mode. */
    void touch(ShadowNfcAdapter adapter) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, readOnly ? Ndef.NDEF_MODE_READ_ONLY : Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(id, new int[]{TagTechnology.NFC_A, TagTechnology.NDEF}, new Bundle[]{new Bundle(), ndef}, 0);
        inField = this;
        try {
            adapter.dispatchTagDiscovered(tag);
        } finally {
            if (!held)
                inField = null;
        }
    }

    @Implements(Ndef.class)
    public static class ShadowNdef extends ShadowBasicTagTechnology {
        @RealObject
        private Ndef ndef;
        private boolean connected;

        private TagChip chip() throws IOException {
            if (inField == null || !java.util.Arrays.equals(inField.id, ndef.getTag().getId()))
                throw new TagLostException("Tag was lost.");
            return inField;
        }

        @Implementation
        @Override
        protected void connect() throws IOException {
            chip();
            if (!ndef.getTag().setConnectedTechnology(TagTechnology.NDEF)) // as on a device, one connection per tag at a time
                throw new IOException("Only one TagTechnology can be connected at a time.");
            connected = true;
        }

        @Implementation
        @Override
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        @Override
        protected void close() {
            if (connected)
                ndef.getTag().setTechnologyDisconnected();
            connected = false;
        }

        @Implementation
        protected void writeNdefMessage(NdefMessage message) throws IOException {
            TagChip chip = chip();
            if (!connected || chip.readOnly || message.toByteArray().length > chip.maxSize)
                throw new IOException();
            chip.message = message;
        }

        @Implementation
        protected boolean canMakeReadOnly() {
            return inField == null || inField.lockable;
        }

        @Implementation
        protected boolean makeReadOnly() throws IOException {
            TagChip chip = chip();
            if (!connected)
                throw new IOException();
            chip.readOnly = true;
            return true;
        }
    }
}
