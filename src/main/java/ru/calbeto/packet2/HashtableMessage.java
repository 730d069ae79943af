/*
 * Abstract inbound message with type code 1; its table accessor returns null unless a subclass
 * overrides it.
 */
package ru.calbeto.packet2;

import java.util.Hashtable;

public abstract class HashtableMessage extends InboundMessage {

  public HashtableMessage(byte[] data) throws ProtocolException {
    super(data);
    typeCode = 1;
  }

  public Hashtable getTable() {
    return null;
  }
}
