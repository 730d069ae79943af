/*
 * Decodes a received packet of type 19 that describes a form. Each tag-0 field adds one typed
 * parameter to parameters, while tags 1 to 9 fill single properties such as the title, hint, unit,
 * limits and offer data. After its 4-byte header, a tag-0 field holds a type byte, a 4-byte id, a
 * length-prefixed title and then a value whose layout depends on the type. Unknown tags go to the
 * base parser, but an unknown parameter type aborts the whole packet with ProtocolException.
 */
package ru.calbeto.packet2;

import java.util.Vector;

import ru.calbeto.taxi.driver.data.pair.StringPair;
import ru.calbeto.taxi.driver.ui.TypedValue2;
import ru.calbeto.taxi.driver.ui.BooleanValue;
import ru.calbeto.taxi.driver.ui.DoubleValue;
import ru.calbeto.taxi.driver.ui.NullValue;
import ru.calbeto.taxi.driver.ui.TextOnlyValue;
import ru.calbeto.taxi.driver.ui.ObjectValue;
import ru.calbeto.taxi.driver.ui.RangedIntValue;
import ru.calbeto.taxi.driver.ui.MultiChoiceItem;
import ru.calbeto.taxi.driver.ui.SingleValueItem;
import ru.calbeto.taxi.driver.util.ByteUtils2;

public class ParameterListMessage extends InboundMessage {
  /** Offer id, price and answer timeout of the new-offer screen (tags 7, 8, 9). */
  public int offerId;
  public double price;
  public int timeout;
  /**
   * These are the codes for the first byte of a tag-0 payload; codes 7 and 8 are handled as
   * literals in the switch.
   */
  private final byte typeInt = 0;
  private final byte typeDouble = 1;
  private final byte typeDoubleWithInt = 2;
  private final byte typeString = 3;
  private final byte typeBool = 4;
  private final byte typeEmpty = 5;
  private final byte typeNamed = 6;
  public int maxLength;
  public String title;
  public Vector parameters;
  public boolean readOnly;
  public boolean required;
  public String hint;
  public String unit;

  public ParameterListMessage(byte[] data) throws ProtocolException {
    super(data);
    typeCode = 19;
  }

  @Override
  protected void parseField(int num, byte[] data) throws ProtocolException {
    switch (num) {
      case 0: {
        if (parameters == null) {
          parameters = new Vector();
        }
        // Offsets: the type is at 4, the id at 5 to 8, the title length at 9, the title bytes
        // start at 11, and the value follows them.
        int j = 4;
        byte dataType = ByteUtils2.byteAt(data, j);
        j++;
        int curID = ByteUtils2.readInt(data, j);
        j += 4;
        int fieldLength = ByteUtils2.readShort(data, j);
        // Rejects a title length that is negative or that runs past the end of the data. With 20
        // bytes of data the length short sits at 9, so at most 9 title bytes are accepted.
        if (fieldLength < 0 || fieldLength > data.length - j - 2) {
          throw new ProtocolException("Неверная длина поля: " + fieldLength);
        }
        byte[] fieldData = new byte[fieldLength];
        j += 2;
        System.arraycopy(data, j, fieldData, 0, fieldData.length);
        String curTitle = ByteUtils2.readString(fieldData, true);
        j += fieldLength;
        TypedValue2 parameter = null;
        switch (dataType) {
          case typeInt: {
            int k = ByteUtils2.readInt(data, j);
            parameter = new ObjectValue(curID, dataType, curTitle, k);
            break;
          }
          case typeDouble: {
            double d = Double.longBitsToDouble(ByteUtils2.readLong(data, j, true));
            parameter = new ObjectValue(curID, dataType, curTitle, d);
            break;
          }
          // The value is a 4-byte int followed by an 8-byte double, read at fixed offsets without
          // advancing j.
          case typeDoubleWithInt: {
            int k = ByteUtils2.readInt(data, j);
            double d = Double.longBitsToDouble(ByteUtils2.readLong(data, j + 4, true));
            parameter = new DoubleValue(curID, dataType, curTitle, k, d);
            break;
          }
          case typeString: {
            int selectorId = ByteUtils2.readInt(data, j);
            j += 4;
            // The string value takes every byte left in the field after the selector id.
            String value = ByteUtils2.readString(data, j, data.length - j, true);
            parameter = new SingleValueItem(curID, dataType, curTitle, selectorId, value);
            break;
          }
          case typeBool: {
            // The value is true only when the byte is exactly 1.
            boolean selectorId = ByteUtils2.byteAt(data, j) == 1;
            parameter = new BooleanValue(curID, curTitle, selectorId);
            break;
          }
          // Types 5 and 6 carry no value bytes, and type 5 drops even the title.
          case typeEmpty: {
            parameter = new NullValue(curID);
            break;
          }
          case typeNamed: {
            parameter = new TextOnlyValue(curID, curTitle);
            break;
          }
          // The value is three consecutive ints: the current value, the minimum and the maximum.
          case 7: {
            int k = ByteUtils2.readInt(data, j);
            j += 4;
            int minValue = ByteUtils2.readInt(data, j);
            j += 4;
            int maxValue = ByteUtils2.readInt(data, j);
            ObjectValue baseValue = new ObjectValue(curID, dataType, curTitle, k);
            parameter = new RangedIntValue(curID, curTitle, k, minValue, maxValue);
            break;
          }
          // After a length-prefixed hint and a multi-select byte, the rest of the field is read as
          // key and value string pairs until the data ends. Each string is skipped by its 2-byte
          // length plus 2.
          case 8: {
            String hint = PacketUtils.readStringAt(data, j);
            j += ByteUtils2.readShort(data, j) + 2;
            boolean multiSelect = ByteUtils2.byteAt(data, j) == 1;
            j++;
            Vector options = new Vector();
            while (j < data.length) {
              String optKey = PacketUtils.readStringAt(data, j);
              j += ByteUtils2.readShort(data, j) + 2;
              String optValue = PacketUtils.readStringAt(data, j);
              j += ByteUtils2.readShort(data, j) + 2;
              options.addElement(new StringPair(optKey, optValue));
            }
            parameter = new MultiChoiceItem(curID, curTitle, hint, options, multiSelect);
            break;
          }
          default: {
            throw new ProtocolException("Не поддерживаемый тип данных: " + dataType);
          }
        }
        parameters.addElement(parameter);
        break;
      }
      case 1: {
        // Tags 1 to 6 overwrite single properties, so when a tag repeats, its last value is kept.
        title = PacketUtils.readString(data);
        break;
      }
      case 2: {
        required = PacketUtils.readBoolean(data);
        break;
      }
      case 3: {
        hint = PacketUtils.readString(data);
        break;
      }
      case 4: {
        unit = PacketUtils.readString(data);
        break;
      }
      case 5: {
        maxLength = PacketUtils.readInt(data);
        break;
      }
      case 6: {
        readOnly = PacketUtils.readBoolean(data);
        break;
      }
      case 7: {
        offerId = PacketUtils.readInt(data);
        break;
      }
      case 8: {
        price = PacketUtils.readDouble(data);
        break;
      }
      case 9: {
        timeout = PacketUtils.readInt(data);
        break;
      }
      default: {
        super.parseField(num, data);
      }
    }
  }

}
