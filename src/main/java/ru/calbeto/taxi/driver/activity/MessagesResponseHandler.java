/*
 * Turns a service desk reply response into message rows and hands them to the activity's adapter.
 * Each ticket inside a reply becomes an answer message, and each reply's own text becomes a query
 * message. The ticket ids are joined with commas and passed to requestLoadReply. Errors in the
 * response or during parsing are shown through onError2 and followed by a scheduled refresh.
 */
package ru.calbeto.taxi.driver.activity;

import static ru.calbeto.taxi.driver.util.FormatUtils.isBlankString;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.api.ApiResponse;
import ru.calbeto.taxi.driver.api.ResponseListener;
import ru.calbeto.taxi.driver.app.ServiceDeskMessage;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.JsonUtils;

/**
 * Parses service desk replies into messages and marks received tickets read; requestId is passed
 * on to requestLoadReply.
 */
class MessagesResponseHandler implements ResponseListener {

    final SeviceDeskMessagesActivity activity;

    final int requestId;

    MessagesResponseHandler(SeviceDeskMessagesActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public void onResponse(ApiResponse response) {
        // A true success flag takes this path: the message is shown and a refresh is scheduled.
        // The JSON in data is read only when the flag is false.
        if (response.success) {
            activity.onError2(response.message);
            activity.scheduleRefresh();
        } else {
            String jsonResponse = response.data;
            if (!isBlankString(jsonResponse)) {
                Vector messages = new Vector();
                try {
                    JSONObject jo = new JSONObject(jsonResponse);
                    // A body that is not successful, or that lacks data or replies, falls through
                    // with no messages added, no error shown and no refresh scheduled.
                    if (JsonUtils.isSuccessful(jo) && jo.has("data")) {
                        JSONObject jData = jo.getJSONObject("data");
                        if (jData.has("replies")) {
                            // These build the comma list of ticket ids; first suppresses the
                            // leading comma, so tickets 12 and 15 give "12,15".
                            boolean first = true;
                            StringBuilder ids = new StringBuilder();
                            JSONArray replies = jData.getJSONArray("replies");
                            for (int i = 0; i < replies.length(); i++) {
                                JSONObject jReply = replies.getJSONObject(i);
                                if (jReply.has("tickets")) {
                                    JSONArray tickets = jReply.getJSONArray("tickets");
                                    for (int j = 0; j < tickets.length(); j++) {
                                        JSONObject jTicket = tickets.getJSONObject(j);
                                        // Ticket text goes through decodeNewlines. A ticket
                                        // missing id or text makes getInt or getString throw,
                                        // which abandons the whole response in the catch below.
                                        ServiceDeskMessage msg = new ServiceDeskMessage(jTicket.getInt("id"),
                                                activity.getString(R.string.service_desk__answer),
                                                FormatUtils.decodeNewlines(jTicket
                                                        .getString("text")));
                                        messages.add(msg);
                                        if (!first) {
                                            ids.append(",");
                                            ids.append(jTicket.getInt("id"));
                                        } else {
                                            ids.append(jTicket.getInt("id"));
                                            first = false;
                                        }
                                    }
                                }
                                if (jReply.has("message")) {
                                    // A reply without an id gets 0, which the adapter never treats
                                    // as a duplicate, so that query row is added again on every
                                    // load that returns it.
                                    int id = 0;
                                    if (jReply.has("id")) {
                                        id = jReply.getInt("id");
                                    }
                                    ServiceDeskMessage msg = new ServiceDeskMessage(
                                            id,
                                            activity.getString(R.string.service_desk__query),
                                            FormatUtils.decodeNewlines(jReply.getString("message")));
                                    messages.add(msg);
                                }
                            }
                            activity.adapter.addMessages(messages);
                            if (messages.size() > 0) {
                                // Called whenever any message was found, even when only query
                                // messages were found; in that case the id list is empty.
                                SeviceDeskMessagesActivity.requestLoadReply(activity, ids.toString(), requestId);
                            }
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // A JSON error drops every message parsed so far from this response, because
                    // addMessages has not yet been called.
                    AppLog.logException(ex);
                    activity.onError2(ex.getMessage());
                    activity.scheduleRefresh();
                }
            }
        }
    }

}
