/*
 * Shows one order from a SelectionModel with its description, an adjustable time and controls to
 * take or close it. setOrder must be called before onCreateView, which reads the order's subtitle
 * and selected item. The four click listeners call back into takeOrder and cancelOrder or step the
 * selection and update timeView. The taking flag ensures that only the first take or cancel is
 * acted on.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages.model.SelectionModel;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.HtmlParser;
import ru.calbeto.taxi.driver.util.StyledText;

public class TakeOrderFragment extends BaseFragment {
	SelectionModel order;
	/**
	 * Set by the first take or cancel and never cleared in this class, so later clicks on either
	 * control do nothing.
	 */
	boolean taking = false;

	final void cancelOrder() {
		if (taking) return;
		taking = true;
		MessageSender.send(new Message2(67, order.getTitle()));
	}

	/**
	 * The server command uses the item currently selected by the time-step buttons. The title is
	 * passed as a one-element array together with the order's limit.
	 */
	final void takeOrder() {
		if (taking) return;
		taking = true;
		MessageSender.send(new Message2(67, order.getTitle()));
		CommandData comm = order.getSelectedItem();
		ServiceProxy.getInstance().sendSelectiveCommand(new String[]{order.getTitle()}, comm.command, order.getLimit());
		MessageSender.send(new Message2(67, order.getTitle()));
	}

	private TextView takeButton;
	TextView timeView;

	private void updateTakeButtonText() {
		takeButton.setText(getString(R.string.auction_take));
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	) {
		View view = inflater.inflate(R.layout.fragment_take_order, container, false);
		timeView = (TextView) view.findViewById(R.id.selected_time);
		takeButton = (TextView) view.findViewById(R.id.btnTakeOrder);
		view.findViewById(R.id.close)
				.setOnClickListener(new CloseClickListener(this));
		view.findViewById(R.id.btnTakeOrderContainer)
				.setOnClickListener(new TakeOrderClickListener(this));
		view.findViewById(R.id.lessTime)
			.setOnClickListener(new LessTimeClickListener(this));
		view.findViewById(R.id.moreTime)
			.setOnClickListener(new MoreTimeClickListener(this));

		String descText = order.getSubtitle();
		CharSequence description = descText;
		TextView descriptionField;
		// A plain subtitle is set as text. A subtitle with markup is parsed into a spannable, so
		// its styling shows in the TextView.
		if (!HtmlParser.containsMarkup(descText)) {
			descriptionField = (TextView) view.findViewById(R.id.description);
		} else {
			StyledText custom = HtmlParser.parseHtml(descText);
			descriptionField = (TextView) view.findViewById(R.id.description);
			description = custom.getSpannable();

		}
		descriptionField.setText(description);

		// The first time shown is the model's current selection, which the less and more buttons
		// then move.
		timeView.setText(order.getSelectedItem().text);
		updateTakeButtonText();
		return view;
	}

	public void setOrder(SelectionModel order) {
		this.order = order;
	}
}
