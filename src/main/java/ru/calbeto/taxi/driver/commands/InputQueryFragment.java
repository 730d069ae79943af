/*
 * Shows an input query as a list of editable fields and sends the entered values when command 50
 * is chosen. The constructor stores the query. onCreateView inflates the layout, and bindViews
 * takes the command bar, builds the adapter and row click listener in startController, then hands
 * the root view to the parent screen. On command 50, every field except divider and group rows is
 * checked for a required mark, encoded and paired with its id. The list then goes to ServiceProxy
 * under the query's index.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.FormRow;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.TypedValue2;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;

public class InputQueryFragment extends CommandScreen {
    /**
     * Stored by initQuery; the constructor passes null.
     */
    SettingsProvider callback2;
    InputItemAdapter itemAdapter;
    /**
     * A zero id skips adapter setup in startController.
     */
    int listId = R.id.id_iq_list;
    /**
     * The query as a FormRow: its fields back the adapter, and its index and required flag steer
     * the send.
     */
    FormRow query;
    /**
     * Set in onCreateView before bindViews runs, and read by startController.
     */
    View rootView;

    public InputQueryFragment(OptionsGroup item, LogListener serverLink, ItemCallback callHandler, DispatchListener listener) {
        super(item, serverLink, callHandler, listener);
        // initQuery casts the item to FormRow, so it must be one.
        initQuery(item, null, callHandler, listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logDebug("FragmentInputQuery: onCreateView()");
        this.rootView = inflater.inflate(R.layout.input_query, container, false);
        bindViews(this.rootView);
        return this.rootView;
    }

    @Override
    public void selectItem(ListEntry item) {
        // Marks the command bar selected before the fields are checked.
        if (item.id == 50 && this.commandBar != null) {
            this.commandBar.setSelected(true);
        }
        // Command 50 checks the required fields and sends the entered values
        if (item.id == 50) {
            // The argument is always true here, since this branch runs only for id 50; values are
            // sent only when isOptional then returns true.
            this.query.setAllowEmpty(item.id == 50);
            if (this.query.isOptional()) {
                Vector<byte[]> fields = new Vector<>();
                Enumeration<TypedValue2> items = this.query.getFields().elements();
                while (items.hasMoreElements()) {
                    TypedValue2 value = items.nextElement();
                    // Kinds 5 and 6 are the divider and group rows, which hold no input.
                    if (value.getKind() != 6 && value.getKind() != 5) {
                        // A label ending with "*" marks a required field
                        if (value.getLabel().endsWith("*") && FormatUtils.isBlankString(value.toDisplayString(getActivity()))) {
                            // The first empty required field stops the send with a warning that
                            // names its label, and the return also skips super.selectItem.
                            this.callHandler.onWarning2(ResourceStore.getString(getActivity(), (short) 313) + ": " + value.getLabel());
                            return;
                        }
                        // Each encoded value is followed by an int field 100 holding its id, so
                        // the vector alternates value and id. A field whose toBytes gives null is
                        // left out.
                        byte[] binary = value.toBytes();
                        if (binary != null) {
                            fields.addElement(binary);
                            fields.addElement(PacketUtils.intField(100, value.getId()));
                        }
                    }
                }
                // Both branches send the same fields; the boolean passed always equals
                // query.required.
                if (this.query.required) {
                    ServiceProxy.getInstance().sendMessage(this.query.index, fields, true);
                } else {
                    ServiceProxy.getInstance().sendMessage(this.query.index, fields, false);
                }
            }
        }
        // Every path except the empty-required-field return passes the command on to the parent
        // screen.
        super.selectItem(item);
    }

    /**
     * initialize runs first, then the query and settings provider are stored.
     */
    public void initQuery(OptionsGroup query, SettingsProvider callback2, ItemCallback handler, DispatchListener dispatchListener) {
        initialize(query, handler, dispatchListener);
        this.query = (FormRow) query;
        this.callback2 = callback2;
    }

    /**
     * Builds the list adapter over the query's fields. It needs rootView, so it runs from
     * bindViews after onCreateView has set it. Errors are reported, not thrown.
     */
    void startController() {
        try {
            // Only logs; nothing below depends on this check.
            if (DefaultValues.isDisabled()) {
                AppLog.logInfo("Ценообразование по заказу: обновляем содержимое окна");
            }
            if (this.listId != 0) {
                ListView list = (ListView) this.rootView.findViewById(this.listId);
                if (list != null) {
                    this.itemAdapter = new InputItemAdapter(this, getActivity(), this.query.getFields());
                    list.setAdapter(this.itemAdapter);
                    // Row taps open choice dialogs for selector fields through ItemClickListener2.
                    list.setOnItemClickListener(new ItemClickListener2(this));
                }
            }
        } catch (Exception ex) {
            ErrorReporter.reportError("Ошибка при показе ценообразования", ex);
        }
    }

    @Override
    protected void bindViews(View rootView) {
        this.commandBar = (LinearLayout) rootView.findViewById(R.id.id_iq_bottom_buttons);
        // Builds the list first, then lets the parent screen bind its part of the same root view.
        startController();
        super.bindViews(rootView);
    }

    @Override
    protected View findFirstButton(View rootView) {
        // Gives the parent screen this layout's first command button.
        return rootView.findViewById(R.id.iq_b_first_command);
    }

    @Override
    protected View findSecondButton(View rootView) {
        // Gives the parent screen this layout's second command button.
        return rootView.findViewById(R.id.iq_b_second_command);
    }
}
