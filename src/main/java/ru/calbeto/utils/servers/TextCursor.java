/*
 * Holds a server entry's type, address and title, and steps through the comma-separated parts of
 * text passed to setText. setText builds the parts and hasNext reports whether stepping is live.
 * next returns the parts in order, then an empty string that clears the text.
 */
package ru.calbeto.utils.servers;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.FormatUtils;

public final class TextCursor {
    String      text;
    Vector      parts;
    int         index = Integer.MIN_VALUE;
    boolean finished = false;
    boolean sentFinished = false;
    public int type;
    public String address;
    public String title;

    public TextCursor(int type, String address) {
        this(type, address, "");
    }

    public TextCursor(int type, String address, String title) {
        this.type = type;
        this.address = address;
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;

        // Example: " a, b\n,,c " gives parts a, b, c and index -1. Empty text, or text of only
        // commas, keeps the Integer.MIN_VALUE marker, so hasNext is false.
        int idx = Integer.MIN_VALUE;
        if (!FormatUtils.isEmptyString(this.text)) {
            parts = new Vector();

            String tp = this.text.trim();
            String[] sp = tp.split(",");
            for (int i = 0; i < sp.length; i++) {
                tp = FormatUtils.isEmptyString(sp[i]) ? "" : sp[i].replace('\n', ' ').replace('\r', ' ');
                tp = tp.trim();
                if (!FormatUtils.isEmptyString(tp)) parts.add(tp);
            }

            if (parts.size() > 0) idx = -1;
        }

        index = idx;
    }

    public boolean hasNext() {
        return !FormatUtils.isEmptyString(text) ? index != Integer.MIN_VALUE : false;
    }

    public String next() {
        // After the last part, next returns "" and clears text, so hasNext turns false. The two
        // branches reset the same fields and differ only in toggling sentFinished.
        if (parts != null && index + 1 >= parts.size()) {
            if (!sentFinished) {
                sentFinished = true;
                parts = null;
                index = Integer.MIN_VALUE;
                text = "";
                finished = false;
                return "";
            }

            sentFinished = false;
            parts = null;
            index = Integer.MIN_VALUE;
            text = "";
            finished = false;
            return "";
        }

        if (index == Integer.MIN_VALUE) index = 0;
        else index++;

        return (String) parts.elementAt(index);
    }
}
