/*
 * Runs a TCP server that accepts clients on its own thread and keeps each one as a started
 * SocketThread keyed by remote address, reporting events through the handler. The constructor
 * binds the port and sets running. On bind failure it posts message 13 and shuts down, so run
 * exits at once. Each accepted socket posts message 1 with the client's host address, and
 * broadcast writes a line to every live client. shutdown closes the clients and the listening
 * socket, while closeServerSocket stops accepting but leaves the clients open.
 */
package com.cylato.ludo;

import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketServerThread extends Thread {

  private ServerSocket serverSocket;
  private MainActivity activity;

  /**
   * A concurrent map lets broadcast and shutdown iterate while the accept loop adds entries.
   */
  private Map<String, SocketThread> clients;
  private boolean running;
  private Handler handler;

  public SocketServerThread(int port, MainActivity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
    this.clients = new ConcurrentHashMap<>();


    try {
      serverSocket = new ServerSocket();
      // Address reuse must be set before bind to take effect; it lets the port be bound again soon
      // after an earlier close.
      serverSocket.setReuseAddress(true);
      serverSocket.bind(new InetSocketAddress(port));
      this.running = true;

    } catch (IOException e) {
      e.getMessage();
      this.handler.obtainMessage(13, activity.getResources()
          .getString(R.string.bluetooth_server_socket_error)).sendToTarget();
      shutdown();
    }
  }

  public void shutdown() {
    running = false;
    if (!clients.isEmpty()) {
      for (Map.Entry<String, SocketThread> client : clients.entrySet()) {
        SocketThread socketThread = client.getValue();
        // Null or finished threads are skipped.
        if (socketThread != null && socketThread.isAlive()) {
          socketThread.close();
        }
      }
    }

    // Closing the socket makes a blocked accept throw. running is already false, so run returns
    // without posting an error.
    try {
      if (serverSocket != null) {
        serverSocket.close();
        serverSocket = null;
      }
    } catch (IOException e) {
      // Do nothing.
    }
  }

  public void broadcast(String message) {
    for (Map.Entry<String, SocketThread> client : clients.entrySet()) {
      SocketThread socketThread = client.getValue();
      if (socketThread != null && socketThread.isAlive()) {
        socketThread.sendLine(message);
      } else {
        // Posts message 5 once for each dead or null client found during this pass.
        handler.obtainMessage(5).sendToTarget();
      }
    }
  }

  public void closeServerSocket() {
    this.running = false;

    try {
      if (serverSocket != null) {
        serverSocket.close();
        serverSocket = null;
      }
    } catch (IOException e) {
      // Do nothing.
    }
  }

  public boolean isRunning() {
    return running;
  }

  @Override
  public void run() {
    while (running) {
      Socket socket;
      try {
        socket = serverSocket.accept();
      } catch (IOException e) {
        // An exception while still running is a real accept failure and is reported as message 7;
        // after shutdown or closeServerSocket, it is the normal way out of the loop.
        if (running) {
          e.getMessage();
          handler.obtainMessage(7, activity.getResources().getString(
              R.string.bluetooth_server_accept_error)).sendToTarget();
        }
        return;
      }
      if (socket != null) {
        SocketThread socketThread = new SocketThread(socket, handler);
        socketThread.start();
        // A second connection from the same remote address replaces the earlier entry in the map
        // and closes the earlier connection.
        SocketThread earlier = clients.put(socketThread.getRemoteAddress(), socketThread);
        if (earlier != null)
          earlier.close();
        handler.obtainMessage(1, socket.getInetAddress().getHostAddress()).sendToTarget();
      }
    }
  }

}
