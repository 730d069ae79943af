/*
 * Firebase messaging entry point that only logs what arrives. A message with a data payload
 * additionally schedules MyJobService through FirebaseJobDispatcher under the fixed tag
 * "my-job-tag". A notification payload is logged by its body and nothing else is done with it.
 * Notifications are built in GCMIntentService, not here.
 */
package ru.calbeto.taxi.driver.fcm;

import android.content.Intent;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d("GCM MyFirebaseMsgService", "MyFirebaseMessagingService onStart");


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("GCM MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("GCM MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            // Any non-empty data map triggers a job; the payload itself is not passed to the job.
            scheduleJob();


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("GCM MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }



    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // GooglePlayDriver backs the dispatcher with Google Play services, and the job is built
        // with only a service class and a tag.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build());
    }

}
