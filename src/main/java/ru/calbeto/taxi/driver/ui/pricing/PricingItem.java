package ru.calbeto.taxi.driver.ui.pricing;

import android.content.Context;
import android.view.View;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/**
 * Base entry of the pricing list. The item picks its layout and creates the holder that binds it,
 * so a subclass that changes the layout must also supply a matching holder.
 */
public class PricingItem {
    int position = 0;
    String text = "";

    public PricingItem() {
        this.position = 0;
    }

    public PricingItem(String text) {
        this(text, 0);
    }

    /**
     *
     * @param text Text in the item
     * @param position Position of the item
     */
    public PricingItem(String text, int position) {
        this();
        this.text = text;
        this.position = position;
    }

    //It may be overriden in children providing their own layout
    public int getLayoutId() {
        return R.layout.list_item_pricing;
    }

    //It may be overriden in children to implement context-awareness
    public String getText(Context context) {
        return text;
    }

    //It should be overriden in children providing the associated item's holder
    public PricingHolder createHolder(View itemView) {
        return new TextPricingHolder(itemView);
    }
}
