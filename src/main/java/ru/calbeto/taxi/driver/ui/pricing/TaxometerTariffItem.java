/*
 * Pricing item for one tariff zone: its name, its time and distance rates with their steps, a cost
 * step, the measured distance, travel and idle time, and the total cost. It supplies its layout
 * and a TariffHolder that turns these fields into billed amounts.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.view.View;

import ru.calbeto.taxi.driver.app.fare.CostSummary;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class TaxometerTariffItem extends PricingItem {
    String name;
    double timeRate;
    double distanceRate;
    int timeStep;
    int distanceStep;
    int costStep;

    double distance;
    double travelTime;
    double idleTime;
    double totalCost;

    CostSummary measure;
    byte tariffType;

    /**
     * totalDistanceTime and totalIdleTime are stored as travelTime and idleTime. Before rounding,
     * the holder divides distance by 1000 and each time by 60000.
     */
    public TaxometerTariffItem(final String name, final byte tariffType,
                               final double timeRate, final int timeStep, final double distanceRate,
                               final int distanceStep, final double distance, final double totalDistanceTime,
                               final double totalIdleTime, final double totalCost, final CostSummary measure,
                               final int costStep) {
        super();
        this.name = name;
        this.tariffType = tariffType;
        this.timeRate = timeRate;
        this.timeStep = timeStep;
        this.distanceRate = distanceRate;
        this.distanceStep = distanceStep;
        this.distance = distance;
        this.travelTime = totalDistanceTime;
        this.idleTime = totalIdleTime;
        this.totalCost = totalCost;
        this.measure = measure;
        this.costStep = costStep;
    }

    @Override
    public int getLayoutId() {
        return R.layout.orde_pricing_taxometer_tariff_item;
    }

    @Override
    public PricingHolder createHolder(View itemView) {
        return new TariffHolder(this, itemView);
    }
}
