/*
 * Holds an order's cost, waiting and meter figures with no computation or checks: constructors
 * copy arguments into package-private fields and final getters read them back. The longer
 * constructor runs the shorter one and then sets extraFlag, so every other field is assigned in
 * one place. Object references, margins and tariffZonesCalculation, are kept as passed rather than
 * copied.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

/**
 * Cost and meter figures of an order journal (OrderJournal.toSnapshot) for the journal packets. Fields are package-private, so same-package code can change them
 * after construction despite the getters.
 */
public class OrderData {
    /**
     * The constructor stores this reference and getMargins returns it, so a caller that edits the
     * Vector changes this record and anyone else sharing it.
     */
    Vector margins;
    double totalCost;
    double waitCost;
    int waitFreeMinutes;
    int waitMinutes;
    boolean taxometer;
    double taxometerCost;
    double serverCost;
    double taxometerTime;
    double taxometerDistance;
    double taxometerIdle;
    int paymentWaitMinutes;
    int timeMinutes;
    /**
     * driverSetCostManual and driverManualCost are stored independently; nothing here ties the
     * cost to the flag being true.
     */
    boolean driverSetCostManual;
    double driverManualCost;
    double winTripDiscount;
    /**
     * The string and hasTariffZonesCalculation are likewise independent, so the flag can be true
     * with a null string or false with a value.
     */
    String tariffZonesCalculation;
    boolean hasTariffZonesCalculation;
    /**
     * Read only by isExtraFlag; no other member here uses it.
     */
    boolean extraFlag;

    /**
     * Leaves extraFlag false.
     */
    public OrderData(Vector margins, double totalCost, double waitCost, int waitFreeMinutes, int waitMinutes,
                     boolean taxometer, double taxometerCost, double serverCost, double taxometerTime,
                     double taxometerDistance, double taxometerIdle, int paymentWaitMinutes, int timeMinutes, boolean driverSetCostManual,
                     double driverManualCost, double winTripDiscount, String tariffZonesCalculation, boolean hasTariffZonesCalculation) {
        // Each assignment mirrors its parameter one-for-one. Neighbouring parameters share types
        // (totalCost and waitCost, waitFreeMinutes and waitMinutes, the taxometer doubles,
        // paymentWaitMinutes and timeMinutes), so a swapped positional argument compiles and ends
        // up in the wrong field.
        this.margins = margins;
        this.totalCost = totalCost;
        this.waitCost = waitCost;
        this.waitFreeMinutes = waitFreeMinutes;
        this.waitMinutes = waitMinutes;
        this.taxometer = taxometer;
        this.taxometerCost = taxometerCost;
        this.serverCost = serverCost;
        this.taxometerTime = taxometerTime;
        this.taxometerDistance = taxometerDistance;
        this.taxometerIdle = taxometerIdle;
        this.paymentWaitMinutes = paymentWaitMinutes;
        this.timeMinutes = timeMinutes;
        this.driverSetCostManual = driverSetCostManual;
        this.driverManualCost = driverManualCost;
        this.winTripDiscount = winTripDiscount;
        this.tariffZonesCalculation = tariffZonesCalculation;
        this.hasTariffZonesCalculation = hasTariffZonesCalculation;
    }

    /**
     * Here extraFlag comes before driverSetCostManual; both are boolean, so swapping them still compiles and
     * silently mixes the two flags.
     */
    public OrderData(Vector margins, double totalCost, double waitCost, int waitFreeMinutes, int waitMinutes,
                     boolean taxometer, double taxometerCost, double serverCost, double taxometerTime,
                     double taxometerDistance, double taxometerIdle, int paymentWaitMinutes, int timeMinutes, boolean extraFlag,
                     boolean driverSetCostManual, double driverManualCost, double winTripDiscount, String tariffZonesCalculation, boolean hasTariffZonesCalculation) {
        // Every field but extraFlag is set by the other constructor, which leaves extraFlag false
        // until the next line.
        this(margins, totalCost, waitCost, waitFreeMinutes, waitMinutes, taxometer, taxometerCost, serverCost,
                taxometerTime, taxometerDistance, taxometerIdle, paymentWaitMinutes, timeMinutes, driverSetCostManual, driverManualCost, winTripDiscount, tariffZonesCalculation, hasTariffZonesCalculation);
        this.extraFlag = extraFlag;
    }

    public final Vector getMargins() {
        return this.margins;
    }

    public final double getTotalCost() {
        return this.totalCost;
    }

    public final double getWaitCost() {
        return this.waitCost;
    }

    public final int getWaitFreeMinutes() {
        return this.waitFreeMinutes;
    }

    public final int getWaitMinutes() {
        return this.waitMinutes;
    }

    public final int getPaymentWaitMinutes() {
        return this.paymentWaitMinutes;
    }

    public final int getTimeMinutes() {
        return this.timeMinutes;
    }

    public final boolean isTaxometer() {
        return this.taxometer;
    }

    public final double getTaxometerCost() {
        return this.taxometerCost;
    }

    public final double getTaxometerTime() {
        return this.taxometerTime;
    }

    public final double getTaxometerDistance() {
        return this.taxometerDistance;
    }

    public final double getTaxometerIdle() {
        return this.taxometerIdle;
    }

    public final double getServerCost() {
        return this.serverCost;
    }

    public final boolean isExtraFlag() {
        return extraFlag;
    }

    public final boolean isDriverSetCostManual() {
        return this.driverSetCostManual;
    }

    public final double getDriverManualCost() {
        return this.driverManualCost;
    }

    public final double getWinTripDiscount() {
        return this.winTripDiscount;
    }

    /**
     * Unlike the getters above, this one and hasTariffZonesCalculation are not final, so a
     * subclass can override them.
     */
    public String getTariffZonesCalculation() {
        return tariffZonesCalculation;
    }

    public boolean hasTariffZonesCalculation() {
        return hasTariffZonesCalculation;
    }
}
