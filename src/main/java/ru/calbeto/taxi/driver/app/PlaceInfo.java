/*
 * Describes a place with kind, order, rank, coordinates and text fields. It is built directly,
 * from an AddressItem plus a search query, or from a byte packet whose fields applyField reads one
 * by one and routes by id. serialize writes the fields back under the same ids 0 to 8 but leaves
 * out kind, flags and nameMode.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FormatUtils;

public final class PlaceInfo {
    public int kind;
    public int order;
    public int rank;
    public byte flags;
    public double latitude;
    public double longitude;
    public String label;
    public String description;
    public String name;
    public String fullName;
    /**
     * Stays Default unless set; the byte constructor uses Name_FullName.
     */
    public NameMode nameMode = NameMode.Default;
    /**
     * Set only by packet field 0; otherwise stays 0.
     */
    public int sortKey;

    public PlaceInfo(int kind, int order, int rank, byte flags, double latitude, double longitude, String label, String description, String name, String fullName, NameMode nameMode) {
        this.kind = kind;
        this.order = order;
        this.rank = rank;
        this.flags = flags;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.description = description;
        this.name = name;
        this.fullName = fullName;
        this.nameMode = nameMode;
    }

    public PlaceInfo(byte[] data) {
        this.nameMode = NameMode.Name_FullName;

        // fields follow a 4-byte header
        int offset = 4;
        // Each pass reads one field at offset, takes its id from the field's first two bytes and
        // moves offset past it. The loop stops when no field comes back or offset reaches the end
        // of data, and a later field with the same id overwrites an earlier one.
        while (true) {
            byte[] field = PacketUtils.readPacketAt(data, offset);
            if (field == null || offset >= data.length) {
                return;
            }
            this.applyField(ByteUtils2.readShort(field, 0), field);
            offset += field.length;
        }
    }

    public static PlaceInfo fromPlace(AddressItem item, String query) {
        boolean isPlace = item.getType().equalsIgnoreCase("place");
        // A "place" item, in any letter case, gets order 0 and its id as rank; any other item gets
        // its id as order and rank 0.
        int order = isPlace ? 0 : item.getId();
        String name = item.getName();
        String fullName = item.getFullName();
        double lat = item.getLat();
        double lon = item.getLon();
        item.getType();
        NameMode mode = item.nameMode;
        // Picks the short name when the query or full name is blank, when the lowercased full name
        // contains the query, or when mode is Name_FullName and the name is non-blank; otherwise
        // it picks the full name. E.g. query "lenin" with full name "Lenina St" picks the name,
        // but query "Lenin" does not match, since only the full name is lowercased.
        String displayName = FormatUtils.isBlankString(query) || FormatUtils.isBlankString(item.getFullName()) || fullName.toLowerCase().contains(query) || mode == NameMode.Name_FullName && !FormatUtils.isBlankString(name) ? name : fullName;
        return new PlaceInfo(1, order, isPlace ? item.getId() : 0, (byte)0, lat, lon, "", "", displayName, fullName, mode);
    }

    public double getLatitude() {
        return this.latitude;
    }

    protected void applyField(int fieldId, byte[] field) {
        // Ids outside 0 to 8 match no case and are ignored.
        switch(fieldId) {
            case 0:
                this.sortKey = PacketUtils.readInt(field);
                break;
            case 1:
                this.order = PacketUtils.readInt(field);
                break;
            case 2:
                this.rank = PacketUtils.readInt(field);
                break;
            case 3:
                this.latitude = PacketUtils.readDouble(field);
                break;
            case 4:
                this.longitude = PacketUtils.readDouble(field);
                break;
            case 5:
                this.label = PacketUtils.readString(field);
                break;
            case 6:
                this.description = PacketUtils.readString(field);
                break;
            case 7:
                this.name = PacketUtils.readString(field);
                break;
            case 8:
                this.fullName = PacketUtils.readString(field);
        }

    }

    public double getLongitude() {
        return this.longitude;
    }

    public Vector serialize() {
        Vector fields = new Vector();
        fields.addElement(PacketUtils.intField(0, this.sortKey));
        fields.addElement(PacketUtils.intField(1, this.order));
        fields.addElement(PacketUtils.intField(2, this.rank));
        fields.addElement(PacketUtils.doubleField(3, this.latitude));
        fields.addElement(PacketUtils.doubleField(4, this.longitude));
        fields.addElement(PacketUtils.stringField(5, this.label));
        fields.addElement(PacketUtils.stringField(7, this.name));
        fields.addElement(PacketUtils.stringField(8, this.fullName));
        fields.addElement(PacketUtils.stringField(6, this.description));
        return fields;
    }
}
