/*
 * Packet callback bound to one part of one MMS message. The message id and part index given at
 * construction go to the MmsSender singleton when the connection reports that part's packet as
 * written.
 */
package mms;

import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.PacketListener;

/**
 * Told when the packet of one MMS part has gone out (or could not be sent); a sent part is marked
 * sent, so the next one follows.
 */
class MmsPartListener implements PacketListener {
	final int messageId;
	final int partIndex;

	MmsPartListener(int messageId, int partIndex) {
		this.messageId = messageId;
		this.partIndex = partIndex;
	}

	@Override
	public void onPacket(Packet packet, boolean sent) {
		// An unsent part stays in flight until the connection comes back (onEnabledChanged).
		if (sent)
			MmsSender.getInstance().markPartSent(messageId, partIndex);
	}
}
