package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.messaging.ConnectionListener;
import ru.calbeto.taxi.driver.app.status.StatusView;
import ru.calbeto.taxi.driver.ui.IntentLauncher;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.util.CommandData;

/**
 * Screen operations the taxometer controller calls; it also launches intents through
 * IntentLauncher.
 */
public interface OrderView extends IntentLauncher {
    StatusView getStatusView(OrderRecord order);

    void showMessage(byte level, String message);

    void showMessageWithCode(byte level, String message, byte code);

    void showPoint(int latitude, double north, double south, int east);

    /**
     * The listener gets connection changes; ConfirmCallback acts only on connected.
     */
    void showDialog(int id, CommandData items, String message, ConnectionListener listener);

    /**
     * Mask plus separate enabled flags for left and right buttons.
     */
    void setButtons(int mask, boolean leftEnabled, boolean rightEnabled);

    void showTimedMessage(long durationMs, String message);

    void addOrderRow(String label, OrderRecord firstColumn, int weight, double defaultValue, double padding, double labelWidth);

    void setProgress(int progress);

    void addItem(OptionsGroup alignment);

    void setStatus(int value);

    void setMode(int value);

    void setVisibility(int visible);

    void setTitle2(String title);

    void setSubtitle(String subtitle);

    boolean isBusy();

    void showProgress();

    void hideProgress();

    /**
     * Closes the screen.
     */
    void finishScreen();
}
