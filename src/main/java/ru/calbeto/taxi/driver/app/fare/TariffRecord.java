package ru.calbeto.taxi.driver.app.fare;

import ru.calbeto.taxi.driver.ui.measurement.Measurement;

/**
 * Plain holder; nothing is validated.
 */
public class TariffRecord
{
    public TariffRecord(String name, Measurement measurement, byte mode, CostSummary todo, double baseCharge, double rateCharge, double timeCharge, double idleCharge, double freeLength, double freeTime, double overCharge)
    {
        this.title=name;
        this.type=measurement;
        this.code=mode;
        this.zone=todo;
        this.baseFare=baseCharge;
        this.perUnit=rateCharge;
        this.perMinute=timeCharge;
        this.idlePerMinute=idleCharge;
        this.freeDistance=freeLength;
        this.freeTime=freeTime;
        this.surcharge=overCharge;
    }

    public String title;
    public Measurement type;
    public byte code;

    public CostSummary zone;
    public double baseFare;
    public double perUnit;
    public double perMinute;
    public double idlePerMinute;
    public double freeDistance;
    public double freeTime;
    public double surcharge;
}
