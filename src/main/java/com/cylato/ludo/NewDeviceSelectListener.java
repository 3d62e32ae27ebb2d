package com.cylato.ludo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap in the list of newly found devices and returns that device's address to the
 * caller.
 */
class NewDeviceSelectListener
  implements AdapterView.OnItemClickListener
{
  final BluetoothDeviceListActivity activity;

  NewDeviceSelectListener(BluetoothDeviceListActivity paramBluetoothDeviceListActivity)
  {
    this.activity = paramBluetoothDeviceListActivity;
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.activity.bluetoothAdapter.cancelDiscovery();
    // The list position indexes newAddresses, which DeviceDiscoveryReceiver fills in the same
    // order as newDevicesAdapter.
    String str = (String)this.activity.newAddresses.get(paramInt);
    Intent localIntent = new Intent();
    localIntent.putExtra("extra_device_address", str);
    // -1 is RESULT_OK; the address goes back under "extra_device_address".
    this.activity.setResult(-1, localIntent);
    this.activity.finish();
  }
}
