/*
 * When the dialog's button is pressed, requests coarse location permission for the activity with
 * request code 1006. Android delivers the answer to that activity's onRequestPermissionsResult
 * under the same code.
 */
package com.cylato.ludo;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class LocationPermissionListener
  implements DialogInterface.OnClickListener
{
  final BluetoothDeviceListActivity listActivity;
  final BluetoothDeviceListActivity permissionActivity;

  LocationPermissionListener(BluetoothDeviceListActivity listActivity, BluetoothDeviceListActivity permissionActivity)
  {
    this.listActivity = listActivity;
    this.permissionActivity = permissionActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    ActivityCompat.requestPermissions(this.permissionActivity, new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 1006);
  }
}
