/*
 * Shows one order assignment from an OrderModel and lets the driver answer it. setAssignment must
 * be called before the view is built, because onCreateView reads the model at once. It fills in
 * the description and the selected time, and it starts a countdown bar when seconds remain;
 * AssignAnimationListener handles the end of that countdown. The click listeners call back into
 * this fragment. The shared sent flag lets only the first call to acceptBid or acceptOrder post
 * the code-67 message and send a command through ServiceProxy.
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
import ru.calbeto.taxi.driver.messages.model.OrderModel;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.HtmlParser;
import ru.calbeto.taxi.driver.util.StyledText;

public class AssignOrderFragment extends BaseFragment {
    OrderModel assignment;
    /**
     * The first call to acceptBid or acceptOrder sets this flag, and later calls to either return
     * at once, so the fragment sends at most one command.
     */
    boolean sent = false;
    View progressView;
    TextView timeView;

    /**
     * Posts the message, then sends the command of the selected time entry with the order's
     * priority.
     */
    final void acceptBid() {
        if (sent)
            return;
        sent = true;
        MessageSender.send(new Message2(67, assignment.getTitle()));
        CommandData time = assignment.getSelectedItem();
        ServiceProxy.getInstance().sendCommand(time.command, assignment.getPriority());
    }

    /**
     * Unlike acceptBid, it clears the service cache first and sends the order's limit value as the
     * command instead of the selected entry.
     */
    final void acceptOrder() {
        if (sent)
            return;
        sent = true;
        ServiceProxy.getInstance().clearAppCache();
        MessageSender.send(new Message2(67, assignment.getTitle()));
        ServiceProxy.getInstance().sendCommand(assignment.getLimit(), assignment.getPriority());
    }

    private TextView promptPriceView;

    /**
     * The prompt is set to the auction_take text here, and no selection change calls this again.
     */
    private void updatePromptText() {
        promptPriceView.setText(getString(R.string.auction_take));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assign_order, container, false);
        timeView = (TextView) view.findViewById(R.id.selected_time);
        promptPriceView = (TextView) view.findViewById(R.id.btnPromptPrice);
        (view.findViewById(R.id.close)).setOnClickListener(new AssignCloseListener(this));
        (view.findViewById(R.id.btnPromptPriceContainer)).setOnClickListener(new AssignPriceListener(this));
        (view.findViewById(R.id.lessTime)).setOnClickListener(new AssignLessTimeListener(this));
        (view.findViewById(R.id.moreTime)).setOnClickListener(new AssignMoreTimeListener(this));
        TextView des;
        String str = assignment.getSubtitle();
        CharSequence text = str;
        // A plain subtitle goes to the description unchanged; a subtitle with markup is parsed and
        // shown as a styled spannable.
        if (!HtmlParser.containsMarkup(str)) {
            des = ((TextView) view.findViewById(R.id.description));
        } else {
            StyledText styledText = HtmlParser.parseHtml(str);
            des = ((TextView) view.findViewById(R.id.description));
            text = styledText.getSpannable();
        }
        des.setText(text);
        // The countdown appears only when the remaining time is positive. Otherwise the delimiter
        // is shown, the progress container is hidden and progressView is not assigned here.
        if (assignment.getRemainingSeconds() > 0) {
            setViewVisibility(view.findViewById(R.id.delimeter), View.GONE);
            setViewVisibility(view.findViewById(R.id.progress_container), View.VISIBLE);
            progressView = view.findViewById(R.id.progress);
            if (progressView != null) {
                progressView.clearAnimation();
                progressView.setVisibility(View.VISIBLE);
                final Animation slideout = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_right);
                // Seconds are turned into milliseconds: for example, 15 remaining seconds give a
                // 15000 ms slide-out, after which the listener fires.
                slideout.setDuration(assignment.getRemainingSeconds() * 1000);
                slideout.setAnimationListener(new AssignAnimationListener(this));
                slideout.reset();
                progressView.clearAnimation();
                progressView.startAnimation(slideout);
            }
        } else {
            setViewVisibility(view.findViewById(R.id.delimeter), View.VISIBLE);
            setViewVisibility(view.findViewById(R.id.progress_container), View.GONE);
        }
        timeView.setText(assignment.getSelectedItem().text);
        updatePromptText();
        return view;
    }

    public void setAssignment(OrderModel assignment) {
        this.assignment = assignment;
    }
}
