/*
 * Builds the line-by-line fare breakdown of an order. Each add method appends a PricingItem, or
 * one of its subclasses, to items2, and getItems2 hands the items back in the order they were
 * added. The headerAdded flag makes the zone distance line, labelled with string 69, appear at
 * most once, whichever of addDistance, addTimeInfo or addWaitInfo runs first. Amounts and minutes
 * are truncated with intValue before display. addRouteDetails chooses between a single total line
 * and a per-tariff breakdown taken from an OrderBundle.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.app.taxometer.FareCalculator;
import ru.calbeto.taxi.driver.app.taxometer.OrderRecord;
import ru.calbeto.taxi.driver.app.fare.OrderBundle;
import ru.calbeto.taxi.driver.app.fare.TripCost;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.ui.pricing.PricingItem;
import ru.calbeto.taxi.driver.ui.pricing.SummaryPricingItem;
import ru.calbeto.taxi.driver.ui.pricing.TaxometerSingleTariffItem;
import ru.calbeto.taxi.driver.ui.pricing.TaxometerTariffItem;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;

public class PriceListView extends OptionsGroup
{
    /**
     * Breakdown lines in insertion order, kept apart from the items vector passed to the
     * superclass.
     */
    Vector items2;
    /**
     * Set by the first method that writes the distance line. Nothing in this class clears it, so
     * later calls skip that line.
     */
    boolean headerAdded = false;

    public PriceListView(String title, Vector items, Vector alternatives, Hashtable repainted)
    {
        super(-1, (byte) 0, 0, "", null, "", repainted, items, 0, alternatives, false);
        type = 12;
        items2 = new Vector();
    }

    public Vector getItems2() { return items2; }

    void addMapPoint(PricingItem item)
    {
        items2.add(item);
    }

    public void addText(Context context, String s)
    {
        this.addLine(s, 0);
    }
    public void addLine(String s, int fontStyle)
    {
        items2.add(new PricingItem(s, fontStyle));
    }
    void addLabeledText(Context context, String name, String value)
    {
        // Produces "name value" followed by string 60; for example, name "A" and value "5" give "A
        // 5" and then that suffix.
        addMapPoint(new PricingItem(name+" "+value+ResourceStore.getString(context, (short) 60)));
    }
    public void addDistance(Context context, Double zone_km, double dist)
    {
        // the distance header is written only once per list
        if (!headerAdded)
        {
            headerAdded = true;
            // zone_km is unboxed here, so it must be non-null while the header is still missing.
            // dist is rounded with MathUtils.roundAmount before formatting.
            addLabeledText(context, ResourceStore.getString(context, (short) 69), FormatUtils.formatNumber(zone_km.doubleValue(), MathUtils.roundAmount(dist)));
        }
    }
    /**
     * Same layout as addLabeledText but takes an int, so the callers' intValue truncation shows
     * here: 12.9 minutes prints as 12.
     */
    void addNumberedLine(Context context, String name, int value)
    {
        addMapPoint(new PricingItem(name+" "+value + ResourceStore.getString(context, (short) 60)));
    }
    public void addTimeInfo(Context context, String s, boolean show_time, Double passenger_wait_minutes, Double driver_wait_minutes, Double zone_km)
    {
        // With show_time set, both wait lines come first, labelled with strings 79 and 71.
        if (show_time)
        {
            addNumberedLine(context, ResourceStore.getString(context, (short) 79), passenger_wait_minutes.intValue());
            addNumberedLine(context, ResourceStore.getString(context, (short) 71), driver_wait_minutes.intValue());
        }
        // Unlike addDistance, this header is preceded by a blank line and shows zone_km truncated
        // to an int rather than the formatted value.
        if (!headerAdded)
        {
            headerAdded = true;
            addText(context, " ");
            addNumberedLine(context, ResourceStore.getString(context, (short) 69), zone_km.intValue());
        }
        if (!FormatUtils.isEmptyString(s))
            addText(context, s);
    }
    public void addWaitInfo(Context context, boolean detailed, String s, boolean show_time, Double passenger_wait_minutes, Double driver_wait_minutes, Double zone_km)
    {
        // The detailed branch mirrors addTimeInfo, except that the passenger wait is labelled with
        // string 70 instead of 79.
        if (detailed)
        {
            if (show_time)
            {
                addNumberedLine(context, ResourceStore.getString(context, (short) 70), passenger_wait_minutes.intValue());
                addNumberedLine(context, ResourceStore.getString(context, (short) 71), driver_wait_minutes.intValue());
            }
            if (!headerAdded)
            {
                headerAdded = true;
                addText(context, " ");
                addNumberedLine(context, ResourceStore.getString(context, (short) 69), zone_km.intValue());
            }
            if (!FormatUtils.isEmptyString(s))
                addText(context, s);
        }
        else if (!headerAdded)
        {
            headerAdded = true;
            addText(context, " ");
            addText(context, ResourceStore.getString(context, (short) 69) + " " + zone_km.intValue() + ResourceStore.getString(context, (short) 60));
        }
    }
    public void addNotice(Context context, boolean show)
    {
        // Adds string 70 through the one-argument PricingItem constructor, so no font style is
        // passed.
        if (show)
            items2.add(new PricingItem(ResourceStore.getString(context, (short) 70)));
    }
    public void addTariffDetails(Context context, Double zone_km, Double trip_cost, Double wait_cost, Double trip_idle_minutes,
                                 Double trip_wait_minutes, FareCalculator waitCalculator,
                                 Double trip_extra_minutes, Double tariff_extra_minutes, FareCalculator extraCalculator,
                                 Double cost_to_pay)
    {
        // Writes one total line when trip and wait cost match and zone_km is non-zero. Otherwise
        // it writes separate idle and extra-minute lines, each followed by its formula and each
        // skipped when its minutes are zero.
        if (MathUtils.isEqual(trip_cost, wait_cost) && !MathUtils.isZero(zone_km))
        {
            addNumberedLine(context, ResourceStore.getString(context, (short) 73), cost_to_pay.intValue());
        }
        else
        {
            if (!MathUtils.isZero(trip_idle_minutes))
            {
                addNumberedLine(context, ResourceStore.getString(context, (short) 74), trip_idle_minutes.intValue());
                // For example, 4 wait minutes at a unit cost of 10 print "(4" + string 80 + " *
                // 10" + string 60 + ")". The wait unit cost is printed as returned, while the
                // extra unit cost below goes through MathUtils.formatAmount.
                addText(context, "(" + trip_wait_minutes.intValue() + ResourceStore.getString(context, (short) 80) + " * " + waitCalculator.getUnitCost() + ResourceStore.getString(context, (short) 60) + ")");
            }
            if (!MathUtils.isZero(trip_extra_minutes))
            {
                addNumberedLine(context, ResourceStore.getString(context, (short) 75), trip_extra_minutes.intValue());
                addText(context, "(" + tariff_extra_minutes.intValue() + ResourceStore.getString(context, (short) 80) + " * " + MathUtils.formatAmount(extraCalculator.getUnitCost()) + ResourceStore.getString(context, (short) 60) + ")");
            }
        }
    }
    /**
     * addAdjustedValue, addNoteValue and addMarkedValue all give the same "(*)name: value" line;
     * addLabeledValue and addLabeledAmount omit the "(*)".
     */
    public void addAdjustedValue(Context context, String name, Double value)
    {
        addNumberedLine(context, "(*)" + name + ": ", value.intValue());
    }
    public void addNoteValue(Context context, String name, Double value)
    {
        addNumberedLine(context, "(*)" + name + ": ", value.intValue());
    }
    public void addLabeledValue(Context context, String name, Double value)
    {
        addNumberedLine(context, name + ": ", value.intValue());
    }
    public void addMarkedValue(Context context, String name, Double value)
    {
        addNumberedLine(context, "(*)" + name + ": ", value.intValue());
    }
    public void addLabeledAmount(Context context, String name, Double cost_to_pay)
    {
        addNumberedLine(context, name + ": ", cost_to_pay.intValue());
    }
    public void addRouteDetails(Context context, OrderRecord r, OrderBundle bundle,
                                Double zone_km, Double cost_to_pay, Double extra_minutes, FareCalculator extraCalculator,
                                Double extra_cost, Double extra_paid)
    {
        // The section opens with header string 72 in every case, before any total or tariff line.
        addText(context, ResourceStore.getString(context, (short) 72));
        // Flat case: when costWithMinimum and extra_cost both equal a non-zero zone_km, only one
        // line with extra_paid is written.
        if (MathUtils.isEqual(bundle.info.costWithMinimum, zone_km) && !MathUtils.isZero(zone_km) && MathUtils.isEqual(extra_cost, zone_km))
        {
            addNumberedLine(context, ResourceStore.getString(context, (short) 73), extra_paid.intValue());
        }
        else
        {
            // Records whether the summary item was added, so the blank separator after the tariff
            // lines appears only in that case.
            boolean waitCostPrinted = false;
            if (!MathUtils.isZero(cost_to_pay))
            {
                addMapPoint(new SummaryPricingItem(cost_to_pay.doubleValue(), extra_minutes.doubleValue(), extraCalculator));
                waitCostPrinted = true;
            }

            if (bundle.items != null)
            {
                // A single TripCost is shown with the bundle-wide distance, time and idle time
                // rather than the item's own figures.
                if (bundle.items.size() == 1)
                {
                    TripCost item0 = (TripCost)bundle.items.get(0);
                    addMapPoint(new TaxometerSingleTariffItem(r.status, bundle.info.distance, bundle.info.time, bundle.info.idleTime,
                        item0.calculateCost(r), item0.zone,
                        r.discountCost.doubleValue()));
                }
                else for (TripCost item : (Vector<TripCost>)bundle.items)
                {
                    double trip_cost_tariff = item.calculateCost(r);
                    // only items that carry a charge are listed
                    if (item.hasCharge())
                    {
                        // With several items, each charged item gets its own line, using its own
                        // distance and times, the zone name looked up from its label, and the
                        // discount rounded by MathUtils.roundAmount; the single-item branch passes
                        // the discount unrounded.
                        addMapPoint(new TaxometerTariffItem(r.getZoneName(item.label), r.status,
                            r.waitCost.doubleValue(), r.waitPaid, r.extraCost.doubleValue(), r.extraPaid,
                            item.distance, item.travelTime, item.idleTime, trip_cost_tariff,
                            item.zone, MathUtils.roundAmount(r.discountCost.doubleValue())));
                    }
                }
            }
            if (waitCostPrinted)
                addText(context, " ");
        }
    }

}
