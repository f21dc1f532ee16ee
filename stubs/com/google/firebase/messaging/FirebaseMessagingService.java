// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:
// firebase-messaging), which these machines can't have: a plain stand-in, not the library. No
// message arrives by itself; a caller delivers one by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
