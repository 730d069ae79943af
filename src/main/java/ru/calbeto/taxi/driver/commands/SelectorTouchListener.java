/*
 * Takes the finger-up touch on a selector row and leaves other touch actions to normal handling.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.MotionEvent;
import android.view.View;

class SelectorTouchListener implements View.OnTouchListener {
    final InputItemAdapter adapter;

    SelectorTouchListener(InputItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP.
        if (event.getAction() == 1) {
            return true;
        }
        return false;
    }
}
