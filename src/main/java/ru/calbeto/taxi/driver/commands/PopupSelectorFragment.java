/*
 * Popup that lets the user pick one of a PopupModel's CommandData items. setSelector must supply
 * the model before onCreateView, which shows the model's label as the title when it is not blank,
 * lists the items through SelectorAdapter, and wires the bottom button to SelectorBottomListener.
 * A tap on a row and a list selection change both end in selectItem.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages.model.PopupModel;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class PopupSelectorFragment extends BaseFragment {
    ListView listView;
    PopupModel selector;

    /**
     * Notifies the model's listener, marks the model as selected, then sends a Message2 built from
     * 67 and Popup_Selector followed by the model id, e.g. Popup_Selector5 for id 5.
     */
    void selectItem(CommandData selected) {
        selector.getListener().onSelect(selected);
        selector.setSelected(true);
        MessageSender.send(new Message2(67, "Popup_Selector" + selector.getId()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_popup_selector_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        view.findViewById(R.id.bottom).setOnClickListener(new SelectorBottomListener(this));

        if (!FormatUtils.isBlankString(selector.getLabel())) {
            ((TextView)view.findViewById(R.id.selector_title)).setText(selector.getLabel());
        }

        SelectorAdapter selectorAdapter = new SelectorAdapter(this, getActivity(), inflater, selector.getItems());
        listView.setAdapter(selectorAdapter);
        listView.setOnItemSelectedListener(new SelectorItemSelectedListener(this));

        return view;
    }

    public void setSelector(PopupModel selector) {
        this.selector = selector;
    }

}
