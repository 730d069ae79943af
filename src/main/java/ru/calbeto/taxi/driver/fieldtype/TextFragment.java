/*
 * Form screen that shows a TextItem's text under its title and message labels and wires its cancel
 * and ready buttons to the item's callbacks.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public final class TextFragment extends BaseFormFragment {

    TextItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item must already be set through setItem, because it is read here without a null
        // check.
        final View baseView = inflater.inflate(R.layout.frame__self_register__text, container, false);
        bindItem(baseView, item);
        // A closable item's text is parsed as HTML. Otherwise it is shown as plain text, so any
        // markup appears literally.
        if (item.closable)
            ((TextView) baseView.findViewById(R.id.text)).setText(Html.fromHtml(item.text));
        else
            ((TextView) baseView.findViewById(R.id.text)).setText(item.text);
        baseView.findViewById(R.id.btnCancel).setOnClickListener(new CancelTextClickListener(this));
        baseView.findViewById(R.id.btnReady).setOnClickListener(new ReadyTextClickListener(this));
        return baseView;
    }

    public void setItem(TextItem item) {
        this.item = item;
    }

}
