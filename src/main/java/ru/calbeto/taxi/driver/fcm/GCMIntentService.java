/*
 * Turns a push intent handed over by GcmBroadcastReceiver into a system notification that opens
 * MainActivity when tapped. onStartCommand reads the message, tag, id and google.message_id
 * extras. It posts a notification only when a message id is present and either the title or the
 * message is non-blank. The tag and numeric id passed to notify decide replacement: a later push
 * with the same pair overwrites the earlier notification.
 */
package ru.calbeto.taxi.driver.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class GCMIntentService extends Service {

	@Override
	public IBinder onBind(Intent i) {
		// Returning null means clients cannot bind, so the service runs only through start calls.
		return null;
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MaximaTaxi.Driver", "GCM GCMIntentService onStartCommand");
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);



		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			String mTitle = getString(R.string.app_name);
			String mMessage = extras.getString("message", "");
            String mTag = extras.getString("m_tag", "");
			String mId = extras.getString("m_id", "");


            String msg = extras.getString("google.message_id", "");


			// m_id becomes the notification id. For example, "42" gives 42, a blank value leaves
			// 0, and "abc" is logged and also leaves 0.
			int id = 0;
			try {
				if(!FormatUtils.isBlankString(mId)){
					id = Integer.parseInt(mId);
				}
			} catch (NumberFormatException e) {
				AppLog.logException(e);
			}
			
			// Pushes without google.message_id post nothing and fall through to the default return
			// at the end.
			if(!FormatUtils.isBlankString(msg)){
				if(!FormatUtils.isBlankString(mTitle) || !FormatUtils.isBlankString(mMessage)) {

					Intent i = new Intent(this, MainActivity.class);
					i.putExtra("notification_id", mId);
					i.putExtra("notification_tag", mTag);
                    i.putExtra("message", mMessage);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Masking the time with 0xfffffff keeps its low 28 bits, so the request code
					// is a non-negative int that changes between pushes.
					PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
					builder
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle((CharSequence) mTitle)
							.setContentText(mMessage)
							.setWhen(System.currentTimeMillis())
							.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
							.setContentIntent(contentIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
							.setChannelId(getPackageName());


					notificationManager.notify(mTag, id, builder.build());

					// Stopping is reached only on the path that posted a notification.
					stopSelf();
					return Service.START_NOT_STICKY;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
