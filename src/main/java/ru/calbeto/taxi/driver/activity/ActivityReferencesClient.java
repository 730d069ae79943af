/*
 * Client variant of the referral screen: it follows the same message flow as the driver screen,
 * but keeps its texts in the ServiceAction returned by ServiceProxy.getGrcCache(). On resume it
 * registers for service messages and either executes that ServiceAction or calls sendResponse on
 * it. Messages 62 and 64 hide the progress view and fill the texts, and message 65 shows an error
 * and closes. The SMS menu item asks for contacts permission, and message 60 then opens
 * ActivityContactSelector_ReferencesClient.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.content.Intent;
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

public class ActivityReferencesClient extends ActivityBase {

	/**
	 * Set from the cached ServiceAction's title, message and command texts by messages 62 and 64.
	 */
	TextView conditionView;
	TextView descriptionView;
	View progressView;
	TextView promoCodeView;
	/**
	 * Request code returned by askForPermissions, checked against the count field of message 60;
	 * it is 0 before the first request.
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
		Intent intent = new Intent(this,
				ActivityContactSelector_ReferencesClient.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Shares the cached ServiceAction's cancel text, or an empty string if there is none; any
	 * failure is shown with ErrorReporter.
	 */
	final void toggleBackgroundColor() {
		try {
			ServiceAction grc = ServiceProxy.getInstance().getGrcCache();
			ShareUtils.shareText(this, grc == null ? "" : grc.getCancelText());
		} catch (Exception ex) {
			ErrorReporter.showError(this, ex);
		}
	}

	@Override
	protected void handleServiceMessage(final Message2 message) {
		// Cases 65, 62 and 64 return and bypass the base handler; case 60 and other commands fall
		// through to super.handleServiceMessage.
		switch (message.command) {
		case 65: {
			// Shows the payload as an error, stores it in the cached ServiceAction with setData,
			// then closes the screen.
			onError2((String) message.payload);
			ServiceAction grc = ServiceProxy.getInstance().getGrcCache();
			if (grc != null) {
				grc.setData((String) message.payload);
			}
			finish();
		}
			return;
		case 60: {
			ListMessage lm = (ListMessage) message;
			// A different code means the answer belongs to another request, so nothing happens.
			if (lm.count == requestId) {
				// access is granted only if every result is zero
				boolean ok = false;
				// Example: ids {0} opens the selector; {-1}, {0, -1}, an empty array or null leads
				// to the no-access error.
				if (lm.ids != null && lm.ids.length>0) {
					ok = true;
					for(int i=0;i<lm.ids.length; i++) {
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
		case 62: {
			ReferencesMessage nm = (ReferencesMessage) message;
			setViewVisibility(progressView, View.GONE);
			ServiceAction grc = ServiceProxy.getInstance().getGrcCache();
			if (grc != null) {
				// The received texts are saved in the cached ServiceAction before display, so
				// message 64 can later show them from there.
				grc.setTexts(nm.title, nm.message, nm.okText,
						nm.cancelText, nm.commandText);
				descriptionView.setText(grc.getTitle());
				conditionView.setText(grc.getMessage());
				promoCodeView.setText(grc.getCommand());
			}
		}
			return;
		case 64: {
			setViewVisibility(progressView, View.GONE);
			ServiceAction grc = ServiceProxy.getInstance().getGrcCache();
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
		return R.layout.activity_references_clients;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.references_client_title);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		// The progress view stays visible until message 62 or 64 hides it.
		progressView = findViewById(R.id.initProgress);
		setViewVisibility(progressView, View.VISIBLE);
		descriptionView = (TextView) findViewById(R.id.tvDescription);
		conditionView = (TextView) findViewById(R.id.tvCondition);
		promoCodeView = (TextView) findViewById(R.id.tvPromoCode);
		View btn = findViewById(R.id.btnFrends);
		if (btn != null)
			btn.setOnClickListener(new ReferencesClientClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// No friends' statuses item, unlike ActivityReferences; only the SMS to contacts.
		menu.add(Menu.NONE, 8001, Menu.NONE, R.string.references__send_sms);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Undoes the addListener call made in each onResume.
		ServiceProxy.getInstance().removeListener(uiHandler, false);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == 8001) {
			// The selector opens only after message 60 returns this request's code with every
			// result zero.
			requestContacts();
			return true;
		}
		// This menu adds no item 8000, so this branch runs only if some other code adds an item
		// with that id.
		if (item.getItemId() == 8000) {
			try {
				ServiceProxy.getInstance().getGrcCache();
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
		ServiceAction grc = ServiceProxy.getInstance().getGrcCache();
		if (grc != null) {
			// Not ready: execute the ServiceAction; ready: call sendResponse instead of executing
			// it again.
			if (!grc.isReady()) {
				grc.execute();
			} else {
				grc.sendResponse();
			}
		}
	}

}
