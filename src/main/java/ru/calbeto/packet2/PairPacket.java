/*
 * Inbound packet of type 18 that reads ints from fields 1 and 2 and collects decoded entries from
 * repeated fields 3 and 4, passing other tags to IntPacket, which handles field 0.
 */
package ru.calbeto.packet2;

public class PairPacket extends IntPacket {
   /** Crew lists of the crew-list event (tags 3 and 4, one entry per field). */
   public java.util.Vector crews;
   public java.util.Vector parkedCrews;
   public int firstValue;
   public int secondValue;
   final byte firstTag = 1;
   final byte secondTag = 2;

   public PairPacket(byte[] data) throws ProtocolException {
      super(data);
      this.typeCode = 18;
   }

   @Override
   protected void parseField(int tag, byte[] value) throws ProtocolException {
      switch(tag) {
      case 1:
         this.firstValue = PacketUtils.readInt(value);
         break;
      case 2:
         this.secondValue = PacketUtils.readInt(value);
         break;
      case 3:
         // Each list is created on the first field with its tag, so it stays null if none arrived;
         // an entry decodeResult cannot read is added as null.
         if (this.crews == null) this.crews = new java.util.Vector();
         this.crews.addElement(ru.calbeto.packet2.PacketUtils.decodeResult(value));
         break;
      case 4:
         if (this.parkedCrews == null) this.parkedCrews = new java.util.Vector();
         this.parkedCrews.addElement(ru.calbeto.packet2.PacketUtils.decodeResult(value));
         break;
      default:
         super.parseField(tag, value);
      }

   }
}
