/*
 * Holds one trip segment's distance, travel time and idle time with its CostSummary. It prices the
 * segment through Tariffs.computeTariffPart and renders a short text of its chargeable amounts.
 */
package ru.calbeto.taxi.driver.app.fare;

import android.content.Context;

import ru.calbeto.taxi.driver.app.taxometer.OrderRecord;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;

public class TripCost
   {
    public TripCost(String info, double distance, double travelMillis, double idleTime, CostSummary tariffs)
    {
        this.label=info;
        this.distance=distance;
        this.travelTime=travelMillis;
        this.idleTime=idleTime;
        this.zone=tariffs;
    }

    public String label;
    public double distance;
    public double travelTime;
    public double idleTime;
    public CostSummary zone;



    public double calculateCost(OrderRecord orderData)
    {
        // Times are divided by 60000 and distance by 1000, turning milliseconds into minutes and
        // metres into kilometres. The zone's free time and free distance are subtracted first, so
        // only the excess is charged; idle time has no free part. Example: 600000 ms of travel
        // with freeTime 3 bills 7 minutes, and 5500 m with freeDistance 2 bills 3.5 km, before
        // step rounding. Both time parts use waitCost and waitPaid, while distance uses extraCost
        // and extraPaid.
        double travelCost=Tariffs.computeTariffPart(orderData,
                (travelTime/60000)-((double)zone.freeTime),
                zone.getTimeRate(),
                zone.timeStep,
                zone.freeTime,
                orderData.waitCost.doubleValue(),
                orderData.waitPaid);//Стоимость в пути

        double idleCost=Tariffs.computeTariffPart(orderData,
                idleTime/60000,
                zone.getIdleRate(),
                zone.idleStep,
                0,
                orderData.waitCost.doubleValue(),
                orderData.waitPaid);//Время ожидания

        double distanceCost=Tariffs.computeTariffPart(orderData,
                distance/1000-((double)zone.freeDistance),
                zone.getDistanceRate(),
                zone.distanceStep,
                zone.freeDistance,
                orderData.extraCost.doubleValue(),
                orderData.extraPaid);//Стоимость пройденного расстояния
        return travelCost+idleCost+distanceCost;
      }

    public String formatCost(Context typicalContext, double timeCost,  int timeStep, double distanceCost, int distanceStep)
        {
        StringBuilder b=new StringBuilder();

        boolean formattedFirstPart=false;
            // The (int) cast truncates to whole kilometres before the zero test, so 999 m tests as
            // 0.
            if (!MathUtils.isZero((int) (distance/1000)))
            {
                b.append(FormatUtils.formatNumber(MathUtils.roundedCharge(distance/1000, distanceCost, distanceStep), 1)+typicalContext.getString(R.string.km_short));
                formattedFirstPart=true;
            }

        if (!MathUtils.isZero(travelTime/60000))
        {
           // A "+" joins the travel time to a preceding distance part.
           if (formattedFirstPart) b.append("+");
            b.append(FormatUtils.formatNumber(MathUtils.roundedCharge(travelTime/60000, timeCost, timeStep),1)+typicalContext.getString(R.string.minute_short));
            formattedFirstPart=true;
        }

        if (!MathUtils.isZero(this.idleTime/60000))
        {
            // The comma and idle label are written only when an earlier part exists, so an
            // idle-only segment prints just its minutes. Idle is priced with the same timeCost and
            // timeStep as travel.
            if (formattedFirstPart)
            {
                b.append(",");
                b.append(typicalContext.getString(R.string.idle_short));
            }
            b.append(FormatUtils.formatNumber(MathUtils.roundedCharge(idleTime/60000, timeCost, timeStep), 1)+typicalContext.getString(R.string.minute_short));
        }
        return b.toString();
    }

    public boolean hasCharge()
    {
        // A segment counts as charged once idle or travel time passes 5000 (five seconds in
        // milliseconds) or any distance is recorded.
        return idleTime>5000 || travelTime>5000 || distance>0;
    }
 }
