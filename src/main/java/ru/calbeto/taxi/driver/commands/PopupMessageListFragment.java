/*
 * Popup that lists every message held in the shared MessageLog, one row per entry built by
 * MessageAdapter. Its bottom button is wired to MessageListBottomListener, which empties the log
 * and sends a MultiMessages message.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages.model.EmptyModel;
import ru.calbeto.taxi.driver.ui.MessageLog;

public class PopupMessageListFragment extends BaseFragment {

    ListView listView;
    EmptyModel messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_popup_message_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        view.findViewById(R.id.bottom).setOnClickListener(new MessageListBottomListener(this));

        // The adapter is given MessageLog's list as it stands when the view is created; rows
        // reflect that list each time the ListView asks for a row.
        MessageAdapter messageAdapter = new MessageAdapter(this, getActivity(), inflater, MessageLog.getInstance().getMessages());
        listView.setAdapter(messageAdapter);
        return view;
    }

    public void setMessages(EmptyModel messages) {
        this.messages = messages;
    }
}
