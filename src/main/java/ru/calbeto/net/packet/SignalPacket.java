/*
 * Single-getter interface for packets that name a sound signal.
 */
package ru.calbeto.net.packet;

/**
 * An incoming packet that asks for a sound signal; TaxiService plays getSignalId() when it is not 0.
 */
public interface SignalPacket {

    int getSignalId();
}
