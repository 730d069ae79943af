/*
 * Lists the friends' statuses: the list adapter is set up on create, and on resume the screen
 * registers for service messages and calls stopService on the ServiceAction from getGrcData().
 * Message 63 hides the progress view and loads its friends into the adapter. If there is no
 * ServiceAction, the screen shows an error text and closes.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.ListView;
import ru.calbeto.event.FriendsMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.progress.ServiceAction;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class ActivityReferences_FriendsStatuses extends ActivityBase {

	ListView friendsListView;
	View progressView;
	FriendsStatusAdapter statusAdapter;


	@Override
	protected void handleServiceMessage(final Message2 message) {
		// Message 63 replaces the adapter's statuses and refreshes the list; every other command
		// goes to the base handler.
		switch (message.command) {
		case 63:
			FriendsMessage fm = (FriendsMessage) message;
			setViewVisibility(progressView, View.GONE);
			statusAdapter.setStatuses(fm.getFriends());
			statusAdapter.notifyDataSetChanged();
			break;
		default:
			super.handleServiceMessage(message);
			break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_references__friends_statuses;
	}

	@Override
	protected String getMainTitleText() {
		return getString(R.string.references__friends_status_title);
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	@Override
	protected void onAfterCreate() {
		progressView = findViewById(R.id.initProgress);
		friendsListView = (ListView) findViewById(R.id.list);
		statusAdapter = new FriendsStatusAdapter(this);
		friendsListView.setAdapter(statusAdapter);
	}

	@Override
	protected void onDestroy() {
		ServiceProxy.getInstance().removeListener(uiHandler, false);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceProxy.getInstance().addListener(uiHandler);
		// Without a ServiceAction the list could never be filled, so the screen reports it and
		// closes.
		ServiceAction grc = ServiceProxy.getInstance().getGrcData();
		if (grc == null) {
			onDebug(getString(R.string.references__friends_status__error));
			finish();
		} else {
			grc.stopService();
		}
	}

}
