package ru.calbeto.packet2;

// Marker for packets with a 4-byte length header
public interface WidePacket {
}
