/*
 * Splits images and comments into file-backed parts, queues them in a persisted setting and sends
 * them one part at a time through MmsCallback. send writes the part files to a cache folder and
 * appends a queue entry. sendNextPart reads the head entry's next part file and hands it to the
 * callback. markPartSent then advances or removes that entry and starts a new worker thread for
 * the following part. start2 must run before the other methods, since it sets the context,
 * callback and notification manager they use; it, like a returning connection, restarts the head
 * message from part 0.
 */
package mms;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.calbeto.packet.EnabledListener;
import ru.calbeto.packet2.ChunkedTrackMessage;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.SettingsStore;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;

/*
 * Pending messages are kept in setting 203 as '#'-separated entries of the form
 * "messageId;nextPartIndex;partFile1,partFile2,...".
 */
public class MmsSender implements EnabledListener {
	/**
	 * Guards the read-modify-write of the queue setting in enqueue and markPartSent.
	 */
	static final Object lock = new Object();
	static MmsSender instance;
	/**
	 * Empty until getCacheDirectory first succeeds; after that it holds the resolved path for the
	 * rest of the process.
	 */
	static String cacheDirectory = "";
	static Object cacheDirectoryLock = new Object();
	final int maxPartSize;
	NotificationManager notificationManager;
	MmsCallback listener;
	Context context;
	int messageCounter;
	/**
	 * True while a part has been handed to the callback and not yet acknowledged through
	 * markPartSent; sendNextPart does nothing while it is set.
	 */
	boolean sending;
	List pendingNotificationIds;
	/** Acknowledges the part in flight (see partListener). */
	volatile MmsPartListener inFlight;

	private MmsSender() {
		maxPartSize = 15360;
		messageCounter = 0;
		sending = false;
		pendingNotificationIds = new ArrayList();
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized MmsSender getInstance() {
		if (instance == null)
			instance = new MmsSender();
		return instance;
	}

	private void showProgressNotification(int messageId, int sentPart, int partCount) {
		MmsCallback callback = listener;
		long now = System.currentTimeMillis();
		StringBuilder textBuilder = new StringBuilder().append("отправлено ");
		int sentCount = 1 + sentPart;
		// The count includes the part just sent: sentPart 0 of 3 parts shows 100*1/3 = 33%. With
		// partCount 0 the divisor falls back to sentCount, giving 100%.
		StringBuilder text = textBuilder.append(100 * sentCount / (partCount != 0 ? partCount : sentCount))
				.append("%");
		callback.showNotification(messageId, R.drawable.mms, "Отправка бесплатной MMS", now, text.toString());
	}

	private void enqueue(String entry) {
		// An empty entry is ignored, and no send is attempted.
		if (TextUtils.isEmpty(entry))
			return;
		synchronized (lock) {
			String queue = DriverSettings.getInstance().getPreferencesHelper(context).getString(203, "");
			if (!TextUtils.isEmpty(queue)) {
				// New entries go to the end, so messages are sent in the order send queued them.
				queue = new StringBuilder().append(queue).append("#").append(entry).toString();
			} else
				queue = entry;
			String updatedQueue = queue;
			DriverSettings.getInstance().getPreferencesHelper(context).putString2(203, updatedQueue);
		}
		// Runs on the caller's thread, outside the lock, and returns at once if a part is already
		// in flight.
		sendNextPart();
	}

	/**
	 * Rebuilds the queue from every entry whose id differs, so all entries with that id are
	 * dropped, then cancels its notification.
	 */
	private void removeFromQueue(int messageId) {
		String queue = DriverSettings.getInstance().getPreferencesHelper(context).getString(203, "");
		String remaining = "";
		if (!TextUtils.isEmpty(queue)) {
			String[] entries = TextUtils.split(queue, "#");
			for (int i = 0; i < entries.length; i++) {
				if (messageId != Integer.parseInt(TextUtils.split(entries[i], ";")[0])) {
					if (TextUtils.isEmpty(remaining)) {
						remaining = entries[i];
					} else {
						remaining = remaining + "#" + entries[i];
					}
				}
			}
		}
		DriverSettings.getInstance().getPreferencesHelper(context).putString2(203, remaining);
		cancelNotification(messageId);
	}

	/**
	 * Called once the queue empties: deletes leftover part files and recreates the folder if it is
	 * missing; failures are logged, not thrown.
	 */
	private void ensureCacheDirectory() {
		try {
			FileUtils.clearDirectory(getCacheDirectory());
			File directory = new File(getCacheDirectory());
			if (!directory.exists()) {
				boolean created = directory.mkdir();
				if (!created)
					throw new Exception("Не могу создать папку для MMS: " + directory.getAbsolutePath());
			}
		} catch (Exception exception) {
			ErrorReporter.logError("Не удалось почистить кэш файлов с данными MMS", exception);
		}
	}

	/**
	 * Resolves the external storage folder taxidriver/mms on first use, creating each missing
	 * level, and caches the path. It throws when storage is absent or a folder cannot be made,
	 * which sends callers in send and sendNextPart into their catch blocks.
	 */
	private String getCacheDirectory() throws Exception {
		synchronized (cacheDirectoryLock) {
			if (TextUtils.isEmpty(cacheDirectory)) {
				File storageDirectory = Environment.getExternalStorageDirectory();
				if (storageDirectory == null)
					throw new Exception("Отсутствует доступ к карте памяти");
				File appDirectory = new File(new StringBuilder().append(storageDirectory.getAbsolutePath())
						.append("/taxidriver").toString());
				boolean appDirectoryExists = appDirectory.exists();
				if (!appDirectoryExists) {
					boolean appDirectoryCreated = appDirectory.mkdir();
					if (!appDirectoryCreated)
						throw new Exception("Не могу создать папку для MMS: " + appDirectory.getAbsolutePath());
				}
				File mmsDirectory = new File(new StringBuilder().append(appDirectory.getAbsolutePath()).append("/mms")
						.toString());
				boolean mmsDirectoryExists = mmsDirectory.exists();
				if (!mmsDirectoryExists) {
					boolean mmsDirectoryCreated = mmsDirectory.mkdir();
					if (!mmsDirectoryCreated)
						throw new Exception("Не могу создать папку для MMS: " + mmsDirectory.getAbsolutePath());
				}
				cacheDirectory = mmsDirectory.getAbsolutePath();
			}
			String directoryPath = cacheDirectory;
			return directoryPath;
		}
	}

	/**
	 * Seeded from setting 202 in start2 and kept there, so ids go on after a restart.
	 */
	private synchronized int nextMessageId() {
		// Saved on every call, so the next start2 continues from the last id handed out.
		messageCounter = (1 + messageCounter);
		DriverSettings.getInstance().getPreferencesHelper(context).putInt(202, messageCounter);
		return messageCounter;
	}

	// Restarts sending of the first queued message from its first part.
	private void resetQueueHead() {
		// Clearing the flag lets the worker started below send again, even if a part was in flight
		// when sending stopped.
		sending = false;
		String queue = DriverSettings.getInstance().getPreferencesHelper(context).getString(203, "");
		if (TextUtils.isEmpty(queue))
			return;
		String head = TextUtils.split(queue, "#")[0];
		String[] fields = TextUtils.split(head, ";");
		int messageId = Integer.parseInt(fields[0]);
		Integer.parseInt(fields[0]);
		String partFiles = fields[2];
		TextUtils.split(partFiles, ",");
		int separatorIndex = queue.indexOf("#");
		String updatedQueue;
		// With more entries after the head, only the head is rewritten and the rest is kept as is.
		if (separatorIndex > 0) {
			String rest = queue.substring(separatorIndex + 1);
			updatedQueue = String.format("%s#%s", new Object[] { queueEntry(messageId, 0, partFiles), rest });
		} else {
			updatedQueue = queueEntry(messageId, 0, partFiles);
		}
		DriverSettings.getInstance().getPreferencesHelper(context).putString2(203, updatedQueue);
		startWorker();
	}

	// File name fields: message id, text flag, item count, item index, part count, part index in item, part number.
	String partFileName(int messageId, int textFlag, int itemCount, int itemIndex, int partCount, int partIndex,
			int partNumber) {
		// Example: message 5, image data, 2 items, first item, 3 parts, second part, overall part
		// 1 gives "5_0_2_0_3_1_1.bin"; sendNextPart parses these fields back out of the name.
		Object[] args = new Object[7];
		args[0] = Integer.valueOf(messageId);
		args[1] = Integer.valueOf(textFlag);
		args[2] = Integer.valueOf(itemCount);
		args[3] = Integer.valueOf(itemIndex);
		args[4] = Integer.valueOf(partCount);
		args[5] = Integer.valueOf(partIndex);
		args[6] = Integer.valueOf(partNumber);
		return String.format("%d_%d_%d_%d_%d_%d_%d.bin", args);
	}

	String queueEntry(int messageId, int nextPart, String partFiles) {
		// For example queueEntry(5, 2, "a.bin,b.bin") gives "5;2;a.bin,b.bin".
		return String.format("%d;%d;%s", new Object[] { Integer.valueOf(messageId), Integer.valueOf(nextPart), partFiles });
	}

	void cancelNotification(int notificationId) {
		notificationManager.cancel(notificationId);
		pendingNotificationIds.remove(Integer.valueOf(notificationId));
	}

	/**
	 * Example with three part files: partIndex 1 rewrites the entry to next part 2 and shows 66%,
	 * while partIndex 2 is the last part and finishes the message. If no entry has the id, the
	 * queue is left unchanged but a worker is still started.
	 */
	public void markPartSent(int messageId, int partIndex) {
		sending = false;
		synchronized (lock) {
			String queue = DriverSettings.getInstance().getPreferencesHelper(context).getString(203, "");
			if (!TextUtils.isEmpty(queue)) {
				String[] entries = TextUtils.split(queue, "#");
				for (int i = 0; (i < entries.length); i++) {
					String[] fields = TextUtils.split(entries[i], ";");
					int entryId = Integer.parseInt(fields[0]);
					if (entryId == messageId) {
						String partFiles = fields[2];

						String[] files = TextUtils.split(partFiles, ",");
						int fileCount = files.length;
						int nextPart = 1 + partIndex;
						String updatedQueue;
						SettingsStore settings;
						// A file count equal to partIndex + 1 means the acknowledged part was the
						// message's last.
						if (fileCount == nextPart) {
							cancelNotification(entryId);

							// When it was the only entry, the queue is emptied and the part files
							// deleted; no worker is started because nothing is left.
							if (entries.length == 1) {
								DriverSettings.getInstance().getPreferencesHelper(context).putString2(203, "");
								ensureCacheDirectory();
								return;
							}

							// Keeps everything after the first '#', which drops the head entry.
							updatedQueue = queue.substring(queue.indexOf("#") + 1);
							settings = DriverSettings.getInstance().getPreferencesHelper(context);
						} else {
							int extensionIndex = files[0].indexOf(".");
							TextUtils.split(files[0].substring(0, extensionIndex), "_");
							showProgressNotification(entryId, partIndex, files.length);
							int separatorIndex = queue.indexOf("#");
							// Rewrites the head entry with the new next-part index and keeps any
							// later entries.
							if (separatorIndex > 0) {
								String rest = queue.substring(separatorIndex + 1);
								updatedQueue = String.format("%s#%s", new Object[] {
										queueEntry(messageId, nextPart, partFiles), rest });
							} else {
								updatedQueue = queueEntry(messageId, nextPart, partFiles);
							}
							settings = DriverSettings.getInstance().getPreferencesHelper(context);
						}
						settings.putString2(203, updatedQueue);
						break;
					}
				}
			}
			// Each acknowledgement starts a fresh thread for the next part, so sending runs as a
			// chain of short-lived workers.
			startWorker();
		}
	}

	public void start2(Context appContext, MmsCallback callback) {
		// A repeat call while a part is in flight leaves the existing setup untouched.
		if (sending)
			return;
		listener = callback;
		context = appContext;
		messageCounter = DriverSettings.getInstance().getPreferencesHelper(context).getInt(202, 0);
		listener.registerConnectionListener(this);
		notificationManager = listener.getNotificationManager();
		resetQueueHead();
	}

	/**
	 * Each item is a Map with an optional Bitmap under "image" and an optional String under
	 * "comment". Images become JPEG parts of at most 15360 bytes, followed by one text part for
	 * the comment, all written as files and listed in order in one queue entry. The caller's list
	 * is cleared afterwards. On an exception the error is reported and no entry is queued.
	 */
	public void send(ArrayList items) {
		try {
			int messageId = nextMessageId();
			StringBuffer partList = new StringBuffer();
			Iterator iterator = items.iterator();
			int partNumber = 0;
			int itemIndex = 0;
			while (iterator.hasNext()) {
				Map item = (Map) iterator.next();
				byte[] imageData = null;
				Bitmap image = (Bitmap) item.get("image");
				String comment = (String) item.get("comment");
				if (image != null)
					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// If compression fails, the item goes on with only its comment.
						image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						imageData = stream.toByteArray();
						stream.close();
					} catch (IOException ioException) {
						ErrorReporter.logError("Ошибка при подкотовке MMS", ioException);
					}

				int partCount = 0;
				if (imageData != null) {
					// Example: 40000 bytes gives 2 full parts and 9280 left, so 3 parts, or 4 with
					// a comment. A comment without an image gives 1.
					int fullParts = imageData.length / 15360;
					int remainder = imageData.length % 15360;
					partCount = fullParts;
					if (remainder > 0)
						partCount++;
				}
				if (!TextUtils.isEmpty(comment))
					partCount++;
				int partIndex = 0;
				if (imageData != null) {
					int offset = 0;
					// The test is strictly greater, so a last chunk of exactly 15360 bytes goes to
					// the remainder branch: 30720 bytes gives one loop pass and one tail part,
					// which matches a partCount of 2.
					while (imageData.length > offset + 15360) {
						byte[] part = new byte[15360];
						System.arraycopy(imageData, offset, part, 0, part.length);
						String fileName = partFileName(messageId, 0, items.size(), itemIndex, partCount, partIndex, partNumber);
						// partNumber counts parts across the whole message, while partIndex
						// restarts for each item.
						partNumber++;
						// Commas separate the names, so only the message's first part is written
						// without one.
						if ((partIndex > 0) || (itemIndex > 0))
							partList.append(',');
						partList.append(fileName);
						FileUtils.writeFile(getCacheDirectory(), fileName, part);
						partIndex++;
						offset += 15360;
					}
					if (imageData.length - offset > 0) {
						byte[] part = new byte[imageData.length - offset];
						System.arraycopy(imageData, offset, part, 0, imageData.length - offset);
						String fileName = partFileName(messageId, 0, items.size(), itemIndex, partCount, partIndex, partNumber);
						partNumber++;
						if ((partIndex > 0) || (itemIndex > 0))
							partList.append(',');
						partList.append(fileName);
						FileUtils.writeFile(getCacheDirectory(), fileName, part);
						partIndex++;
					}
				}
				if (!TextUtils.isEmpty(comment)) {
					// Text parts carry flag 1 and come after the item's image parts, with
					// partIndex continuing from them.
					String fileName = partFileName(messageId, 1, items.size(), itemIndex, partCount, partIndex, partNumber);
					partNumber++;
					if ((partIndex > 0) || (itemIndex > 0))
						partList.append(',');
					partList.append(fileName);
					FileUtils.writeFile(getCacheDirectory(), fileName, ByteUtils2.encodeString(comment, true));
				}
				itemIndex++;
			}
			items.clear();
			System.gc();
			String partFiles = partList.toString();
			String strQueueEntry = queueEntry(messageId, 0, partFiles);
			FormatUtils.splitValues(partFiles, ",", true);
			enqueue(strQueueEntry);
		} catch (Exception e) {
			ErrorReporter.reportError("Ошибка при отправке бесплатной MMS", e);
		}
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		// When the connection comes back, the head message is sent again from its first part.
		if (enabled) {
			resetQueueHead();
		}
	}

	/**
	 * The listener for the packet of the part in flight: once the part has gone out it calls
	 * markPartSent, which moves the queue on to the next part.
	 */
	public ru.calbeto.packet2.PacketListener partListener() {
		return inFlight;
	}

	protected void startWorker() {
		new Thread(new MmsSendTask(this)).start();
	}

	/**
	 * Works only on the first non-empty entry. It reads the file at that entry's next-part index,
	 * builds a ChunkedTrackMessage from the fields in the file name and hands it to the callback.
	 * An entry whose file is missing, or whose index is past its file list, is removed, and a new
	 * worker moves on to the next entry.
	 */
	protected void sendNextPart() {
		if (sending)
			return;
		String queue = DriverSettings.getInstance().getPreferencesHelper(context).getString(203, "");
		String[] entries;
		String[] fields;
		if (TextUtils.isEmpty(queue))
			return;
		entries = TextUtils.split(queue, "#");
		for (int i = 0; i < entries.length; i++) {
			if (TextUtils.isEmpty(entries[i]))
				continue;
			fields = TextUtils.split(entries[i], ";");
			int messageId = Integer.parseInt(fields[0]);
			int nextPart = Integer.parseInt(fields[1]);
			String partFiles = fields[2];
			if (!TextUtils.isEmpty(partFiles)) {
				String[] files = TextUtils.split(partFiles, ",");
				if ((files != null) && (files.length > nextPart)) {
					String fileName = files[nextPart];
					try {
						byte[] data = FileUtils.readFile(getCacheDirectory(), fileName);
						if (data == null) {
							removeFromQueue(messageId);
							startWorker();
							return;
						}
						// The extension is cut off; name fields 1 to 6 are the text flag, item
						// count, item index, part count, part index and part number, while the id
						// comes from the queue entry.
						fileName = fileName.substring(0, fileName.indexOf("."));
						String[] nameFields = TextUtils.split(fileName, "_");
						ChunkedTrackMessage message = new ChunkedTrackMessage(messageId,
								Integer.parseInt(nameFields[2]), Integer.parseInt(nameFields[3]),
								Integer.parseInt(nameFields[4]), Integer.parseInt(nameFields[5]),
								Byte.parseByte(nameFields[1]), Integer.parseInt(nameFields[6]), data);
						// Set before sendPart, whose acknowledgement (markPartSent through
						// partListener) may come on another thread; if it throws, the flag is
						// cleared again and the entry stays queued.
						sending = true;
						inFlight = new MmsPartListener(messageId, nextPart);
						try {
							this.listener.sendPart(message);
						} catch (Exception e) {
							sending = false;
							throw e;
						}
					} catch (Exception exception) {
						// On a failure the entry stays queued at the same part and no worker is
						// started; it is tried again only when start2, onEnabledChanged, enqueue
						// or markPartSent leads back into sending.
						ErrorReporter.logError(
								"Не удалось отправить часть MMS: " + fileName, exception);
					}
					return;
				}
			}
			// Reached when the entry's file list is empty or its next-part index is at or past the
			// number of files.
			removeFromQueue(messageId);
			startWorker();
			return;
		}
	}
}
