/*
 * Dialog button listener that starts the runtime permission request for the stored permissions and
 * request code, using ActivityCompat on the owning activity.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestDialogListener implements DialogInterface.OnClickListener
{
    final ActivityBase activity;
    final boolean dismissOnClick; final String[] permissions; final int requestCode;

    PermissionRequestDialogListener(ActivityBase activityBase, boolean z, String[] strArr, int i) {
        this.activity = activityBase;
        this.dismissOnClick = z;
        this.permissions = strArr;
        this.requestCode = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed here only when the flag is false. When it is true, the dialog
        // stays open while the system permission prompt appears.
        if (!this.dismissOnClick) {
            dialog.dismiss();
        }
        // The answer comes back later through the activity's onRequestPermissionsResult with this
        // same requestCode.
        ActivityCompat.requestPermissions(this.activity.asActivity(), this.permissions, this.requestCode);
    }
}
