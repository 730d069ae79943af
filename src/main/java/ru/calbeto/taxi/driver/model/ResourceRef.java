/*
 * Names a resource by kind and id, with optional payload bytes and flags.
 */
package ru.calbeto.taxi.driver.model;

public class ResourceRef
{
    public ResourceRef(byte kind2, short id2)
    {
        this.id=id2;
        this.kind=kind2;
    }
    public short id;
    public byte[] payload;
    public byte kind;
    public byte flags;
}
