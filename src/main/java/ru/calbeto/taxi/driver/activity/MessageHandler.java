/*
 * Handler that forwards every message to the activity's handleHandlerMessage; built without a
 * Looper argument, it uses the looper of the thread that constructs it.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final ActivityBase activity;

    MessageHandler(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.handleHandlerMessage(message);
    }
}
