package com.cylato.ludo;

/**
 * Sends one message on a Bluetooth connection, reporting progress to the server's handler while it
 * waits.
 */
class SendMessageRunnable
  implements Runnable
{
  final BluetoothServerThread server;
  final BluetoothConnectedThread client;
  final String payload;
  final int type;

  SendMessageRunnable(BluetoothServerThread server, BluetoothConnectedThread client, int type, String payload)
  {
    this.server = server;
    this.client = client;
    this.type = type;
    this.payload = payload;
  }

  public void run()
  {
    // Waits up to 20 times, half a second apart, for a connection to send on.
    int attemptsLeft = 20;
    while (true)
    {
      // nextAttemptsLeft is the count left after this pass, so message 5 goes out on the last pass,
      // e.g. with attemptsLeft = 1 and nextAttemptsLeft = 0.
      int nextAttemptsLeft = attemptsLeft - 1;
      if (attemptsLeft <= 0)
        return;
      // Once a connection exists, the loop ends and the message is sent.
      if (this.client != null)
        break;
      if (nextAttemptsLeft == 0)
      {
        this.server.handler.obtainMessage(5).sendToTarget();
      }
      else
      {
        this.server.handler.obtainMessage(8).sendToTarget();
        try
        {
          // An interrupt stops the wait, and nothing is sent.
          Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
          return;
        }
      }
      attemptsLeft = nextAttemptsLeft;
    }
    // Message 10 tells the handler that sending has started, just before the write.
    this.server.handler.obtainMessage(10).sendToTarget();
    this.client.write(this.type, this.payload);
  }
}
