/*
 * Runs a Bluetooth RFCOMM server on its own thread that accepts up to three incoming connections
 * and starts a BluetoothConnectedThread for each. It reports events to the UI through the handler
 * by message code. The connection list is guarded by this object's lock, which run, sendToAll and
 * disconnectAll all take. Calling stopAccepting or disconnectAll closes the server socket, which
 * makes a blocked accept() throw and ends run, and the stopped flag keeps that from being reported
 * as an error.
 */
package com.cylato.ludo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

public class BluetoothServerThread extends Thread
{
  private final BluetoothServerSocket serverSocket;
  private ArrayList<BluetoothConnectedThread> connections;
  private MainActivity activity;
  private boolean running;
  private final BluetoothAdapter adapter;
  private boolean stopped = false;
  Handler handler;

  public BluetoothServerThread(MainActivity activity, Handler handler)
  {
    BluetoothServerSocket tmp;
    this.activity = activity;
    this.handler = handler;
    this.adapter = BluetoothAdapter.getDefaultAdapter();
    try
    {
      tmp = this.adapter.listenUsingRfcommWithServiceRecord("ludo", MainActivity.bluetoothUuid);
    }
    catch (IOException e)
    {
      // If listening fails, the handler gets message 13 with an error text and serverSocket is
      // left null.
      this.handler.obtainMessage(13, this.activity.getResources().getString(R.string.bluetooth_server_socket_error)).sendToTarget();
      tmp = null;
    }
    this.serverSocket = tmp;
    this.connections = new ArrayList<>();
    // running starts as true, so run keeps accepting until stopAccepting clears it or the third
    // connection arrives.
    this.running = true;
  }

  public void disconnectAll()
  {
    synchronized (this)
    {
      this.stopped = true;
      try
      {
        this.serverSocket.close();
      }
      catch (IOException e)
      {
      }
      // Each connected thread is cancelled while the lock is held, so run cannot add a new
      // connection during this loop.
      if (!this.connections.isEmpty())
      {
        for (int i = 0; i < this.connections.size(); i++)
          this.connections.get(i).cancel();
      }
    }
  }

  public void sendToAll(int action, String param)
  {
    synchronized (this)
    {
      if (!this.connections.isEmpty())
      {
        for (int i = 0; i < this.connections.size(); i++)
        {
          BluetoothConnectedThread connection = this.connections.get(i);
          // A connection that is present is written to directly, and a null entry is handed to a
          // SendMessageRunnable posted on the handler.
          if (connection != null)
            connection.write(action, param);
          else
            this.handler.post(new SendMessageRunnable(this, connection, action, param));
        }
      }
    }
  }

  public void stopAccepting()
  {
    // Clearing running stops the loop, and closing the socket wakes up an accept() call that is
    // blocked; stopped marks that close as deliberate.
    this.running = false;
    this.stopped = true;
    try
    {
      this.serverSocket.close();
    }
    catch (IOException e)
    {
    }
  }

  public void run()
  {
    // Asks the user to make the device discoverable for 120 seconds, but only when the adapter is
    // already discovering.
    if (this.adapter.isDiscovering())
    {
      Intent discoverableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
      discoverableIntent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 120);
      this.activity.startActivity(discoverableIntent);
    }
    while (this.running)
    {
      BluetoothSocket socket;
      try
      {
        socket = this.serverSocket.accept();
      }
      catch (IOException e)
      {
        // Closing the socket on purpose also ends accept() with an exception; only report other failures.
        if (!this.stopped)
          this.handler.obtainMessage(7, this.activity.getResources().getString(R.string.bluetooth_server_accept_error)).sendToTarget();
        return;
      }
      // A null socket is skipped and accept() is called again.
      if (socket == null)
        continue;
      BluetoothConnectedThread connectedThread = new BluetoothConnectedThread(socket, this.handler);
      connectedThread.start();
      synchronized (this)
      {
        // Added under the lock so sendToAll and disconnectAll see a consistent list.
        this.connections.add(connectedThread);
      }
      // Message 1 carries the remote device's name to the UI.
      this.handler.obtainMessage(1, socket.getRemoteDevice().getName()).sendToTarget();
      // At most three opponents can join.
      if (this.connections.size() == 3)
      {
        // Closes the server socket after the third connection so no further device can connect,
        // and the break then ends run.
        stopAccepting();
        break;
      }
    }
  }
}
