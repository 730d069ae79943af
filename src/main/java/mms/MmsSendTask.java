/*
 * Runnable that MmsSender.startWorker runs on a new thread to send the next queued part, reporting
 * any exception instead of letting it escape.
 */
package mms;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class MmsSendTask implements Runnable {
	final MmsSender sender;

	MmsSendTask(MmsSender mmsSender) {
		sender = mmsSender;
	}

	@Override
	public void run() {
		try {
			sender.sendNextPart();
			return;
		} catch (Exception exception) {
			ErrorReporter.reportError("Ошибка при отправке очередной части MMS", exception);
		}
	}
}
