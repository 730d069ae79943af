/*
 * Contract for the parts acting for the service. The show methods put text or notifications in
 * front of the user, and the send methods pass on answers, cancel requests, resets and the last
 * location. The remaining methods cover sounds, option dialogs, online checks and the connection
 * state.
 */
package ru.calbeto.core;

import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.util.SoundManager;

/**
 * What the service offers the parts of the app that act on its behalf: messages for the user,
 * signals, dialog answers and the connection state.
 */
public interface ServiceCallbacks {
    void showInfo(String text);

    void showWarning(String text);

    void showError(String text);

    void showStatus(String text);

    void showStatusText(String text);

    void showStatusMessage(String text);

    void showPriorityNotification(String title, String text, int icon);

    void playSignal(int signalId);

    SoundManager getSoundSignals();

    void addItem(OptionsGroup item);

    void closeDialog(OptionsGroup dialog);

    /**
     * Dialog ids are bytes, while command answers carry an int message id.
     */
    void sendDialogAnswer(byte dialogId, String buttonCaption);

    void sendCommandAnswer(int messageId);

    void sendCancelRequest(String cancelText);

    void sendReset(int source);

    void sendLastLocation();

    void setAddressLocation(String address, double latitude, double longitude);

    void startOnlineCheck();

    void onTaximeterUiRequested();

    boolean isUpdating();

    void resetConnectionState();
}
