/*
 * Holds a titled list of CommandData choices with a limit and a current choice. getSelectedItem
 * resolves that choice from defaultIndex on the first call and caches it, and moveSelection shifts
 * the cached index afterwards.
 */
package ru.calbeto.taxi.driver.messages.model;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.CommandData;

public final class SelectionModel {

    Integer selectedIndex;

    String title;
    String subtitle;
    Vector items;
    /**
     * Matched against each item's command code, not used as a list position.
     */
    Integer defaultIndex;
    int limit;
    int priority;

    public SelectionModel(String title,
            String subtitle,
            Vector items,
            Integer defaultIndex,
            int limit,
            int priority) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
        this.defaultIndex = defaultIndex;
        this.limit = limit;
        this.priority = priority;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Needs a prior getSelectedItem call, because selectedIndex starts null; moves past either end
     * leave the index unchanged.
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

    // When the default id is not among the items, the index falls back to the first item, which is returned.
    public CommandData getSelectedItem() {
        // After the first call the index is always non-null, so the search runs only once; an
        // empty items Vector makes elementAt throw.
        if (selectedIndex == null) {
            if (defaultIndex != null) {
                for (int i = 0; i < items.size(); i++) {

                    if (((CommandData) items.elementAt(i)).command == ((Integer) defaultIndex).intValue()) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex == null) {
                    selectedIndex = 0;
                }
            } else {
                selectedIndex = 0;
            }
        }
        return (CommandData) items.elementAt(selectedIndex);
    }

    public int getLimit() {
        return this.limit;
    }
}
