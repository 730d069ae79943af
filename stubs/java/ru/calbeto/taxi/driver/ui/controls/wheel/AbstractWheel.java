// Plain stand-in for the spinner-wheel widget this app repackaged (not served by any registry):
// a plain View holding its adapter and its current item, telling its listeners when the current
// item changes.
package ru.calbeto.taxi.driver.ui.controls.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calbeto.taxi.driver.ui.controls.wheel.adapter.ArrayWheelAdapter;

public abstract class AbstractWheel extends View {

    private ArrayWheelAdapter viewAdapter;
    private int currentItem = 0;
    private final List<WheelChangeListener> scrollingListeners = new ArrayList<WheelChangeListener>();

    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ArrayWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        this.currentItem = 0;
        invalidate();
    }

    public ArrayWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the given item (kept within the adapter's items) and tells the listeners. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0)
            return;
        index = Math.max(0, Math.min(count - 1, index));
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (WheelChangeListener listener : new ArrayList<WheelChangeListener>(scrollingListeners))
            listener.onScrollingChanged(this, old, index);
    }

    public void addScrollingListener(WheelChangeListener listener) {
        scrollingListeners.add(listener);
    }
}
