package com.cylato.ludo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap in the paired-device list and returns that device's address to the caller.
 */
class DeviceSelectListener
  implements AdapterView.OnItemClickListener
{
  final BluetoothDeviceListActivity activity;

  DeviceSelectListener(BluetoothDeviceListActivity paramBluetoothDeviceListActivity)
  {
    this.activity = paramBluetoothDeviceListActivity;
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Discovery is stopped first, because a running scan slows down the connection that follows.
    this.activity.bluetoothAdapter.cancelDiscovery();
    // The list position doubles as the index into pairedAddresses, so both lists must stay in the
    // same order.
    String str = (String)this.activity.pairedAddresses.get(paramInt);
    Intent localIntent = new Intent();
    localIntent.putExtra("extra_device_address", str);
    // -1 is RESULT_OK; the address goes back under "extra_device_address".
    this.activity.setResult(-1, localIntent);
    this.activity.finish();
  }
}
