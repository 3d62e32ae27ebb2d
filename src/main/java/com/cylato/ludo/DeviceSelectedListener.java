package com.cylato.ludo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DeviceSelectedListener implements AdapterView.OnItemClickListener {
    final WifiP2pDeviceListActivity activity;

    DeviceSelectedListener(WifiP2pDeviceListActivity wifiP2pDeviceListActivity) {
        this.activity = wifiP2pDeviceListActivity;
    }

    /**
     * The position indexes peerAddresses. This relies on peerAddresses and the adapter being filled in the
     * same order.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String address = this.activity.peerAddresses.get(position);
        Intent intent = new Intent();
        intent.putExtra("extra_device_address", address);
        // The caller reads extra_device_address.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
