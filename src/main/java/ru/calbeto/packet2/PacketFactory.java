/*
 * Turns a raw server frame into a typed packet object. parse checks the marker byte and that the
 * declared length equals the array length, reads the 2-byte type code that follows, and passes the
 * whole frame to createPacket, which maps each code to a packet class. Code 32 is split further by
 * createExtendedPacket, using a 4-byte subtype stored deeper in the frame. An unsupported code is
 * logged and yields null, while an exception thrown by a packet constructor leaves parse as a
 * ProtocolException.
 */
package ru.calbeto.packet2;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.packet.DriverParams;
import ru.calbeto.taxi.driver.packet.TextPacket;
import ru.calbeto.taxi.driver.packet.ConfigPacket;
import ru.calbeto.taxi.driver.packet.FlagPacket;
import ru.calbeto.taxi.driver.packet.OrdersListPacket;
import ru.calbeto.taxi.driver.packet.ProfilePacket2;
import ru.calbeto.taxi.driver.packet.TariffPacket;
import ru.calbeto.taxi.driver.packet.CoordinatePacket;
import ru.calbeto.taxi.driver.packet.OrderListPacket;
import ru.calbeto.taxi.driver.packet.ServicePacket;
import ru.calbeto.taxi.driver.packet.DriverListPacket;
import ru.calbeto.taxi.driver.packet.MapPacket;
import ru.calbeto.taxi.driver.packet.ActionResultPacket;
import ru.calbeto.taxi.driver.packet.ResponsePacket;
import ru.calbeto.taxi.driver.packet.NamePacket;
import ru.calbeto.taxi.driver.packet.ServerInfoPacket;
import ru.calbeto.taxi.driver.packet.ProfilePacket;
import ru.calbeto.taxi.driver.packet.ReasonPacket;
import ru.calbeto.taxi.driver.packet.OrderData;
import ru.calbeto.taxi.driver.packet.TripInfo;
import ru.calbeto.taxi.driver.packet.ExtendedInfoPacket;
import ru.calbeto.taxi.driver.packet.OrderPacket;
import ru.calbeto.taxi.driver.packet.TripPacket;
import ru.calbeto.taxi.driver.packet.OrderMessage;
import ru.calbeto.taxi.driver.packet.ListScreenMessage;
import ru.calbeto.taxi.driver.packet.FormMessage;
import ru.calbeto.taxi.driver.packet.CarInfoMessage;
import ru.calbeto.taxi.driver.packet.OptionsMessage;
import ru.calbeto.taxi.driver.packet.TaggedMessage;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class PacketFactory {

    /**
     * Told through onError2 about unsupported types, only when DefaultValues.isDisabled() returns
     * true.
     */
    LogListener logger;

    public PacketFactory(LogListener logListener) {
        logger = logListener;
    }

    /**
     * Each constructor receives the complete frame, header included, and parses its own fields
     * from it.
     */
    protected ru.calbeto.packet2.Packet createPacket(int type1, byte data[]) throws ProtocolException {
        switch (type1) {
            case 1:
                return new DriverParams(data);

            case 2:
                return new IntValueMessage(data);

            case 3:
                return new TimePacket(data);

            case 4:
                return new TextPacket(data);

            case 6:
                return new ServerInfoMessage(data);

            case 13:
                return new ConfigPacket(data);

            case 15:
                return new ResponseRecords(data);

            case 17:
                return new RouteListPacket(data);

            case 18:
                return new PairPacket(data);

            case 19:
                return new ParameterListMessage(data);

            case 20:
                return new StatusPacket2(data);

            case 25:
                return new FlagPacket(data);

            case 28:
                return new OrdersListPacket(data);

            case 30:
                return new ProfilePacket2(data);

            // Never null here, because createExtendedPacket falls back to TaggedMessage.
            case 32:
                return createExtendedPacket(type1, data);

            // Codes 36 and 83 name classes in ru.calbeto.taxi.driver.packet, while 86 and 17
            // resolve plain CountPacket and RouteListPacket to this package, so one simple name
            // maps to two classes.
            case 36:
                return new ru.calbeto.taxi.driver.packet.CountPacket(data);

            case 41:
                return new TariffPacket(data);

            case 42:
                return new CoordinatePacket(data);

            case 44:
                return new OrderListPacket(data);

            case 50:
                return new ru.calbeto.taxi.driver.packet.CompositePacket(data);

            case 51:
                return new ServicePacket(data);

            case 53:
                return new DriverListPacket(data);

            case 56:
                return new MapPacket(data);

            case 60:
                return new ItemListMessage(data);

            case 64:
                return new ServiceStatusMessage(data);

            case 66:
                return new TextListPacket(data);

            case 70:
                return new ActionResultPacket(data);

            case 73:
                return new ResponsePacket(data);

            // Both codes build an UnknownPacket from the code alone and never read the frame.
            case 75:
            case 0xFFF:
                return new UnknownPacket(type1);

            case 76:
                return new NamePacket(data);

            case 78:
                return new FilePartPacket(data);

            case 79:
                return new FileChunkPacket(data);

            case 80:
                return new ServerInfoPacket(data);

            case 83:
                return new ru.calbeto.taxi.driver.packet.RouteListPacket(data);

            case 86:
                return new CountPacket(data);

            case 90:
                return new ProfilePacket(data);

            case 92:
                return new ReasonPacket(data);

            case 94:
                return new OrderData(data);

            case 95:
                return new TripInfo(data);

            case 96:
                return new ExtendedInfoPacket(data);

            case 99:
                return new OrderPacket(data);

            case 103:
                return new TripPacket(data);

            // Logs to AppLog every time and returns null rather than throwing; parse hands that
            // null to its caller.
            default:
                if (DefaultValues.isDisabled()) {
                    logger.onError2("Не поддерживаемй тип пакета: " + type1);
                }
                AppLog.logError("Не поддерживаемй тип пакета: " + type1);
                return null;
        }
    }

    /**
     * For marker 42 the layout is marker at 0, length at 1–2 and type at 3–4; for 43 the length
     * takes 1–4 and the type takes 5–6.
     */
    public final ru.calbeto.packet2.Packet parse(byte[] bytes) throws ProtocolException {
        int index = 1;
        // Five bytes is the smallest possible 42 frame: marker, 2 length bytes and 2 type bytes.
        if (bytes.length < 5) {
            throw new ProtocolException(231, -1);
        }

        // 42 - длина пакета записана в 2 байтах, 43 - в 4 байтах
        if (bytes[0] != 42 && bytes[0] != 43) {
            throw new ProtocolException(233, -1);
        }

        boolean bauf = bytes[0] == 42;
        int value = bauf
                ? ByteUtils2.readShort(bytes, index)
                : ByteUtils2.readInt(bytes, index);

        // The declared length counts the whole frame, so a 20-byte array must declare 20;
        // truncated or padded frames are rejected.
        if (value != bytes.length) {
            throw new ProtocolException(232, -1);
        }

        // index becomes 3 for marker 42 or 5 for 43, where the type code begins.
        index += bauf ? 2 : 4;

        int type = ByteUtils2.readShort(bytes, index);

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
        // start is the header size (5 for marker 42, 7 for 43) plus 9, so the 4-byte subtype code
        // is read at offset 14 or 16.
        int typeCode = ByteUtils2.readInt(data, start);
        switch (typeCode) {
            case 6:
                return new OrderMessage(data);

            case 17:
                return new ListScreenMessage(data);

            case 18:
                return new FormMessage(data);

            case 20:
                return new CarInfoMessage(data);

            case 22:
                return new OptionsMessage(data);

            case 23:
                return new ru.calbeto.taxi.driver.packet.LocationMessage(data);

            // Any other subtype becomes a TaggedMessage, so this method never returns null.
            default:
                return new TaggedMessage(data);

        }
    }
}
