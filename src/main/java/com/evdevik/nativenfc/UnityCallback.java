/*
 * Forwards NativeNFC events to one Unity GameObject. Each method serializes its model to JSON and
 * sends it with UnitySendMessage to a receiver named by a fixed string, so a name changed here or
 * on the Unity side stops that event arriving.
 */
package com.evdevik.nativenfc;

import com.evdevik.nativenfc.model.NDEFMakeReadonlyResult;
import com.evdevik.nativenfc.model.NDEFPushResult;
import com.evdevik.nativenfc.model.NDEFReadResult;
import com.evdevik.nativenfc.model.NDEFWriteResult;
import com.evdevik.nativenfc.model.NFCTag;
import com.unity3d.player.UnityPlayer;

public class UnityCallback {
    private String gameObjectName;

    /**
     * The target name is fixed when the object is built, and every event goes to that object.
     */
    public UnityCallback(String gameObjectName) {
        this.gameObjectName = gameObjectName;

    }

    public void onNFCTagDetected(NFCTag tag) {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnNFCTagDetected", tag.toJSON().toString());
    }

    public void onNDEFReadFinished(NDEFReadResult result) {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnNDEFReadFinished", result.toJSON().toString());
    }

    public void onNDEFWriteFinished(NDEFWriteResult result) {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnNDEFWriteFinished", result.toJSON().toString());
    }

    public void onNDEFPushFinished(NDEFPushResult result) {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnNDEFPushFinished", result.toJSON().toString());
    }

    public void onNDEFMakeReadonlyFinished(NDEFMakeReadonlyResult result) {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnNDEFMakeReadonlyFinished", result.toJSON().toString());
    }
}
