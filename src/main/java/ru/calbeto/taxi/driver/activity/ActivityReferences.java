/*
 * Shows the referral screen and keeps its texts in the ServiceAction returned by
 * ServiceProxy.getGrcData(). On resume it registers for service messages and either runs that
 * ServiceAction or, if it is already ready, calls sendResponse on it. Messages 62 and 64 hide the
 * progress view and fill the three text views from the ServiceAction; message 62 first stores the
 * texts it carries. Message 65 reports an error and closes the screen. The menu opens the friends'
 * statuses screen, or asks for contacts permission and opens the contact selector once message 60
 * grants it.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import ru.calbeto.event.ListMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.ReferencesMessage;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.progress.ServiceAction;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.utils.ShareUtils;

public class ActivityReferences extends ActivityBase {

	/**
	 * Filled from the ServiceAction's title, message and command texts when message 62 or 64
	 * arrives.
	 */
	TextView conditionView;
	TextView descriptionView;
	View progressView;
	TextView promoCodeView;
	/**
	 * Request code returned by askForPermissions. It stays 0 until the SMS item is first chosen
	 * and is compared with the count field of each message 60.
	 */
	private int requestId = 0;

	/**
	 * Asks for the contacts (message 59); the answer (60) with this request code opens the
	 * contact selector.
	 */
	private void requestContacts() {
		requestId = askForPermissions(new String[]{Manifest.permission.READ_CONTACTS}, R.string.request_permission_for__contacts);
	}

	private void openContactSelector() {
		Intent intent = new Intent(this, ActivityContactSelector.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Shares the ServiceAction's cancel text through ShareUtils, or an empty string if there is no
	 * ServiceAction; any exception is shown to the user instead of being thrown.
	 */
	final void toggleBackgroundColor() {
		try {
			ServiceAction grc = ServiceProxy.getInstance().getGrcData();
			ShareUtils.shareText(this, grc == null ? "" : grc.getCancelText());
		} catch (Exception ex) {
			ErrorReporter.showError(this, ex);
		}
	}

	@Override
	protected void handleServiceMessage(final Message2 message) {
		// Cases that return skip the base handler; case 60 and unknown commands break out of the
		// switch and still reach super.handleServiceMessage.
		switch (message.command) {
		case 65:
		{
			// The payload is an error text: it is shown, stored in the ServiceAction with setData,
			// and then the screen closes.
			onError2((String) message.payload);
			ServiceAction grc = ServiceProxy.getInstance().getGrcData();
			if (grc != null) {
				grc.setData((String) message.payload);
			}
			finish();
		}
			return;
		case 60: {
			ListMessage lm = (ListMessage) message;
			// Answers to other permission requests carry a different code and are ignored here.
			if (lm.count == requestId) {
				// access is granted only if every result is zero
				boolean ok = false;
				// Example: ids {0, 0} opens the selector; {0, -1}, an empty array or null shows
				// the no-access error.
				if (lm.ids != null && lm.ids.length > 0) {
					ok = true;
					for (int i = 0; i < lm.ids.length; i++) {
						if (lm.ids[i] != 0) {
							ok = false;
							break;
						}
					}
				}
				if (ok) {
					openContactSelector();
				} else {
					onError2("Невозможно отправить SMS - нет доступа");
				}
			}
		}
			break;
		case 62:
		{
			ReferencesMessage nm = (ReferencesMessage) message;
			setViewVisibility(progressView, View.GONE);
			ServiceAction grc = ServiceProxy.getInstance().getGrcData();
			if (grc != null) {
				// The texts are stored in the shared ServiceAction, and the views read them back
				// from it, so message 64 can show them without reading the message.
				grc.setTexts(nm.title, nm.message, nm.okText,
						nm.cancelText, nm.commandText);
				descriptionView.setText(grc.getTitle());
				conditionView.setText(grc.getMessage());
				promoCodeView.setText(grc.getCommand());
			}
		}
			return;
		case 64:
		{
			setViewVisibility(progressView, View.GONE);
			ServiceAction grc = ServiceProxy.getInstance().getGrcData();
			if (grc != null) {
				descriptionView.setText(grc.getTitle());
				conditionView.setText(grc.getMessage());
				promoCodeView.setText(grc.getCommand());
			}
		}
			return;
		default:
			break;
		}
		super.handleServiceMessage(message);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_references;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.references_title);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		// The progress view stays visible until message 62 or 64 arrives.
		progressView = findViewById(R.id.initProgress);
		setViewVisibility(progressView, View.VISIBLE);
		descriptionView = (TextView) findViewById(R.id.tvDescription);
		conditionView = (TextView) findViewById(R.id.tvCondition);
		promoCodeView = (TextView) findViewById(R.id.tvPromoCode);
		View btn = findViewById(R.id.btnFrends);
		if (btn != null)
			btn.setOnClickListener(new ReferencesClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem item;
		item = menu
				.add(Menu.NONE, 8000, Menu.NONE,
						R.string.references__friends_status);
		item.setIcon(R.drawable.ic_friends_status);
		// Item 8000 (friends' statuses) is always in the action bar; item 8001 has no
		// show-as-action flag and stays in the overflow menu.
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 8001, Menu.NONE, R.string.references__send_sms);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addListener in onResume; the listener is removed only here, not on pause.
		ServiceProxy.getInstance().removeListener(uiHandler, false);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == 8001) {
			// The contact selector is not opened here; it opens only when message 60 answers with
			// this request's code.
			requestContacts();
			return true;
		}
		if (item.getItemId() == 8000) {
			try {
				ServiceProxy.getInstance().getGrcData();
				Intent intent = new Intent(this,
						ActivityReferences_FriendsStatuses.class);
				startActivity(intent);
			} catch (Exception ex) {
				ErrorReporter.showError(this, ex);

			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceProxy.getInstance().addListener(uiHandler);
		ServiceAction grc = ServiceProxy.getInstance().getGrcData();
		if (grc != null) {
			// A ServiceAction that is not ready yet is executed; a ready one calls sendResponse
			// instead of running again.
			if (!grc.isReady()) {
				grc.execute();
			} else {
				grc.sendResponse();
			}
		}
	}

}
