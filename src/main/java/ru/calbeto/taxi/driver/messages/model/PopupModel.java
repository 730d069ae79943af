/*
 * Describes a popup selector: an id, label, item list, multiple flag and the listener to notify,
 * plus a selected flag that starts false. PopupSelectorMessage reports itself selectable only
 * while that flag is true.
 */
package ru.calbeto.taxi.driver.messages.model;

import java.util.Vector;

public final class PopupModel {

    /**
     * Set to false by the constructor and changed only through setSelected.
     */
    private boolean selected;
    PopupListener listener;

    int id;
    String label;
    Vector items;
    boolean multiple;


    public PopupModel(int id, String label, Vector items, boolean multiple, PopupListener listener) {
        this.id = id;
        this.label = label;
        this.items = items;
        this.multiple = multiple;
        this.selected = false;
        this.listener = listener;
    }

    public PopupListener getListener() {
        return this.listener;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public Vector getItems() {
        return this.items;
    }

    public boolean isSelected() {
        return selected;
    }
}
