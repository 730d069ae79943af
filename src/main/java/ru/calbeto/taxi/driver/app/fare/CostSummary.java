/*
 * A value holder for one zone's tariff, filled once through the constructor. The three rates are
 * package-private and read only through getters, while the steps, free allowances, speeds and
 * delays are public fields that can be changed directly. Nothing checks the values, so zero steps
 * or negative rates are stored as given.
 */
package ru.calbeto.taxi.driver.app.fare;

/**
 * Tariff of one zone: price per distance, time and idle step, the free allowances, and the speeds
 * and delays (seconds) at which the meter switches between distance and time.
 */
public class CostSummary
{
    public CostSummary(double distanceRate, int distanceStep, int freeDistance, double timeRate, int timeStep, int freeTime, int movingSpeed, int idleSpeed, int movingDelay, int idleDelay, double idleRate, int idleStep)
    {
        this.distanceRate=distanceRate;
        this.distanceStep=distanceStep;
        this.freeDistance=freeDistance;
        this.timeRate=timeRate;
        this.timeStep=timeStep;
        this.freeTime=freeTime;
        this.movingSpeed=movingSpeed;
        this.idleSpeed=idleSpeed;
        this.movingDelay=movingDelay;
        this.idleDelay=idleDelay;
        this.idleRate=idleRate;
        this.idleStep=idleStep;
    }

    /**
     * The three double rates are reached from outside the package only through getDistanceRate,
     * getTimeRate and getIdleRate.
     */
    double distanceRate;
    public int distanceStep;
    public int freeDistance;
    double timeRate;
    public int timeStep;
    public int freeTime;
    public int movingSpeed;
    public int idleSpeed;
    public int movingDelay;
    public int idleDelay;
    double idleRate;
    public int idleStep;

    public double getDistanceRate()
    {
        return distanceRate;
    }

    public double getTimeRate()
    {
        return timeRate;
    }

    public double getIdleRate()
    {
        return idleRate;
    }
}
