/*
 * Decodes a binary driver-parameters message into typed instance fields and one Hashtable of
 * values keyed by integers. The parseField override of the HashtableMessage hook receives one
 * field number and its bytes at a time. It stores each decoded value in an instance field, in the
 * values table under a key that usually differs from the field number, or in both. Fields 7, 8 and
 * 9 append to a name map, a list of ShiftEntry objects and a list of tariff and surcharge entries.
 * Field 36 then toggles the enabled flag of entries already collected, so it only has effect after
 * the matching field 9. Callers read the result through getTable, getResultCode, getHint and the
 * public fields.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.packet2.HashtableMessage;
import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.StatusCodes;
import ru.calbeto.taxi.driver.app.taxometer.FixedSurcharge;
import ru.calbeto.taxi.driver.app.taxometer.ShiftEntry;
import ru.calbeto.taxi.driver.app.taxometer.SurchargeItem;
import ru.calbeto.taxi.driver.app.taxometer.Tariff;
import ru.calbeto.taxi.driver.app.taxometer.TariffItem;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.ByteUtils;

/**
 * The message holds one driver parameter set; most fields are both kept in members and mirrored
 * into the values table, and a few live only in members.
 */
public class DriverParams extends HashtableMessage {
    /**
     * Single-bit masks for hasFlag; each value doubles the previous one, so several can be ORed
     * into one int without overlapping.
     */
    public static byte FLAG_BIT_01 = 1;
    public static byte FLAG_BIT_02 = 2;
    public static byte FLAG_BIT_04 = 4;
    public static byte FLAG_BIT_08 = 8;
    public static byte FLAG_BIT_16 = 16;
    public static byte FLAG_BIT_32 = 32;
    public static byte FLAG_BIT_64 = 64;
    /**
     * From 128 upward the masks are short, because a Java byte only holds values up to 127.
     */
    public static short FLAG_BIT_128 = 128;
    public static short FLAG_BIT_256 = 256;
    public static short FLAG_BIT_512 = 512;
    public static short FLAG_BIT_1024 = 1024;
    /**
     * Mode values are powers of two like the flag masks; MODE_DEFAULT has the same value as
     * MODE_1.
     */
    public static byte MODE_1 = 1;
    public static byte MODE_2 = 2;
    public static byte MODE_4 = 4;
    public static byte MODE_DEFAULT = 1;
    /**
     * Field 13, kept as a signed byte and mirrored under key 11.
     */
    byte flagByte;
    double amount;
    String label4;
    boolean enabled;
    boolean active;
    /**
     * Field 18, true only when the wire byte is 1; mirrored under key 16.
     */
    boolean vis_id;
    /**
     * Field 19 read as unsigned, so it ranges from 0 to 255.
     */
    int priority;
    int retryCount;
    /**
     * Collects every field 21 value in arrival order; it reaches the table, under key 19, only
     * when getTable is called.
     */
    Vector options;
    /**
     * Field 89; kept only here and never put into values.
     */
    String hint;
    /**
     * Field 22, a short widened to int.
     */
    int scale;
    public int pageCount;
    public byte mode;
    public byte kind;
    /**
     * Field 26, a short widened to int and mirrored under key 24.
     */
    int timeout;
    /**
     * Field 0, mirrored under key 77 and returned by getResultCode.
     */
    int resultCode;
    /**
     * Field 1, mirrored under key -2.
     */
    int secondaryCode;
    boolean tracking;
    int interval;
    boolean locked;
    /**
     * Field 34; like hint it never appears in the table.
     */
    public String title;
    public int lineCount;
    /**
     * Built by parseNameMap from field 7 payloads and published under key 5.
     */
    Hashtable nameMap;
    /**
     * ShiftEntry objects built by parseOptions from field 8 payloads, published under key -4.
     */
    Vector itemList;
    boolean muted;
    String tag;
    public boolean online;
    public boolean ready;
    public boolean paused;
    public boolean hidden;
    public boolean selected;
    /**
     * Created by the first parseField call, so it stays null until some field has been parsed.
     */
    Hashtable values;
    /**
     * Pre-sized to six null elements on first parse; no code in this class stores into it.
     */
    public Vector slots;
    /**
     * Tariff and surcharge entries from field 9, published under key 7; field 36 flips their
     * enabled flags in place.
     */
    Vector entries;
    /**
     * Field 6, a long mirrored under key 4.
     */
    long timestamp4;
    /**
     * Field 27, a short widened to int and mirrored under key 25.
     */
    int rank;
    // Field numbers handled by parseField
    final byte wireTag0;
    /**
     * There are no tags 2 or 3, matching the switch, which has no case for them, so those numbers
     * reach the superclass parser.
     */
    final byte wireTag1;
    final byte wireTag4;
    final byte wireTag5;
    final byte wireTag6;
    final byte wireTag7;
    final byte wireTag8;
    final byte wireTag9;
    final byte wireTag10;
    final byte wireTag11;
    final byte wireTag12;
    final byte wireTag13;
    final byte wireTag14;
    final byte wireTag15;
    final byte wireTag16;
    final byte wireTag17;
    final byte wireTag18;
    final byte wireTag19;
    final byte wireTag20;
    final byte wireTag21;
    final byte wireTag22;
    final byte wireTag23;
    final byte wireTag24;
    final byte wireTag25;
    final byte wireTag26;
    final byte wireTag27;
    final byte wireTag28;
    final byte wireTag29;
    final byte wireTag30;
    final byte wireTag31;
    final byte wireTag32;
    final byte wireTag33;
    final byte wireTag34;
    final byte wireTag35;
    final byte wireTag36;
    final byte wireTag37;
    final byte wireTag38;
    final byte wireTag39;
    final byte wireTag40;
    final byte wireTag41;
    final byte wireTag42;
    final byte wireTag43;
    final byte wireTag44;
    final byte wireTag45;
    final byte wireTag46;
    final byte wireTag47;
    final byte wireTag48;
    final byte wireTag49;
    final byte wireTag50;
    final byte wireTag51;
    final byte wireTag52;
    final byte wireTag53;
    final byte wireTag54;
    final byte wireTag55;
    /**
     * From 56 upward the constants are int rather than byte, although every value up to 93 would
     * still fit in a byte.
     */
    final int wireTag56;
    final int wireTag57;
    final int wireTag58;
    final int wireTag59;
    final int wireTag60;
    final int wireTag61;
    final int wireTag62;
    final int wireTag63;
    final int wireTag64;
    final int wireTag65;
    final int wireTag66;
    final int wireTag67;
    final int wireTag68;
    final int wireTag69;
    final int wireTag70;
    final int wireTag71;
    final int wireTag72;
    final int wireTag73;
    final int wireTag74;
    final int wireTag75;
    final int wireTag76;
    final int wireTag77;
    final int wireTag78;
    final int wireTag79;
    final int wireTag80;
    final int wireTag81;
    final int wireTag82;
    final int wireTag83;
    final int wireTag84;
    final int wireTag85;
    final int wireTag86;
    final int wireTag87;
    final int wireTag88;
    final int wireTag89;
    final int wireTag90;
    final int wireTag91;
    final int wireTag92;
    final int wireTag93;

    /**
     * Hands the raw message to HashtableMessage first; the wireTag constants are filled only after
     * that call returns.
     */
    public DriverParams(byte[] data) throws ProtocolException
    {
        super(data);
        // These constants mirror the case labels of parseField, but the switch uses literal
        // numbers, so changing a constant here does not change how fields are parsed.
        this.wireTag0 = 0;
        this.wireTag1 = 1;
        this.wireTag4 = 4;
        this.wireTag5 = 5;
        this.wireTag6 = 6;
        this.wireTag7 = 7;
        this.wireTag8 = 8;
        this.wireTag9 = 9;
        this.wireTag10 = 10;
        this.wireTag11 = 11;
        this.wireTag12 = 12;
        this.wireTag13 = 13;
        this.wireTag14 = 14;
        this.wireTag15 = 15;
        this.wireTag16 = 16;
        this.wireTag17 = 17;
        this.wireTag18 = 18;
        this.wireTag19 = 19;
        this.wireTag20 = 20;
        this.wireTag21 = 21;
        this.wireTag22 = 22;
        this.wireTag23 = 23;
        this.wireTag24 = 24;
        this.wireTag25 = 25;
        this.wireTag26 = 26;
        this.wireTag27 = 27;
        this.wireTag28 = 28;
        this.wireTag29 = 29;
        this.wireTag30 = 30;
        this.wireTag31 = 31;
        this.wireTag32 = 32;
        this.wireTag33 = 33;
        this.wireTag34 = 34;
        this.wireTag35 = 35;
        this.wireTag36 = 36;
        this.wireTag37 = 37;
        this.wireTag38 = 38;
        this.wireTag39 = 39;
        this.wireTag40 = 40;
        this.wireTag41 = 41;
        this.wireTag42 = 42;
        this.wireTag43 = 43;
        this.wireTag44 = 44;
        this.wireTag45 = 45;
        this.wireTag46 = 46;
        this.wireTag47 = 47;
        this.wireTag48 = 48;
        this.wireTag49 = 49;
        this.wireTag50 = 50;
        this.wireTag51 = 51;
        this.wireTag52 = 52;
        this.wireTag53 = 53;
        this.wireTag54 = 54;
        this.wireTag55 = 55;
        this.wireTag56 = 56;
        this.wireTag57 = 57;
        this.wireTag58 = 58;
        this.wireTag59 = 59;
        this.wireTag60 = 60;
        this.wireTag61 = 61;
        this.wireTag62 = 62;
        this.wireTag63 = 63;
        this.wireTag64 = 64;
        this.wireTag65 = 65;
        this.wireTag66 = 66;
        this.wireTag67 = 67;
        this.wireTag68 = 68;
        this.wireTag69 = 69;
        this.wireTag70 = 70;
        this.wireTag71 = 71;
        this.wireTag72 = 72;
        this.wireTag73 = 73;
        this.wireTag74 = 74;
        this.wireTag75 = 75;
        this.wireTag76 = 76;
        this.wireTag77 = 77;
        this.wireTag78 = 78;
        this.wireTag79 = 79;
        this.wireTag80 = 80;
        this.wireTag81 = 81;
        this.wireTag82 = 82;
        this.wireTag83 = 83;
        this.wireTag84 = 84;
        this.wireTag85 = 85;
        this.wireTag86 = 86;
        this.wireTag87 = 87;
        this.wireTag88 = 88;
        this.wireTag89 = 89;
        this.wireTag90 = 90;
        this.wireTag91 = 91;
        this.wireTag92 = 92;
        this.wireTag93 = 93;
    }

    /**
     * True only when every bit of mask is set: flags 6 (binary 110) with mask 2 gives true, with
     * mask 3 gives false because bit 1 is missing, and mask 0 always gives true.
     */
    public static final boolean hasFlag(int actualFlags, int mask)
    {
        return (actualFlags & mask) == mask;
    }

    /**
     * Decodes one field; each case reads one value type from bytes and either assigns a member,
     * puts into values, or both, and a field seen twice overwrites its earlier value except for
     * the appending fields 7, 8, 9 and 21.
     */
    @Override
    protected void parseField(int fieldNumber, byte[] bytes) 
    	      throws ProtocolException 
    	    {
    	      // The first field of any number creates the table, and every later call reuses it.
    	      if (this.values == null)
    	      {
    	        this.values = new Hashtable();
    	      }

    	      if (this.slots == null)
    	      {
    	        this.slots = new Vector();
    	        // setSize pads with nulls, so slots.size() is 6 from the first parse on.
    	        this.slots.setSize(6);
    	      }

    	      // Keys are often a few below the field number (field 4 under 2, field 37 under 34),
    	      // but not by a fixed rule. Field 0 goes under 77, field 1 under -2, and field 28
    	      // under 27 while 29 goes under 26. Fields 80 to 84 keep their own numbers, and field
    	      // 88 goes under 688. Check the case before assuming a key.
    	      switch (fieldNumber)
    	      {
    	      case 0:
    	        this.resultCode = PacketUtils.readInt(bytes);

    	        this.values.put(Integer.valueOf(77), Integer.valueOf(this.resultCode));
    	        break;
    	      case 1:
    	        this.secondaryCode = PacketUtils.readInt(bytes);

    	        this.values.put(Integer.valueOf(-2), Integer.valueOf(this.secondaryCode));
    	        break;
    	      case 4:
    	        // Only a byte equal to 1 counts as true; 0, 2 or -1 all give false.
    	        this.tracking = (PacketUtils.readByte(bytes) == 1);

    	        this.values.put(Integer.valueOf(2), Boolean.valueOf(this.tracking));
    	        break;
    	      case 5:
    	        this.interval = PacketUtils.readInt(bytes);

    	        this.values.put(Integer.valueOf(3), Integer.valueOf(this.interval));
    	        break;
    	      case 6:
    	        this.timestamp4 = PacketUtils.readLong(bytes);

    	        this.values.put(Integer.valueOf(4), Long.valueOf(this.timestamp4));
    	        break;
    	      case 7:
    	        // parseNameMap re-reads the header inside bytes and adds to nameMap, and the same
    	        // map object is then placed in the table on every field 7.
    	        parseNameMap(bytes);

    	        this.values.put(Integer.valueOf(5), this.nameMap);
    	        break;
    	      case 8:
    	        // The list placed under key -4 is itemList, filled by parseOptions.
    	        parseOptions(bytes);

    	        this.values.put(Integer.valueOf(-4), this.itemList);
    	        break;
    	      case 9:
    	        // Can throw ProtocolException for an unsupported entry type, which then leaves
    	        // parseField.
    	        parseItems(bytes);

    	        this.values.put(Integer.valueOf(7), this.entries);
    	        break;
    	      case 10:
    	        this.locked = (PacketUtils.readByte(bytes) == 1);

    	        this.values.put(Integer.valueOf(8), Boolean.valueOf(this.locked));
    	        break;
    	      case 11:
    	        this.muted = (PacketUtils.readByte(bytes) == 1);

    	        this.values.put(Integer.valueOf(9), Boolean.valueOf(this.muted));
    	        break;
    	      case 12:
    	        this.tag = PacketUtils.readString(bytes);

    	        this.values.put(Integer.valueOf(10), this.tag);
    	        break;
    	      case 13:
    	        this.flagByte = PacketUtils.readByte(bytes);

    	        this.values.put(Integer.valueOf(11), Byte.valueOf(this.flagByte));
    	        break;
    	      case 14:
    	        this.amount = PacketUtils.readDouble(bytes);

    	        this.values.put(Integer.valueOf(12), Double.valueOf(this.amount));
    	        break;
    	      case 15:
    	        this.label4 = PacketUtils.readString(bytes);

    	        this.values.put(Integer.valueOf(13), this.label4);
    	        break;
    	      case 16:
    	        this.enabled = (PacketUtils.readByte(bytes) == 1);

    	        this.values.put(Integer.valueOf(14), Boolean.valueOf(this.enabled));
    	        break;
    	      case 17:
    	        this.active = (PacketUtils.readByte(bytes) == 1);

    	        this.values.put(Integer.valueOf(15), Boolean.valueOf(this.active));
    	        break;
    	      case 18:
    	        this.vis_id = (PacketUtils.readByte(bytes) == 1);

    	        this.values.put(Integer.valueOf(16), Boolean.valueOf(this.vis_id));
    	        break;
    	      case 19:
    	        // Masking with 0xFF turns the signed byte into 0 to 255: a wire byte 0xC8 becomes
    	        // 200, not -56.
    	        int p = PacketUtils.readByte(bytes) & 0xFF;
    	        this.priority = p;

    	        this.values.put(Integer.valueOf(17), Integer.valueOf(p));
    	        break;
    	      case 20:
    	        this.retryCount = (PacketUtils.readByte(bytes) & 0xFF);

    	        this.values.put(Integer.valueOf(18), Integer.valueOf(this.retryCount));
    	        break;
    	      case 21:
    	        if (this.options == null)
    	        {
    	          this.options = new Vector();
    	        }
    	        // Each field 21 appends one unsigned byte value instead of overwriting, so
    	        // repeated occurrences build a list.
    	        this.options.addElement(ByteUtils.toUnsignedByte(PacketUtils.readByte(bytes)));
    	        break;
    	      case 22:
    	        this.scale = PacketUtils.readShort(bytes);

    	        // Narrowed back to Short for the table, so table readers get a Short while the
    	        // member holds an int.
    	        this.values.put(Integer.valueOf(20), Short.valueOf((short)this.scale));
    	        break;
    	      case 23:
    	        this.pageCount = PacketUtils.readInt(bytes);

    	        this.values.put(Integer.valueOf(21), Integer.valueOf(this.pageCount));
    	        break;
    	      case 24:
    	        this.mode = PacketUtils.readByte(bytes);

    	        this.values.put(Integer.valueOf(22), Byte.valueOf(this.mode));
    	        break;
    	      case 25:
    	        this.kind = PacketUtils.readByte(bytes);

    	        this.values.put(Integer.valueOf(23), Byte.valueOf(this.kind));
    	        break;
    	      case 26:
    	        int t = PacketUtils.readShort(bytes);
    	        this.timeout = t;

    	        this.values.put(Integer.valueOf(24), Short.valueOf((short)t));
    	        break;
    	      case 27:
    	        int v = PacketUtils.readShort(bytes);
    	        this.rank = v;

    	        this.values.put(Integer.valueOf(25), Short.valueOf((short)v));
    	        break;
    	      case 28:
    	        // No member is set for field 28; the Boolean exists only under key 27.
    	        this.values.put(Integer.valueOf(27), PacketUtils.readByte(bytes) == 1);
    	        break;
    	      case 29:
    	        // Fields 29 to 33 use readBoolean instead of comparing a byte with 1, so their
    	        // byte-to-boolean rule is the one PacketUtils applies.
    	        this.online = PacketUtils.readBoolean(bytes);

    	        this.values.put(Integer.valueOf(26), Boolean.valueOf(this.online));
    	        break;
    	      case 30:
    	        this.ready = PacketUtils.readBoolean(bytes);

    	        this.values.put(Integer.valueOf(28), Boolean.valueOf(this.ready));
    	        break;
    	      case 31:
    	        this.paused = PacketUtils.readBoolean(bytes);

    	        this.values.put(Integer.valueOf(29), Boolean.valueOf(this.paused));
    	        break;
    	      case 32:
    	        this.hidden = PacketUtils.readBoolean(bytes);

    	        this.values.put(Integer.valueOf(30), Boolean.valueOf(this.hidden));
    	        break;
    	      case 33:
    	        this.selected = PacketUtils.readBoolean(bytes);

    	        this.values.put(Integer.valueOf(31), Boolean.valueOf(this.selected));
    	        break;
    	      case 34:
    	        // Held only in the public title member and never put into the table.
    	        this.title = PacketUtils.readString(bytes);
    	        break;
    	      case 35:
    	        this.lineCount = PacketUtils.readInt(bytes);

    	        this.values.put(Integer.valueOf(32), Integer.valueOf(this.lineCount));
    	        break;
    	      case 36:
    	        // Adds nothing to the table; it changes entries already collected from field 9, so
    	        // it must arrive after the field 9 it refers to.
    	        applyFlagUpdate(bytes);
    	        break;
    	      case 37:
    	        // Fields 37 to 42 are shorts boxed as Integer rather than Short, unlike fields 22,
    	        // 26 and 27.
    	        this.values.put(Integer.valueOf(34), Integer.valueOf(PacketUtils.readShort(bytes)));
    	        break;
    	      case 38:
    	        this.values.put(Integer.valueOf(35), Integer.valueOf(PacketUtils.readShort(bytes)));
    	        break;
    	      case 39:
    	        this.values.put(Integer.valueOf(36), Integer.valueOf(PacketUtils.readShort(bytes)));
    	        break;
    	      case 40:
    	        this.values.put(Integer.valueOf(37), Integer.valueOf(PacketUtils.readShort(bytes)));
    	        break;
    	      case 41:
    	        this.values.put(Integer.valueOf(38), Integer.valueOf(PacketUtils.readShort(bytes)));
    	        break;
    	      case 42:
    	        this.values.put(Integer.valueOf(39), Integer.valueOf(PacketUtils.readShort(bytes)));
    	        break;
    	      case 43:
    	        this.values.put(Integer.valueOf(40), PacketUtils.readString(bytes));
    	        break;
    	      case 44:
    	        // Unlike fields 19 and 20, this byte is stored signed, so 0xFF reads back as -1.
    	        this.values.put(Integer.valueOf(41), Integer.valueOf(PacketUtils.readByte(bytes)));
    	        break;
    	      case 45:
    	        this.values.put(Integer.valueOf(42), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 46:
    	        this.values.put(Integer.valueOf(43), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 47:
    	        this.values.put(Integer.valueOf(44), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 48:
    	        this.values.put(Integer.valueOf(45), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 49:
    	        this.values.put(Integer.valueOf(46), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 50:
    	        this.values.put(Integer.valueOf(47), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 51:
    	        this.values.put(Integer.valueOf(50), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 52:
    	        this.values.put(Integer.valueOf(51), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 53:
    	        this.values.put(Integer.valueOf(52), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 54:
    	        // Fields 54 and 55 fill keys 48 and 49, below the keys 50 to 52 used by fields 51
    	        // to 53.
    	        this.values.put(Integer.valueOf(48), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 55:
    	        this.values.put(Integer.valueOf(49), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 56:
    	        this.values.put(Integer.valueOf(53), Double.valueOf(PacketUtils.readDouble(bytes)));
    	        break;
    	      case 57:
    	        this.values.put(Integer.valueOf(54), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 58:
    	        this.values.put(Integer.valueOf(56), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 59:
    	        this.values.put(Integer.valueOf(57), PacketUtils.readString(bytes));
    	        break;
    	      case 60:
    	        this.values.put(Integer.valueOf(55), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 61:
    	        this.values.put(Integer.valueOf(58), PacketUtils.readString(bytes));
    	        break;
    	      case 62:
    	        this.values.put(Integer.valueOf(59), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 63:
    	        this.values.put(Integer.valueOf(60), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 64:
    	        this.values.put(Integer.valueOf(61), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 65:
    	        this.values.put(Integer.valueOf(62), PacketUtils.readString(bytes));
    	        break;
    	      case 66:
    	        this.values.put(Integer.valueOf(63), Double.valueOf(PacketUtils.readDouble(bytes)));
    	        break;
    	      case 67:
    	        this.values.put(Integer.valueOf(64), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 68:
    	        this.values.put(Integer.valueOf(65), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 69:
    	        this.values.put(Integer.valueOf(66), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 70:
    	        this.values.put(Integer.valueOf(67), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 71:
    	        this.values.put(Integer.valueOf(68), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 72:
    	        this.values.put(Integer.valueOf(69), PacketUtils.readString(bytes));
    	        break;
    	      case 73:
    	        this.values.put(Integer.valueOf(70), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 74:
    	        this.values.put(Integer.valueOf(71), PacketUtils.readBoolean(bytes));
    	        break;
    	      case 75:
    	        this.values.put(Integer.valueOf(72), PacketUtils.readBoolean(bytes));
    	        break;
    	      case 76:
    	        this.values.put(Integer.valueOf(73), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 77:
    	        this.values.put(Integer.valueOf(74), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 78:
    	        // Keys for fields 78 and 79 come from the StatusCodes constants, so their numbers
    	        // are defined there.
    	        this.values.put(Integer.valueOf(StatusCodes.STATUS_CODE_A), PacketUtils.readBoolean(bytes));
    	        break;
    	      case 79:
    	        this.values.put(Integer.valueOf(StatusCodes.STATUS_CODE_B), PacketUtils.readString(bytes));
    	        break;
    	      case 80:
    	        // Fields 80 to 84 are stored under their own field numbers.
    	        this.values.put(Integer.valueOf(80), PacketUtils.readString(bytes));
    	        break;
    	      case 81:
    	        this.values.put(Integer.valueOf(81), PacketUtils.readString(bytes));
    	        break;
    	      case 82:
    	        this.values.put(Integer.valueOf(82), PacketUtils.readString(bytes));
    	        break;
    	      case 83:
    	        this.values.put(Integer.valueOf(83), PacketUtils.readString(bytes));
    	        break;
    	      case 84:
    	        this.values.put(Integer.valueOf(84), PacketUtils.readString(bytes));
    	        break;
    	      case 85:
    	        // Fields 85, 86 and 87 map to keys 78, 79 and 85, crossing the keys that fields 80
    	        // to 84 use.
    	        this.values.put(Integer.valueOf(78), Boolean.valueOf(PacketUtils.readBoolean(bytes)));
    	        break;
    	      case 86:
    	        this.values.put(Integer.valueOf(79), PacketUtils.readBoolean(bytes));
    	        break;
    	      case 87:
    	        this.values.put(Integer.valueOf(85), Boolean.valueOf(PacketUtils.readBoolean(bytes)));
    	        break;
    	      case 88:
    	        // Key 688 lies far outside the range of every other key in the table.
    	        this.values.put(Integer.valueOf(688), PacketUtils.readString(bytes));
    	        break;
    	      case 89:
    	        // Like title, the hint is kept out of the table; getHint returns it.
    	        this.hint = PacketUtils.readString(bytes);
    	        break;
    	      case 90:
    	        this.values.put(Integer.valueOf(86), PacketUtils.readBoolean(bytes));
    	        break;
    	      case 91:
    	        this.values.put(Integer.valueOf(87), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      case 92:
    	        this.values.put(Integer.valueOf(88), PacketUtils.readBoolean(bytes));
    	        break;
    	      case 93:
    	        this.values.put(Integer.valueOf(89), Integer.valueOf(PacketUtils.readInt(bytes)));
    	        break;
    	      default:
    	        // Field numbers without a case, including 2, 3 and anything above 93, go to the
    	        // HashtableMessage parser.
    	        super.parseField(fieldNumber, bytes);
    	      }
    	    }

    @Override
    protected void validateData(byte[] data) throws ProtocolException
    {
      // Adds no checks of its own; validation is whatever HashtableMessage does.
      super.validateData(data);
    }

    /**
     * Expects the field's own header: a short at offset 0 equal to 36, a TariffItem id as an int
     * at offset 4 and a flag byte at offset 8; bytes 2 and 3 are not read. Nothing happens when no
     * entries have been parsed yet or when the header does not match.
     */
    final void applyFlagUpdate(byte[] data)
    {
      if ((this.entries != null) && (this.entries.size() > 0) && (ByteUtils2.readShort(data, 0) == 36))
      {
        int id = ByteUtils2.readInt(data, 4);

        Enumeration enu = this.entries.elements();
        // Every entry carrying the id is updated, not only the first; each element is cast to
        // TariffItem.
        while (enu.hasMoreElements())
        {
          TariffItem item = (TariffItem)enu.nextElement();
          if (item.id == id)
          {
            // Only the value 1 enables: with id 5 and flag byte 1, every entry whose id is 5
            // becomes enabled, and a flag byte of 0 or 2 disables them.
            if (ByteUtils2.byteAt(data, 8) == 1)
              item.enabled = true;
            else
              item.enabled = false;
          }
        }
      }
    }

    /**
     * Decodes one entry from a field 9 payload and appends it to entries, with the byte at offset
     * 8 choosing the layout. A leading short other than 9 adds nothing, though entries is still
     * created. Bytes 2 and 3 are not read.
     */
    final void parseItems(byte[] data) throws ProtocolException
    {
      int id;
      if (this.entries == null)
      {
        this.entries = new Vector();
      }
      if (ByteUtils2.readShort(data, 0) == 9)
      {
        id = ByteUtils2.readInt(data, 4);

        byte jobCode = ByteUtils2.byteAt(data, 8);
        switch (jobCode)
        {
        // Type 0: one double at offsets 9 to 16, then the name over every remaining byte; for a
        // 30-byte payload the name spans offsets 17 to 29, 13 bytes.
        case 0:
        {
          double value = ByteUtils2.readDouble(data, 9);

          String name = ByteUtils2.readString(data, 17, data.length - 17, true);

          this.entries.addElement(new FixedSurcharge(id, name, 
            value, false));
          break;
        }
        // Types 1 and 2 share one layout: an enabled byte at 9, six doubles at 10, 18, 26, 34, 42
        // and 50, and the name from 58 to the end; the type code itself is passed on to Tariff.
        case 1:
        case 2:
        {
          boolean enabled = ByteUtils2.byteAt(data, 9) == 1;
          double a = ByteUtils2.readDouble(data, 10);
          double b = ByteUtils2.readDouble(data, 18);
          double c = ByteUtils2.readDouble(data, 26);
          double d = ByteUtils2.readDouble(data, 34);
          double divisor = ByteUtils2.readDouble(data, 42);
          double waitFee = ByteUtils2.readDouble(data, 50);
          String name = ByteUtils2.readString(data, 58, data.length - 58, true);

          this.entries.addElement(new Tariff(id, name, jobCode, enabled, a, b, c, d, divisor, waitFee, 
            false));
          break;
        }
        // Types 3 and 4 have an enabled byte at 9, a mode byte at 10, one double at 11 to 18 and
        // the name from 19 on; the type code is passed on to SurchargeItem.
        case 3:
        case 4:
        {
          boolean enabled = ByteUtils2.byteAt(data, 9) == 1;
          byte mode = ByteUtils2.byteAt(data, 10);
          double amount = ByteUtils2.readDouble(data, 11);
          String name = ByteUtils2.readString(data, 19, data.length - 19, true);

          this.entries.addElement(new SurchargeItem(id, name, jobCode, mode, amount, enabled));
          break;
        }
        // Any other type leaves parseField as a ProtocolException whose message ends with the
        // numeric type code; nothing is appended.
        default:
          throw new ProtocolException("Не поддерживаемый тип наценки, которую возможно добавить с терминала: " + 
            (int) jobCode);
        }
      }
    }

    /**
     * Turns a field 8 payload into one ShiftEntry appended to itemList. Bytes 4 to 7 give a tag,
     * two flags that are true only for the value 1, and a note byte. A leading short other than 8
     * adds nothing.
     */
    final void parseOptions(byte[] data)
    {
      if (this.itemList == null)
      {
        this.itemList = new Vector();
      }
      if (ByteUtils2.readShort(data, 0) == 8)
      {
        byte tag = ByteUtils2.byteAt(data, 4);
        boolean enabled = ByteUtils2.byteAt(data, 5) == 1;
        boolean locked = ByteUtils2.byteAt(data, 6) == 1;
        byte note = ByteUtils2.byteAt(data, 7);

        this.itemList.addElement(new ShiftEntry(tag, enabled, locked, note));
      }
    }

    /**
     * Adds one entry from a field 7 payload. The key is the signed byte at offset 4, so byte 0x80
     * gives key -128, and the value is the string read from offset 5. A later payload with the
     * same id replaces the earlier string.
     */
    final void parseNameMap(byte[] data)
    {
      if (this.nameMap == null)
      {
        this.nameMap = new Hashtable();
      }
      if (ByteUtils2.readShort(data, 0) == 7)
      {
        byte id = ByteUtils2.byteAt(data, 4);
        String value = PacketUtils.readStringAt(data, 5);

        this.nameMap.put(Integer.valueOf(id), value);
      }
    }

    /**
     * Puts the collected field 21 values under key 19 on each call and returns the internal table
     * itself, not a copy, so changes made by the caller are seen by this object. Returns null when
     * no field has been parsed, because values is only created in parseField.
     */
    @Override
    public Hashtable getTable()
    {
      if (this.options != null)
      {
        this.values.put(Integer.valueOf(19), this.options);
      }

      return this.values;
    }

    /**
     * The field 0 value, or 0 when the message carried no field 0.
     */
    public final int getResultCode()
    {
      return this.resultCode;
    }

    /**
     * The field 89 string, or null when the message carried no field 89.
     */
    public String getHint()
    {
      return this.hint;
    }
}
