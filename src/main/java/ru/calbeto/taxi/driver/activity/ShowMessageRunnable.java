/*
 * Runnable that shows its stored message through the activity's onError2 when run, logging any
 * exception so it does not escape run.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.AppLog;

class ShowMessageRunnable implements Runnable {
    final ActivityBase activity; final String message;

    ShowMessageRunnable(ActivityBase activityBase, String str) {
        this.activity = activityBase;
        this.message = str;
    }

    @Override
    public void run() {
        try {
            this.activity.onError2(this.message);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
