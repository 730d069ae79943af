/*
 * Base for pricing row holders; each subclass finds its views and fills them in bind.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.content.Context;
import android.view.View;

public abstract class PricingHolder {

    public PricingHolder(View itemView) {
    }

    public abstract void bind(Context context, PricingItem item);

}
