package ru.calbeto.taxi.driver.commands;

import android.app.Dialog;

import ru.calbeto.taxi.driver.util.AppLog;

class DialogDismissTask implements Runnable {
    final ConnectedFragment fragment;
    final Dialog dialog;

    /**
     * The dialog is taken from the fragment at construction. If the fragment opens another dialog
     * later, this task never dismisses it.
     */
    DialogDismissTask(ConnectedFragment fragment) {
        this.fragment = fragment;
        this.dialog = fragment.waitingDialog;
    }

    @Override
    public void run() {
        try {
            if (dialog == null)
                return;
            // Dismisses only a dialog that is still showing and only while isDetached() is false. Errors
            // are logged, not thrown.
            if (dialog.isShowing() && !fragment.isDetached())
                dialog.dismiss();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
