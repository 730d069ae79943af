/*
 * Common base for the message types: parseField forwards every field unchanged to StatusPacket,
 * which is where the subclasses' default branches end up.
 */
package ru.calbeto.taxi.driver.packet;

import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.packet2.StatusPacket;

public class TaggedMessage extends StatusPacket {
	public TaggedMessage(byte[] par_Buffer) throws ProtocolException {
		super(par_Buffer);
	}

	@Override
	protected void parseField(int par_fieldID, byte[] par_Value) throws ProtocolException {
		super.parseField(par_fieldID, par_Value);
	}
}
