/*
 * Holds one order's data. Public fields are written by DriverData and the order state, and
 * package-private fields are set inside the taxometer package. Both kinds are read through final
 * getters. A new instance starts with orderId set to "", numbers 0, flags false and references
 * null, so a reader cannot tell a value that was sent as 0 or false from one that was never sent.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import java.util.Vector;

/**
 * Changed order data sent by the server while the order runs; TaxometerController.onOrderUpdated
 * applies it. Minutes of 0 mean the value was not sent.
 */
public class OrderUpdate {
	public String orderId = "";
	public boolean hasPaymentCode;
	public int paymentCode;
	public boolean hasDiscount;
	public byte discountType;
	public double discountValue;
	public String discountName;
	public String onWayNote;
	public String arrivedNote;
	public String waitingNote;
	public boolean pickupNavigation;
	public double pickupLatitude;
	public double pickupLongitude;

	public double cost;
	/**
	 * The package-private fields from here to bonusMode are set only by taxometer-package code and
	 * read elsewhere only through the getters.
	 */
	double serverCost;
	boolean serverCostFixed;
	String description;
	OrderRecord tariff;
	boolean hasAdjustment;
	String adjustmentName;
	byte adjustmentKind;
	double adjustmentValue;
	public Vector fareItems;
	public FareCalculator waitingTariff;
	public FareCalculator pauseTariff;
	/**
	 * These minute counts are only read through getters. Nothing in the code shown here writes
	 * them, so they are 0 unless taxometer code sets them.
	 */
	int waitingMinutes;
	int pauseMinutes;
	boolean waitFromOrderTime;
	boolean costEditable;
	double minEditableCost;
	boolean notifyOnPayment;
	boolean hasBonus;
	String bonusName;
	/**
	 * Compared against BonusType.ABSOLUTE and PERCENT. The default of 0 is the same as
	 * BonusType.DEFAULT.
	 */
	byte bonusType;
	double bonusValue;
	int bonusMode;

	public final double getCost() {
		return cost;
	}

	public final double getServerCost() {
		return serverCost;
	}

	public final boolean isServerCostFixed() {
		return serverCostFixed;
	}

	public final String getDescription() {
		return description;
	}

	public final OrderRecord getTariff() {
		return tariff;
	}

	public final boolean hasAdjustment() {
		return hasAdjustment;
	}

	public final String getAdjustmentName() {
		return adjustmentName;
	}

	public final byte getAdjustmentKind() {
		return adjustmentKind;
	}

	public final double getAdjustmentValue() {
		return adjustmentValue;
	}

	/**
	 * TariffItem elements; null when the update carries no items.
	 */
	public final Vector getFareItems() {
		return fareItems;
	}

	public final FareCalculator getWaitingTariff() {
		return waitingTariff;
	}

	public final FareCalculator getPauseTariff() {
		return pauseTariff;
	}

	public final int getWaitingMinutes() {
		return waitingMinutes;
	}

	public final int getPauseMinutes() {
		return pauseMinutes;
	}

	public final boolean isWaitFromOrderTime() {
		return waitFromOrderTime;
	}

	public final boolean isCostEditable() {
		return costEditable;
	}

	public final double getMinEditableCost() {
		return minEditableCost;
	}

	public final boolean isNotifyOnPayment() {
		return notifyOnPayment;
	}

	public final boolean hasBonus() {
		return hasBonus;
	}

	public final String getBonusName() {
		return bonusName;
	}

	public final byte getBonusType() {
		return bonusType;
	}

	public final double getBonusValue() {
		return bonusValue;
	}

	public final int getBonusMode() {
		return bonusMode;
	}

	// The rest of the order data, which the order state (states/OrderState) hands to the controller
	// when an order is taken or restored.
	public boolean flag;
	public boolean onlineMode;
	public boolean dispatchMode;
	public boolean pickupMode;
	public boolean destinationNavigation;
	public double limitAmount;
	public int limitTime;
	public double limitDistance;
	public boolean hasPassengers;
	public int passengers;
	public String addressFrom;
	public String addressTo;
	public String addressVia;
	public boolean savedTime;
	public int paymentType;
	public double bonusTotal;
	/**
	 * A boxed Boolean, so it can be null as well as true or false. Unboxing it while null throws.
	 */
	public Boolean cashless;
	public String comment;
	/** The order's time as the server sends it (TaxometerController.setOrderTime). */
	public long orderTime;

	String hint;
	/**
	 * DriverData fills it from driver setting 11 for every main-info packet.
	 */
	public byte roundMode;
	public Vector rates;
	public double minimumFare;
	public Vector passengerItems;
	/**
	 * Package-private with a getter only, so code outside the package cannot set it.
	 */
	Vector paymentOptions;
	boolean paused;
	boolean cashPaid;
	byte orderType;

	public final String getHint() {
		return hint;
	}

	public final byte getRoundMode() {
		return roundMode;
	}

	/**
	 * ShiftEntry elements (the order's buttons), as for TaxometerController.setRates.
	 */
	public final Vector getRates() {
		return rates;
	}

	public final double getMinimumFare() {
		return minimumFare;
	}

	/**
	 * TariffItem elements, as for TaxometerController.setPassengerItems.
	 */
	public final Vector getPassengerItems() {
		return passengerItems;
	}

	public final Vector getPaymentOptions() {
		return paymentOptions;
	}

	public final boolean getPaused() {
		return paused;
	}

	public final boolean getCashPaid() {
		return cashPaid;
	}

	/**
	 * The order's stage on the server, which OrderState hands to TaxometerController.onStateRequest
	 * (1 took, 2 on the way, 3 waiting, 4 ride, 6 payment; 0 not sent).
	 */
	public final byte getOrderType() {
		return orderType;
	}

	/** Sets the order's tariff block (the main-info packet's order record); DriverData calls it. */
	public final void setTariff(OrderRecord tariff) {
		// Stores the reference as given. DriverData calls it only when the packet has a sub-block,
		// so tariff may stay null.
		this.tariff = tariff;
	}
}
