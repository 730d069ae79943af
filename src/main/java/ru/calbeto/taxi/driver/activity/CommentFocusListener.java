/*
 * Copies an EditText's text into the comment entry of the matching ImageCommentsAdapter item when
 * the field loses focus. The row is read from the view id, which getView resets on every bind, so
 * the write goes to the row currently shown.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import ru.calbeto.taxi.driver.DefaultValues;

class CommentFocusListener implements View.OnFocusChangeListener {

    final ImageCommentsAdapter adapter;
    final Map item;

    CommentFocusListener(ImageCommentsAdapter adapter, Map item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            // Only losing focus saves the text.
            return;
        }

        EditText commentView = (EditText)v;
        int position = v.getId();
        // The row may have been removed since it was bound; an id past the end of items is
        // ignored.
        if(position >= adapter.items.size()) {
            return;
        }

        if(DefaultValues.isDisabled()) {
            String oldComment = (String)item.get("comment");
            String newComment = commentView.getText().toString();
        }
        ((Map)adapter.items.get(position)).put("comment", commentView.getText().toString());
    }
}
