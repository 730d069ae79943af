package ru.calbeto.taxi.driver.app.fare;

import ru.calbeto.taxi.driver.ui.measurement.Measurement;

/**
 * Plain holder; nothing is validated. Built by TaxometerController.buildResult: the current zone,
 * its open part and the meter's totals (distance in km, time and idle time in minutes).
 */
public class TariffRecord
{
    public TariffRecord(String name, Measurement measurement, byte mode, CostSummary todo, double distanceTotal, double cost, double costWithMinimum, double distance, double time, double idleTime, double costStep)
    {
        this.title=name;
        this.type=measurement;
        this.code=mode;
        this.zone=todo;
        this.distanceTotal=distanceTotal;
        this.cost=cost;
        this.costWithMinimum=costWithMinimum;
        this.distance=distance;
        this.time=time;
        this.idleTime=idleTime;
        this.costStep=costStep;
    }

    public String title;
    public Measurement type;
    public byte code;

    public CostSummary zone;
    public double distanceTotal;
    public double cost;
    public double costWithMinimum;
    public double distance;
    public double time;
    public double idleTime;
    public double costStep;
}
