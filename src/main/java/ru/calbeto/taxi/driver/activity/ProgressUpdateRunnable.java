/*
 * Self-rescheduling runnable that advances a ProgressBar by one step and posts itself again on the
 * same Handler one second later, so it keeps ticking until it is removed from that handler.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Handler;
import android.widget.ProgressBar;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class ProgressUpdateRunnable implements Runnable {
    final ActivityBase activity; final Handler handler; final ProgressBar progressBar;

    ProgressUpdateRunnable(ActivityBase activityBase, ProgressBar progressBar, Handler handler) {
        this.activity = activityBase;
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            this.progressBar.setProgress(this.progressBar.getProgress() + 1);
            // Because the same instance is reposted, handler.removeCallbacks(this) stops the loop.
            // An exception before this line also ends it, since the exception is reported and
            // nothing is reposted.
            this.handler.postDelayed(this, 1000);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обновлении прогресса диалога", e);
        }
    }
}
