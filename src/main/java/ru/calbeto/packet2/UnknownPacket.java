/*
 * Packet that holds only the type code it is given; no bytes are parsed.
 */
package ru.calbeto.packet2;

public class UnknownPacket extends ru.calbeto.packet2.Packet {

	public UnknownPacket(int type)
	{
		super();
		typeCode = type;
	}
}
