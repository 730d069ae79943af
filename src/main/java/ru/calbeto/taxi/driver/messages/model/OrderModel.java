/*
 * Holds an order offer: its texts, a list of CommandData choices with a lazily resolved current
 * choice, and a countdown measured from startTime. getSelectedItem must run before moveSelection,
 * because the move unboxes the cached index.
 */
package ru.calbeto.taxi.driver.messages.model;

import java.util.Vector;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.utils.geo.LatLng;

public final class OrderModel {

    Integer selectedIndex;

    String shortTitle;
    public String title;
    String subtitle;
    LatLng location;
    int timeout;
    Vector items;
    Integer initialIndex;
    int priority;
    int rating;
    int limit;
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis to derive the remaining
     * seconds.
     */
    long startTime;

    public OrderModel(String title, String subtitle, int timeout, long startTime, Vector items, Integer initialIndex, int priority, int rating, int limit){
        this.shortTitle = title;
        this.title = title;
        this.subtitle = subtitle;
        this.location = null;
        this.timeout = timeout;
        this.items = items;
        this.initialIndex = initialIndex;
        this.priority = priority;
        this.rating = rating;
        this.limit = limit;
        this.startTime = startTime;
    }

    public String getSubtitle(){
        return this.subtitle;
    }

    /**
     * Moves past either end leave the index unchanged; this needs selectedIndex to have been set
     * by getSelectedItem.
     */
    public void moveSelection(int step){
        int index = selectedIndex.intValue() + step;
        if(index >= 0 && index < items.size()){
            this.selectedIndex = index;
        }
    }

    public String getTitle(){
        return this.title;
    }

    // When the initial id is not among the items, the index stays unset and the first item is returned.
    public  CommandData getSelectedItem(){
        // initialIndex holds a command code that is matched against each item's command. A found
        // index is cached, while a miss leaves the field null, so the search repeats on every
        // call.
        if(selectedIndex == null){
            if (initialIndex != null) {
                for (int i = 0; i < items.size(); i++) {
                    if(((CommandData)items.elementAt(i)).command == initialIndex.intValue()){
                        selectedIndex = i;
                        break;
                    }
                }

            } else {
                selectedIndex = 0;
            }

        }
        return selectedIndex == null ? (CommandData)items.elementAt(0) : (CommandData)items.elementAt(selectedIndex);
    }

    public int getPriority(){
        return this.priority;
    }

    public int getLimit(){
        return this.limit;
    }


    /**
     * Returns whole seconds left; for example, timeout 30 with 12500 ms elapsed gives 30 - 12 =
     * 18. When time has run out, or startTime is not in the past, it returns 1 rather than 0. A
     * timeout of zero or less is returned unchanged, and so is the timeout after a logged
     * exception.
     */
    public int getRemainingSeconds(){
        try{
            if(timeout > 0){
                long diff = System.currentTimeMillis() - startTime;
                if(diff > 0 && diff/1000 < timeout){
                    return timeout - Long.valueOf(diff).intValue()/1000;
                }
                return 1;
            }
        }catch(Exception x){
            AppLog.logException(x);
        }
        return timeout;
    }


}
