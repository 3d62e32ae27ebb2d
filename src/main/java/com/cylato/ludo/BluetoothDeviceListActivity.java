/*
 * Lets the user pick a Bluetooth device from two lists: bonded devices, filled once in onCreate,
 * and devices found by a discovery scan, filled by DeviceDiscoveryReceiver. Each list's display
 * names sit in an ArrayAdapter while the hardware addresses sit in a parallel list at the same
 * index. The select and receiver listeners get this activity and so reach those fields. The result
 * starts as RESULT_CANCELED. On Android 6 and later a scan may first need the coarse location
 * permission, requested under code 1006 and answered in onRequestPermissionsResult, which then
 * starts discovery.
 */
package com.cylato.ludo;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceListActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Shown in the new-devices list; cleared together with newAddresses so names and addresses
     * keep matching indexes.
     */
    ArrayAdapter<String> newDevicesAdapter;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Addresses of bonded devices, index-aligned with the paired list's names; when nothing is
     * bonded this list stays empty while the adapter holds one placeholder row.
     */
    List<String> pairedAddresses;
    List<String> newAddresses;
    // The on-click listeners for the devices in the ListViews
    private AdapterView.OnItemClickListener pairedClickListener = new DeviceSelectListener(this);
    private AdapterView.OnItemClickListener newDeviceClickListener = new NewDeviceSelectListener(this);
    // The BroadcastReceiver that listens for discovered devices and
    // for the end of discovery
    private final BroadcastReceiver receiver = new DeviceDiscoveryReceiver(this);

    /**
     * Restarts discovery from an empty list: any scan in progress is cancelled first, then the old
     * names and addresses are cleared before startDiscovery begins a new scan.
     */
    final void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        newDevicesAdapter.clear();
        newAddresses.clear();
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Runtime permissions exist only from Android 6 (API 23), so earlier releases return false;
     * later ones need the request until coarse location is granted.
     */
    final boolean needsLocationPermission() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the system asks for a rationale, a dialog explains first and its buttons go to
     * LocationPermissionListener and PermissionCancelListener; otherwise the permission is
     * requested at once with code 1006, the code onRequestPermissionsResult checks.
     */
    final void requestLocationPermission() {
        if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            }
            builder.setTitle(R.string.permission_explanation_title)
                    .setMessage(R.string.permission_explanation)
                    .setPositiveButton(R.string.permission_request, new LocationPermissionListener(this, this))
                    .setNegativeButton(R.string.permission_cancel, new PermissionCancelListener(this));
            builder.create().show();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1006);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bluetooth_device_list);
        // Default result, so leaving without choosing a device reports cancellation to the caller.
        setResult(RESULT_CANCELED);
        pairedAddresses = new ArrayList<>();
        newAddresses = new ArrayList<>();
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new DiscoveryToggleClickListener(this));
        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);
        newDevicesAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(pairedClickListener);
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(newDeviceClickListener);
        // One receiver is registered for both the device-found and discovery-finished broadcasts,
        // and onDestroy unregisters it once.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(receiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(receiver, filter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedAddresses.clear();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // With no bonded devices a single none-paired text row is shown instead, and no address is
        // added for it.
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                pairedAddresses.add(device.getAddress());
                pairedDevicesAdapter.add(device.getName());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDevicesAdapter.add(noDevices);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Unregister broadcast listeners
        this.unregisterReceiver(receiver);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1006: {
                // Only the first result is checked, as one permission is requested; an empty array
                // changes nothing. On a grant the scan starts and the scan button is hidden.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doDiscovery();
                    findViewById(R.id.button_scan).setVisibility(View.GONE);
                }
            }
        }
    }
}
