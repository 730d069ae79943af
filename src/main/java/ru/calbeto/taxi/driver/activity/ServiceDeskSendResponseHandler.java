/*
 * Interprets the reply to sending a service desk message. A true success flag or blank data shows
 * a blocking message, and an ERROR row shows the formatted send error. Otherwise the activity is
 * told that the message was sent.
 */
package ru.calbeto.taxi.driver.activity;

import static ru.calbeto.taxi.driver.util.FormatUtils.decodeNewlines;
import static ru.calbeto.taxi.driver.util.FormatUtils.isBlankString;

import java.util.Vector;

import ru.calbeto.taxi.driver.api.ApiResponse;
import ru.calbeto.taxi.driver.api.ResponseListener;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class ServiceDeskSendResponseHandler implements
	ResponseListener {

    final SeviceDeskActivity activity;

    ServiceDeskSendResponseHandler(SeviceDeskActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onResponse(ApiResponse response) {
	if (response.success) {
	    activity.showBlockingMessage(response.message);
	} else if (!isBlankString(response.data)) {
	    Vector ticketList = new Vector();
	    String[] rows = response.data.split("\n");
	    for (String row : rows) {
		int idx = row.indexOf('=');
		// Rows without '=', or starting with it, are skipped; rows with any key other than ERROR
		// are read but ignored.
		if (idx <= 0) {
		    continue;
		}
		String key = row.substring(0, idx);
		String value = decodeNewlines(row.substring(idx + 1, row
			.length()));
		if (key.equalsIgnoreCase("ERROR")) {
		    // The decoded value fills the placeholder in the send error text, and later rows are
		    // not examined.
		    activity
			    .showBlockingMessage(String
				    .format(
					    activity
						    .getString(R.string.service_desk__send_message_error),
					    value));
		    return;
		}
	    }
	    activity.onMessageSent();
	} else {
	    activity.showBlockingMessage(activity
		    .getString(R.string.service_desk__error));
	}
    }

}
