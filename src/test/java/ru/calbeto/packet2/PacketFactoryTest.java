/*
 * Builds protocol frames by hand with the app's field encoders and checks that PacketFactory.parse
 * turns each one into the class for its type code, with its fields read back. Both the
 * short-length and the wide-length framing are covered. The frame helper is the only encoder of
 * the envelope, and its output goes straight to one factory built with a null argument. The last
 * test expects ProtocolException for a wrong declared length, a wrong marker and a truncated
 * buffer.
 */
package ru.calbeto.packet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.taxi.driver.packet.CoordinatePacket;
import ru.calbeto.taxi.driver.packet.MapPacket;
import ru.calbeto.taxi.driver.util.ByteUtils2;

/** Frames made with the app's own field encoders, read back by PacketFactory.parse. */
@RunWith(RobolectricTestRunner.class)
public class PacketFactoryTest {

    /**
     * The tests only ever call parse on this factory, so the null constructor argument is never
     * exercised here.
     */
    private final PacketFactory factory = new PacketFactory(null);

    /** A frame: marker, whole length (2 bytes, or 4 for '+'), type, then the fields. */
    static byte[] frame(boolean wide, int type, byte[]... fields) {
        // The body is joined first so that its length is known before the result array is sized.
        byte[] body = PacketUtils.concatAll(fields);
        // The header is 1 marker byte, then the length (2 or 4 bytes), then a 2-byte type, giving
        // 5 or 7 bytes.
        int header = wide ? 7 : 5;
        byte[] result = new byte[header + body.length];
        // 42 is ASCII '*' and 43 is '+'.
        result[0] = (byte) (wide ? 43 : 42);
        if (wide) {
            // The length counts the whole frame, header included. A 10-byte body gives 15 in the
            // short form and 17 in the wide form.
            ByteUtils2.writeInt(result, 1, result.length);
        } else {
            ByteUtils2.writeShort(result, 1, result.length);
        }
        // The type takes the last two header bytes, at offset 3 in the short form or offset 5 in
        // the wide form.
        ByteUtils2.writeShort(result, header - 2, type);
        System.arraycopy(body, 0, result, header, body.length);
        return result;
    }

    @Test
    public void normalFrameBecomesItsClassWithFields() throws Exception {
        Packet packet = factory.parse(frame(false, 2, PacketUtils.byteField(0, (byte) 7),
                PacketUtils.stringField(246, "привет")));
        assertTrue(packet instanceof IntValueMessage);
        assertEquals(7, ((IntValueMessage) packet).getValue());
        assertEquals("привет", packet.getText());
        assertEquals(2, packet.getTypeCode());
        // text that is no UTF-8 is read as cp1251, as the app's own cp1251 encoder writes it
        Packet cp1251 = factory.parse(frame(false, 2, PacketUtils.byteField(0, (byte) 7),
                PacketUtils.bytesField(246, ByteUtils2.encodeString("Привет", false))));
        assertEquals("Привет", cp1251.getText());
    }

    @Test
    public void wideFrameBecomesItsClassWithFields() throws Exception {
        Packet packet = factory.parse(frame(true, 56, PacketUtils.stringField(0, "Заказ"),
                PacketUtils.stringField(2, "ул. Ленина, 1"), PacketUtils.intField(4, 70000)));
        assertTrue(packet instanceof MapPacket);
        MapPacket map = (MapPacket) packet;
        assertEquals("Заказ", map.title);
        assertEquals("ул. Ленина, 1", map.values.get(2));
        assertEquals(70000, map.id);
    }

    @Test
    public void offerTitleAndPointLongitudeAreRead() throws Exception {
        ParameterListMessage offer = (ParameterListMessage) factory.parse(frame(false, 19,
                PacketUtils.stringField(1, "Новый заказ")));
        assertEquals("Новый заказ", offer.title);
        CoordinatePacket point = (CoordinatePacket) factory.parse(frame(false, 42,
                PacketUtils.intField(1, 55750000), PacketUtils.intField(2, 37610000)));
        assertEquals(55750000, point.latitude3);
        assertEquals(37610000, point.longitude3);
    }

    @Test
    public void malformedFramesAreRejected() {
        byte[] good = frame(false, 2, PacketUtils.byteField(0, (byte) 1));
        byte[] wrongLength = good.clone();
        // Declaring 3 more bytes than the buffer holds makes the header disagree with the data.
        ByteUtils2.writeShort(wrongLength, 1, good.length + 3);
        byte[] wrongMarker = good.clone();
        wrongMarker[0] = 'x';
        // The third case has the right marker but is only 3 bytes long, shorter than even the
        // 5-byte short header.
        for (byte[] bad : new byte[][] {wrongLength, wrongMarker, new byte[] {42, 0, 3}}) {
            try {
                factory.parse(bad);
                fail("accepted a malformed frame");
            } catch (ProtocolException expected) {
            }
        }
    }
}
