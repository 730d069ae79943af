/*
 * Holds a time span with four stored values and derives a distance from those values through
 * GeoUtils.distanceKm, alone or divided by the elapsed time.
 */
package ru.calbeto.taxi.driver.app.fare;

import ru.calbeto.utils.geo.GeoUtils;

class Interval
{
    public Interval(TaxometerController taxometerController, long startTime, long endTime, double startSpeed, double endSpeed, double lat, double lon)
    {
        this.owner=taxometerController;
        this.startTime=startTime;
        this.endTime=endTime;
        this.startValue=startSpeed;
        this.endValue=endSpeed;
        this.endOffset=lat;
        this.startOffset=lon;
    }

    final TaxometerController owner;
    public long startTime;
    public long endTime;
    public double startValue;
    public double endValue;
    public double startOffset;
    public double endOffset;

    public double averageRate()
    {
        // The elapsed time is endTime minus startTime, and averageRate divides the totalValue
        // distance by it, so the rate is per unit of that difference.
        long deltaMillis=endTime-startTime;
        // Equal start and end times return 0 instead of dividing by zero.
        if (deltaMillis==0) return 0;

        double deltaValue=GeoUtils.distanceKm(endOffset, startOffset, startValue, endValue);
        return deltaValue/deltaMillis;
    }
    public double totalValue()
    {
        return GeoUtils.distanceKm(endOffset, startOffset, startValue, endValue);
    }


    }
