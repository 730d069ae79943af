package ru.calbeto.packet2;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.packet.ExtendedPacket;
import ru.calbeto.taxi.driver.packet.ExtendedType17Packet;
import ru.calbeto.taxi.driver.packet.ExtendedType18Packet;
import ru.calbeto.taxi.driver.packet.ExtendedType20Packet;
import ru.calbeto.taxi.driver.packet.ExtendedType22Packet;
import ru.calbeto.taxi.driver.packet.ExtendedType23Packet;
import ru.calbeto.taxi.driver.packet.ExtendedType6Packet;
import ru.calbeto.taxi.driver.packet.Type103Packet;
import ru.calbeto.taxi.driver.packet.Type13Packet;
import ru.calbeto.taxi.driver.packet.Type1Packet;
import ru.calbeto.taxi.driver.packet.Type25Packet;
import ru.calbeto.taxi.driver.packet.Type28Packet;
import ru.calbeto.taxi.driver.packet.Type30Packet;
import ru.calbeto.taxi.driver.packet.Type36Packet;
import ru.calbeto.taxi.driver.packet.Type41Packet;
import ru.calbeto.taxi.driver.packet.Type42Packet;
import ru.calbeto.taxi.driver.packet.Type44Packet;
import ru.calbeto.taxi.driver.packet.Type4Packet;
import ru.calbeto.taxi.driver.packet.Type51Packet;
import ru.calbeto.taxi.driver.packet.Type53Packet;
import ru.calbeto.taxi.driver.packet.Type56Packet;
import ru.calbeto.taxi.driver.packet.Type70Packet;
import ru.calbeto.taxi.driver.packet.Type73Packet;
import ru.calbeto.taxi.driver.packet.Type76Packet;
import ru.calbeto.taxi.driver.packet.Type80Packet;
import ru.calbeto.taxi.driver.packet.Type83Packet;
import ru.calbeto.taxi.driver.packet.Type90Packet;
import ru.calbeto.taxi.driver.packet.Type92Packet;
import ru.calbeto.taxi.driver.packet.Type94Packet;
import ru.calbeto.taxi.driver.packet.Type95Packet;
import ru.calbeto.taxi.driver.packet.Type96Packet;
import ru.calbeto.taxi.driver.packet.Type99Packet;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils;

/**
 * Turns raw frames into packet objects, choosing the class by the type code in the header.
 */
public class PacketFactory {

    LogListener logger;

    public PacketFactory(LogListener logListener) {
        logger = logListener;
    }

    /**
     * data is the whole frame, header included, and each packet class reads it from the start. An
     * unsupported code is logged and gives null instead of an exception.
     */
    protected ru.calbeto.packet2.Packet createPacket(int type1, byte data[]) throws ProtocolException {
        switch (type1) {
            case 1:
                return new Type1Packet(data);

            case 2:
                return new Type2Packet(data);

            case 3:
                return new TimePacket(data);

            case 4:
                return new Type4Packet(data);

            case 6:
                return new Type6Packet(data);

            case 13:
                return new Type13Packet(data);

            case 15:
                return new Type15Packet(data);

            case 17:
                return new RouteListPacket(data);

            case 18:
                return new Type18Packet(data);

            case 19:
                return new Type19Packet(data);

            case 20:
                return new Type20Packet(data);

            case 25:
                return new Type25Packet(data);

            case 28:
                return new Type28Packet(data);

            case 30:
                return new Type30Packet(data);

            // Type 32 carries a second code in its body, and that code selects the subclass.
            case 32:
                return createExtendedPacket(type1, data);

            case 36:
                return new Type36Packet(data);

            case 41:
                return new Type41Packet(data);

            case 42:
                return new Type42Packet(data);

            case 44:
                return new Type44Packet(data);

            case 51:
                return new Type51Packet(data);

            case 53:
                return new Type53Packet(data);

            case 56:
                return new Type56Packet(data);

            case 60:
                return new Type60Packet(data);

            case 64:
                return new Type64Packet(data);

            case 66:
                return new TextListPacket(data);

            case 70:
                return new Type70Packet(data);

            case 73:
                return new Type73Packet(data);

            // These codes are recognised, but their body is never parsed; only the type is kept.
            case 75:
            case 0xFFF:
                return new UnknownPacket(type1);

            case 76:
                return new Type76Packet(data);

            case 78:
                return new FilePartPacket(data);

            case 79:
                return new FileChunkPacket(data);

            case 80:
                return new Type80Packet(data);

            case 83:
                return new Type83Packet(data);

            case 86:
                return new Type86Packet(data);

            case 90:
                return new Type90Packet(data);

            case 92:
                return new Type92Packet(data);

            case 94:
                return new Type94Packet(data);

            case 95:
                return new Type95Packet(data);

            case 96:
                return new Type96Packet(data);

            case 99:
                return new Type99Packet(data);

            case 103:
                return new Type103Packet(data);

            // Callers of parse must be ready for a null result.
            default:
                if (DefaultValues.isDisabled()) {
                    logger.onError2("Не поддерживаемй тип пакета: " + type1);
                }
                AppLog.logError("Не поддерживаемй тип пакета: " + type1);
                return null;
        }
    }

    /**
     * Frame layout: a marker byte (42 or 43), then a length field of 2 or 4 bytes, then a 2-byte
     * type. With marker 42 the type sits at bytes 3-4; with marker 43 it sits at bytes 5-6.
     */
    public final ru.calbeto.packet2.Packet parse(byte[] bytes) throws ProtocolException {
        int index = 1;
        // Five bytes is the smallest 42-form frame: marker, 2-byte length and 2-byte type.
        if (bytes.length < 5) {
            throw new ProtocolException(231, -1);
        }

        // 42 - длина пакета записана в 2 байтах, 43 - в 4 байтах
        if (bytes[0] != 42 && bytes[0] != 43) {
            throw new ProtocolException(233, -1);
        }

        boolean bauf = bytes[0] == 42;
        int value = bauf
                ? ByteUtils.readShort(bytes, index)
                : ByteUtils.readInt(bytes, index);

        // The length field counts the whole frame. For example, a 20-byte frame with marker 42
        // stores 20 in bytes 1-2.
        if (value != bytes.length) {
            throw new ProtocolException(232, -1);
        }

        index += bauf ? 2 : 4;

        int type = ByteUtils.readShort(bytes, index);

        // Any failure while building the packet, ProtocolException included, is rethrown as a
        // ProtocolException that carries the original message.
        try {
            ru.calbeto.packet2.Packet packet = createPacket(type, bytes);
            if (DefaultValues.isDisabled()) {
                AppLog.logDebug(String.format("Сформировали пакет: %s",packet != null? packet.describe():"null"));
            }
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProtocolException("Ошибка при разборе пакета с сервера: " + e.getMessage());
        }
    }

    protected ru.calbeto.packet2.Packet createExtendedPacket(int type, byte[] data) throws ProtocolException {
        // код расширенного пакета записан после заголовка
        int start = (data[0] == 42 ? 5 : 7) + 5 + 4;
        int typeCode = ByteUtils.readInt(data, start);
        switch (typeCode) {
            case 6:
                return new ExtendedType6Packet(data);

            case 17:
                return new ExtendedType17Packet(data);

            case 18:
                return new ExtendedType18Packet(data);

            case 20:
                return new ExtendedType20Packet(data);

            case 22:
                return new ExtendedType22Packet(data);

            case 23:
                return new ExtendedType23Packet(data);

            // Unlike createPacket, an unknown extended code falls back to a generic packet instead
            // of null.
            default:
                return new ExtendedPacket(data);

        }
    }
}
