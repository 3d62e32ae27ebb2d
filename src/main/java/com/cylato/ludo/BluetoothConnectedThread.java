package com.cylato.ludo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Reads lines from a connected Bluetooth socket and writes lines to it.
 */
public class BluetoothConnectedThread extends Thread {

    private final BluetoothSocket socket;
    private final BufferedReader reader;
    private final OutputStreamWriter writer;
    private BluetoothAdapter adapter;
    private Handler handler;

    public BluetoothConnectedThread(BluetoothSocket socket, Handler h) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.socket = socket;
        this.handler = h;
        BufferedReader tmpIn = null;
        OutputStreamWriter tmpWriter = null;

        // Get the input and output streams, using temp objects because
        // member streams are final
        try {
            // If the streams fail, reader and writer stay null and later reads or writes fail.
            tmpIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            tmpWriter = new OutputStreamWriter(socket.getOutputStream());
        } catch (IOException e) {
        }

        reader = tmpIn;
        writer = tmpWriter;
    }

    /**
     * Each received line is sent to the handler as message 0.
     */
    public void run() {
        String line;

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                line = reader.readLine();
                // The stream ends when the remote device closes the connection.
                if (line == null) {
                    cancel();
                    break;
                }

                // Send the obtained line to the UI Activity
                this.handler.obtainMessage(0, line).sendToTarget();

            } catch (IOException e) {
                // Only this exact message reports the device as lost via message 12; other IO
                // errors end the loop without a report. The socket is closed either way.
                if (e.getMessage().equals("Software caused connection abort")) {
                    this.handler.obtainMessage(12, this.socket
                            .getRemoteDevice()
                            .getName()).sendToTarget();
                }
                cancel();
                break;
            }
        }
    }

    /* Call this from the main activity to send data to the remote device */
    public synchronized void write(int action, String param) {
        try {
            // Wire format: action, semicolon, parameter, CRLF; for example 3 and "x" are sent as
            // "3;x\r\n".
            String msg = String.valueOf(action) + ";" + param + "\r\n";

            writer.write(msg);
            // Flushed on each message so the peer gets it at once.
            writer.flush();

        } catch (IOException e) {
            // Only a lost connection is reported; other write errors are dropped.
            if (e.getMessage().equals("Transport endpoint is not connected")) {
                this.handler.obtainMessage(12, this.socket
                        .getRemoteDevice()
                        .getName()).sendToTarget();
                cancel();
            }
        }
    }

    /* Call this from the main activity to shutdown the connection */
    public synchronized void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
