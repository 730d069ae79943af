/*
 * Inbound packet of type 66 whose tags fill text2 (0), flag (1), a byte list (2, repeatable), and
 * category, action and extra (3–5).
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class TextListPacket extends ru.calbeto.packet2.InboundMessage {
    /** Broadcast intent parts (tags 3, 4, 5). */
    public String category;
    public String action;
    public String extra;
    public Vector items;
    public byte flag;

    /**
     * These are final with constant initializers, so they are constant expressions and can serve
     * as case labels in parseField.
     */
    final byte textTag = 0;
    final byte flagTag = 1;
    final byte itemTag = 2;

    public TextListPacket(byte data[]) throws ProtocolException {
        super(data);

        typeCode = 66;
    }

    @Override
    protected void parseField(int tag, byte data[]) throws ProtocolException {
        switch (tag) {
            case textTag:
                text2 = PacketUtils.readString(data);
                break;
            case flagTag:
                flag = PacketUtils.readByte(data);
                break;
            case itemTag:
                // Created on the first tag 2, so items stays null when none arrive; each
                // occurrence adds one Byte in arrival order.
                if (items == null) {
                    items = new Vector();
                }
                items.addElement(new Byte(PacketUtils.readByte(data)));
                break;
            case 3:
                category = ru.calbeto.packet2.PacketUtils.readString(data);
                break;
            case 4:
                action = ru.calbeto.packet2.PacketUtils.readString(data);
                break;
            case 5:
                extra = ru.calbeto.packet2.PacketUtils.readString(data);
                break;
            default:
                super.parseField(tag, data);
                break;
        }
    }

    String text2;

    /**
     * Returns an empty string instead of null when no tag 0 was parsed.
     */
    public String getText2() {
        return null == text2 ? "" : text2;
    }

}
