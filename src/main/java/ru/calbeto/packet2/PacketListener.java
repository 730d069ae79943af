/*
 * Callback that receives a packet together with a success flag.
 */
package ru.calbeto.packet2;

public interface PacketListener {
   void onPacket(Packet packet, boolean success);
}
