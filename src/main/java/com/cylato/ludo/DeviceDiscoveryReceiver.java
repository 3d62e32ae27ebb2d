package com.cylato.ludo;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Fills the new-device list while a Bluetooth scan runs, then restores the title and scan button
 * once it ends.
 */
class DeviceDiscoveryReceiver extends BroadcastReceiver
{
  final BluetoothDeviceListActivity activity;

  DeviceDiscoveryReceiver(BluetoothDeviceListActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("android.bluetooth.device.action.FOUND".equals(action))
    {
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      // One device can be reported more than once in a scan; checking the address keeps each
      // device listed only once.
      if (!this.activity.newAddresses.contains(device.getAddress()))
      {
        this.activity.newAddresses.add(device.getAddress());
        // Names and addresses are added together so a list position maps to the same index in
        // newAddresses. A device that reports no name is listed by its address.
        this.activity.newDevicesAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
      }
    }
    else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action))
    {
      this.activity.setProgressBarIndeterminateVisibility(false);
      this.activity.setTitle(R.string.select_device);
      // When nothing was found, a placeholder line is shown instead of an empty list.
      if (this.activity.newDevicesAdapter.getCount() == 0)
      {
        this.activity.newDevicesAdapter.add(this.activity.getResources().getText(R.string.none_found).toString());
      }
      Button scanButton = (Button)this.activity.findViewById(R.id.button_scan);
      // Shown again so the user can start another scan.
      scanButton.setVisibility(View.VISIBLE);
    }
  }
}
