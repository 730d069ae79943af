/*
 * Reads an incoming SMS broadcast, parses its text into settings with
 * MainActivity.parseEncodedSettings, and copies them into the owning LoginFragment's login,
 * password and server fields, then submits the login. Settings are read by position: a masking
 * flag at 1, 3 and 5 and a value at 2, 4 and 6, for login, password and servers in turn. The
 * server pair is used only while the fragment's server field is shown.
 */
package ru.calbeto.taxi.driver.commands;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import java.util.Vector;

import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.util.FormatUtils;

class SmsReceiver extends BroadcastReceiver {
    /**
     * Fragment whose fields this receiver writes and whose submitLogin it calls.
     */
    final LoginFragment owner;

    SmsReceiver(LoginFragment loginFragment) {
        owner = loginFragment;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // Bodies of all PDUs are appended in order, so a message split into several parts is
        // parsed as one string.
        String smsBody = "";
        Bundle bundle = arg1.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] smsMsg = new SmsMessage[pdus.length];
            for (int i = 0; i < smsMsg.length; i++) {
                smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                smsBody += smsMsg[i].getMessageBody().toString();
            }
            // Fill the login fields from the received settings and log in once all required ones are set
            Vector settings = MainActivity.parseEncodedSettings(smsBody);
            if (settings != null && settings.size() > 1) {
                // A flag of "1", in any case, masks the field as a password; any other value shows
                // it as plain text.
                if (((String) settings.elementAt(1)).equalsIgnoreCase("1")) {
                    owner.loginField.setInputType(TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT);
                } else {
                    owner.loginField.setInputType(TYPE_CLASS_TEXT);
                }
                // An empty value keeps the field's current text, so a message can change only the
                // masking.
                if (!FormatUtils.isEmptyString((String) settings.elementAt(2))) {
                    owner.loginField.setText((String) settings.elementAt(2));
                }

                if (((String) settings.elementAt(3)).equalsIgnoreCase("1")) {
                    owner.passwordField.setInputType(TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT);
                } else {
                    owner.passwordField.setInputType(TYPE_CLASS_TEXT);
                }
                if (!FormatUtils.isEmptyString((String) settings.elementAt(4))) {
                    owner.passwordField.setText((String) settings.elementAt(4));
                }

                // With servers hidden, entries 5 and 6 are skipped and the server field stays
                // untouched.
                if (!owner.serversHidden) {

                    if (((String) settings.elementAt(5)).equalsIgnoreCase("1")) {
                        owner.serversField.setInputType(TYPE_TEXT_VARIATION_PASSWORD | TYPE_CLASS_TEXT);
                    } else {
                        owner.serversField.setInputType(TYPE_CLASS_TEXT);
                    }
                    if (!FormatUtils.isEmptyString((String) settings.elementAt(6))) {
                        owner.serversField.setText((String) settings.elementAt(6));
                    }
                }
                // a message that names a server logs in by itself only with the login and password it gives
                boolean serverGiven = !owner.serversHidden && !FormatUtils.isEmptyString((String) settings.elementAt(6));
                // For example, with servers hidden and a message giving login "a" and password
                // "b", both fields are filled and login is submitted. If the message names a
                // server but leaves the login empty, the login text already in the field is not
                // enough, and nothing is submitted.
                if (!FormatUtils.isEmpty(owner.loginField.getText()) && !FormatUtils.isEmpty(owner.passwordField.getText())
                        && (owner.serversHidden || !FormatUtils.isEmpty(owner.serversField.getText()))
                        && (!serverGiven || (!FormatUtils.isEmptyString((String) settings.elementAt(2))
                                && !FormatUtils.isEmptyString((String) settings.elementAt(4))))) {
                    owner.submitLogin();
                }
            }
        }
    }
}
