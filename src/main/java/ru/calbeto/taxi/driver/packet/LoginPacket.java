/*
 * Builds the outgoing type 40 login packet from the credentials, application version, a kind byte,
 * an optional token with flags, and the device name and build version from DriverSettings. The
 * constructor checks the input and stamps the local time. buildParts lays out the fields and, on
 * any exception, reports it and returns null.
 */
package ru.calbeto.taxi.driver.packet;

import android.content.Context;

import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class LoginPacket extends ru.calbeto.packet2.Packet {
   String			  login			 = "";

   String			  password		 = "";

   int			      appVersion		 = -1;

   String           token              = "";

   int              flags;

   byte		       kind			 = 0;

   boolean            hasToken;

   private final short	codeName		 = 0;

   private final short	codeLogin		 = 1;

   private final short	codeDevice		 = 2;

   private final short	codeTime		 = 3;
   private final short	codeSign		 = 4;
   private final short	codeStatus		 = 5;
   private final short	codeDriver		 = 6;
   private final short	codeTariff		 = 7;
   private final short	codeCity		 = 8;
   private final short	codeExtra		 = 9;

   /**
    * Throws with resource string 206 when login or password is null; empty strings pass. timestamp
    * is the inherited field, set to UTC millis plus the zone's raw offset. hasToken is fixed here
    * from token, so it always agrees with the token test in buildParts.
    */
   public LoginPacket(Context context, String login, String password, int appVersion, byte kind,
           String token, int flags) throws ru.calbeto.packet2.ProtocolException {
   	  typeCode = 40;

      if ((login == null) || (password == null)) {
         throw new ProtocolException(ResourceStore
                     .getString(context, (short) 206));
      }

      this.login = login;
      this.password = password;
      this.appVersion = appVersion;
      timestamp = System.currentTimeMillis() + TimeZone
         .getDefault().getRawOffset();

      this.kind = kind;
      this.token = token;
      this.flags = flags;
      hasToken = !FormatUtils.isEmptyString(token);
   }

   @Override
   protected Vector buildParts() {
      try {
         Vector parts = super.buildParts();
         byte[] data;

         data = PacketUtils.stringField(codeName, login);
         parts.addElement(data);

         data = PacketUtils.stringField(codeLogin, password);
         parts.addElement(data);

         data = PacketUtils.intField(codeDevice, appVersion);
         parts.addElement(data);

         // Tag 3 holds kind.
         data = PacketUtils.byteField(codeTime, kind);
         parts.addElement(data);

         // The token (tag 8) and flags (tag 7) are both sent only for a non-empty token; for
         // example, a null token leaves out both.
         if (!FormatUtils.isEmptyString(token)) {
            data = PacketUtils.stringField((short) 8, token);
            parts.addElement(data);
         }

         // Tag 9 carries the device name from settings.
         data = PacketUtils.stringField((short) 9,
                            DriverSettings.getInstance().name);

         parts.addElement(data);

         // Writes platform code 3 as tag 6, then the build version as tag 5.
         byte[] platformField = PacketUtils.byteField(codeDriver, (byte) 3);

         parts.addElement(platformField);

         data = PacketUtils.intField(codeStatus, DriverSettings.versionCode);
         parts.addElement(data);

         if (hasToken) {
            data = PacketUtils.intField(codeTariff, flags);
            parts.addElement(data);
         }

         return parts;
      } catch (Exception ex) {
         ErrorReporter.reportError("Taxi Packets",
                                   "Ошибка создания пакета: "
            + typeCode, ex);

         return null;
      }
   }
}
