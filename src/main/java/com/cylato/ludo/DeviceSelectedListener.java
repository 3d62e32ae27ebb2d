package com.cylato.ludo;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DeviceSelectedListener implements AdapterView.OnItemClickListener {
    final WifiP2pDeviceListActivity activity;

    DeviceSelectedListener(WifiP2pDeviceListActivity wifiP2pDeviceListActivity) {
        this.activity = wifiP2pDeviceListActivity;
    }

    /**
     * Position i indexes peerNames. This relies on peerNames and the adapter being filled in the
     * same order.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        String address = (String) this.activity.peerNames.get(i);
        Intent intent = new Intent();
        intent.putExtra("extra_device_address", address);
        // -1 is Activity.RESULT_OK. The caller reads extra_device_address.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
