/*
 * Assembles a type-57 packet. It appends the token as string tag 2, then whatever fields
 * CompositePacket.addDriverFields adds for the given OrderData profile.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public final class ProfileRequest extends ru.calbeto.packet2.Packet {
    ru.calbeto.taxi.driver.app.taxometer.OrderData profile;
    String token;
    public ProfileRequest(String token, ru.calbeto.taxi.driver.app.taxometer.OrderData profile) {
        typeCode = 57;
        this.profile = profile;
        this.token = token;
    }
    
    protected Vector buildParts() {
        Vector parts = super.buildParts();
        parts.addElement(ru.calbeto.packet2.PacketUtils.stringField(2, token));
        CompositePacket.addDriverFields(parts, profile);
        return parts;
    }
}
