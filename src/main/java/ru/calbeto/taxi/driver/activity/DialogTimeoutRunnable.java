/*
 * Waits a given number of seconds on whatever thread runs it, then cancels the dialog that was the
 * activity's waitingDialog when this object was built; failures are only logged.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Dialog;

import ru.calbeto.taxi.driver.util.AppLog;

class DialogTimeoutRunnable implements Runnable {
    final ActivityBase activity;
    final int seconds;
    final Dialog dialog;
    final int timeoutMs;

    DialogTimeoutRunnable(ActivityBase activity, int seconds) {
        this.activity = activity;
        this.seconds = seconds;
        // Captured now, so a later change to waitingDialog does not change which dialog gets
        // cancelled.
        this.dialog = this.activity.waitingDialog;
        this.timeoutMs = this.seconds * 1000;
    }

    @Override
    public void run() {
        try {
            Object lock = new Object();
            synchronized(lock) {
                // The lock is local and never notified, so this acts as a sleep of up to
                // timeoutMs, e.g. 3 seconds gives 3000 ms; an interrupt skips the cancel and goes
                // to the log.
                lock.wait((long)(this.timeoutMs));
            }

            this.dialog.cancel();
        } catch (Exception e) {
            AppLog.logException(e);
        }

    }
}
