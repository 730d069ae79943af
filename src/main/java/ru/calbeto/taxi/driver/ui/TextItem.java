/*
 * Single-text list row: tag 1 supplies the text, and bind writes it into the row's text view.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class TextItem extends PacketItem {
    /**
     * Set from the superclass constructor via readField, so it must stay without an initializer.
     */
    public String text;

    public TextItem(byte[] result) {
        super(result);
    }

    @Override
    protected void readField(int fieldIndex, byte[] data) {
        if (fieldIndex == 1) {
            this.text = PacketUtils.readString(data);
        } else {
            super.readField(fieldIndex, data);
        }
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.id_lit_text)).setText(this.text);
    }

    @Override
    public int getViewType() {
        // View type 1, matching kind 1 in PacketItem.parse.
        return 1;
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_text;
    }
}
