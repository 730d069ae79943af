/*
 * Shows a RouteModel confirmation with its description, price and time, plus a countdown bar that
 * runs for the model's remaining milliseconds. setConfirmation must be called first, because
 * onCreateView reads the model directly. The close button calls submitOffer, the ready button
 * calls rejectOffer, and the end of the countdown calls acceptOffer through
 * ConfirmAnimationListener. Each of the three posts a code-67 message with the from value and
 * sends a command with the passenger value, and the shared sent flag lets only the first one act.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages.model.RouteModel;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.HtmlParser;
import ru.calbeto.taxi.driver.util.StyledText;

public final class AuctionConfirmationFragment extends BaseFragment {
    RouteModel confirmation;
    /**
     * Guards all three answer methods, so a click followed by the end of the countdown still sends
     * only one command.
     */
    boolean sent = false;

    final void acceptOffer() {
        if (this.sent)
            return;
        this.sent = true;
        MessageSender.send(new Message2(67, confirmation.getFrom()));
        ServiceProxy.getInstance().sendCommand(confirmation.getTariff(), confirmation.getPassengers());
    }

    /**
     * Works like acceptOffer, except that it sends the bonus value as the command instead of the
     * tariff.
     */
    final void rejectOffer() {
        if (this.sent)
            return;
        this.sent = true;
        MessageSender.send(new Message2(67, confirmation.getFrom()));
        ServiceProxy.getInstance().sendCommand(confirmation.getBonus(), confirmation.getPassengers());
    }

    /**
     * Has the same effect as acceptOffer; the close button takes this path.
     */
    final void submitOffer() {
        if (this.sent)
            return;
        this.sent = true;
        MessageSender.send(new Message2(67, confirmation.getFrom()));
        ServiceProxy.getInstance().sendCommand(confirmation.getTariff(), confirmation.getPassengers());
    }

    private TextView priceView, timeView;
    View readyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_confirmation, container, false);
        this.priceView = (TextView) view.findViewById(R.id.selected_price);
        this.timeView = (TextView) view.findViewById(R.id.selected_time);
        this.readyButton = view.findViewById(R.id.btnReady);

        (view.findViewById(R.id.close)).setOnClickListener(new ConfirmCloseListener(this));
        (view.findViewById(R.id.btnReady)).setOnClickListener(new ConfirmReadyListener(this));

        // Animation
        View progressView = view.findViewById(R.id.progress);

        final Animation slideout = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_right);
        // The value is used directly as milliseconds, so 8000 gives an eight-second bar. Unlike
        // AssignOrderFragment, there is no check for positive time, so the countdown starts
        // whatever the value is.
        slideout.setDuration(confirmation.getRemainingMillis());
        slideout.setAnimationListener(new ConfirmAnimationListener(this, progressView));
        slideout.reset();

        progressView.clearAnimation();
        progressView.startAnimation(slideout);

        // A plain destination text goes to the description unchanged; text with markup is parsed
        // into a styled spannable.
        TextView des;
        String str = confirmation.getTo();
        CharSequence text = str;
        if (!HtmlParser.containsMarkup(str)) {
            des = ((TextView) view.findViewById(R.id.description));
        } else {
            StyledText styledText = HtmlParser.parseHtml(str);
            des = ((TextView) view.findViewById(R.id.description));
            text = styledText.getSpannable();
        }
        des.setText(text);
        this.priceView.setText(confirmation.getEnd().text);
        this.timeView.setText(confirmation.getStart().text);
        return view;
    }

    public void setConfirmation(RouteModel confirmation) {
        this.confirmation = confirmation;
    }
}
