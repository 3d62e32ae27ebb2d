/*
 * Handles a tap in the list of newly discovered devices. It stops discovery, takes the address at
 * the same position in newAddresses, returns it to the caller as the activity result and finishes.
 */
package com.cylato.ludo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class NewDeviceSelectListener
  implements AdapterView.OnItemClickListener
{
  final BluetoothDeviceListActivity activity;

  NewDeviceSelectListener(BluetoothDeviceListActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Discovery is cancelled first so a running scan does not continue after the choice.
    this.activity.bluetoothAdapter.cancelDiscovery();
    String address = this.activity.newAddresses.get(position);
    Intent intent = new Intent();
    intent.putExtra("extra_device_address", address);
    // The address goes back under "extra_device_address".
    this.activity.setResult(Activity.RESULT_OK, intent);
    this.activity.finish();
  }
}
