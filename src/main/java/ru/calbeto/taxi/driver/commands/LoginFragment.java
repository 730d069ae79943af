/*
 * Login screen that collects login, password and servers text and hands them to a TextHolder
 * presenter. The presenter decides which fields are required and which are masked. updateButtons
 * highlights register while a required field is blank and connect otherwise. Credentials reach
 * submitLogin from the connect button, from a command 57 message, or from an SMS decoded by
 * SmsReceiver, which stays registered from onCreate to onDestroy. The servers field is hidden when
 * tariffs are ready.
 */
package ru.calbeto.taxi.driver.commands;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.event.LoginMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.view.TextHolder;

public class LoginFragment extends BaseFragment {

    /**
     * Supplies the initial field texts and the per-field required and masked flags, and receives
     * the submitted values. It must be set before onCreateView.
     */
    TextHolder presenter;
    TextView loginField;
    TextView passwordField;

    View registerButton;
    View connectButton;
    /**
     * Set in onCreateView from DriverSettings.isTariffReady; when true, the servers field is gone
     * and is neither checked nor submitted.
     */
    boolean serversHidden;
    TextView serversField;
    SmsReceiver smsReceiver;

    public LoginFragment() {
    }

    public LoginFragment(TextHolder presenter) {
        registerPending = false;
        setPresenter(presenter);

    }

    /**
     * Register is selected when any required field is blank: login when presenter.isEnabled,
     * password when isVisible, servers when shown and isChecked. The disable_sr setting forces
     * connect to be selected. It reads the views, so it only works after onCreateView.
     */
    final void updateButtons() {
        if ((
                presenter.isEnabled() && FormatUtils.isBlankString(loginField.getText().toString())
                        || presenter.isVisible() && FormatUtils.isBlankString(passwordField.getText().toString())
                        || !serversHidden && presenter.isChecked() && FormatUtils.isBlankString(serversField.getText().toString()))
                && !DriverSettings.getInstance().getBooleanSetting(getActivity(), "disable_sr", false)) {
            if (registerButton != null) {
                registerButton.setSelected(true);
            }
            if (connectButton != null) {
                connectButton.setSelected(false);
            }
        } else {
            if (registerButton != null) {
                registerButton.setSelected(false);
            }
            if (connectButton != null) {
                connectButton.setSelected(true);
            }
        }
    }

    /**
     * Sends message 53 with the servers text; failures are logged and reported, not thrown.
     */
    final void sendServerRequest() {

        try {
            MessageSender.send(new Message2(53, serversField.getText().toString()));
        } catch (Exception e) {
            AppLog.logException(e);
            ErrorReporter.logMessage(e.getMessage());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_v2, null);
        LoginTextWatcher loginTextWatcher = new LoginTextWatcher(this);
        loginField = (TextView) v.findViewById(R.id.login);
        passwordField = (TextView) v.findViewById(R.id.password);
        serversHidden = DriverSettings.getInstance().isTariffReady();
        serversField = (TextView) v.findViewById(R.id.servers);
        if (serversHidden) {
            serversField.setVisibility(View.GONE);
        }

        loginField.setText(presenter.getText3());
        // The same presenter flag that makes a field required leaves it unmasked; a cleared flag
        // masks the field as a password.
        if (!presenter.isEnabled()) {
            loginField.setInputType(TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT);
        }

        passwordField.setText(presenter.getHint());
        if (!presenter.isVisible()) {
            passwordField.setInputType(TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT);
        }

        if (!serversHidden) {
            serversField.setText(presenter.getTitle());
            if (!presenter.isChecked()) {
                serversField.setInputType(TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT);
            }
        }
        loginField.addTextChangedListener(loginTextWatcher);
        passwordField.addTextChangedListener(loginTextWatcher);
        // The watcher is attached even to a hidden servers field.
        serversField.addTextChangedListener(loginTextWatcher);

        connectButton = v.findViewById(R.id.connect_button);
        connectButton.setOnClickListener(new ConnectClickListener(this));


        registerButton = v.findViewById(R.id.register);
        if (registerButton != null) {
            // With disable_sr set, the register button is removed and gets no listener.
            if (DriverSettings.getInstance().getBooleanSetting(getActivity(), "disable_sr", false)) {
                registerButton.setVisibility(View.GONE);
            } else {
                registerButton.setOnClickListener(new RegisterClickListener(this));
            }
        }


        // Runs after the fields hold the presenter's texts, so the initial highlight matches them.
        updateButtons();


        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsReceiver = new SmsReceiver(this);
        // Registered on the activity, so onDestroy must unregister it; the null check there
        // prevents a second unregister.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }

    public void setPresenter(TextHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean handleMessage(Message2 message) {
        // Message 57 is a LoginMessage whose login and password replace the fields before logging
        // in; the servers field keeps its text.
        if (message.command == 57) {
            LoginMessage msg = (LoginMessage) message;
            loginField.setText(msg.getLogin());
            passwordField.setText(msg.getPassword());
            submitLogin();
        }
        return super.handleMessage(message);
    }

    @Override
    public void relayoutView() {
        super.relayoutView();
    }

    /**
     * Login text goes to setText2, password to setHint, and servers to setTitle only when shown;
     * clear runs last, after all values are stored.
     */
    protected void submitLogin() {
        presenter.setText2(loginField.getText());
        presenter.setHint(passwordField.getText());
        if (!serversHidden) {
            presenter.setTitle(serversField.getText());
        }
        presenter.clear();
    }
}
