/*
 * Text-only pricing row that sums up a total as quantity times the calculator's unit cost.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.content.Context;

import ru.calbeto.taxi.driver.app.taxometer.FareCalculator;
import ru.calbeto.taxi.driver.model.ResourceStore;

public class SummaryPricingItem extends PricingItem {

    double totalCost;
    double quantity;
    FareCalculator rate;

    public SummaryPricingItem(final double totalCost, final double quantity, final FareCalculator rate) {
        this.totalCost = totalCost;
        this.quantity = quantity;
        this.rate = rate;
    }

    @Override
    public String getText(Context context) {
        // Builds two lines from ResourceStore strings: the total, then "(quantity * unit cost)".
        // Total and quantity are cut to whole numbers, so 250.9 and 5.2 show as 250 and 5.
        String msg = ResourceStore.getString(context, (short) 74);
        msg += " " + Double.valueOf(totalCost).intValue() + ResourceStore.getString(context, (short) 60);
        msg += "\n(" + Double.valueOf(quantity).intValue() + ResourceStore.getString(context, (short) 80);
        msg += " * " + rate.getUnitCost() + ResourceStore.getString(context, (short) 60) + ")";

        return msg;
    }
}
