/*
 * Tariff item pricing a distance: calculateFare rounds the metres, adds a per-unit charge beyond
 * an optional free allowance to a base price, stores the fare via setValue and the rounded
 * distance in mode; self builds a new Tariff with the same settings.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.taxi.driver.util.MathUtils;

public class Tariff extends TariffItem {
    boolean useWaiting;
    double waitingPrice;
    double freeWaiting;
    double pricePerUnit;
    double unitSize;
    double roundingStep;
    double finalRounding;

    public Tariff(int id, String label, byte kind, boolean useWaiting, double waitingPrice, double freeWaiting,
                  double pricePerUnit, double unitSize, double roundingStep, double finalRounding, boolean enabled) {
        super(id, kind, label, enabled);
        this.useWaiting = useWaiting;
        this.waitingPrice = waitingPrice;
        this.freeWaiting = freeWaiting;
        this.pricePerUnit = pricePerUnit;
        this.unitSize = unitSize;
        this.roundingStep = roundingStep;
        this.finalRounding = finalRounding;
    }

    public final double calculateFare(double meters) {
        double base = useWaiting ? waitingPrice : 0.0d;
        double rounded = MathUtils.round(meters, roundingStep, 0);
        // With useWaiting off, base and allowance are both zero. Example, if rounding leaves 3000
        // with waitingPrice 50, freeWaiting 1000, unitSize 1000, pricePerUnit 20: 50 + (3000 −
        // 1000) / 1000 × 20 = 90 before finalRounding; below freeWaiting the middle term turns
        // negative.
        double fare = MathUtils.round(base + ((rounded - (useWaiting ? freeWaiting : 0.0d)) / unitSize) * pricePerUnit, finalRounding, 0);
        setValue(fare);
        mode = ((Double) rounded).intValue();
        return fare;
    }

    @Override
    public TariffItem self() {
        return new Tariff(id, label, getKind(), useWaiting, waitingPrice, freeWaiting, pricePerUnit, unitSize, roundingStep, finalRounding, enabled);
    }
}
