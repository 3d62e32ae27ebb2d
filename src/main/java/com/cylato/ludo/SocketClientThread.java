/*
 * Connects a TCP socket to a host and port on its own thread, then hands the socket to a
 * SocketThread, to which write passes lines. Progress reaches the Handler as messages: 2 with the
 * local address on success, 4 with an error text on failure, 6 when writing without a data thread.
 * disconnect closes the data thread and the socket.
 */
package com.cylato.ludo;

import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClientThread extends Thread {

    private MainActivity activity;
    private Handler handler;
    private Socket socket;
    private SocketThread dataThread;
    private String host;
    private int port;

    public SocketClientThread(final String host, final int port, final MainActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.host = host;
        this.port = port;
        // Created unconnected here; run binds and connects it.
        socket = new Socket();
    }

    /**
     * Closes the data thread first, then the socket, ignoring close errors; the socket field
     * becomes null, so a later call skips it.
     */
    public void disconnect() {
        if (dataThread != null && dataThread.isAlive()) {
            dataThread.close();
            dataThread = null;
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (final IOException e) {
            e.getMessage();
        }
    }

    /**
     * Before run has started the data thread, or after disconnect, message 6 is sent instead of
     * writing.
     */
    public void write(final String message) {
        if (dataThread != null) {
            dataThread.sendLine(message);
        } else {
            handler.obtainMessage(6).sendToTarget();
        }
    }

    @Override
    public void run() {
        try {
            // bind(null) picks an ephemeral local address and port; connect gives up after 3000
            // ms.
            socket.setReuseAddress(true);
            socket.bind(null);
            socket.connect(new InetSocketAddress(host, port), 3000);
        } catch (final IOException e) {
            e.getMessage();
            // On failure message 4 carries the error string and the socket is closed; the thread
            // then ends.
            handler.obtainMessage(4, activity.getResources().getString(R.string.bluetooth_client_connect_error)).sendToTarget();
            disconnect();
            return;
        }
        // Success is reported before the data thread starts, so a write arriving in between still
        // gets message 6.
        handler.obtainMessage(2, socket.getLocalAddress().getHostAddress()).sendToTarget();
        dataThread = new SocketThread(socket, handler);
        dataThread.start();
    }
}
