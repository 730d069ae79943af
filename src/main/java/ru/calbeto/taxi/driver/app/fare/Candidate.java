/*
 * Pairs a tariff zone with a numeric sort key so CandidateComparator can order them.
 */
package ru.calbeto.taxi.driver.app.fare;

import ru.calbeto.taxi.driver.app.taxometer.TariffZone;

class Candidate
{
    Candidate(TaxometerController taxometerController)
    {
        this.owner=taxometerController;
    }
    public TariffZone order;
    public double sortKey;
    final TaxometerController owner;
}
