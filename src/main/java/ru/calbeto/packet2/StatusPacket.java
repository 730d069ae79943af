/*
 * Inbound packet reading code (tag 0), count (tag 1), name (tag 2) and the active flag (tag 239),
 * with other tags passed to InboundMessage.
 */
package ru.calbeto.packet2;

import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class StatusPacket extends ru.calbeto.packet2.InboundMessage {

    protected int code;
    protected String name;
    public boolean active;
    protected int count;

    public StatusPacket(byte[] data) throws ProtocolException {
        super(data);

        // PacketFactory maps 32 to createExtendedPacket, not to this class.
        typeCode = 32;
    }

    @Override
    protected void parseField(int tag, byte[] data) throws ProtocolException {
        switch (tag) {
            case 0:
                code = PacketUtils.readInt(data);
                break;
            case 1:
                count = PacketUtils.readInt(data);
                break;
            case 2:
                name = PacketUtils.readString(data);
                break;
            case 239:
                active = PacketUtils.readBoolean(data);
                break;
            default:
                super.parseField(tag, data);
                break;
        }
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Delegates to FormatUtils.isEmptyString, so its emptiness rules decide what counts as having
     * no name.
     */
    public boolean hasName() {
        return !FormatUtils.isEmptyString(name);
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns null in this class; callers must handle a missing list item.
     */
    public ListItemBase getListItem() {
        return null;
    }
}
