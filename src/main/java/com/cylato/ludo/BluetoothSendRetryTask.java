package com.cylato.ludo;

/**
 * Retries a Bluetooth write while the connection thread is not ready yet.
 */
class BluetoothSendRetryTask implements Runnable {

    final BluetoothClientThread owner;
    final int what;
    final String message;

    BluetoothSendRetryTask(BluetoothClientThread owner, int what, String message) {
        this.owner = owner;
        this.what = what;
        this.message = message;
    }

    /**
     * Makes up to 5 attempts, sleeping 500 ms between them, so it waits about 2 s at most before
     * reporting an error.
     */
    public void run() { //Executed by handler
        //Try 5 times
        for (int i = 5; i > 0; i--) {
            //If connectedThread is available - write
            if (owner.connectedThread != null) {
                // Handler message 11 is sent before the write.
                owner.handler.obtainMessage(11).sendToTarget();
                owner.connectedThread.write(what, message);
                return;
            } else if (i == 1) { //If during last try there is still no connectedThread - show error
                // Handler message 6 is sent on the fifth failed attempt.
                owner.handler.obtainMessage(6).sendToTarget();
            } else { //Add to UI thread to wait 500ms and try again
                // Handler message 9 is sent before each wait.
                owner.handler.obtainMessage(9).sendToTarget();
                try {
                    // The sleep blocks the thread of the handler this task was posted to.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt stops the retries without an error message.
                    return;
                }
            }
        }
    }
}
