/*
 * Holds a list of command choices and a separate list of alternatives, each with a current index
 * resolved lazily from preferred command codes. Each getSelected method picks its start index on
 * the first call and caches it, and the matching move method then shifts that cached index. Both
 * Vectors must hold CommandData, since every read casts to it.
 */
package ru.calbeto.taxi.driver.messages.model;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.utils.geo.LatLng;

public class DispatchModel {

    /**
     * Stays null until getSelectedItem resolves it; moveSelection unboxes it, so it throws
     * NullPointerException if called before that.
     */
    Integer selectedIndex;
    /**
     * Stays null until getSelectedAlternative resolves it, and moveAlternative needs that call
     * first.
     */
    Integer altIndex;

    String title;
    String subtitle;
    LatLng location;
    Vector items;
    Vector alternatives;
    Integer selectedId;
    Integer defaultId;
    Integer fallbackId;


    public DispatchModel(String title,
            String subtitle,
            LatLng location,
            Vector items,
            Vector alternatives,
            Integer selectedId,
            Integer defaultId,
            Integer fallbackId) {
        this.title = title;
        this.subtitle = subtitle;
        this.location = location;
        this.items = items;
        this.alternatives = alternatives;
        this.selectedId = selectedId;
        this.defaultId = defaultId;
        this.fallbackId = fallbackId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Steps past either end are ignored rather than clamped: with 3 items at index 2, a step of 1
     * gives 3, so the index stays 2.
     */
    public void moveSelection(int step) {
        int index = selectedIndex.intValue() + step;
        if (index >= 0 && index < items.size()) {
            this.selectedIndex = index;
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void moveAlternative(int step) {
        int index = altIndex.intValue() + step;
        if (index >= 0 && index < alternatives.size()) {
            this.altIndex = index;
        }
    }

    public Integer getDefaultId() {
        return this.defaultId;
    }

    /**
     * selectedId is matched against each item's command code, not its position. With no match or
     * no id, the first item is chosen. An empty items Vector makes elementAt throw.
     */
    public CommandData getSelectedItem() {

        if (selectedIndex == null) {
            int index = 0;

            if (selectedId != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (((CommandData) items.elementAt(i)).command == ((Integer) selectedId).intValue()) {
                        index = i;
                        break;
                    }
                }
            }
            selectedIndex = index;
        }
        return (CommandData) items.elementAt(selectedIndex);
    }

    public CommandData getSelectedAlternative() {
        // fallbackId wins over defaultId, and only one of them is searched. For example, if
        // fallbackId 5 is absent and defaultId 3 is present, index 0 is still used.
        if (altIndex == null) {
            int index = 0;
            if (fallbackId != null) {
                for (int i = 0; i < alternatives.size(); i++) {
                    if (((CommandData) alternatives.elementAt(i)).command == ((Integer) fallbackId).intValue()) {
                        index = i;
                        break;
                    }
                }

            }else if (defaultId != null){
                for (int i = 0; i < alternatives.size(); i++) {
                    if (((CommandData) alternatives.elementAt(i)).command == ((Integer) defaultId).intValue()) {
                        index = i;
                        break;
                    }
                }
            }

            altIndex = index;
        }
        return (CommandData) alternatives.elementAt(altIndex);
    }
}
