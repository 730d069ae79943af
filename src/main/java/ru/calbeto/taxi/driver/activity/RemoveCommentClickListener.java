/*
 * Removes the item whose index the remove button carries as its view id, then dismisses the
 * blocking message and refreshes the list.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class RemoveCommentClickListener implements View.OnClickListener {

    final ImageCommentsAdapter adapter;

    RemoveCommentClickListener(ImageCommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int which = v.getId();

        // ArrayList.remove(int) removes by index, so the id must be the row's current position.
        adapter.items.remove(which);

        adapter.activity.dismissBlockingMessage();

        adapter.notifyDataSetChanged();
    }
}
