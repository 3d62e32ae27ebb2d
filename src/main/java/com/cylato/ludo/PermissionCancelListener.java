/*
 * Closes the permission dialog without requesting location permission.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class PermissionCancelListener
  implements DialogInterface.OnClickListener
{
  final BluetoothDeviceListActivity activity;

  PermissionCancelListener(BluetoothDeviceListActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
