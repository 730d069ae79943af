// Plain stand-in for com.daimajia.swipe's BaseSwipeAdapter (the library is not served by any
// registry): a list adapter whose rows are made once by generateView and filled by fillValues
// on every bind; the swipe layout id is asked for but rows are not swiped here.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    /**
     * Unlike the library, which also binds each row to its swipe manager here, this only makes and
     * fills the row.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = generateView(position, parent);
        fillValues(position, v);
        return v;
    }
}
