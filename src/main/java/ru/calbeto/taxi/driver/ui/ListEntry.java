/*
 * Plain mutable record for one list option: id, text, hint, kind and order. The resid argument is
 * stored in kind, an omitted hint becomes "" and an omitted resid becomes 0.
 */
package ru.calbeto.taxi.driver.ui;

public class ListEntry
{
    public ListEntry(int id, int resid, String text, int order)
    {
        this(id, resid, text, "", order);
    }

    public ListEntry(int id, int resid, String text, String hint, int order)
    {
        this.id = id;
        this.kind = resid;
        this.text = text;
        this.hint = hint;
        this.order = order;
    }

    public ListEntry(int id, String text, int order)
    {
        this(id, 0, text, order);
    }

    public int id;
    public String text;
    public String hint;
    public int kind;
    public int order;
}
