/*
 * Handles a click on the add row at the end of the image list, so the image picked next is added
 * as a new item.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class AddCommentClickListener implements View.OnClickListener {

    final ImageCommentsAdapter adapter;

    AddCommentClickListener(ImageCommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // A value of -1 makes ImagePostTask call addItem instead of replacing an existing item.
        adapter.selectedPosition = -1;
        adapter.pickImage();
    }
}
