/*
 * Assembles a type-81 packet that carries the constructor's id as an int field under tag 0, after
 * the base parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public class IdRequest extends ru.calbeto.packet2.Packet {
    int id;
    
    
    public IdRequest(int _id) {
        typeCode = 81;
        id = _id;
    }
    
    protected Vector buildParts() {
        Vector item = super.buildParts();        
        item.addElement(ru.calbeto.packet2.PacketUtils.intField(0, id));        
        return item;
    }    
}
