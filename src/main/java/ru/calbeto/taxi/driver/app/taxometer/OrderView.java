/*
 * Contract between the taxometer order logic and its screen: beyond IntentLauncher it offers
 * output calls such as dialogs, sounds, timed messages, status and title text and progress, two
 * command senders, a meter start call, and state queries such as isBusy and isOnline.
 * Implementations decide how each request is shown; the interface holds no state.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.messaging.ConnectionListener;
import ru.calbeto.taxi.driver.ui.IntentLauncher;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.util.CommandData;

public interface OrderView extends IntentLauncher {
    /**
     * The fare meter running for this order.
     */
    ru.calbeto.taxi.driver.app.fare.TaxometerController getCostSummary(OrderRecord order);

    void log(byte level, String message);

    void reportMismatch(byte code, String orderId, byte state);

    /**
     * This overload attaches a latitude, longitude and integer accuracy to the command; the one
     * below sends the command alone.
     */
    void sendCommand(int command, double latitude, double longitude, int accuracy);

    void sendCommand(int command);

    void showDialog(int id, CommandData items, String message, ConnectionListener listener);

    void alert(int sound, boolean vibrate, boolean flash);

    void playSound(int sound);

    void showTimedMessage(long durationMs, String message);

    void startTaxometer(String orderId, OrderRecord order, int pauseMillis, double minimumCost, double itemsCost, double waitingCost);

    void setProgress(int progress);

    void show(OptionsGroup screen);

    void setStatus(int value);

    void setMode(int value);

    void setVisibility(int visible);

    void setTitle2(String title);

    void setSubtitle(String subtitle);

    boolean isBusy();

    void showProgress();

    void hideProgress();

    /**
     * Asks the screen to finish the ride.
     */
    void requestFinish();

    boolean isOnline();

    void refresh();

    void call(String phone);

    void handleCashlessPayment();

    void sendMessage(String text);

    void setStatusText(int textId, String text);
}
