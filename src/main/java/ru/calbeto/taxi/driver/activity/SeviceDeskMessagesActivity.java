/*
 * Lists service desk replies. onCreate registers uiHandler with ServiceProxy, attaches a
 * MessagesListAdapter and calls toggleBackgroundColor, which posts a get_reply request carrying
 * the stored retry count; command 50 stores a new count and requests again. loadReply posts
 * reply_read for one ticket and is reached from other classes through requestLoadReply. notifyRead
 * pushes a StatusPacket as the service main state. Debug mode in DriverSettings is switched on in
 * onResume and off in onDestroy.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.packet.StatusPacket;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class SeviceDeskMessagesActivity extends ActivityBase {

	MessagesListAdapter adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_service_desk_messages;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.service_desk__answers_title);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	/**
	 * Posts a MessagesRefreshTask on uiHandler to run 15 seconds later.
	 */
	final void scheduleRefresh() {
		uiHandler.postDelayed(new MessagesRefreshTask(this), 15000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and again in onResume with the same handler and flag, and removed once
		// in onDestroy.
		ServiceProxy.getInstance().registerListener(uiHandler, true);

		View shadingButton = findViewById(R.id.btnClose);
		if (shadingButton != null) {
			shadingButton.setOnClickListener(new ServiceDeskMessagesClickListener(this));
		}

		ListView list = (ListView) findViewById(R.id.items);
		list.setAdapter(adapter = new MessagesListAdapter(this, this, null));

		toggleBackgroundColor();
	}

	final void toggleBackgroundColor() {
		// The count read here is given to the response handler, so a count changed later by
		// command 50 applies only to the next request.
		int retryCount = DriverSettings.getRetryCount();

		int memberId = DriverSettings.connectTimeout;
		int peerId = DriverSettings.maxRetries;
		int peerDomainId = DriverSettings.pollInterval;

		String apiUrl = String.format("http://%s/get_reply", DriverSettings.baseUrl);
		String requestBody = "product_type=1\nmember_type=2\nver=1\nid_member=" + memberId + "\npeer_id=" + peerId
				+ "\npeer_id_domain=" + peerDomainId + "\n";

		runDataRequest(apiUrl, requestBody, new MessagesResponseHandler(this, retryCount));

	}

	@Override
	protected void onDestroy() {
		ServiceProxy.getInstance().removeListener(uiHandler, true);
		DriverSettings.setDebugMode(false);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceProxy.getInstance().registerListener(uiHandler, true);
		DriverSettings.setDebugMode(true);
	}

	@Override
	protected void handleServiceMessage(Message2 aMsg) {
		// Case 50 has no break and simply leaves the switch, so every message, including 50, also
		// reaches the base handler.
		switch (aMsg.command) {
			case 50: {
				// The payload must be an Integer. It is stored before the new request so
				// toggleBackgroundColor reads the updated count.
				DriverSettings.setRetryCount((Integer) aMsg.payload);
				toggleBackgroundColor();
			}
		}
		super.handleServiceMessage(aMsg);
	}

	/**
	 * Uses the same line-based body as get_reply plus a ticket line. replyId is not sent; it is
	 * handed to MessageMarkReadHandler instead.
	 */
	private void loadReply(String ticket, int replyId) {
		int memberId = DriverSettings.connectTimeout;
		int peerId = DriverSettings.maxRetries;
		int peerDomainId = DriverSettings.pollInterval;

		String apiUrl = String.format("http://%s/reply_read", DriverSettings.baseUrl);
		String requestBody = "product_type=1\nmember_type=2\nver=1\nticket=" + ticket + "\nid_member=" + memberId
				+ "\npeer_id=" + peerId + "\npeer_id_domain=" + peerDomainId + "\n";

		runDataRequest(apiUrl, requestBody, new MessageMarkReadHandler(this, replyId));
	}

	// Lets other classes of the package reach the private method.
	static void requestLoadReply(SeviceDeskMessagesActivity activity, String ticket, int replyId) {
		activity.loadReply(ticket, replyId);
	}

	final void notifyRead(int replyId) {
		// Wraps the reply id in a StatusPacket and sets it as the main state through ServiceProxy.
		StatusPacket request = new StatusPacket(replyId);
		ServiceProxy.getInstance().setMainState(request);
	}

	final void dismissBlockingMessage() {
		finish();
	}

}
