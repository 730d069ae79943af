/*
 * Caps each payload field DataTransferPacket writes; the static value can be changed.
 */
package ru.calbeto.packet2;

public final class PacketLimits {
   public static int maxChunkSize = 32767;
}
