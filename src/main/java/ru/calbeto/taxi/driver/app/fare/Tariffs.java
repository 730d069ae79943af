/*
 * Tariff arithmetic: rounds a used amount to whole tariff steps and charges for it, and builds the
 * text that describes a rate.
 */
package ru.calbeto.taxi.driver.app.fare;

import android.content.Context;

import ru.calbeto.taxi.driver.app.taxometer.OrderRecord;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;

public final class Tariffs
{
   public static double computeTariffPart(OrderRecord orderData, double usedUnits, double stageCost, int quantStep, int freeItems, double charge, byte mode)
    {
      // Zero or negative usage charges nothing, for example a free allowance that is not yet used
      // up.
      if (usedUnits > 0)
        {
            // Example with usedUnits 7.5 and quantStep 2: quantised is 6 and remnants 1.5.
            // Rounding up to 8 gives 4 steps, rounding down to 6 gives 3, the meter branch keeps
            // 3.75, and an unrounded non-meter type counts 3.
            double quantised=(double) (quantStep*Double.valueOf(usedUnits/quantStep).intValue());
            double remnants=usedUnits-quantised;

            if (orderData.paymentType == OrderRecord.ORDER_TYPE_FIXED)
            {
                if (remnants > 0) // неполный шаг округляется вверх до целого
                    {
                    usedUnits=usedUnits-remnants+((double) quantStep);
                    }
                }
            else if (orderData.paymentType == OrderRecord.ORDER_TYPE_NONE)
                {
                if (remnants > 0)// Отбрасываем не полные единицы
                    usedUnits=usedUnits-remnants;
                }


            double calculatedUnits;
            if (orderData.paymentType != OrderRecord.ORDER_TYPE_METER)
            calculatedUnits = (Double.valueOf(usedUnits/quantStep).intValue());
            else
            calculatedUnits = (usedUnits) / quantStep; // в режиме счётчика учитываются и дробные шаги

            double rounded=MathUtils.chargeForUnits(calculatedUnits, charge, mode);
         return stageCost*rounded;
        }
        else
            return 0;
    }

    public static String formatTariff(Context typicalContext, String wordRuble, String NominativeMinute, double cost, int stepAll, int stepFree )
    {
        // A zero cost produces an empty string rather than a rate text.
        if (cost==0) return "";
        StringBuilder b=new StringBuilder();
        //Первые 16км. - бесплатно, далее 15.00р./км.
        if (stepFree!=0) {
        b.append("первые");
        b.append(" ");
        b.append(stepFree);
        b.append(NominativeMinute);
        b.append(" ");
        b.append("-");
        b.append(" ");
        b.append("бесплатно, далее ");
        }
        b.append(FormatUtils.formatTrimmed(cost, 2));
        b.append(wordRuble);
        // With stepAll 1 the unit follows the slash directly, as in "/км.". Otherwise the step
        // count sits between them, as in "/5км.".
        if (stepAll==1) b.append("/"); else {
        b.append("/");
        b.append(stepAll);
        }
        b.append(NominativeMinute);
        return b.toString();
    }
}
