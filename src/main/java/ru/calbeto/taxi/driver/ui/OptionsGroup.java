/*
 * Holds one group of options: selectable ListEntry values in displayItems, a subset of them in
 * hiddenItems, ListItem2 rows in items with ListItem companions in extras, optional map points,
 * and label, timeout and layout settings. loadItems builds displayItems lazily from the preferred,
 * secondary and default ids when no width or padding is set, while addOption adds entries one at a
 * time. filterItems and getDisplayItems split the visible entries by printability and drop hidden
 * ones through trimItems. OrderInfo batches are staged under lock by addItems and setItems, and
 * updateContent applies add, update and remove operations to items and extras by title.
 * notifyChanged reports to the listener unless silent is set.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;
import android.util.SparseArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppUtils;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;

public abstract class OptionsGroup extends ListItemBase
{

    public int position;

    public short getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public short getPadding()
    {
        return padding;
    }

    public int getMargin()
    {
        return margin;
    }

    /**
     * Returns topLinked, not the linked field; trimItems acts only when this is true.
     */
    public boolean isLinked()
    {
        return topLinked;
    }

    public void setListener(ItemListener listener)
    {
        this.listener = listener;
    }

    protected ItemListener listener;

    boolean dirty = false;
    Vector displayItemsUnused;
    /**
     * ListItem companions staged by addItems and read back through getPendingItems.
     */
    Vector pendingItems;
    /**
     * ListItem companions for rows in items: kept at the same index when rows are added or
     * reordered, and matched by getName2 when rows are removed.
     */
    Vector extras;
    int count = 0;
    protected String key;
    protected Vector secondaryIds;
    protected Vector preferredIds;
    /**
     * ListItem2 rows that updateContent matches by title, ignoring case; the constructor makes
     * sure this is not null.
     */
    protected Vector items;
    protected int typeId;
    protected byte kind;
    protected int groupId;
    protected boolean exclusive;
    /**
     * Id that loadItems puts first and that addOption treats as the selected entry; 0 means no
     * default.
     */
    protected int defaultId;

    public boolean silent = false;

    /**
     * False when Back must not close the window showing this group.
     */
    public boolean dismissable = true;

    /**
     * True as soon as any row in items is a FlagItem.
     */
    public boolean hasEditors()
    {
        Vector items = getItems();
        if (items != null)
        {
            for (int n = 0; n < items.size(); n++)
            {
                if (items.elementAt(n) instanceof FlagItem)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Titles of checked FlagItem rows in items order; an empty array when none are checked.
     */
    public String[] getCheckedNames()
    {
        Vector checked = new Vector();
        Vector items = getItems();
        if (items != null)
        {
            for (int n = 0; n < items.size(); n++)
            {
                if (items.elementAt(n) instanceof FlagItem)
                {
                    if (((FlagItem) items.elementAt(n)).checked)
                    {
                        checked.add(((ListItem2) items.elementAt(n)).title);
                    }
                }
            }
        }

        String[] names = new String[checked.size()];
        for (int n = 0; n < names.length; n++)
        {
            names[n] = (String) checked.elementAt(n);
        }
        return names;
    }

    /**
     * Stays -1 until addOption meets defaultId a second time.
     */
    int selectedIndex = -1;

    public Vector getExtras()
    {
        return extras;
    }

    public String getLabel()
    {
        return label;
    }

    public long getLabelTime()
    {
        return labelTime;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    String label;
    long labelTime;
    boolean loaded;

    /**
     * Entries that trimItems may drop from a result; filled through addHiddenItem by addOption and
     * loadItems.
     */
    protected Vector hiddenItems;
    ListEntry selectedItem;

    /**
     * A null items vector becomes an empty one, so getItems and updateContent can rely on it.
     * displayItems starts null so that the first loadItems call builds it.
     */
    public OptionsGroup(int typeId, byte kind, int groupId, String text, Vector items, String key, Hashtable overrides, Vector preferredIds, int defaultId, Vector secondaryIds, boolean exclusive)
    {
        super(text, 0);
        this.typeId = typeId;
        this.kind = kind;
        this.groupId = groupId;
        this.items = items;
        if (this.items == null)
        {
            this.items = new Vector();
        }
        this.key = key;
        this.overrides = overrides;
        this.preferredIds = preferredIds;
        this.defaultId = defaultId;
        this.secondaryIds = secondaryIds;
        this.exclusive = exclusive;
        displayItems = null;
        hiddenItems = new Vector();
        extras = new Vector();
    }

    /**
     * Layout constructor, in which exclusive is always false. A nonzero width or padding stops
     * loadItems from building entries from the id lists, so such groups get entries only through
     * addOption.
     */
    public OptionsGroup(boolean linked, int typeId, String text, Vector items, Vector preferredIds, int defaultId, Vector secondaryIds, Hashtable overrides, String key, int groupId, short width, int height, short padding, int margin, boolean topLinked, boolean bottomLinked, byte kind)
    {
        this(typeId, kind, groupId, text, items, key, overrides, preferredIds, defaultId, secondaryIds, false);
        this.linked = linked;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.margin = margin;
        this.topLinked = topLinked;
        this.bottomLinked = bottomLinked;
    }

    /**
     * Inserts oi as a row sorted by order. A row with the same title, ignoring case, is removed
     * first, together with the first extras entry whose getName2 matches, and its order is passed
     * on when oi.score is -1. The new row goes before the first row whose order is at least score:
     * orders [10,20,30] with score 20 insert at index 1. With score -1, or no order that large, it
     * is appended. li goes into extras at the same position when given. Always returns true.
     */
    private boolean applyAdd(OrderInfo oi, ListItem li) {
        if (DefaultValues.isDisabled()) {
            AppLog.logDebug("AppViewCustomizing.UpdateItems.UpdateType_Add: " + oi.title);
        }
        Boolean  found = false;
        int i;
        // i is also the counter of the extras loop below. After a match it is recomputed when
        // score >= 0, and otherwise unused, since a score of -1 sends the row to the end.
        for (i = 0; i < items.size(); i++) {
            if (oi.title.equalsIgnoreCase(((ListItem2) items.get(i)).getTitle())) {
                found = true;
                if (oi.score == -1)
                    oi.setScore(((ListItem2) (items.get(i))).getOrder());
                items.remove(i);
                if(extras != null)
                    for(i=0; i< extras.size(); i++)
                        if(oi.title.equalsIgnoreCase(((ListItem) extras.get(i)).getName2()))
                        {
                            extras.remove(i);
                            break;
                        }
                break;
            }
        }
        if (oi.score >= 0) {
            for (i = 0; i < items.size(); i++) {
                if (((ListItem2) items.get(i)).getOrder() >= oi.score) {
                    break;
                }
            }
        }
        if (i < items.size() && oi.score != -1) {
            items.add(i, oi.toOrder());
            if(extras != null && li != null)
                extras.add(i, li);
        } else {
            items.add(oi.toOrder());
            if(extras != null && li != null)
                extras.add(li);
        }
        return true;
    }

    /**
     * For each position i from 0 to the second-to-last, removes at most the first later entry
     * whose text equals that of entry i, ignoring case. For example, [Bus, bus, Car] loses bus at
     * i=0; the size is then 2, so the test 1 < 1 ends the loop. An entry with null text never acts
     * as the match key, and vectors of size 0 or 1 are left alone.
     */
    private void removeDuplicates(Vector items)
    {
        if(items == null || items.size()<=1)
            return;
        int i=0;
        do{
            ListEntry item = (ListEntry) items.elementAt(i);
            for(int j=i+1;j<items.size(); j++)
            {
                if(item.text != null && item.text.equalsIgnoreCase(((ListEntry) items.elementAt(j)).text))
                {
                    items.remove(j);
                    break;
                }
            }
        }while((1+i++)<items.size() -1);
    }

    /**
     * Clears result, then copies in the entries whose id AppUtils.isPrintable rejects; unlike
     * collectPrintable, text is not checked.
     */
    private void collectNonPrintable(Vector src, Vector result)
    {
        result.clear();
        if(src != null && src.size()>0)
        {
            for(int n=0; n<src.size(); n++)
            {
                if(!AppUtils.isPrintable(((ListEntry)src.elementAt(n)).id))
                {
                    result.add(src.elementAt(n));
                }
            }
        }
    }

    /**
     * Clears result, then keeps in order the entries whose id is printable and whose text is
     * non-empty.
     */
    private void collectPrintable(Vector src, Vector result)
    {
        result.clear();
        if(src != null && src.size()>0)
        {
            for(int n=0; n<src.size(); n++)
            {
                if(AppUtils.isPrintable(((ListEntry)src.elementAt(n)).id) && !FormatUtils.isEmptyString(((ListEntry)src.elementAt(n)).text))
                {
                    result.add(src.elementAt(n));
                }
            }
        }
    }

    /**
     * Single insertion point for new entries; loadItems and addOption call it only after
     * displayItems exists.
     */
    protected void addItem(ListEntry item)
    {
        displayItems.add(item);
    }

    public void addOptionSimple(boolean notRemovable, int id, String text, int order)
    {
        addOption(notRemovable, id, 0, text, order);
    }

    /**
     * Ignores ids that DriverSettings does not allow. An id already present is never added twice.
     * If it is defaultId and the new text is not already part of the old text, the old text
     * becomes "old (new)". selectedItem is then set to a fresh entry with the new text, and
     * selectedIndex to the current size. A new entry is also hidden when notRemovable differs from
     * isExclusive(), for example notRemovable true in a non-exclusive group.
     */
    public void addOption(boolean notRemovable, int id, int resid, String text, int order)
    {
        if (displayItems == null)
        {
            displayItems = new Vector();
        }
        if (DriverSettings.getInstance().isCodeAllowed(id))
        {
            for (Enumeration e = displayItems.elements(); e.hasMoreElements(); )
            {
                ListEntry item = (ListEntry) e.nextElement();
                if (item.id == id)
                {
                    if(item.id == defaultId && !FormatUtils.isEmptyString(item.text) && !FormatUtils.isEmptyString(text) && !item.text.contains(text))
                        item.text = String.format("%s (%s)", item.text, text);//text добавляется в текущий текст (item.text)
                    if (item.id == defaultId)
                    {
                        selectedItem = new ListEntry(id, resid, text, order);
                        selectedIndex = displayItems.size();
                    }
                    return;
                }
            }
            ListEntry item = new ListEntry(id, resid, text, order);
            addItem(item);
            if ((notRemovable && !this.isExclusive()) || (!notRemovable && this.isExclusive()) )
            {
                addHiddenItem(item);
            }
        }
    }

    protected void addHiddenItem(ListEntry item)
    {
        if (hiddenItems != null)
        {
            hiddenItems.add(item);
        }
    }

    public void addMapPoint(LatLng point)
    {
        if (mapPoints == null)
        {
            mapPoints = new Vector();
        }
        mapPoints.add(point);
    }

    /**
     * minDistance is in metres and is converted to kilometres to match GeoUtils.distanceKm: 500
     * becomes 0.5, so a point 0.3 km away returns true. The test is strict, and having no points
     * gives false.
     */
    public boolean isNearPoint(double currentLatitude, double currentLongitude, double minDistance)
    {
        if(mapPoints == null || mapPoints.size() == 0)
            return false;
        minDistance = minDistance/1000.0;//метры в км
        for(LatLng item:(Vector<LatLng>) mapPoints)
        {
            double d = GeoUtils.distanceKm(currentLatitude, currentLongitude, item.getLatitude(), item.getLongitude());
            if(d < minDistance)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null, not an empty array, when no point was ever added.
     */
    public LatLng[] getMapPoints()
    {
        if (mapPoints == null)
        {
            return null;
        }
        LatLng pts[] = new LatLng[mapPoints.size()];
        mapPoints.toArray(pts);
        return pts;
    }

    boolean linked;
    short width;
    int height;
    short padding;
    int margin;
    boolean topLinked;
    boolean bottomLinked;

    /**
     * Permits every option id here.
     */
    public boolean isAllowed(int optionId)
    {
        return true;
    }

    /**
     * Stamps labelTime with the wall-clock time of each change, so getLabelTime tells when the
     * label was last set.
     */
    public void setLabel(String label)
    {
        this.label = label;
        labelTime = System.currentTimeMillis();
    }

    public boolean marked;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    private boolean enabled;

    /**
     * Builds displayItems once, only while width and padding are both 0 and displayItems is still
     * null. Allowed preferred and secondary ids are ordered preferred-then-secondary, or
     * secondary-then-preferred in an exclusive group, and an allowed nonzero defaultId not among
     * them is put first. Each id gets its text from ResourceStore, replaced by the overrides entry
     * when there is one. Every id from the two lists is also hidden; a default added on its own
     * stays visible. Returns a new vector of the entries whose text is non-empty and does not
     * start with "empty_".
     */
    @Override
    public Vector loadItems(Context context)
    {
        if (width == 0 && padding == 0)
        {
            if (displayItems == null)
            {
                displayItems = new Vector();
                Vector priorityItems = new Vector();
                Vector unionItems = new Vector();
                Vector hiddenIds = new Vector();
                if (preferredIds != null)
                {
                    for (Enumeration e = preferredIds.elements(); e.hasMoreElements(); )
                    {
                        Integer x = (Integer) e.nextElement();
                        if (DriverSettings.getInstance().isCodeAllowed(x.intValue()) && !unionItems.contains(x))
                        {
                            // Exclusive groups send preferred ids to the tail through hiddenIds
                            // and secondary ids to the head.
                            if (isExclusive())
                            {
                                hiddenIds.add(x);
                            }
                            else
                            {
                                priorityItems.add(x);
                            }
                        }

                    }
                }
                if (secondaryIds != null)
                {
                    for (Enumeration e = secondaryIds.elements(); e.hasMoreElements(); )
                    {
                        Integer x = (Integer) e.nextElement();
                        if (DriverSettings.getInstance().isCodeAllowed(x.intValue()) && !unionItems.contains(x))
                        {
                            if (!isExclusive())
                            {
                                hiddenIds.add(x);
                            }
                            else
                            {
                                priorityItems.add(x);
                            }
                        }
                    }
                }
                // Appends the deferred ids after those already in priorityItems, which fixes the
                // head and tail order.
                for (Enumeration e = hiddenIds.elements(); e.hasMoreElements(); )
                {
                    Integer x = (Integer) e.nextElement();
                    priorityItems.add(x);
                }
                for (Enumeration e = priorityItems.elements(); e.hasMoreElements(); )
                {
                    Integer x = (Integer) e.nextElement();
                    unionItems.add(x);
                }
                // contains(defaultId) autoboxes to Integer, so the comparison is by value.
                if (defaultId != 0 && DriverSettings.getInstance().isCodeAllowed(Integer.valueOf(defaultId)) && !unionItems.contains(defaultId))
                {
                    unionItems.insertElementAt(defaultId, 0);
                }
                for (Enumeration e = unionItems.elements(); e.hasMoreElements(); )
                {
                    Integer id = (Integer) e.nextElement();
                    ListEntry item = new ListEntry(id, ResourceStore.getStringByIndex(context, id), 0);
                    if (overrides != null && overrides.containsKey(item.id))
                        item.text = (String) overrides.get(item.id);
                    addItem(item);
                    if (priorityItems.contains(id))
                    {
                        addHiddenItem(item);
                    }
                }
            }
        }
        // Rebuilt on every call, whether or not displayItems was just created, so entries added
        // later by addOption also appear.
        Vector entries = new Vector();
        if (displayItems != null)
        {
            for (Enumeration e = displayItems.elements(); e.hasMoreElements(); )
            {
                ListEntry item = (ListEntry) e.nextElement();
                if (item != null && !FormatUtils.isEmptyString(item.text) && !item.text.startsWith("empty_"))
                {
                    entries.add(item);
                }
            }
        }
        return entries;
    }

    private Vector mapPoints;

    /**
     * Takes the entries from getVisibleItems, keeps those with printable ids and text, drops the
     * hidden ones trimItems removes for indent, then removes duplicates by text; each step works
     * on result in place.
     */
    public Vector filterItems(Context context, ListItem2 indent)
    {
        Vector items = getVisibleItems(context);
        Vector result = new Vector();
        collectPrintable(items, result);
        trimItems(indent, result);
        removeDuplicates(result);
        return result;
    }

    /**
     * Without FlagItem rows, only the non-printable visible entries are returned. With them, all
     * visible entries are kept, and when items holds exactly one row that is not an IntPairItem,
     * that row drives trimItems. Each remaining entry is then replaced by the entry stored in
     * resolvedItems under its id, when there is one.
     */
    public Vector getDisplayItems(Context context)
    {
        Vector items = getVisibleItems(context);
        Vector result = new Vector();
        if (!hasEditorItems())
        {
            collectNonPrintable(items, result);
        }
        else
        {
            for(int n=0; n<items.size(); n++)
            {
                result.add(items.elementAt(n));
            }
            Vector shared = getItems();
            if(shared != null && shared.size() == 1 && !(shared.elementAt(0) instanceof IntPairItem))
            {
                trimItems((ListItem2) shared.elementAt(0), result);
            }
        }
        for(int n=0; n<result.size(); n++)
        {
            ListEntry orig = (ListEntry) resolvedItems.get(((ListEntry)result.elementAt(n)).id);
            if(orig != null)
            {
                result.set(n, orig);
            }
        }
        return result;
    }

    public Vector getPendingItems()
    {
        return pendingItems;
    }

    /**
     * Applies one batch of OrderInfo changes to items and extras, with priority choosing the
     * operation. Each change is paired with the first ListItem in mapPoints1 whose getName2 equals
     * its title ignoring case, or with null. A null or empty batch changes nothing, not even the
     * blank-row cleanup below.
     */
    public void updateContent(Vector addedItems1, Vector mapPoints1)
    {
        if (DefaultValues.isDisabled())
            AppLog.logDebug("AppViewCustomizing.updateContent");
        if (addedItems1 == null || addedItems1.size() == 0)
        {
            return;
        }
        if (items == null)
        {
            items = new Vector();
        }
        // удаляем пустые строки
        if (items.size() > 0)
        {
            // Walks backwards so that removing index s does not skip the next row; untitled
            // IndicatorRow, IntPairItem and DetailItem rows are kept.
            for (int s = items.size() - 1; s >= 0; s--)
            {
                ListItem2 item = (ListItem2) items.get(s);
                if (FormatUtils.isEmptyString(item.getTitle()) && !(item instanceof IndicatorRow)
                        && !(item instanceof IntPairItem) && !(item instanceof DetailItem))
                {
                    items.remove(s);
                }
            }
        }
        ListItem li = null;
        for (Enumeration e = addedItems1.elements(); e.hasMoreElements(); )
        {
            OrderInfo oi = (OrderInfo) e.nextElement();
            li = null;
            if(mapPoints1 != null)
            {
                for(int m = 0;m < mapPoints1.size(); m++)
                {
                    if(oi.title.equalsIgnoreCase(((ListItem) mapPoints1.get(m)).getName2()))
                    {
                        li = (ListItem) mapPoints1.get(m);
                        break;
                    }
                }

            }
            switch (oi.priority)
            {
                case 0: // add
                    //Если новый список содержит элемент уже существующий
                    applyAdd(oi, li);
                    break;
                case 2: // update
                    if (DefaultValues.isDisabled())
                        AppLog.logDebug("AppViewCustomizing.UpdateItems.UpdateType_Update: " + oi.title);
                    boolean found = false;
                    if (items != null)
                    {
                        for (int i = 0; i < items.size(); i++)
                        {
                            if (oi.title.equalsIgnoreCase(((ListItem2) items.get(i)).getTitle()))
                            {
                                found = true;
                                // The row object is moved, not recreated, so only its text changes
                                // here; its own order value is not touched.
                                ListItem2 li2 = (ListItem2) (items.get(i));
                                li2.text = oi.address;
                                // Reinserts before the first row whose order is at least score, or
                                // at the end. Moving the row of order 10 in [10,20,30] with score
                                // 25 leaves [20,30] and inserts at index 1. extras loses index i
                                // only if it is that long, and gains li only when one was matched.
                                if (oi.score != -1 && li2.getOrder() != oi.score)
                                {
                                    items.remove(i);
                                    if(extras != null && extras.size() > i)
                                        extras.remove(i);
                                    int x;
                                    for (x = 0; x < items.size(); x++)
                                    {
                                        if (((ListItem2) items.get(x)).getOrder() < oi.score)
                                        {
                                            continue;
                                        }
                                        items.add(x, li2);
                                        if(extras != null && li != null)
                                            extras.add(x, li);
                                        break;
                                    }
                                    // Reached when no row had order >= score; x then equals the
                                    // size, so add(x, …) appends.
                                    if (x == items.size())
                                    {
                                        items.add(x, li2);
                                        if(extras != null && li != null)
                                            extras.add(x, li);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // An update for an unknown title falls back to an add.
                    if (!found)
                    {
                        applyAdd(oi, li);
                    }
                    break;
                case 1: // remove
                    if (DefaultValues.isDisabled())
                        AppLog.logDebug("AppViewCustomizing.UpdateItems.UpdateType_Remove: " + oi.title);
                    // Removes only the first row with that title. The extras entry is searched
                    // separately by getName2, so the two lists can lose entries at different
                    // indices.
                    for (int i = 0; i < items.size(); i++)
                    {
                        if (oi.title.equalsIgnoreCase(((ListItem2) items.get(i)).getTitle()))
                        {
                            items.remove(i);
                            break;
                        }
                    }
                    if(extras != null)
                        for(int j=0; j< extras.size(); j++)
                            if(oi.title.equalsIgnoreCase(((ListItem) extras.get(j)).getName2()))
                            {
                                extras.remove(j);
                                break;
                            }
                    break;
                default:
                    if (DefaultValues.isDisabled())
                        AppLog.logDebug("AppViewCustomizing.updateContent Получен неподдерживаемый тип обновления настраиваемого списка: " + ((int) oi.priority));
                    break;
            }
        }
    }


    /**
     * Does nothing here.
     */
    public void reset()
    {
    }

    /**
     * The key serves as the unique id.
     */
    public String getUid()
    {
        return key;
    }

    /**
     * Set while the service replaces this group as its main view.
     */
    public boolean closing;
    int timeout;
    int timeoutCommand;

    /**
     * A server dialog closes itself after timeout ms by sending timeoutCommand; 0 means no timeout.
     */
    public void setTimeout(int timeout, int timeoutCommand)
    {
        this.timeout = timeout;
        this.timeoutCommand = timeoutCommand;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public int getTimeoutCommand()
    {
        return timeoutCommand;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public byte getKind()
    {
        return kind;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public boolean isExcluded(int entryValue)
    {
        return false;
    }

    public boolean isExclusive()
    {
        return exclusive;
    }

    public Hashtable getOverrides()
    {
        return overrides;
    }

    public int getDefaultId()
    {
        return defaultId;
    }

    /**
     * Creates the vector on first use, so callers never get null.
     */
    public Vector getItems()
    {
        if (items != null)
        {
            return items;
        }
        items = new Vector();
        return items;
    }

    /**
     * Shallow copy: the same row objects in a new vector. Each element is cast to ListItem2, so
     * any other type throws ClassCastException.
     */
    public Vector copyItems()
    {
        Vector items1 = new Vector();
        for (Enumeration e = getItems().elements(); e.hasMoreElements(); )
        {
            items1.add((ListItem2) e.nextElement());
        }
        return items1;
    }

    /**
     * Maps an option id to the replacement text that loadItems uses instead of the resource
     * string.
     */
    public Hashtable overrides;
    /**
     * Latest staged OrderInfo batch; guarded by lock.
     */
    Vector addedItems;

    /**
     * Discards any staged batch and stores the newItems reference itself; a null argument clears
     * the stage.
     */
    public void setItems(Vector newItems)
    {
        synchronized (lock)
        {
            addedItems = null;
            if (addedItems == null || addedItems.size() == 0)
            {
                addedItems = newItems;
            }
            else if (newItems == null)
            {
                addedItems = null;
            }
            else
            {
                addedItems.addAll(newItems);
            }
        }
    }

    /**
     * Stages newItems and extras1 under lock. An empty stage adopts the caller's vector itself,
     * later calls append into it, and a null argument leaves that stage as it was. Because the
     * first vector is adopted rather than copied, later appends also change the caller's vector.
     */
    public void addItems(Vector newItems, Vector extras1)
    {
        synchronized (lock)
        {
            if (addedItems == null || addedItems.size() == 0)
            {
                addedItems = newItems;
            }
            else if (newItems == null)
            {
            }
            else
            {
                addedItems.addAll(newItems);
            }

            if (pendingItems == null || pendingItems.size() == 0)
            {
                pendingItems = extras1;
            }
            else if (extras1 == null)
            {
            }
            else
            {
                pendingItems.addAll(extras1);
            }
        }
    }

    /**
     * Monitor taken by addItems, setItems, getPendingSnapshot and getTitles.
     */
    Object lock = new Object();

    /**
     * Returns the staged vector itself, so reads made after the lock is released are unguarded and
     * see later appends.
     */
    public Vector getPendingSnapshot()
    {
        synchronized (lock)
        {
            return addedItems;
        }
    }

    /**
     * Comma-joined titles of items: titles A and B give "A,B". A separator is added only once s is
     * non-empty.
     */
    public String getTitles()
    {
        String s = "";
        synchronized (lock)
        {
            for (ListItem2 item : (Vector<ListItem2>) items)
            {
                s = s + (FormatUtils.isEmptyString(s) ? "" : ",") + item.getTitle();
            }
            return s;
        }
    }

    /**
     * Entries keyed by id that getDisplayItems substitutes for matching visible entries.
     */
    SparseArray resolvedItems = new SparseArray();

    /**
     * Shallow copy of hiddenItems; empty, never null.
     */
    public Vector copyHiddenItems()
    {
        Vector v = new Vector();
        if (hiddenItems != null)
        {
            for (Enumeration e = hiddenItems.elements(); e.hasMoreElements(); )
            {
                v.add((ListEntry) e.nextElement());
            }
        }
        return v;
    }

    /**
     * Suppressed while silent is true or no listener is set.
     */
    public void notifyChanged()
    {
        if (!silent && listener != null)
        {
            listener.onItemSelected(this);
        }
    }

    /**
     * Ignored once destroyed; otherwise the base trigger runs before the listener hears of it.
     */
    @Override
    public void onTrigger()
    {
        if(isDestroyed())
            return;
        super.onTrigger();
        notifyChanged();
    }

    /**
     * Same FlagItem test as hasEditors; getDisplayItems uses it to choose its branch.
     */
    public boolean hasEditorItems()
    {
        Vector items = getItems();
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                if (items.elementAt(i) instanceof FlagItem)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts only when isLinked() is true. Walking hidden entries from last to first, it removes
     * from result each one whose order exceeds indent.pickValue(0), but at most n-1 of the n
     * hidden entries. With three hidden entries of orders 1, 5 and 7 and pickValue 0, removals
     * happen at i=2 and i=1; then 1+2 < 3 fails and the first entry stays. ListEntry does not
     * override equals, so contains and remove match the same object, not equal text.
     */
    public void trimItems(ListItem2 indent, Vector result)
    {
        if(isLinked())
        {
            Vector hiddenItems = copyHiddenItems();
            if (hiddenItems != null)
            {
                int n = hiddenItems.size();
                int hidden = 0;
                for (int i = n - 1; i >= 0; i--)
                {
                    if (indent.pickValue(0) < ((ListEntry) hiddenItems.get(i)).order)
                    {
                        if (result.contains(hiddenItems.get(i)))
                        {
                            if (1 + hidden < n)
                            {
                                result.remove(hiddenItems.get(i));
                                hidden++;
                            }
                        }
                    }
                }
            }
        }
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    public ListEntry getSelectedItem()
    {
        return selectedItem;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public int getCount()
    {
        return count;
    }

    protected Vector displayItems;
}
