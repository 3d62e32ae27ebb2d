package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Button handler that only closes its dialog.
 */
class DismissDialogListener3
  implements DialogInterface.OnClickListener
{
  final BluetoothDeviceListActivity activity;

  DismissDialogListener3(BluetoothDeviceListActivity paramBluetoothDeviceListActivity)
  {
    this.activity = paramBluetoothDeviceListActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
