// Plain stand-in for Firebase's FirebaseMessagingService (no registry serves Firebase at a
// version with these classes): a Service whose onMessageReceived subclasses override; no push
// arrives here by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
