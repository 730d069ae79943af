/*
 * Host-side operations MmsSender relies on: sending one chunk, showing and managing notifications,
 * and registering the sender as an EnabledListener for connection changes.
 */
package mms;

import android.app.NotificationManager;

import ru.calbeto.packet.EnabledListener;
import ru.calbeto.packet2.ChunkedTrackMessage;

public abstract interface MmsCallback {
	public abstract void sendPart(ChunkedTrackMessage message);

	public abstract void showNotification(int notificationId, int iconId, String title, long when,
			String text);

	public abstract NotificationManager getNotificationManager();

	public abstract void registerConnectionListener(EnabledListener enabledListener);
}
