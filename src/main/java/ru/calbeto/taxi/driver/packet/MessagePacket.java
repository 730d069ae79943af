/*
 * Assembles a type-100 packet whose only set content is the inherited label.
 */
package ru.calbeto.taxi.driver.packet;

public class MessagePacket extends ru.calbeto.packet2.Packet {
    public MessagePacket(String sn) {
        typeCode = 100;
        label = sn;
    }
}
