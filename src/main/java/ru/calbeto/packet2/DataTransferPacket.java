/*
 * Wide packet of type 26 carrying a stream id, an optional total size and a byte payload.
 * buildParts splits the payload into tag 2 fields of at most PacketLimits.maxChunkSize bytes, and
 * parseField joins such fields back together in arrival order, so a payload survives the round
 * trip however many chunks it needs. Being a WidePacket, it goes out with a '+' header and a
 * four-byte length.
 */
package ru.calbeto.packet2;

import java.util.Vector;

public class DataTransferPacket extends Packet implements WidePacket {
   private final byte streamIdTag = 1;
   private final byte payloadTag = 2;
   private final byte totalSizeTag = 3;
   int streamId;
   byte[] payload;
   int totalSize;

   public DataTransferPacket(int totalSize, int streamId, byte[] payload) {
      this.streamId = streamId;
      this.payload = payload;
      this.totalSize = totalSize;
      this.typeCode = 26;
   }

   @Override
   protected void parseField(int tag, byte[] value) throws ProtocolException {
      switch(tag) {
      case 1:
         this.streamId = PacketUtils.readInt(value);
         break;
      case 2:
         // Payload may arrive split over several fields; append each chunk
         if (this.payload == null) {
            this.payload = PacketUtils.extractPayload(value);
         } else {
            byte[] data = PacketUtils.extractPayload(value);
            byte[] buffer = new byte[this.payload.length + data.length];
            System.arraycopy(this.payload, 0, buffer, 0, this.payload.length);
            System.arraycopy(data, 0, buffer, this.payload.length, data.length);
            this.payload = buffer;
         }
         break;
      case 3:
         this.totalSize = PacketUtils.readInt(value);
         break;
      default:
         super.parseField(tag, value);
      }

   }

   @Override
   protected Vector buildParts() {
      Vector parts = super.buildParts();
      parts.addElement(PacketUtils.intField(1, this.streamId));
      if (this.totalSize != 0) {
         parts.addElement(PacketUtils.intField(3, this.totalSize));
      }

      int offset;
      byte[] chunk;
      // Emits full chunks while more than one chunk's worth remains; with the default limit, 70000
      // bytes give 32767, 32767 and a final 4466.
      for(offset = 0; this.payload.length > PacketLimits.maxChunkSize + offset; offset += PacketLimits.maxChunkSize) {
         chunk = new byte[PacketLimits.maxChunkSize];
         System.arraycopy(this.payload, offset, chunk, 0, PacketLimits.maxChunkSize);
         parts.addElement(PacketUtils.bytesField(2, chunk));
      }

      // The final chunk holds the 1 to maxChunkSize bytes left, or is empty for an empty payload;
      // a null payload throws NullPointerException in the loop above.
      chunk = new byte[this.payload.length - offset];
      System.arraycopy(this.payload, offset, chunk, 0, this.payload.length - offset);
      parts.addElement(PacketUtils.bytesField(2, chunk));
      return parts;
   }
}
