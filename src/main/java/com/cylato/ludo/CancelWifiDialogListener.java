/*
 * Negative button of the Wi-Fi failure dialog: it only dismisses the dialog, leaving Wi-Fi and the
 * app running as they are.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class CancelWifiDialogListener implements DialogInterface.OnClickListener {
    final WifiFailureListener owner;

    CancelWifiDialogListener(WifiFailureListener wifiFailureListener) {
        this.owner = wifiFailureListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
