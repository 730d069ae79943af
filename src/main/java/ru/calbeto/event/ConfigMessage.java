/*
 * Fixed-command message holding name and value arrays, a flags int and a label, storing the arrays
 * as passed.
 */
package ru.calbeto.event;

public final class ConfigMessage extends Message2 {
    public String[] names;
    public String[] values;
    public int flags;
    public String label;

    public ConfigMessage(int type_mode, String[] n, String label, String[] ans) {
        super(59);
        names = n;
        values = ans;
        flags = type_mode;
        this.label = label;
    }
}
