/*
 * Assembles a type-88 packet that appends the login as string tag 0 and then the password as
 * string tag 1, after the base parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public final class LoginRequest extends ru.calbeto.packet2.Packet {
    String login;
    String password;
    
    public LoginRequest(String login, String password) {
        typeCode = 88;
        this.login = login;
        this.password = password;
    }
    
    protected Vector buildParts() {
        Vector parts = super.buildParts();
        parts.addElement(ru.calbeto.packet2.PacketUtils.stringField(0, login));
        parts.addElement(ru.calbeto.packet2.PacketUtils.stringField(1, password));
        return parts;
    }
}
