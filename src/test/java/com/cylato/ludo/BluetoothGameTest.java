/*
 * Drives the Bluetooth game end to end under Robolectric: a host MainActivity is built first, then
 * either a second MainActivity joins as client or raw shadow sockets act as remote devices fed
 * protocol lines by hand. The shadow sockets are not linked to one another, so pipe threads copy
 * each socket's output sink into the other side's input feeder, and listen collects what the host
 * writes. Since those threads run outside the main looper, waitFor alternates idling the looper
 * with real sleeps until a condition holds. dice swaps a device's random source to force chosen
 * throws, and every thread started is recorded so stopThreads can interrupt it after each test.
 */
package com.cylato.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Bluetooth games over Robolectric's Bluetooth shadows: the sockets' streams are joined by small
 * background threads that stand in for the radio.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothGameTest {

    /**
     * Address the client returns from the device list; the host's own side of that link is made
     * separately by connect under another address.
     */
    private static final String HOST_ADDRESS = "00:11:22:33:44:55";
    /**
     * Set by lobby from the default adapter; client() flips its enabled state, so a lobby must
     * have been built first.
     */
    private BluetoothAdapter adapter;
    /**
     * Holds the host's server thread and every pipe thread, so one test's streams cannot keep
     * running into the next.
     */
    private final List<Thread> threads = new ArrayList<>();

    @After
    public void stopThreads() {
        for (Thread thread : threads)
            thread.interrupt();
    }

    @Test
    public void hostAndClientSitPlayChatAndLeave() throws Exception {
        // The host must exist first, because connect reads the server socket from its running
        // server thread.
        MainActivity host = host();
        MainActivity client = client(host);
        assertTrue(client.helpText.getText().toString().contains("Host"));

        host.player1Checkbox.performClick();
        client.player2Checkbox.performClick();
        // Each side must mirror the other's seat choice; the client's current slot is zero-based,
        // so the second checkbox gives 1.
        waitFor(() -> client.player1Checkbox.isChecked() && host.player2Checkbox.isChecked() && client.getCurrentSlot() == 1);
        assertEquals(0, host.getCurrentSlot());
        assertFalse(host.player3Checkbox.isChecked() || client.player3Checkbox.isChecked());
        host.startGameButton.performClick();
        waitFor(() -> client.gameStarted);
        // Only two of the checkboxes were taken, so two players are counted.
        assertEquals(2, client.gameView.countPlayingPlayers());

        // The host throws a 6, brings a piece out, throws a 3 and moves it on: the client shows each.
        dice(host, 6, 3);
        // The host's throws reach the client over the link, so the client's own dice needs only
        // the 6 it throws later.
        dice(client, 6);
        touch(host.gameView.dice);
        // A move becoming possible shows the host's throw has finished; the client's dice number
        // shows the throw was sent across.
        waitFor(() -> host.gameView.isMoveEnabled() && client.gameView.getDiceNumber() == 6);
        touch(host.gameView.getFigurines(0)[0]);
        waitFor(() -> !client.gameView.getFigurines(0)[0].isInStartHouse());
        touch(host.gameView.dice);
        waitFor(() -> host.gameView.isMoveEnabled() && client.gameView.getDiceNumber() == 3);
        touch(host.gameView.getFigurines(0)[0]);
        // After the 3 is played the turn passes to slot 1, the client, which proves the move
        // message arrived.
        waitFor(() -> client.gameView.getCurrentPlayer() == 1);
        PieceView hostPiece = host.gameView.getFigurines(0)[0];
        PieceView mirror = client.gameView.getFigurines(0)[0];
        // The 6 only brings the piece out, so after the 3 the mirror has shifted 3 and must stand
        // on the same board index as the host's piece.
        assertEquals(3, mirror.getShifted());
        assertEquals(hostPiece.getActualCoordinateIndex(), mirror.getActualCoordinateIndex());

        // The client's move goes to the host only and is applied when the host echoes it.
        touch(client.gameView.dice);
        waitFor(() -> client.gameView.isMoveEnabled() && host.gameView.getDiceNumber() == 6);
        touch(client.gameView.getFigurines(1)[0]);
        // Right after the touch the client's piece is still home, because the client waits for the
        // host's echo before moving it.
        assertTrue(client.gameView.getFigurines(1)[0].isInStartHouse());
        waitFor(() -> !host.gameView.getFigurines(1)[0].isInStartHouse() && !client.gameView.getFigurines(1)[0].isInStartHouse());
        // Gives the looper 1.5 seconds so animations end before the screens are saved.
        settle();
        Screens.save(host, "bluetooth_host");
        Screens.save(client, "bluetooth_client");

        client.messageInput.setText("Hello host");
        client.findViewById(R.id.send_message_button).performClick();
        TextView hostChat = host.findViewById(R.id.messages_text);
        waitFor(() -> hostChat.getText().toString().contains("Hello host"));
        // The host's chat panel is closed, so a new message sets the blinking flag; clicking the
        // image then opens the panel.
        assertTrue(host.messagesBlinking);
        assertTrue(((TextView) client.findViewById(R.id.messages_text)).getText().toString().contains("Hello host"));
        host.messagesImage.performClick();
        settle();
        assertEquals(View.VISIBLE, host.messagesLayout.getVisibility());
        Screens.save(host, "bluetooth_chat");

        // Back asks for confirmation; once confirmed the client is at the menu at once, while the
        // host shows a dialog naming the departed device by its adapter name.
        client.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, client.findViewById(R.id.menu_buttons).getVisibility());
        waitFor(() -> host.currentDialog != null && host.currentDialog.isShowing());
        assertEquals(host.getString(R.string.player_left, "Guest"), shadowOf(host.currentDialog).getMessage().toString());
        press(host.currentDialog);
        assertEquals(View.VISIBLE, host.findViewById(R.id.menu_buttons).getVisibility());
        assertFalse(host.gameStarted || host.isBluetoothMode());
    }

    @Test
    public void hostRelaysEchoesDropsMalformedAndRemovesSilentOrLostDevices() throws Exception {
        MainActivity host = host();
        // Anna and Ben are bare sockets with no activity behind them, so the test writes their
        // lines and reads the host's replies directly.
        BluetoothSocket anna = connect(host, "Anna", "00:11:22:33:44:01");
        BluetoothSocket ben = connect(host, "Ben", "00:11:22:33:44:02");
        StringBuffer toAnna = listen(anna);
        StringBuffer toBen = listen(ben);
        send(anna, "22;Anna;Anna");
        send(ben, "22;Ben;Ben");
        // The two seat lines name slots 0 and 2, which the host shows as the first and third
        // checkboxes.
        send(anna, "20;Anna;0;true");
        send(ben, "20;Ben;2;true");
        waitFor(() -> host.player1Checkbox.isChecked() && host.player3Checkbox.isChecked());
        host.player2Checkbox.performClick();
        host.startGameButton.performClick();
        // Both devices must receive the line the host sends when the game starts before any move
        // is sent.
        waitFor(() -> toAnna.toString().contains("3;null") && toBen.toString().contains("3;null"));
        // Anna's seat line is not forwarded verbatim to Ben.
        assertFalse(toBen.toString().contains("20;Anna"));

        // Relay: Anna's chat reaches Ben (and the host shows it).
        send(anna, "24;Anna;255;Anna;hi Ben");
        waitFor(() -> toBen.toString().contains("24;Anna;255;Anna;hi Ben"));
        assertTrue(((TextView) host.findViewById(R.id.messages_text)).getText().toString().contains("hi Ben"));

        // Echo of 6: Anna throws a 6 and moves; the host applies the move and echoes it to everyone.
        send(anna, "4;60");
        waitFor(() -> host.gameView.getDiceNumber() == 6 && toBen.toString().contains("4;60"));
        send(anna, "6;006");
        waitFor(() -> !host.gameView.getFigurines(0)[0].isInStartHouse());
        waitFor(() -> toAnna.toString().contains("6;006") && toBen.toString().contains("6;006"));
        assertTrue(toAnna.toString().contains("35;Host"));

        // Malformed lines are dropped without a crash or a change.
        for (String line : new String[] { "garbage", "6;0", "21;Ben", "4;", ";", "x;1" })
            send(anna, line);
        // A valid chat after the bad lines proves Anna's reading thread is still alive.
        send(anna, "24;Anna;255;Anna;still here");
        waitFor(() -> toBen.toString().contains("still here"));
        assertEquals(6, host.gameView.getDiceNumber());
        assertTrue(host.player3Checkbox.isChecked() && host.gameStarted);

        // Anna's 3 moves on and passes the turn to the host (message 5); Ben confirms, Anna stays silent.
        send(anna, "4;30");
        send(anna, "6;003");
        waitFor(() -> host.gameView.getCurrentPlayer() == 1 && toBen.toString().contains("5;null"));
        send(ben, "35;Ben");
        waitFor(() -> toAnna.toString().contains("35;Ben"));
        // Ten seconds of looper time let the host's wait for confirmations run out; only Anna
        // never confirmed, so only she is named in the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog late = host.currentDialog;
        assertTrue(late != null && late.isShowing());
        String waiting = shadowOf(late).getMessage().toString();
        assertTrue(waiting.startsWith("Anna ") && !waiting.contains("Ben"));
        waitFor(() -> toBen.toString().contains("34;5;null"));
        // Pressing the dialog drops Anna: Ben is told, her checkbox is cleared, and the game goes
        // on with the host and Ben.
        press(late);
        waitFor(() -> toBen.toString().contains("14;Anna") && toBen.toString().contains("33;null"));
        assertFalse(host.player1Checkbox.isChecked());
        assertEquals(2, host.gameView.countPlayingPlayers());
        assertTrue(host.gameStarted);

        // Ben's device closes its end: the host's thread for it meets the end of the stream and stops.
        List<BluetoothConnectedThread> links = ReflectionHelpers.getField(host.bluetoothServerThread, "connections");
        // Closing Ben's feeder ends the stream the host reads; join waits up to 4 seconds for that
        // thread to stop.
        shadow(ben).getInputStreamFeeder().close();
        links.get(1).join(4000);
        assertFalse(links.get(1).isAlive());

        // A lost device (Handler message 12) shows a dialog whose button goes back to the menu.
        host.bluetoothServerThread.handler.obtainMessage(12, "Ben").sendToTarget();
        settle();
        assertEquals(host.getString(R.string.device_lost, "Ben"), shadowOf(host.currentDialog).getMessage().toString());
        press(host.currentDialog);
        assertEquals(View.VISIBLE, host.findViewById(R.id.menu_buttons).getVisibility());
        assertFalse(host.gameStarted);
    }

    @Test
    public void everyWayOutOfTheHostLeftMessageGoesToTheMenu() throws Exception {
        MainActivity host = host();
        MainActivity client = client(host);
        host.player3Checkbox.performClick();
        client.player1Checkbox.performClick();
        waitFor(() -> client.player3Checkbox.isChecked() && host.player1Checkbox.isChecked());
        host.startGameButton.performClick();
        waitFor(() -> client.gameStarted);
        // The host leaves from a running game; its confirmation closes the link and the client
        // must show the host_left message.
        host.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> client.currentDialog != null && client.currentDialog.isShowing());
        AlertDialog left = client.currentDialog;
        assertEquals(client.getString(R.string.host_left), shadowOf(left).getMessage().toString());
        // The Back key does not close the message into the closed game; its button goes to the menu.
        left.onBackPressed();
        // The dialog ignores Back, so the client stays in the closed game until the button is
        // pressed.
        assertTrue(left.isShowing() && client.gameStarted);
        press(left);
        assertFalse(client.gameStarted || client.isBluetoothMode());
        // Starting a local game afterwards shows that leaving reset Bluetooth mode fully.
        client.findViewById(R.id.new_game_button).performClick();
        client.findViewById(R.id.local_game_button).performClick();
        client.player2Checkbox.performClick();
        client.startGameButton.performClick();
        assertTrue(client.gameStarted && client.gameView.countPlayingPlayers() > 0);
    }

    @Test
    public void aDeviceFoundWithoutANameIsListedByItsAddress() {
        BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        BluetoothDevice nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nameless));
        // Lets the broadcast reach the list's receiver before the adapter row is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = (TextView) list.newDevicesAdapter.getView(0, null, list.findViewById(R.id.new_devices));
        assertEquals("00:11:22:33:44:77", row.getText().toString());
    }

    /** A client named Guest asks for Bluetooth, the location permission and the host from the device list, and connects. */
    private MainActivity client(MainActivity host) throws InterruptedException {
        MainActivity client = lobby("Guest");
        // With Bluetooth off, the client button must first ask to enable it, and the test answers
        // that request.
        shadowOf(adapter).setEnabled(false);
        client.clientButton.performClick();
        ShadowActivity clientShadow = shadowOf(client);
        Intent enable = clientShadow.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        clientShadow.receiveResult(enable, Activity.RESULT_OK, null);
        // A dialog comes before the permission request; its positive button leads to the request.
        press(ShadowAlertDialog.getLatestAlertDialog());
        String[] location = { Manifest.permission.ACCESS_COARSE_LOCATION };
        assertEquals(location[0], clientShadow.getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted before the result is delivered, so any check the activity
        // makes also sees it; the request code is passed back as it stands.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        client.onRequestPermissionsResult(1006, location, new int[] { PackageManager.PERMISSION_GRANTED });
        Intent pick = clientShadow.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothDeviceListActivity.class.getName(), pick.getComponent().getClassName());
        // Picking HOST_ADDRESS makes the client start its client thread, whose socket is read
        // next.
        clientShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_device_address", HOST_ADDRESS));

        BluetoothSocket clientSocket = ReflectionHelpers.getField(client.bluetoothClientThread, "socket");
        BluetoothSocket hostSocket = connect(host, "Guest", "00:11:22:33:44:66");
        // Two pipes cross the sinks and feeders so each side reads what the other writes, in both
        // directions.
        pipe(shadow(hostSocket).getOutputStreamSink(), shadow(clientSocket).getInputStreamFeeder());
        pipe(shadow(clientSocket).getOutputStreamSink(), shadow(hostSocket).getInputStreamFeeder());
        // Each side records the other's name in slot 0 once the handshake has gone through.
        waitFor(() -> "Guest".equals(host.slotPlayerIds[0]) && "Host".equals(client.slotPlayerIds[0]));
        return client;
    }

    private MainActivity lobby(String deviceName) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter name is the name peers see, such as Guest in the player_left text.
        adapter.setName(deviceName);
        activity.findViewById(R.id.new_game_button).performClick();
        activity.findViewById(R.id.bluetooth_game_button).performClick();
        return activity;
    }

    private MainActivity host() {
        MainActivity host = lobby("Host");
        host.hostButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        // The discoverable request returns the granted duration as its result code, so 120 counts
        // as accepted.
        shadowOf(host).receiveResult(request.intent, 120, null);
        assertTrue(host.isBluetoothHost());
        Thread server = host.bluetoothServerThread;
        threads.add(server);
        return host;
    }

    /** A device with this name connects to the host's server socket; returns the host's side. */
    private BluetoothSocket connect(MainActivity host, String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BluetoothServerSocket server = ReflectionHelpers.getField(host.bluetoothServerThread, "serverSocket");
        // The shadow server socket hands the host this device's socket through its accept; the
        // host's side is returned.
        return ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(device);
    }

    private static ShadowBluetoothSocket shadow(BluetoothSocket socket) {
        return Shadow.extract(socket);
    }

    private void pipe(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                // Copies until read reports end of stream; a closed or interrupted stream ends the
                // loop through the catch.
                for (int n; (n = from.read(buffer)) > 0;) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException e) {
                // Interrupted at the end of the test.
            }
        });
        // A daemon thread cannot keep the test JVM alive if a read never returns.
        thread.setDaemon(true);
        thread.start();
        threads.add(thread);
    }

    /** Collects what the host writes to this socket. */
    private StringBuffer listen(BluetoothSocket socket) {
        // StringBuffer is synchronized, so the pipe thread can append while the test thread reads
        // it in waitFor.
        StringBuffer text = new StringBuffer();
        pipe(shadow(socket).getOutputStreamSink(), new OutputStream() {
            @Override
            public void write(int b) {
                // A single byte is taken as a char, which holds for the ASCII protocol lines.
                text.append((char) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                text.append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        });
        return text;
    }

    private static void send(BluetoothSocket socket, String line) throws IOException {
        // Writing into the socket's input feeder makes the line what the host reads from that
        // device; CRLF ends each line.
        OutputStream out = shadow(socket).getInputStreamFeeder();
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The next throws of this device's dice. */
    private static void dice(MainActivity activity, int... faces) {
        ReflectionHelpers.setField(activity.gameView.dice, "random", new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                // Returns the next face minus one, ignoring bound; a face of 6 gives 5, and a
                // throw beyond the listed faces raises ArrayIndexOutOfBoundsException.
                return faces[next++] - 1;
            }
        });
    }

    private static void touch(View view) {
        // A down then an up event at (1,1) make one tap, which is what the dice and pieces react
        // to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        // Advances the looper's clock by 1.5 seconds without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Lets the looper and the socket threads run until the condition holds (a few seconds at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms looper time and 10 ms real sleep give socket threads about 2
        // seconds of real time and the looper 4 seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
