/*
 * Marks an IntPacket that carries the given value with type code 87.
 */
package ru.calbeto.taxi.driver.packet;

public class StatusPacket extends ru.calbeto.packet2.IntPacket {
    
    public StatusPacket(int value) {
        super(value);
        typeCode = 87;
    }    
}
