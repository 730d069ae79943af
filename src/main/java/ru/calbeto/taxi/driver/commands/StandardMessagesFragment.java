/*
 * Lets the user pick standard messages, edit the composed text and send it to the server.
 * onCreateView builds a CustomizingListAdapter over the dataSource items and attaches
 * MessageItemClickListener, which copies a picked message into messageInput. showStandardMessage
 * sends that input through ServiceProxy. handleMessage keeps the list in step with updates
 * addressed to this fragment's data source. onDestroyView and onCommandsChanged both call
 * onTrigger on the adapter.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.event.Message2;
import ru.calbeto.event.TimedValue;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.ExtendedOrderRow;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.adapter.CustomizingListAdapter;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class StandardMessagesFragment 
extends CommandScreen  {
	
	EditText messageInput;
	CustomizingListAdapter messagesAdapter;
	

	/**
	 * initialize runs again after super with the same view and handlers. onCreateView builds
	 * nothing while dataSource is null.
	 */
	public StandardMessagesFragment(ExtendedOrderRow pView, LogListener caller,
			ItemCallback callHandler, DispatchListener dispatchListener) {
		super(pView, caller, callHandler, dispatchListener);
		initialize(pView, callHandler, dispatchListener);
	}

	@Override
	protected View findFirstButton(View view) {
		return view.findViewById(R.id.id_sm_btn_cancel);	
	}
	

	@Override
	protected View findSecondButton(View view) {
		return view.findViewById(R.id.id_sm_btn_send);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.logDebug("FragmentStandartMessages: onCreateView()");
		// Without a data source there is nothing to list, so a null view is returned.
		if (dataSource == null) return null;
		// The layout is inflated without a parent, so no layout params from the container are
		// applied.
		View view = inflater.inflate(R.layout.standart_messages, null);	
		
		ListView list = (ListView) view.findViewById(R.id.id_sm_list);
		messageInput = (EditText) view.findViewById(R.id.id_sm_message);		
		
		// items is kept on the base class and passed to the adapter together with the source's
		// creation order and kind.
		items = dataSource.getItems();	 

		messagesAdapter = new CustomizingListAdapter(getActivity(), this, null, this,
				R.layout.list_item_order, R.id.text_img, R.id.text_field, R.id.text_tag, R.layout.list_item_check, R.id.lich_text_field, R.id.lich_check_field,
				items, dataSource.getCreationOrder(), dataSource.getKind());	
		
		list.setAdapter(messagesAdapter);
		list.setOnItemClickListener(new MessageItemClickListener(this));
		bindViews(view);
		
		
		return view;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.logDebug("FragmentStandartMessages: onCreate()");
		super.onCreate(savedInstanceState);
	}

	
    /**
     * For keyCode 37, a non-empty input is sent to the server and false is returned. An empty
     * input raises a warning and returns true without sending. Other codes go to the base class.
     */
    @Override
	protected boolean showStandardMessage(int keyCode, int keyEvent) {
		
		switch (keyCode) {
		case 37:
			final String message = messageInput.getText().toString();
			if (FormatUtils.isEmptyString(message)) {
				callHandler.onWarning2("Текст сообщения отсутствует");
				return true;
			}			
			ServiceProxy.getInstance().sendServerMessage(message);
			return false;
		}
		return super.showStandardMessage(keyCode, keyEvent);
	}

	
    @Override
	public void onDestroy() {
		AppLog.logDebug("FragmentStandartMessages: onDestroy()");
		super.onDestroy();
	}
    
    @Override
    protected void bindViews(View view) {
    	commandBar = (LinearLayout) view
				.findViewById(R.id.id_sm_bottom_buttons);
    	super.bindViews(view);
    }
    
    /**
     * The adapter is nulled after onTrigger so the null-checked updates in handleMessage skip it
     * once the view is gone.
     */
    @Override
	public void onDestroyView() {
    	if (messagesAdapter!=null) {
    		messagesAdapter.onTrigger();
    		messagesAdapter=null;
    	}
    	super.onDestroyView();
    }
    
    /**
     * messagesAdapter is used unchecked, so this requires onCreateView to have built it and
     * onDestroyView not yet to have cleared it.
     */
    @Override
	protected void onCommandsChanged() {
    	messagesAdapter.onTrigger();
	    super.onCommandsChanged();
	}
    
	/**
	 * Each case acts only when the payload id matches dataSource.getCreationOrder(). Anything else goes to
	 * super. Case 17 reloads the content, 28 redraws the list, and 30 appends a received message.
	 * Cases 17 and 28 require the payload to be a Long.
	 */
	@Override
	public boolean handleMessage(Message2 msg) {
		switch (msg.command) {
		
		case 17:
			if (dataSource != null && (dataSource.getCreationOrder() == (Long)msg.payload)) {
				if (messagesAdapter != null) {
					// The adapter takes the pending snapshot before dataSource.reset runs, and the
					// command buttons are refreshed afterwards.
					messagesAdapter.updateContent(dataSource.getPendingSnapshot());
				}
				dataSource.reset();
				refreshCommands();
				return true;
			}
			break; 
		case 28:
			if (dataSource != null && (dataSource.getCreationOrder() == (Long)msg.payload)) {
				if (messagesAdapter != null) messagesAdapter.notifyDataSetChanged();
				refreshCommands();
				return true;
			}	
			break; 
			
		case 30:			
			
            // Case 30 requires a TimedValue payload; any other payload type throws
            // ClassCastException before the timestamp is compared.
            TimedValue value = (TimedValue) msg.payload;
            if (dataSource != null && (dataSource.getCreationOrder() ==  value.timestamp)) {        	
        		if (messagesAdapter != null) {
        			// The new entry is labelled one past the source's current item count; for
        			// example, 3 items give the label "4".
        			messagesAdapter.add(new ListItem2("" + (dataSource.getItems().size()+1), value.text));
        		}
        		dataSource.reset();
        		if (messagesAdapter != null) messagesAdapter.notifyDataSetChanged();
        		refreshCommands();
        		return true;
        	}
			        
			
			break;
			
		} 
		return super.handleMessage(msg);
	}
    
}
