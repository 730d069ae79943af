/*
 * Dialog button listener that sends a ListMessage through the service handler and then dismisses
 * the dialog. The message carries the stored request code, the permissions and an empty results
 * array.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.event.ListMessage;
import ru.calbeto.taxi.driver.service.ServiceProxy;

class PermissionGrantDialogListener implements DialogInterface.OnClickListener {
    final ActivityBase activity;
    final int requestCode;
    final String[] permissions;

    PermissionGrantDialogListener(ActivityBase activityBase, int i, String[] strArr) {
        this.activity = activityBase;
        this.requestCode = i;
        this.permissions = strArr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The results array has length 0, so the permission list goes out with no per-permission
        // result next to it.
        ServiceProxy.getInstance().sendHandlerMessage(new ListMessage(this.requestCode, this.permissions, new int[0]));
        dialog.dismiss();
    }
}
