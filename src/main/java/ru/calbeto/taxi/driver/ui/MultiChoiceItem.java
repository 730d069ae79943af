/*
 * Typed value holding a multi-choice selection. items is a Vector of StringPair, with the key in
 * first and the label in second, and selected holds the chosen keys. The selection is parsed from
 * a semicolon-separated string and written back in the same form. Display text, checked states and
 * item labels all come from walking items in order and testing membership in selected, so the
 * order of selection does not affect them.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.data.pair.StringPair;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class MultiChoiceItem extends TypedValue2
{

    public Vector items;
    public Vector selected;
    public boolean multiple;

    /**
     * value is cast to String, so any other type throws ClassCastException. An empty string
     * selects nothing, and "a;c" selects keys a and c.
     */
    public MultiChoiceItem(int typeId, String text, Object value, Vector items, boolean multiple)
    {
        super(typeId, (byte) 8, text, value);
        this.items = items;
        this.multiple = multiple;
        String s = (String) value;
        selected = new Vector();
        if (!FormatUtils.isEmptyString(s))
        {
            String arr[] = s.split(";");
            if (arr != null)
            {
                for (int i = 0; i < arr.length; i++)
                {
                    selected.addElement(arr[i]);
                }
            }
        }
    }

    @Override
    public String toDisplayString(Context context)
    {
        // Joins the labels of selected keys with "; " in items order. With items
        // (a,Alpha),(b,Beta),(c,Gamma) and selected [a,c] the result is "Alpha; Gamma". A selected
        // key that matches no item is not shown.
        String s = new String();
        for (int i = 0; i < items.size(); i++)
        {
            if (selected.contains(((StringPair) items.elementAt(i)).first))
            {
                if (FormatUtils.isEmptyString(s))
                {
                    s = ((StringPair) items.elementAt(i)).second;
                }
                else
                {
                    s += "; " + ((StringPair) items.elementAt(i)).second;
                }
            }
        }
        return s;
    }

    /**
     * Single-choice path: replaces the whole selection with the key at position.
     */
    public void select(int position)
    {
        clearSelected();
        addSelected(position);
    }

    /**
     * Adds the key without checking whether it is already selected; position must be a valid index
     * into items.
     */
    public void addSelected(int position)
    {
        selected.add(((StringPair) items.get(position)).first);
    }

    @Override
    public byte[] toBytes()
    {
        // Joins keys with ";" in selection order, the inverse of the constructor's split. Selected
        // [a,c] is written as "a;c" into string field 2.
        String s = new String();
        for (int i = 0; i < selected.size(); i++)
        {
            if (FormatUtils.isEmptyString(s))
            {
                s = (String) selected.elementAt(i);
            }
            else
            {
                s += ";" + (String) selected.elementAt(i);
            }
        }
        return PacketUtils.stringField(2, s);
    }

    public CharSequence[] getItemTexts()
    {
        CharSequence items2[] = new String[items.size()];
        for (int i = 0; i < items.size(); i++)
        {
            items2[i] = ((StringPair) items.elementAt(i)).second;
        }
        return items2;
    }

    /**
     * Parallel to getItemTexts: states[i] tells whether the key of items[i] is in selected.
     */
    public boolean[] getCheckedStates()
    {
        boolean states[] = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++)
        {
            states[i] = selected.contains(((StringPair) items.elementAt(i)).first);
        }
        return states;
    }

    public void clearSelected()
    {
        selected.clear();
    }
}
