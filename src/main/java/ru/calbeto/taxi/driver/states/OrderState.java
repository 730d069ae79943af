/*
 * State of kind 6 for a running order. Its constructor copies the order's details into the shared
 * TaxometerController singleton, and createScreen reuses the controller's current screen or asks
 * it for one at the order's stage. Closing resets the controller unless another order state
 * follows. Type matching compares against the controller's live state rather than this object's
 * type.
 */
package ru.calbeto.taxi.driver.states;

import android.content.Context;

import java.util.Vector;

import ru.calbeto.event.StatusMessage;
import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.app.taxometer.OrderInfo;
import ru.calbeto.taxi.driver.app.taxometer.SurchargeItem;
import ru.calbeto.taxi.driver.app.taxometer.TariffItem;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.ListItemBase;

public class OrderState extends AppState {
	Context context;
	byte orderType;
	
	public OrderState(LogListener owner, Context context, OrderInfo order) {
		super(owner);
		kind = 6; 
		this.context = context;
		TaxometerController taxometerController = TaxometerController.getInstance();
		taxometerController.setFlag(order.details.flag);
		taxometerController.setOnlineMode(order.details.onlineMode);
		taxometerController.setDispatchMode(order.details.dispatchMode);
		taxometerController.setPickupMode(order.details.pickupMode);
		taxometerController.setOrderId(order.details.orderId);
		taxometerController.setTariff(order.details.getTariff());
		taxometerController.setPauseTariff(order.details.getPauseTariff());
		taxometerController.setWaitingTariff(order.details.getWaitingTariff());
		taxometerController.setHint(order.details.getHint());
		taxometerController.setRoundMode(order.details.getRoundMode());
		if (order.details.hasAdjustment()) {
			// An adjustment is passed as a surcharge only when present; otherwise any surcharge
			// already set on the controller is left as it is.
			SurchargeItem surcharge = new SurchargeItem(-1, order.details.getAdjustmentName(), (byte)3, order.details.getAdjustmentKind(), order.details.getAdjustmentValue(), true);
			taxometerController.setSurcharge(surcharge);
		}
		taxometerController.setRates(order.details.getRates());
		// Clears fare items left from a previous order before this order's extras are added, so
		// they don't accumulate.
		if (taxometerController.getFareItems() != null)
			taxometerController.getFareItems().removeAllElements();
		Vector extras = order.details.getFareItems();
		if (extras != null) {
			for (int i = 0; i < extras.size(); i++) {
				TariffItem item = (TariffItem)extras.elementAt(i);
				taxometerController.addExtraItem(item);
			}
		}
		taxometerController.setMinimumFare(order.details.getMinimumFare());
		taxometerController.setPassengerItems(order.details.getPassengerItems());						
		taxometerController.setPaymentOptions(order.details.getPaymentOptions());
		taxometerController.setPauseMinutes(order.details.getPauseMinutes());
		taxometerController.setWaitFromOrderTime(order.details.isWaitFromOrderTime());
		taxometerController.setServerCostFixed(order.details.isServerCostFixed());
		taxometerController.setPaused(order.details.getPaused());
		taxometerController.setWaitingMinutes(order.details.getWaitingMinutes());
		taxometerController.setCashPaid(order.details.getCashPaid());
		if (order.details.hasBonus())
			taxometerController.setBonus(order.details.getBonusName(), order.details.getBonusType(), order.details.getBonusValue(), order.details.getBonusMode() == 0, order.details.getBonusMode());
		taxometerController.phone = order.phone;	
		
		// Данные тарификатора
		taxometerController.setLimit(order.details.limitAmount, order.details.limitTime, order.details.limitDistance);
		if (order.details.hasPassengers)
			taxometerController.setPassengers(order.details.passengers);
		double fareSum = 0, bonusSum = 0;
		// Тип скидки 0 - фиксированная сумма, иначе процент
		if (order.details.hasDiscount) {
			taxometerController.setDiscount(order.details.discountType, order.details.discountValue, order.details.discountName);
			fareSum = order.details.getCost();
			// Example: cost 500 with a fixed discount of 50 gives 450; with a percent discount of
			// 10 it gives 500 - 500*10/100 = 450. The fare sum stays the full cost either way.
			bonusSum = order.details.getCost() - (order.details.discountType == 0 ? order.details.discountValue : order.details.getCost() * order.details.discountValue / 100.);
		} else {
			// Without a discount both sums are the full cost.
			fareSum = order.details.getCost();
			bonusSum = order.details.getCost();
		}
		taxometerController.setPricing(fareSum, bonusSum);			
		taxometerController.setPickupNavigation(order.details.pickupNavigation, order.locationLat, order.locationLon);
		taxometerController.setDestination(order.details.destinationNavigation, order.destinationLat, order.destinationLon);
		taxometerController.setOrderTime(order.details.orderTime);
		taxometerController.setAddresses(order.details.addressFrom, order.details.addressTo, order.details.addressVia);
		taxometerController.setUseSavedTime(order.details.savedTime);
		taxometerController.setPaymentType(order.details.paymentType);
		taxometerController.calculateBonusTotal(order.details.bonusTotal);
		taxometerController.setCashless(order.details.cashless);
		taxometerController.setComment(order.details.comment);
		orderType = order.details.getOrderType();
	}

	@Override
	public ListItemBase createScreen() {
		// A non-null screen on the controller is returned as is; only when it has none is a new
		// one requested.
		ListItemBase controller = TaxometerController.getInstance().getCurrentScreen();
		// The order's stage to restore is the one the order data carried (getOrderType).
		final byte stage = orderType;
		// stage is copied into a final local so the anonymous StatusMessage can return it.
		return controller == null ? TaxometerController.getInstance().onStateRequest(context, new StatusMessage() {
			public int getState() {
				return stage;
			}
		}) : controller;
	}

	@Override
	public void close(AppState nextState) {
		// When the next state is also an OrderState nothing runs: the controller keeps its data,
		// screens are not notified and no broadcast is sent.
		if (!(nextState instanceof OrderState)) {
			// createScreen is called before reset so the trigger reaches the screen while the
			// controller still holds this order.
			createScreen().onTrigger();
			TaxometerController.getInstance().reset();
			super.close(nextState);
			ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "closed");
		}
	}

	@Override
	public boolean matchesTypes(Vector types) {
		if (types == null || types.size() == 0)
			return true;
		for (int i = 0; i < types.size(); i++) {
			// Elements must be Byte; any other boxed type throws ClassCastException here.
			if (TaxometerController.getInstance().getState() == ((Byte)types.elementAt(i)).byteValue())
				return true;
		}
		return false;
	}
	
	public final byte getOrderType() {
		return orderType;
	}
}
