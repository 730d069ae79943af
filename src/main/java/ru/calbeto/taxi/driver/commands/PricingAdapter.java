/*
 * Lets each PricingItem supply its own row layout and holder. A new row is inflated from the
 * item's layout id and tagged with the holder that item creates. A recycled row reuses its tagged
 * holder, and bind then fills it. getItemViewType splits the items into four kinds, so the list
 * recycles a row only into a position of the same kind.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.calbeto.taxi.driver.ui.pricing.PricingHolder;
import ru.calbeto.taxi.driver.ui.pricing.PricingItem;
import ru.calbeto.taxi.driver.ui.pricing.SummaryPricingItem;
import ru.calbeto.taxi.driver.ui.pricing.TaxometerSingleTariffItem;
import ru.calbeto.taxi.driver.ui.pricing.TaxometerTariffItem;

class PricingAdapter extends ArrayAdapter {
	final OrderPricingFragment owner;
	Activity act;
	int layoutRs;
	int tId;

	public PricingAdapter(OrderPricingFragment orderPricingFragment,
			Activity act, int layoutRs, int tId, List<PricingItem> entries) {
		super(act, layoutRs, entries);
		this.owner = orderPricingFragment;
		this.act = act;
		this.layoutRs = layoutRs;
		this.tId = tId;
	}
	
	
	
/**
 * The checks run in this order, so an item matching several types gets the first number; anything
 * else is type 0. The results 0 to 3 must stay below getViewTypeCount.
 */
@Override
public int getItemViewType(int position) {
	final PricingItem pi = (PricingItem) getItem(position);
	if (pi instanceof SummaryPricingItem) {
		return 1; 
	}
	if (pi instanceof TaxometerSingleTariffItem) {
		return 2; 
	}
	if (pi instanceof TaxometerTariffItem) {
		return 3; 
	}
	return 0; 	
}

	
	
	
	
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	final PricingItem pi = (PricingItem) getItem(position);
	PricingHolder holder;
	if (convertView== null) {
		convertView = act.getLayoutInflater().inflate(pi.getLayoutId(), null, true);
		holder = pi.createHolder(convertView);
		convertView.setTag(holder);
	} else {
		// The list hands back only a row of the same view type, and its tag holds the holder
		// created when that row was inflated.
		holder = (PricingHolder) convertView.getTag();
	}
	holder.bind(act, pi);
	return convertView;
}

/**
 * Must equal the number of distinct values getItemViewType returns, which are 0 to 3.
 */
@Override
public int getViewTypeCount() {
	return 4;
}
	
}
