/*
 * Decodes a type-83 packet into route segments (tag 0), active and finished flags (tags 1 and 2)
 * and decoded points (tag 3). Repeated tags 0 and 3 append to vectors that are created lazily, so
 * each vector stays null when its tag never arrives.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public class RouteListPacket extends ru.calbeto.packet2.InboundMessage {
    public Vector segments;
    public boolean active;
    public boolean finished;
    public Vector points;
    private final int segmentsTag = 0;
    private final int activeTag = 1;
    private final int finishedTag = 2;
    private final int pointsTag = 3;
    
    public RouteListPacket(byte[] data) throws ru.calbeto.packet2.ProtocolException {
        super(data);
        typeCode = 83;
    }
    
    protected void parseField(int sn, byte[] d) throws ru.calbeto.packet2.ProtocolException {
        switch (sn) {
        case segmentsTag:
            // Only v4 has an initializer, so it is 0 unless the optional read below runs. v1 to v3
            // are always assigned from byte offsets 4, 8 and 12, which means the payload's first
            // four bytes are skipped. A payload of exactly 16 bytes gives v4 = 0.
            int v1, v2, v3, v4 = 0;
            v1 = ru.calbeto.taxi.driver.util.ByteUtils2.readInt(d, 4);
            v2 = ru.calbeto.taxi.driver.util.ByteUtils2.readInt(d, 8);
            v3 = ru.calbeto.taxi.driver.util.ByteUtils2.readInt(d, 12);
            // the fourth value is optional
            if (16 < d.length) {
                v4 = ru.calbeto.taxi.driver.util.ByteUtils2.readInt(d, 16);
            }            
            if (segments == null) segments = new Vector();
            // Each segment keeps a reference back to this packet as its owner.
            segments.add(new RouteSegment(this, v1, v2, v3, v4));
            break;
        case activeTag:
            active = ru.calbeto.packet2.PacketUtils.readBoolean(d);
            break;
        case finishedTag:
            finished = ru.calbeto.packet2.PacketUtils.readBoolean(d);
            break;
        case pointsTag:
            if (points == null) points = new Vector();            
            // Each point is whatever decodeResult returns for its payload, kept in arrival order.
            points.add(ru.calbeto.packet2.PacketUtils.decodeResult(d));
            break;
        default:
            super.parseField(sn, d);
        }
    }
}
