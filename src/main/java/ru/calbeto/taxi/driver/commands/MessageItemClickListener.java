/*
 * Inserts the clicked message's text into the fragment's message input at the cursor, replacing
 * any selected range, and leaves the cursor after the inserted text; an empty text is ignored.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.util.FormatUtils;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final StandardMessagesFragment fragment;

	MessageItemClickListener(StandardMessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String text = ((ListItem2) parent.getItemAtPosition(position)).getText(); 
	    if (!FormatUtils.isEmptyString(text)) {    	    	
	    	
	    	EditText to = fragment.messageInput;
	    	String textNow = String.valueOf(fragment.messageInput.getText());
	    	String real;
	    	int start = to.getSelectionStart();
	    	int end = to.getSelectionEnd();
	    	
	    	// For example, with "hello world" selected from 2 to 5 and text "X", the result is
	    	// "heX world" with the cursor at 3. A negative selection replaces the whole input
	    	// instead.
	    	if((start >= 0) && (end >=0)){
	    		StringBuffer buffer = new StringBuffer();
	    		buffer.append(textNow.substring(0, start))
	    		.append(text)
	    		.append(textNow.substring(end));
	    		real = buffer.toString();
	    	}else{
	    		start = 0;
	    		real = text;
	    	}

	    	fragment.messageInput.setText(real);
	    	to.setSelection(start+text.length());
	    	}
	}
}
