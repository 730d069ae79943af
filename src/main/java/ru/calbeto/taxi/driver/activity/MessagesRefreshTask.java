/*
 * Runnable that calls the messages activity's toggleBackgroundColor and logs any exception so that
 * it does not escape whatever runs the task.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.AppLog;

class MessagesRefreshTask implements Runnable {

    final SeviceDeskMessagesActivity activity;

    MessagesRefreshTask(SeviceDeskMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.toggleBackgroundColor();
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

}
