package com.cylato.ludo;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

/**
 * Fills the new-device list while a Bluetooth scan runs, then restores the title and scan button
 * once it ends.
 */
class DeviceDiscoveryReceiver extends BroadcastReceiver
{
  final BluetoothDeviceListActivity activity;

  DeviceDiscoveryReceiver(BluetoothDeviceListActivity paramBluetoothDeviceListActivity)
  {
    this.activity = paramBluetoothDeviceListActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if ("android.bluetooth.device.action.FOUND".equals(str))
    {
      BluetoothDevice localBluetoothDevice = (BluetoothDevice)paramIntent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      // One device can be reported more than once in a scan; checking the address keeps each
      // device listed only once.
      if (!this.activity.newAddresses.contains(localBluetoothDevice.getAddress()))
      {
        this.activity.newAddresses.add(localBluetoothDevice.getAddress());
        // Names and addresses are added together so a list position maps to the same index in
        // newAddresses. A device that reports no name is listed by its address.
        this.activity.newDevicesAdapter.add(localBluetoothDevice.getName() != null ? localBluetoothDevice.getName() : localBluetoothDevice.getAddress());
      }
    }
    else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(str))
    {
      this.activity.setProgressBarIndeterminateVisibility(false);
      this.activity.setTitle(R.string.select_device);
      // When nothing was found, a placeholder line is shown instead of an empty list.
      if (this.activity.newDevicesAdapter.getCount() == 0)
      {
        String str2 = this.activity.getResources().getText(R.string.none_found).toString();
        this.activity.newDevicesAdapter.add(str2);
      }
      Button localButton = (Button)this.activity.findViewById(R.id.button_scan);
      // 0 is View.VISIBLE, so the user can start another scan.
      localButton.setVisibility(0);
    }
  }
}
