/*
 * Starts Bluetooth device discovery from the device list screen when clicked. If the activity
 * reports that location permission is missing, it asks for that permission first.
 */
package com.cylato.ludo;

import android.view.View;

class DiscoveryToggleClickListener implements View.OnClickListener {

    final BluetoothDeviceListActivity activity;

    DiscoveryToggleClickListener(BluetoothDeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.needsLocationPermission()) {
            activity.requestLocationPermission();
            // Discovery is not started on this click, and the button stays visible until a later
            // click succeeds.
            return;
        }

        //Trigger discovery
        activity.doDiscovery();
        //Ensure button is invisible
        view.setVisibility(View.GONE);
    }
}
