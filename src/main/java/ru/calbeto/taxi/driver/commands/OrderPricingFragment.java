/*
 * Shows an order's price breakdown as a list above a bar of two command buttons. The constructor
 * hands the view to CommandScreen, and attach then keeps it as a PriceListView. onCreateView
 * inflates the layout. bindViews fills the list through startController and then lets the base
 * class bind the buttons. PricingAdapter renders each row from orderView.getItems2.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.PriceListView;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.SettingsProvider;

public class OrderPricingFragment 
	extends CommandScreen  {
	
	int itemLayout = R.layout.list_item_pricing; 
	int listId = R.id.id_op_list;
	int itemTextId = R.id.text_field_pricing;
	PriceListView orderView; 
	SettingsProvider presenter;

	View view;
	public OrderPricingFragment(PriceListView pView, LogListener caller,
			 ItemCallback callHandler, DispatchListener dispatchListener) {

		super(pView, caller, callHandler, dispatchListener);
		// attach receives a null settings source, so presenter stays null. The PriceListView cast
		// inside attach holds because the constructor only accepts a PriceListView.
		attach(pView, null, callHandler, dispatchListener);

	}


	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.logDebug("FragmentOrderPricing: onCreateView()");
		view = inflater.inflate(R.layout.order_pricing, container, false);
		bindViews(view);
		return view;
	}
	
	public void attach(OptionsGroup source,
			SettingsProvider datasource, ItemCallback callHandler,
			DispatchListener dispatchListener) {
		super.initialize(source, callHandler, dispatchListener);
		orderView = (PriceListView) source;
		presenter = datasource;
		
	}
	
	/**
	 * Requires view to be inflated, since the list is looked up in it. Any failure, such as a null
	 * orderView, is reported instead of thrown.
	 */
	void startController() {	

		try {
			
			if (DefaultValues.isDisabled()) {
				AppLog.logInfo("Ценообразование по заказу: обновляем содержимое окна");
			}
			// A zero listId skips the list entirely, leaving it without an adapter.
			if (listId != 0) {
				ListView list = (ListView) view.findViewById(listId);
				if (list != null) {
					list.setAdapter(new PricingAdapter(this, getActivity(), itemLayout,
							itemTextId, orderView.getItems2()));
				}
			}
		
		} catch (Exception e) {
			ErrorReporter.reportError("Ошибка при показе ценообразования", e);
		}
	}
	
	@Override
	protected void bindViews(View view) {

		// commandBar is assigned before super.bindViews runs, so it is already in place for the
		// base binding.
		commandBar = (LinearLayout) view
				.findViewById(R.id.id_op_bottom_buttons);
		startController();
		
		super.bindViews(view);
	}
	 /**
	  * The base class obtains its two command buttons through these lookups by id in the
	  * order_pricing layout.
	  */
	 @Override
	 protected View findFirstButton(View view) {
		return view.findViewById(R.id.op_b_first_command);
	}

	@Override
	protected View findSecondButton(View view) {
		 return view.findViewById(R.id.op_b_second_command);
	}
	
}
