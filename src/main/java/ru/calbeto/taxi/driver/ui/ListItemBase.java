/*
 * Common base for list entries with text, a type code and a creation sequence number, plus a
 * per-instance set of hidden ids that filters what subclasses load. Subclasses override loadItems,
 * isAvailable and getHint, and getVisibleItems then drops any loaded entry whose id was passed to
 * hide. A trigger callback marks the instance destroyed.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

public abstract class ListItemBase implements TriggerListener {
    /**
     * Shared by every instance, so constructors running on different threads still get distinct
     * creationOrder values.
     */
    static volatile Object creationLock = new Object();
    static long creationCounter;
    protected int type = 0;
    protected String text;
    boolean expanded = false;
    boolean destroyed = false;
    boolean checked = false;
    public boolean visible = true;
    /** Set by the order screens that stay shown across state changes. */
    public boolean persistent = false;
    Vector hiddenIds = new Vector();
    boolean selected;
    long creationOrder;

    protected ListItemBase(String text, int type) {
        this.text = text;
        this.type = type;
        // Taken under the lock because ++ on a static long is not atomic; without it two items
        // could receive the same order number.
        synchronized (creationLock) {
            this.creationOrder = creationCounter++;
        }
    }

    @Override
    public void onTrigger() {
        // Only the first trigger flips the flag and may log; later triggers do nothing.
        if (!this.destroyed) {
            this.destroyed = true;
            if (DefaultValues.isDisabled()) {
                AppLog.logInfo("Представление уничтожено: " + getClass().getName());
            }
        }
    }

    protected Vector loadItems(Context context) {
        return null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAvailable(Context context) {
        return true;
    }

    public long getCreationOrder() {
        return this.creationOrder;
    }

    public String getHint(Context context) {
        return "";
    }

    public void hide(int id) {
        this.hiddenIds.add(Integer.valueOf(id));
    }

    public final int getType() {
        return this.type;
    }

    public final Vector getVisibleItems(Context context) {
        Vector<ListEntry> result = loadItems(context);
        // Walks backwards so that removing an element does not shift the elements still waiting to
        // be checked.
        for (int i = result.size() - 1; i >= 0; i--) {
            if (this.hiddenIds.contains(result.elementAt(i).id)) {
                result.removeElementAt(i);
            }
        }
        return result;
    }

    public String getText() {
        return this.text;
    }

    public final boolean isDestroyed() {
        return this.destroyed;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
