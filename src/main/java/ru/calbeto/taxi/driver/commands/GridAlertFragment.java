/*
 * Shows a two-button alert screen built from a ButtonPairRow held in the inherited dataSource.
 * onCreateView inflates the alert layout and calls bindViews, which fills the content text and
 * both button captions and wires each button to a listener that runs primaryAction or
 * secondaryAction. The same two actions are also reachable through executeCommand, and
 * findFirstButton and findSecondButton give the base class the same two views the listeners are
 * attached to.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.ButtonPairRow;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.util.AppLog;

public class GridAlertFragment extends CommandScreen {
    ButtonPairRow alert;
    TextView firstButton2;
    TextView secondButton2;
    View view;


    public GridAlertFragment(OptionsGroup parent, LogListener logListener, DispatchListener dispatchListener) {
        super(parent, logListener, null, dispatchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logDebug("FragmentAlert: onCreateView()");
        view = inflater.inflate(R.layout.alert, container, false);
        bindViews(view);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        firstButton2 = (TextView) view.findViewById(R.id.ca_b_first_command);
        secondButton2 = (TextView) view.findViewById(R.id.ca_b_second_command);
        // dataSource must already hold a ButtonPairRow when the view is created, because the
        // content text and both captions are read from it straight away.
        alert = (ButtonPairRow)dataSource;

        ((TextView)view.findViewById(R.id.ca_v_content_text)).setText(alert.primaryLabel);


        firstButton2.setText(alert.primaryText);
        firstButton2.setOnClickListener(new FirstButtonListener(this));

        secondButton2.setText(alert.secondaryText);
        secondButton2.setOnClickListener(new SecondButtonListener(this));

        commandBar = (LinearLayout) view.findViewById(R.id.ca_ll_buttons);

        // commandBar is assigned first so it is already set when the base class's bindViews runs.
        super.bindViews(view);
    }

    @Override
    protected View findFirstButton(View view) {
        return view.findViewById(R.id.ca_b_first_command);
    }

    @Override
    protected View findSecondButton(View view) {
        return view.findViewById(R.id.ca_b_second_command);
    }

    /**
     * Command 0 runs primaryAction and every other value runs secondaryAction, each with a null
     * view, just as the two click listeners do.
     */
    @Override
    protected void executeCommand(int command) {
        (command == 0 ? alert.primaryAction : alert.secondaryAction).onClick(null);


    }


}
