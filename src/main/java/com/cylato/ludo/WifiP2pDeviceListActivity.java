/*
 * Lists Wi-Fi Direct peers so the player can pick one to join. onCreate sets a cancelled result,
 * builds the list and starts a scan immediately. A broadcast receiver, registered only between
 * onResume and onPause, passes on peer and discovery changes. Peer display text and addresses are
 * kept in two lists that stay in step by position, and discovery is stopped when the screen is
 * destroyed.
 */
package com.cylato.ludo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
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

public class WifiP2pDeviceListActivity extends android.support.v7.app.AppCompatActivity {

	WifiP2pManager p2pManager;
	WifiP2pManager.Channel p2pChannel;
	ArrayAdapter<String> peerAdapter;
	/**
	 * Holds one address per row of peerAdapter, at the same index as that row.
	 */
	List<String> peerAddresses;
	
	/**
	 * Failed discoveries in a row, reset to 0 when the screen is created.
	 */
	int discoveryFailures;

	private AdapterView.OnItemClickListener itemClickListener = new DeviceSelectedListener(this);

	/**
	 * Registered in onResume and unregistered in onPause, so it gets broadcasts only while the
	 * screen is in the foreground.
	 */
	private final BroadcastReceiver receiver = new WifiDirectReceiver(this);
	final WifiP2pManager.PeerListListener peerListListener = new PeerDiscoveryListener(this);

	/**
	 * Each call clears the previous results before asking for discovery, so a rescan starts from
	 * an empty list.
	 */
	final void startScan() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// Both the adapter and the parallel address list are cleared together so their positions keep
		// matching.
		peerAdapter.clear();
		peerAddresses.clear();
		// The outcome of the discovery request is reported to WifiFailureListener.
		p2pManager.discoverPeers(p2pChannel, new WifiFailureListener(this, this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_wifip2p_device_list);

		// Set first, so leaving without a later setResult reports RESULT_CANCELED to the caller.
		setResult(Activity.RESULT_CANCELED);

		peerAddresses = new ArrayList<>();

		Button scanButton = (Button)findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new ScanClickListener(this));

		ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);
		peerAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);

		pairedDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.bluetooth_device_name);
		peerAdapter = pairedDevicesArrayAdapter;

		ListView newDevicesListView = (ListView)findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(peerAdapter);
		newDevicesListView.setOnItemClickListener(itemClickListener);

		p2pManager = (WifiP2pManager)getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so p2p callbacks run on the UI thread, and no
		// channel listener is given.
		p2pChannel = p2pManager.initialize(this, getMainLooper(), null);

		// Reset here on each creation of the screen, before the first scan.
		discoveryFailures = 0;

		// Scanning starts at once, after which the scan button is hidden.
		startScan();

		((Button)findViewById(R.id.button_scan)).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// stopPeerDiscovery needs API 16, so it is skipped on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			p2pManager.stopPeerDiscovery(p2pChannel, new SilentActionListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);

		// The discovery-state action also needs API 16, so older versions hear only about peer
		// changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			wifiFilter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);

		registerReceiver(receiver, wifiFilter);
	}

}
