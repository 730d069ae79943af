/*
 * Service desk screen for sending a message under a support category. onCreate shows a progress
 * area, installs an empty wheel adapter and calls loadCategories, which posts a request built from
 * DriverSettings values. deliverCategories lets the response handler hand the list to
 * showCategories, which stores it in DriverSettings as routes and fills the wheel.
 * dismissBlockingMessage checks the text and the loaded categories, and sendMessage then posts a
 * ticket whose handler is bound to this activity. scheduleReload posts a ServiceDeskRefreshTask
 * five seconds later.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.zone.ZoneInfo;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.states.AppState;
import ru.calbeto.taxi.driver.states.OrderState;
import ru.calbeto.taxi.driver.ui.controls.wheel.AbstractWheelView;
import ru.calbeto.taxi.driver.ui.controls.wheel.adapter.ArrayWheelAdapter;
import ru.calbeto.taxi.driver.util.AppVersion;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class SeviceDeskActivity extends ActivityBase {
	View progressContainer;
	View topicSelectorView;
	EditText messageInput;
	AbstractWheelView wheelView;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_service_desk_message;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.test);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressContainer = findViewById(R.id.progress_container);
		// The progress area is shown and the wheel hidden until categories arrive. showCategories,
		// or command 49 with true, swaps them.
		setViewVisibility(progressContainer, View.VISIBLE);

		topicSelectorView = findViewById(R.id.topicSelector);
		setViewVisibility(topicSelectorView, View.GONE);

		View shadingButton = findViewById(R.id.btnSend);
		// The layout may have no send button, so the listener is attached only when the button is
		// found.
		if (shadingButton != null) {
			shadingButton.setOnClickListener(new ServiceDeskClickListener(this));
		}

		messageInput = (EditText) findViewById(R.id.customMessage);
		wheelView = (AbstractWheelView) findViewById(R.id.topicSelector);
		// An empty adapter is installed first so the wheel already has an adapter before the
		// category request returns.
		String[] values = {};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(this, values);
		adapter.setItemResource(R.layout.vwheel_item_wo_divider);
		adapter.setItemTextResource(R.id.text);
		adapter.setEmptyItemEnabled(true);

		wheelView.setViewAdapter(adapter);
		wheelView.addScrollingListener(new ServiceDeskWheelListener(this));
		// Keeps the keyboard visible and resizes the layout around it. onDestroy sets the mode
		// back to adjust-nothing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		loadCategories();
	}

	/**
	 * Builds the body as key=value pairs, one per line, each ending with a newline. id_member,
	 * peer_id and peer_id_domain come from the static DriverSettings fields connectTimeout,
	 * maxRetries and pollInterval, and the host is DriverSettings.baseUrl. For example, values 5,
	 * 7 and 3 give the lines id_member=5, peer_id=7 and peer_id_domain=3.
	 */
	final void loadCategories() {
		int memberId = DriverSettings.connectTimeout;
		int peerId = DriverSettings.maxRetries;
		int peerDomainId = DriverSettings.pollInterval;

		String apiUrl = String.format("http://%s/get_chain_categoryes", DriverSettings.baseUrl);
		String requestBody = "product_type=1\nver=1\nmember_type=2\nid_member=" + memberId + "\npeer_id=" + peerId
				+ "\npeer_id_domain=" + peerDomainId + "\n";

		runDataRequest(apiUrl, requestBody, new ServiceDeskResponseHandler(this));
	}

	/**
	 * Shows the success text through onError2 and then closes the screen.
	 */
	final void onMessageSent() {
		onError2(getString(R.string.service_desk__send_message_success));
		finish();
	}

	@Override
	public void onDestroy() {
		// Undoes the soft input mode set in onCreate before the base teardown runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onDestroy();
	}

	/**
	 * Shows the message, then retries the category load after the delay used in scheduleReload.
	 */
	final void showMessageAndScheduleReload(String message) {
		onError2(message);
		scheduleReload();
	}

	final void showBlockingMessage(String message) {
		onInfo2(message);
	}

	/**
	 * Checks in order. A blank text gives the empty-message error. A missing wheel or routes not
	 * yet loaded gives the no-category error. Each error is shown through onError2. Only when both
	 * checks pass is the topic looked up and the message sent. Any exception, including one from
	 * the topic lookup, is only logged through ErrorReporter.logMessage.
	 */
	final void dismissBlockingMessage() {
		try {
			String messageText = messageInput.getText().toString();
			String showMessage = "";
			if (FormatUtils.isBlankString(messageText)) {
				showMessage = getString(R.string.service_desk__input_error__empty_message);
			} else if ((wheelView == null) || (!DriverSettings.getInstance().isRoutesLoaded())) {
				showMessage = getString(R.string.service_desk__input_error__no_selected_category);
			} else {
				int desiredNumber = toggleBackgroundColor();
				sendMessage(desiredNumber, messageText);
				return;
			}
			onError2(showMessage);
		} catch (Exception e) {
			ErrorReporter.logMessage(e.getMessage());
		}
	}

	/**
	 * Reads the route at the wheel's current position from the DriverSettings route list and
	 * returns its number, which sendMessage sends as id_class. For example, position 2 picks the
	 * third stored ZoneInfo.
	 */
	private int toggleBackgroundColor() {
		ZoneInfo selectedTopic = (ZoneInfo) DriverSettings.getInstance().getRoutes().elementAt(wheelView.getCurrentItem());
		return selectedTopic.number;
	}

	/**
	 * Builds the ticket body as key=value lines. create_datetime is the current time formatted as
	 * dd.MM.yyyy HH:mm:ss in GMT. message and chain_comment pass through
	 * FormatUtils.escapeNewlines, because in this line-based body a raw line break would end the
	 * field early.
	 */
	private void sendMessage(int selectedTopicId, String messageText) {
		Calendar calendar = GregorianCalendar.getInstance();
		SimpleDateFormat createDateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		createDateTimeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		String versionName = AppVersion.getVersionName(this);
		StringBuilder messgeObuilder = new StringBuilder();

		messgeObuilder.append("product_type=1").append('\n')
				.append("ver=1").append('\n')
				.append("member_type=2").append('\n')
				.append("id_member=").append(DriverSettings.connectTimeout).append('\n')
				.append("create_datetime=").append(createDateTimeFormat.format(calendar.getTime())).append('\n')
				.append("id_class=").append(selectedTopicId).append('\n')
				.append("message=").append(FormatUtils.escapeNewlines(messageText)).append('\n')
				.append("chain_comment=").append(FormatUtils.escapeNewlines(versionName + "\ntaxi;android;driver\n")).append('\n');
		// order_ident is added only while the service state is an OrderState and the taxometer has
		// a non-blank order id.
		AppState controlStats = ServiceProxy.getInstance().getControlStats();
		if (controlStats != null && controlStats instanceof OrderState) {
			String orderId = TaxometerController.getInstance().getOrderId();
			if (!FormatUtils.isBlankString(orderId)) {
				// Only an id with exactly one colon and a non-blank part after it is used. For id
				// abc:42, maxRetries 7 and pollInterval 3, the line is order_ident=7_3_42. Any
				// other form adds nothing.
				String[] parts = orderId.split(":");
				if (parts.length == 2 && !FormatUtils.isBlankString(parts[1])) {
					messgeObuilder.append("order_ident=").append(String.format("%d_%d_%s", DriverSettings.maxRetries, DriverSettings.pollInterval, parts[1])).append('\n');
				}
			}
		}
		messgeObuilder.append("peer_id=").append(DriverSettings.maxRetries).append('\n')
				.append("peer_id_domain=").append(DriverSettings.pollInterval).append('\n');

		// Posted to new_chain_and_ticket. The response goes to a ServiceDeskSendResponseHandler
		// bound to this activity.
		String apiUrl = String.format("http://%s/new_chain_and_ticket", DriverSettings.baseUrl);
		runDataRequest(apiUrl, messgeObuilder.toString(), new ServiceDeskSendResponseHandler(this));
	}

	/**
	 * Stores the list in DriverSettings as routes first, so toggleBackgroundColor later reads the
	 * same list the wheel shows. The adapter is replaced only when routes count as loaded, but the
	 * progress area is hidden and the wheel shown either way.
	 */
	private void showCategories(Vector categories) {
		DriverSettings.getInstance().setRoutes(categories);
		if (DriverSettings.getInstance().isRoutesLoaded()) {
			ZoneInfo[] values = new ZoneInfo[categories.size()];
			// toArray fills the preallocated ZoneInfo array, so every element of categories must
			// be a ZoneInfo or toArray throws ArrayStoreException.
			ArrayWheelAdapter<ZoneInfo> categoryAdapter = new ServiceDeskSelectionAdapter(this, this, (ZoneInfo[]) categories.toArray(values));
			categoryAdapter.setItemResource(R.layout.vwheel_item_wo_divider);
			categoryAdapter.setItemTextResource(R.id.text);
			categoryAdapter.setEmptyItemEnabled(true);
			wheelView.setViewAdapter(categoryAdapter);
		}
		setViewVisibility(progressContainer, View.GONE);
		setViewVisibility(topicSelectorView, View.VISIBLE);
	}

	// Lets the response handler pass the loaded categories to the private method.
	static void deliverCategories(SeviceDeskActivity activity, Vector categories) {
		activity.showCategories(categories);
	}

	/**
	 * Each call adds its own ServiceDeskRefreshTask to uiHandler, to run 5000 ms later.
	 */
	final void scheduleReload() {
		uiHandler.postDelayed(new ServiceDeskRefreshTask(this), 5000);
	}

	@Override
	protected void handleServiceMessage(Message2 aMsg) {
		// Command 49 carries a Boolean. True rebuilds the wheel from the routes already stored in
		// DriverSettings and reveals it, false schedules another load. All other commands go to
		// the base handler.
		switch (aMsg.command) {
			case 49: {
				Boolean loaded = (Boolean) aMsg.payload;
				if (loaded) {
					if (DriverSettings.getInstance().isRoutesLoaded()) {
						Vector routes = DriverSettings.getInstance().getRoutes();
						ZoneInfo[] values = new ZoneInfo[routes.size()];
						ArrayWheelAdapter<ZoneInfo> tmpAdapter = new ServiceDeskWheelAdapter(this, this, (ZoneInfo[]) routes.toArray(values));
						tmpAdapter.setItemResource(R.layout.vwheel_item_wo_divider);
						tmpAdapter.setItemTextResource(R.id.text);
						tmpAdapter.setEmptyItemEnabled(true);
						wheelView.setViewAdapter(tmpAdapter);
					}
					setViewVisibility(progressContainer, View.GONE);
					setViewVisibility(topicSelectorView, View.VISIBLE);
				} else {
					scheduleReload();
				}
			}
			break;
			default:
				super.handleServiceMessage(aMsg);
		}

	}
}
