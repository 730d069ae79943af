/*
 * Base for list rows decoded from a tagged binary packet, where the int at offset 4 selects the
 * row class. parse maps kinds 1, 2 and 3 to text, score and order rows and returns null for
 * others; the constructor walks sub-packets from offset 8 and passes each one to readField by its
 * leading short tag.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public abstract class PacketItem implements ListItem {
    public PacketItem(byte[] result) {
        ByteUtils2.readInt(result, 4);
        int offset = 8;
        byte[] subResult = PacketUtils.readPacketAt(result, offset);
        // Each step advances by the sub-packet's full length; the loop ends when no sub-packet is
        // found or the offset reaches the end of the data.
        while (subResult != null && offset < result.length) {
            readField(ByteUtils2.readShort(subResult, 0), subResult);
            offset += subResult.length;
            subResult = PacketUtils.readPacketAt(result, offset);
        }
    }

    protected void readField(int tag, byte[] result) {
        AppLog.logInfo("Данный тип пакета не поддерживается: " + tag + "/" + getClass().getName());
    }

    public static ListItem parse(byte[] result) {
        int kind = ByteUtils2.readInt(result, 4);
        switch (kind) {
            case 1:
                return new TextItem(result);
            case 2:
                return new ScoreInfoItem(result);
            case 3:
                return new OrderInfoItem(result);
            default:
                return null;
        }
    }

    @Override
    public String getName2() {
        return "";
    }

    @Override
    public void setJson(String json) {
    }
}
