/*
 * Builds the outbound request of type 0x5d, which carries an optional list of string ids followed
 * by two int values. The constructor stores the values, and buildParts adds them as typed fields
 * after the parent's parts.
 */
package ru.calbeto.packet2;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.FormatUtils;

public final class ParamsRequest extends Packet {
  byte stringParamType = 0x00;
  byte firstParamType = 0x01;
  byte secondParamType = 0x02;
  Vector /* String */ stringValues;
  int firstValue;
  int secondValue;

  public ParamsRequest(final int first, final String[] ids, final int second) {
    typeCode = 0x5d;

    // A null array, or an array holding one empty id, sends no string fields. Empty ids among
    // several are still sent.
    if (ids == null || (ids.length == 1 && FormatUtils.isEmptyString(ids[0])))
      stringValues = null;
    else {
      final Vector v = new Vector();
      String p;
      for (int i = 0, l = ids.length; i < l; i++) {
        p = ids[i];
        v.add(p);
      }
      stringValues = v;
    }

    firstValue = first;
    secondValue = second;
  }

  @Override
  protected Vector buildParts() {
    final Vector v = super.buildParts();

    // Each id becomes one field of type 0x00, kept in array order.
    if (stringValues != null)
      for (Enumeration e = stringValues.elements(); e.hasMoreElements(); )
        v.addElement(PacketUtils.stringField(stringParamType, (String) e.nextElement()));

    // The two int fields always come after the ids, first and then second.
    v.addElement(PacketUtils.intField(firstParamType, firstValue));
    v.addElement(PacketUtils.intField(secondParamType, secondValue));

    return v;
  }
}
