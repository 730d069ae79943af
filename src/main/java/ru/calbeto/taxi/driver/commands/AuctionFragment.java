/*
 * Shows a DispatchModel auction in which the driver steps through price alternatives and time
 * entries, then offers or takes the auction. setAuction must be called before onCreateView, which
 * fills in the description and both selections and wires six click listeners that use this
 * fragment's fields and methods. The price listeners also call updatePriceText, so the prompt
 * wording follows whether the chosen price is the default.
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
import ru.calbeto.taxi.driver.messages.model.DispatchModel;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.HtmlParser;
import ru.calbeto.taxi.driver.util.StyledText;

public class AuctionFragment extends BaseFragment {

    DispatchModel auction;
    /**
     * Posts code 67, sends a packet with the title, the selected alternative and the selected
     * time, then posts code 70; all three use the auction title.
     */
    final void acceptAuction() {
        MessageSender.send(new Message2(67, auction.getTitle()));
        CommandData alternative = auction.getSelectedAlternative();
        CommandData time = auction.getSelectedItem();
        ServiceProxy.getInstance().sendPacket(auction.getTitle(), alternative, time);
        MessageSender.send(new Message2(70, auction.getTitle()));
    }

    TextView priceView, timeView;
    private TextView promptPriceView;

    /**
     * The prompt reads auction_take when the selected alternative's command equals the model's
     * default id. It reads auction_offer_price otherwise, including when there is no default id.
     * For example, with default 3, command 3 shows take and command 5 shows offer.
     */
    final void updatePriceText() {
        Integer defaultId = auction.getDefaultId();
        if (defaultId != null && defaultId.intValue() == auction.getSelectedAlternative().command)
            promptPriceView.setText(getString(R.string.auction_take));
        else
            promptPriceView.setText(getString(R.string.auction_offer_price));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auction, container, false);
        priceView = (TextView) view.findViewById(R.id.selected_price);
        timeView = (TextView) view.findViewById(R.id.selected_time);
        promptPriceView = (TextView) view.findViewById(R.id.btnPromptPrice);
        (view.findViewById(R.id.close)).setOnClickListener(new AuctionCloseListener(this));
        (view.findViewById(R.id.btnPromptPriceContainer)).setOnClickListener(new AuctionPriceListener(this));
        (view.findViewById(R.id.lessPrice)).setOnClickListener(new AuctionLessPriceListener(this));
        (view.findViewById(R.id.morePrice)).setOnClickListener(new AuctionMorePriceListener(this));
        (view.findViewById(R.id.lessTime)).setOnClickListener(new AuctionLessTimeListener(this));
        (view.findViewById(R.id.moreTime)).setOnClickListener(new AuctionMoreTimeListener(this));
        TextView des;
        String str = auction.getSubtitle();
        CharSequence text = str;
        if (!HtmlParser.containsMarkup(str)) {
            des = ((TextView) view.findViewById(R.id.description));
        } else {
            StyledText styledText = HtmlParser.parseHtml(str);
            des = ((TextView) view.findViewById(R.id.description));
            text = styledText.getSpannable();
        }
        des.setText(text);
        // Both selections are shown before updatePriceText, so the prompt matches the first price
        // the driver sees.
        priceView.setText(auction.getSelectedAlternative().text);
        timeView.setText(auction.getSelectedItem().text);
        updatePriceText();
        return view;
    }

    public void setAuction(DispatchModel auction) {
        this.auction = auction;
    }
}
