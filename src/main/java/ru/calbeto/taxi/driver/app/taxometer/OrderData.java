package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

/**
 * Order pricing and display data. Fields are package-private, so same-package code can change them
 * after construction despite the getters.
 */
public class OrderData {
    Vector points;
    double baseFare;
    double distanceRate;
    int tariffId;
    int zoneId;
    boolean roundTrip;
    double waitingRate;
    double maxFare;
    double surcharge;
    double discount;
    double minFare;
    int count;
    int typeId;
    boolean active;
    double price;
    double tax;
    String label;
    boolean visible;
    boolean flagged;

    /**
     * Leaves flagged false.
     */
    public OrderData(Vector points, double baseFare, double distanceRate, int tariffId, int zoneId,
                     boolean roundTrip, double waitingRate, double maxFare, double surcharge,
                     double discount, double minFare, int count, int typeId, boolean active,
                     double price, double tax, String label, boolean visible) {
        this.points = points;
        this.baseFare = baseFare;
        this.distanceRate = distanceRate;
        this.tariffId = tariffId;
        this.zoneId = zoneId;
        this.roundTrip = roundTrip;
        this.waitingRate = waitingRate;
        this.maxFare = maxFare;
        this.surcharge = surcharge;
        this.discount = discount;
        this.minFare = minFare;
        this.count = count;
        this.typeId = typeId;
        this.active = active;
        this.price = price;
        this.tax = tax;
        this.label = label;
        this.visible = visible;
    }

    /**
     * Here flagged comes before active; both are boolean, so swapping them still compiles and
     * silently mixes the two flags.
     */
    public OrderData(Vector points, double baseFare, double distanceRate, int tariffId, int zoneId,
                     boolean roundTrip, double waitingRate, double maxFare, double surcharge,
                     double discount, double minFare, int count, int typeId, boolean flagged,
                     boolean active, double price, double tax, String label, boolean visible) {
        // Every field but flagged is set by the other constructor, which leaves flagged false
        // until the next line.
        this(points, baseFare, distanceRate, tariffId, zoneId, roundTrip, waitingRate, maxFare,
                surcharge, discount, minFare, count, typeId, active, price, tax, label, visible);
        this.flagged = flagged;
    }

    /**
     * Returns the stored Vector itself, so changes made by the caller are seen by this object.
     */
    public final Vector getPoints() {
        return this.points;
    }

    public final double getBaseFare() {
        return this.baseFare;
    }

    public final double getDistanceRate() {
        return this.distanceRate;
    }

    public final int getTariffId() {
        return this.tariffId;
    }

    public final int getZoneId() {
        return this.zoneId;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final boolean isRoundTrip() {
        return this.roundTrip;
    }

    public final double getWaitingRate() {
        return this.waitingRate;
    }

    public final double getSurcharge() {
        return this.surcharge;
    }

    public final double getDiscount() {
        return this.discount;
    }

    public final double getMinFare() {
        return this.minFare;
    }

    public final double getMaxFare() {
        return this.maxFare;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final double getPrice() {
        return this.price;
    }

    public final double getTax() {
        return this.tax;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }
}
