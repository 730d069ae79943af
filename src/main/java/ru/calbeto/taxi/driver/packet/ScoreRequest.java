/*
 * Assembles a type-35 packet that carries the constructor's score as an int field under tag 0,
 * after the base parts.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Vector;

public class ScoreRequest extends ru.calbeto.packet2.Packet {
    private final int score;
    
    public ScoreRequest(int score) {
        typeCode = 35;
        this.score = score;
    }
    
    protected Vector buildParts() {
        Vector item = super.buildParts();
        item.add(ru.calbeto.packet2.PacketUtils.intField(0, score));
        return item;
    }
}
