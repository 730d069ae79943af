/*
 * Runs a step-by-step registration driven by the RegistrationController from
 * ServiceProxy.getServiceResult(). On resume the activity takes that controller and calls
 * showView. Each message 52 carries a RegistrationView, and showStep builds one of five fragment
 * kinds for it and swaps it into frameContent. Service messages go first to the current fragment;
 * only those it does not handle, or any message once it is finished, reach the activity's own
 * switch. Messages 56 and 57 end the activity, with RESULT_CANCELED or with RESULT_OK and the
 * login data, and onDestroy aborts the controller.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.Vector;

import ru.calbeto.event.LoginMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.fieldtype.BaseFormFragment;
import ru.calbeto.taxi.driver.fieldtype.FieldTypeParser;
import ru.calbeto.taxi.driver.fieldtype.FieldsListFragment;
import ru.calbeto.taxi.driver.ui.fieldtype.FieldsListItem;
import ru.calbeto.taxi.driver.fieldtype.InputField;
import ru.calbeto.taxi.driver.fieldtype.PhotoPickerFragment;
import ru.calbeto.taxi.driver.fieldtype.SelfRegisterInitFragment;
import ru.calbeto.taxi.driver.fieldtype.TextFragment;
import ru.calbeto.taxi.driver.fieldtype.TextItem;
import ru.calbeto.taxi.driver.fieldtype.ValueInputFragment;
import ru.calbeto.taxi.driver.fieldtype.WebFragment;
import ru.calbeto.taxi.driver.fieldtype.WebItem;
import ru.calbeto.taxi.driver.messages2.FieldsListView;
import ru.calbeto.taxi.driver.messages2.FormField;
import ru.calbeto.taxi.driver.messages2.PhotoView;
import ru.calbeto.taxi.driver.messages2.RegistrationController;
import ru.calbeto.taxi.driver.messages2.RegistrationView;
import ru.calbeto.taxi.driver.messages2.SingleFieldView;
import ru.calbeto.taxi.driver.messages2.TextMessage;
import ru.calbeto.taxi.driver.messages2.ViewType;
import ru.calbeto.taxi.driver.messages2.WebMessage;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class ActivityRegister extends ActivityBase {

	/**
	 * The fragment shown last; it gets the first chance to handle each service message.
	 */
	BaseFormFragment currentFragment;

	/**
	 * Set on each onResume; null means there is no registration to run, and the activity finishes.
	 */
	RegistrationController registrationFlow;

	View waitView;

	/**
	 * Does nothing once the activity is finishing, so late step messages do not swap fragments.
	 */
	private void showFragment(final BaseFormFragment fragment) {
		if (!isFinishing()) {
			fragment.setPresenter(registrationFlow);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frameContent, fragment).commitAllowingStateLoss();
			currentFragment = fragment;
		}
	}

	private void showStep(final RegistrationView view) {
		// A null view means no step is available yet, so the registration is started and the start
		// fragment is shown.
		if (view == null) {
			toggleBackgroundColor();
			return;
		}
		updateTitles(view.getCaption(), "");

		// Only single-field steps force the keyboard open and resize the window; every other step
		// type leaves the window as it is.
		if (view.getViewType() == ViewType.singleField) {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
									| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
		switch (view.getViewType()) {
		case singleField:
			showSingleFieldStep(view);
			break;
		case fieldsList:
			showFieldsListStep(view);
			break;
		case textMessage:
			showTextMessageStep(view);
			break;
		case web:
			showWebStep(view);
			break;
		case photo:
			showPhotoStep(view);
			break;
		}
		// While the controller is busy, the wait overlay stays over the new step.
		if (registrationFlow != null && registrationFlow.isBusy()) {
			showBlockingMessage("");
		} else {
			dismissBlockingMessage();
		}
	}

	private void showPhotoStep(final RegistrationView view) {
		PhotoView pv = (PhotoView) view;
		PhotoPickerFragment pickerFragment = new PhotoPickerFragment(
				ActivityRegister.class);
		pickerFragment.setPhotoItem(new RegisterInfoPhotoInit(this, pv,
				new RegisterPhotoSubmitCallback(this, pv),
				new RegisterInfoDurationCallback(this, pv), pv));
		showFragment(pickerFragment);
	}

	private void showFieldsListStep(final RegistrationView view) {
		FieldsListView flv = (FieldsListView) view;

		// проверим, возможно поля того же шага пришли в новом
		// комплекте полей
		// и надо сохранить старые заполненные значения в новых полях
		RegistrationView prev = registrationFlow.getCurrentView();
		// Old values are copied only when the previous view is a fields list for the same step and
		// process.
		if (prev != null && prev instanceof FieldsListView
				&& prev.getStep() == flv.getStep()
				&& prev.getProcess() == flv.getProcess()) {
			for (FormField oldField : (Vector<FormField>) ((FieldsListView) prev).getFields()) {
				for (FormField newField : (Vector<FormField>) flv.getFields()) {
					// Ids are matched ignoring case, so an old field "Phone" with value "123"
					// fills a new field "phone"; new fields with no match keep their own values.
					if (oldField.getId().equalsIgnoreCase(newField.getId())) {
						newField.setValue(oldField.getValue());
					}
				}
			}
		}

		FieldsListFragment listFragment = new FieldsListFragment();
		listFragment.setItem(new FieldsListItem(flv.getCaption(), flv
				.getCancelText(), flv.getSuccessText(), flv.getFields(),
				new RegisterFieldsSubmitCallback(this, flv),
				new RegisterFormDurationCallback(this, flv),
				new RegisterEntrySubmitCallback(this, view)));
		showFragment(listFragment);
	}

	private void showSingleFieldStep(final RegistrationView view) {
		SingleFieldView flv = (SingleFieldView) view;
		ValueInputFragment inputFragment = new ValueInputFragment();
		inputFragment.setItem(new InputField(flv.getPrompt(), flv.getCancelText(),
				flv.getSuccessText(), flv.getHint(), FieldTypeParser.parse(flv
						.getValType()), flv.getValue(), flv.getId(),
				flv.getPrefix(), flv.getMask(),
				new RegisterFieldTextCallback(this, flv),
				new RegisterFieldDurationCallback(this, flv)));
		showFragment(inputFragment);
	}

	private void showTextMessageStep(final RegistrationView view) {
		TextMessage flv = (TextMessage) view;
		TextFragment textFragment = new TextFragment();
		textFragment.setItem(new TextItem(flv.getCancelText(),
				flv.getSuccessText(), flv.isHtml(), flv.getText(),
				new RegisterCountSubmitCallback(this, flv),
				new RegisterDurationSubmitCallback(this, flv)));
		showFragment(textFragment);
	}

	private void showWebStep(final RegistrationView view) {
		WebMessage flv = (WebMessage) view;
		WebFragment webFragment = new WebFragment();
		webFragment.setItem(new WebItem(flv.getCancelText(),
				flv.getSuccessText(), flv.getUrl(),
				new RegisterLimitSubmitCallback(this, flv),
				new RegisterCountSubmitCallbackAlt(this, flv)));
		showFragment(webFragment);
	}

	private void toggleBackgroundColor() {
		// Unlike showFragment, this uses a plain commit and does not set currentFragment, so the
		// previous step's fragment still gets the first chance at messages.
		registrationFlow.startRegistration();
		SelfRegisterInitFragment initFragment = new SelfRegisterInitFragment();
		initFragment.setPresenter(registrationFlow);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContent, initFragment)
				.commit();
	}

	@Override
	protected void handleServiceMessage(final Message2 message) {
		// Messages go to the activity only if there is no fragment, it has finished, or its
		// handleMessage returns false.
		if (currentFragment == null || currentFragment.isFinished()
				|| !currentFragment.handleMessage(message)) {

			// A closing activity ignores the rest of the messages.
			if (isFinishing() || destroyed) {
				return;
			}
			switch (message.command) {
			case 9:
				// a text for the user (a refused step, the server's error) is shown over the step
				onWarning2((String) message.payload);
				// Returning here keeps message 9 from reaching the base handler; cases 52, 56 and
				// 57 still do.
				return;
			case 52:
				showStep((RegistrationView) message.payload);
				break;
			case 56:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case 57: {
				Intent data = new Intent();
				LoginMessage ui = (LoginMessage) message;
				// The login and password from message 57 are returned to the caller as extras in
				// the result.
				data.putExtra("login", ui.getLogin());
				data.putExtra("'password", ui.getPassword());
				setResult(RESULT_OK, data);
				finish();
			}
				break;
			}
			super.handleServiceMessage(message);
		}

	}

	void showBlockingMessage(final String message) {
		// The message argument is not used; only the wait overlay is shown.
		setViewVisibility(waitView, View.VISIBLE);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register;
	}

	@Override
	protected String getMainTitleText() {
		return "";
	}

	@Override
	protected String getCommonTitleText() {
		return "";
	}

	void dismissBlockingMessage() {
		setViewVisibility(waitView, View.GONE);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitView = findViewById(R.id.frameWait);
		// Setting a click listener makes the overlay clickable, so touches that land on it while
		// it is visible are caught by it.
		waitView.setOnClickListener(new RegisterEmptyClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Stops the running registration before the listener is removed.
		if (registrationFlow != null)
			registrationFlow.abort();
		ServiceProxy.getInstance().removeListener(uiHandler, false);
		// Puts back the resize mode that single-field steps may have set on the window.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceProxy.getInstance().addListener(uiHandler);
		// The controller is fetched again on every resume; without one there is nothing to show.
		registrationFlow = ServiceProxy.getInstance().getServiceResult();

		if (registrationFlow == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// Asks the controller to show its current step.
			registrationFlow.showView();
		}
	}

}
