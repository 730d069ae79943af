/*
 * Runnable that dismisses the given AlertDialog only while it is showing and its window still has
 * a window manager. Failures become log entries or error reports instead of escaping run.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.Window;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class DialogDismissRunnable implements Runnable {
    final ActivityBase activity;
    final android.support.v7.app.AlertDialog dialog;
    android.support.v7.app.AlertDialog actualDialog;

    DialogDismissRunnable(ActivityBase activityBase, android.support.v7.app.AlertDialog rVar) {
        this.activity = activityBase;
        this.dialog = rVar;
        this.actualDialog = this.dialog;
    }

    @Override
    public void run() {
        // str starts as the generic text. The IllegalStateException branch replaces it with the
        // "(is)" variant before reporting, and the general branch reports the original text.
        String str = "Ошибка при закрытии диалога";
        try {
            // These checks skip a dialog that is already closed or whose window is gone, so
            // calling run more than once does no harm.
            if (this.actualDialog != null && this.actualDialog.isShowing()) {
                Window window = this.actualDialog.getWindow();
                if (!(window == null || window.getWindowManager() == null)) {
                    this.actualDialog.dismiss();
                }
            }
        } catch (IllegalStateException e) {
            str = "Ошибка при закрытии диалога (is)";
            ErrorReporter.reportError(str, e);
        } catch (IllegalArgumentException e2) {
            AppLog.logErrorException("Ошибка при закрытии диалога (iae)", e2);
        } catch (Exception e3) {
            ErrorReporter.reportError(str, e3);
        }
    }
}
