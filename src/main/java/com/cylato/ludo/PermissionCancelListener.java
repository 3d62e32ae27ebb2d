package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Button handler that only closes its dialog.
 */
class PermissionCancelListener
  implements DialogInterface.OnClickListener
{
  final BluetoothDeviceListActivity activity;

  PermissionCancelListener(BluetoothDeviceListActivity paramBluetoothDeviceListActivity)
  {
    this.activity = paramBluetoothDeviceListActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
