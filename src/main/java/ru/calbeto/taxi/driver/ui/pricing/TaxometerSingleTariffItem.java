/*
 * Pricing item carrying one tariff's distance, time and idle amounts, its cost, rate, type and
 * CostSummary. It supplies its own layout and a SingleTariffHolder that reads these fields back.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.view.View;

import ru.calbeto.taxi.driver.app.fare.CostSummary;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class TaxometerSingleTariffItem extends PricingItem {
    double distance;
    double time;
    double idle;
    double cost;
    CostSummary measure;
    double rate;
    byte tariffType;

    /**
     * tariffRate is stored as rate, which the holder uses only to pick the scale of the cost text.
     */
    public TaxometerSingleTariffItem(final byte tariffType, final double distance,
                                     final double time, final double idle,
                                     final double cost, final CostSummary measure,
                                     final double tariffRate) {
        super();
        this.tariffType = tariffType;
        this.distance = distance;
        this.time = time;
        this.idle = idle;
        this.cost = cost;
        this.measure = measure;
        this.rate = tariffRate;
    }

    @Override
    public int getLayoutId() {
        return R.layout.orde_pricing_taxometer_single_tariff_item;
    }

    @Override
    public PricingHolder createHolder(View itemView) {
        return new SingleTariffHolder(this, itemView);
    }
}
