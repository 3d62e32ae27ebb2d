package com.cylato.ludo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;

/**
 * Connects to a Bluetooth device as client, then passes the socket to a BluetoothConnectedThread.
 */
public class BluetoothClientThread extends Thread {

    private final BluetoothAdapter adapter;
    private final BluetoothSocket socket;
    private MainActivity activity;
    BluetoothConnectedThread connectedThread;
    Handler handler;

    public BluetoothClientThread(MainActivity activity, BluetoothDevice device, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // Use a temporary object that is later assigned to socket,
        // because socket is final
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Stays null if creating the socket fails; run then ends at once.
        BluetoothSocket tmp = null;

        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {
            // The app's UUID, also used by the server code
            tmp = device.createRfcommSocketToServiceRecord(MainActivity.bluetoothUuid);
        } catch (IOException e) {
            // Socket creation errors go to the handler as message 13.
            this.handler.obtainMessage(13, this.activity.getResources().getString(R.string
                    .bluetooth_client_socket_error)).sendToTarget();
        }
        socket = tmp;
    }

    public void run() {
        if (socket == null)
            return;
        // Cancel discovery because it will slow down the connection
        if (adapter.isDiscovering()) {
            // Discovery is stopped before connect because running discovery slows the connection
            // down.
            adapter.cancelDiscovery();
        }

        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            socket.connect();
        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            handler.obtainMessage(4, activity.getResources().getString(R
                    .string.bluetooth_client_connect_error)).sendToTarget();
            // A failed connect closes the socket and ends the thread without a connected thread.
            cancel();
            return;
        }

        //Connection successful
        //Pass socket to connected thread and start communicating
        handler.obtainMessage(2).sendToTarget();
        connectedThread = new BluetoothConnectedThread(socket, handler);
        connectedThread.start();
    }

    /**
     * Closes the socket and the connected thread
     */
    public synchronized void cancel() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
        if (connectedThread != null)
            connectedThread.cancel();
    }

    /**
     * Before the connection is up, the message is queued for the retry task on the handler.
     */
    public synchronized void sendMessage(int action, String param) {
        //Write only works if connectedThread had time to start
        if (connectedThread != null)
            connectedThread.write(action, param);
        //If the connectedThread is not ready yet retry from the handler
        else
            handler.post(new BluetoothSendRetryTask(this, action, param));
    }
}
