/*
 * Receives the push broadcast and forwards the same intent, retargeted at GCMIntentService with
 * its own action, through startWakefulService so a wake lock is held while the service starts.
 */
package ru.calbeto.taxi.driver.fcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("MaximaTaxi.Driver","GCM GcmBroadcastReceiver recive");
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        intent.setAction("ru.calbeto.gcm.show_push_message");
		startWakefulService(context, (intent.setComponent(comp)));
		// Only ordered broadcasts carry a result code, so it is set just in that case.
		if (isOrderedBroadcast())
			setResultCode(Activity.RESULT_OK);
	}
}
