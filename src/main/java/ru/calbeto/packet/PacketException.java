/*
 * Checked exception with a message and an int code; the no-argument constructor leaves the code at
 * 0.
 */
package ru.calbeto.packet;

public class PacketException extends Exception
{
    public PacketException()
    {
    }

    public PacketException(String msg, int code)
    {
        super(msg);
        this.code = code;
    }

    int code;
}
