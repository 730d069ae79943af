/*
 * Fixed-command message carrying a count, item strings and matching int ids, stored exactly as
 * given.
 */
package ru.calbeto.event;

public final class ListMessage extends Message2 {
    public int count;
    public String[] items;
    public int[] ids;

    public ListMessage(int cnt, String[] its, int[] ids) {
        super(60);
        count = cnt;
        items = its;
        this.ids = ids;
    }

}
