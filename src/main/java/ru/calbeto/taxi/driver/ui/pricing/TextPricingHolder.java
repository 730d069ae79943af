/*
 * Default holder for plain pricing rows: one text view showing the item's getText result, so items
 * that override only getText change just the wording.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class TextPricingHolder extends PricingHolder {

    public TextView label;

    public TextPricingHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.text_field_pricing);
    }

    @Override
    public void bind(Context context, PricingItem item) {
        label.setText(item.getText(context));
    }
}
