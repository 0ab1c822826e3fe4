/*
 * Receives Firebase pushes and passes those whose data payload contains a "PAMP" key to the
 * library's FirebaseReceiver to be shown. Messages with an empty data map or without that key are
 * ignored.
 */
package com.elvezo.fever.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellevel.pamplib.FirebaseReceiver;

import java.util.Map;

public class DCFirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();

            if (data.containsKey("PAMP"))
                new FirebaseReceiver().sendNotification(getApplicationContext(), remoteMessage);
        }
    }
}
