/*
 * Shows taxometer options as an OptionsGroup of type 10 that switches between a default mode (50)
 * and a toggle mode (33). enable and disable flip expanded2 and call setMode, which rebuilds
 * displayItems for the chosen mode. On every call, getDisplayItems reads expanded2 to put the
 * wanted toggle entry first and remove the opposite one. The default-mode label is kept in the
 * overrides map, which ensureModeLabel fills on demand, and default-mode options are reloaded from
 * stored table 87.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.model.Table;
import ru.calbeto.taxi.driver.model.TableStorage;
import ru.calbeto.taxi.driver.util.AppLog;

public class TaxometerView extends OptionsGroup
{
    /**
     * These mode values double as ListEntry ids, which is how the mode entries are found and
     * removed in the list.
     */
    public int defaultMode = 50;
    public int currentMode;
    public int toggleMode = 33;
    /**
     * Prepared by setMode when toggle mode is set and there is no list yet; addItem puts it into
     * the list once the list is empty.
     */
    ListEntry currentItem;
    public String label6 = "";

    public TaxometerView(String title, Hashtable altLabels)
    {
        super(false, -1, "", null, null, 0, null, altLabels, "", 0, (short) 87, DriverSettings.getInstance().tableRevision, (short) 0, 0, false, false, (byte) 0);
        type = 10;
    }
    boolean closed;
    @Override
    public void onTrigger()
    {
        if (isDestroyed()) return;
        // A debug message is logged only when DefaultValues.isDisabled() returns true.
        if (DefaultValues.isDisabled())
            AppLog.logDebug("\u0423\u043d\u0438\u0447\u0442\u043e\u0436\u0438\u043b\u0438 AppView_Taxometer");
        closed = true;
        super.onTrigger();
    }

    public void setMode(Context c, Integer mode)
    {
        // Called first so that overrides holds the default-mode label whenever mode is
        // defaultMode.
        ensureModeLabel(c, mode);
        if (displayItems != null)
        {
        if (mode==toggleMode)
        {
            // Searching from the end removes only the last entry with the toggle id. The default
            // entry is then put at the front, with R.drawable.prodolzhit as its kind, unless it is
            // already first.
            for (int i=displayItems.size()-1; i>=0; i--)
                if (((ListEntry)displayItems.elementAt(i)).id==toggleMode)
                {
                    displayItems.removeElementAt(i);
                    break;
                }
            if (displayItems.size()==0 || ((ListEntry)displayItems.elementAt(0)).id!=defaultMode)
            {
                ensureModeLabel(c, Integer.valueOf(defaultMode));
                ListEntry item = new ListEntry(defaultMode, overrides.containsKey(Integer.valueOf(defaultMode))?(String)overrides.get(Integer.valueOf(defaultMode)):ResourceStore.getStringByIndex(c, defaultMode), 0);
                item.kind = R.drawable.prodolzhit;
                displayItems.insertElementAt(item, 0);
            }
        }
        else if (mode==defaultMode)
        {
            currentMode = defaultMode;
            displayItems.clear();
            // rebuild the option list from the stored table
            Table table = TableStorage.getInstance().getTableContent(87);
            // A missing or empty table leaves the list empty. Each rowId is parsed with
            // Integer.parseInt, which throws NumberFormatException on a non-numeric id.
            if (table!=null && table.rows!=null && table.rows.size()>0)
            for (Row row : (Vector<Row>)table.rows)
                addOptionSimple(true, Integer.parseInt(row.rowId), row.data, row.tag1);
        }

        }
        else if (mode == toggleMode)
        {
            ensureModeLabel(c, Integer.valueOf(defaultMode));
            currentItem = new ListEntry(defaultMode, overrides.containsKey(Integer.valueOf(defaultMode))?(String)overrides.get(Integer.valueOf(defaultMode)):ResourceStore.getStringByIndex(c, defaultMode), 0);
            currentItem.kind = R.drawable.prodolzhit;
        }
        // currentMode takes the new value in every branch, even for a mode that matched none of
        // them.
        currentMode = mode.intValue();
    }

    @Override
    protected void addItem(ListEntry entry)
    {
        // In toggle mode an empty list first receives currentItem, and the toggle entry itself is
        // never added while that mode is active.
        if (displayItems != null && displayItems.size()==0 && currentMode == toggleMode && currentItem != null)
            displayItems.add(currentItem);
        if (currentMode!=toggleMode || entry.id!=toggleMode)
            super.addItem(entry);
    }
    public void ensureModeLabel(Context c, Integer mode)
    {
        // Only the default mode gets a label. An existing override is kept, and a missing map is
        // replaced by a ModeLabelMap holding string 151 under that mode.
        if (mode.intValue() == defaultMode)
        {
            if (overrides != null)
            {
                if (!overrides.containsKey(mode))
                    overrides.put(mode, ResourceStore.getString(c, (short) 151));
            }
            else overrides = new ModeLabelMap(this, mode, c);
        }
    }
    @Override
    public boolean hasEditorItems() { return false; }

    Vector zones;

    /**
     * The order's tariff zones shown with the meter.
     */
    public void setZones(Vector zones)
    {
        this.zones = zones;
    }

    public Vector getZones()
    {
        return zones;
    }

    public void setLabel2(String speed)
    {
        this.label6 = speed;
    }
    public boolean expanded2;
    @Override
    public Vector getDisplayItems(Context c)
    {
        // Reworks the superclass list on every call. When expanded, 50 goes first and the last 33
        // is removed. When collapsed, a leading 50 is dropped, 18 is put first, 33 is appended if
        // missing, and the last remaining 50 is removed.
        Vector<ListEntry> items = super.getDisplayItems(c);
        if (items!=null && items.size() != 0)
        {
            // toggleItem goes first in the list, toggleItem2 is taken out of it
            int toggleItem, toggleItem2;
            if (expanded2)
            {
                toggleItem = defaultMode;
                toggleItem2 = toggleMode;
            }
            else
            {
                toggleItem2 = defaultMode;
                toggleItem = 18;
            }
            ListEntry first = ((ListEntry)items.elementAt(0));
            if (first.id!=toggleItem && first.id == defaultMode)
                items.removeElementAt(0);
            if (items.size()==0 || ((ListEntry)items.elementAt(0)).id != toggleItem)
            {
                ensureModeLabel(c, Integer.valueOf(toggleItem));
                // Entry 18 takes its label from the string index, while 50 takes it from
                // overrides, which ensureModeLabel has just filled.
                ListEntry item = new ListEntry(toggleItem, (toggleItem==18?ResourceStore.getStringByIndex(c, toggleItem):(String)overrides.get(Integer.valueOf(toggleItem))), 0);
                if (item.id==defaultMode)
                    item.kind = R.drawable.prodolzhit;
                items.insertElementAt(item, 0);
            }
            if (toggleItem==18)
            {
                boolean expandBtnAdded = false;
                for (int i=0; i<items.size(); i++)
                {
                    if (((ListEntry)items.elementAt(i)).id==toggleMode)
                    {
                        expandBtnAdded = true;
                        break;
                    }
                }
                if (!expandBtnAdded)
                    items.add(new ListEntry(toggleMode,
                            ResourceStore.getStringByIndex(c, toggleMode), 0));
            }
            if (toggleItem2!=0)
            for (int i=items.size()-1; i>=0; i--)
            {
                if (((ListEntry)items.elementAt(i)).id == toggleItem2)
                {
                    items.removeElementAt(i);
                    break;
                }
            }
        }
        return items;
    }

    public final void disable(Context c)
    {
        // Does nothing when the view is already collapsed. setMode runs while expanded2 is still
        // true, and the finally block clears expanded2 even if setMode throws.
        if (!expanded2) return;
        try
        {
            setMode(c, Integer.valueOf(defaultMode));
        }
        finally
        {
            expanded2 = false;
        }
    }
    public final void enable(Context c)
    {
        // Mirrors disable: it returns when already expanded, and sets expanded2 in finally whether
        // or not setMode succeeds.
        if (expanded2) return;
        try
        {
            setMode(c, Integer.valueOf(toggleMode));
        }
        finally
        {
            expanded2 = true;
        }
    }
}
