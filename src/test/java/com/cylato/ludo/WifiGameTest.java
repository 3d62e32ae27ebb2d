package com.cylato.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

/** Wi-Fi Direct game: a group owner and a client of one run, joined over real loopback sockets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiGameTest.P2pRadio.class)
public class WifiGameTest {

    /**
     * Robolectric's Wi-Fi P2P shadow; the three requests it does not shadow would reach the real
     * manager, whose channel the shadow leaves empty. Their outcome does not matter to the game.
     */
    @Implements(WifiP2pManager.class)
    public static class P2pRadio extends ShadowWifiP2pManager {
        /**
         * Empty bodies never call the listener, so neither success nor failure reaches the game.
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    /**
     * The client picks this address in the peer list; the two addresses only need to differ.
     */
    static final String HOST_MAC = "02:00:00:00:00:01";
    static final String CLIENT_MAC = "02:00:00:00:00:02";

    /**
     * Every started device, so closeDevices tears down all of them, even after a failed assertion.
     */
    private final List<ActivityController<MainActivity>> devices = new ArrayList<>();

    @After
    public void closeDevices() {
        // Destroying each device closes its sockets, so the port is free for the next test.
        for (ActivityController<MainActivity> device : devices)
            device.pause().stop().destroy();
        // Runs the work the teardown posted to the main looper.
        idle();
    }

    MainActivity start() {
        // Both devices share one application, so each broadcast below reaches the receivers of
        // both.
        ActivityController<MainActivity> device = Robolectric.buildActivity(MainActivity.class).setup();
        devices.add(device);
        return device.get();
    }

    @Test
    public void ownerAndClientPlayOverTheLoopback() throws Exception {
        MainActivity host = start();
        MainActivity client = start();
        // Owner: New game -> Wi-Fi Direct -> Host; its group forms and it owns it.
        openWifiLobby(host);
        // The owner's name is sent before the client joins; the client's help text must show it
        // later.
        broadcast(thisDevice(HOST_MAC, "Owner"));
        host.hostButton.performClick();
        idle();
        broadcastConnected(host, true);
        assertTrue(host.isWifiHost());
        assertEquals(View.VISIBLE, host.startGameButton.getVisibility());

        // Client: New game -> Wi-Fi Direct -> Join, picks the owner from the peer list.
        openWifiLobby(client);
        broadcast(thisDevice(CLIENT_MAC, "Guest"));
        pickPeer(client);
        broadcastConnected(client, false);
        assertTrue(client.isWifiClient());
        // Names cross over the socket threads, so this polls instead of asserting at once.
        waitFor(() -> host.helpText.getText().toString().contains("Guest")
                && client.helpText.getText().toString().contains("Owner"));

        // Seats: the owner takes seat 1, the client seat 2; each sees the other's.
        host.player1Checkbox.performClick();
        client.player2Checkbox.performClick();
        // Each side sees the other's seat only after a message round trip.
        waitFor(() -> client.player1Checkbox.isChecked() && host.player2Checkbox.isChecked()
                && client.player2Checkbox.isChecked());
        // Slots count from 0: seat 1 is slot 0, seat 2 is slot 1.
        assertEquals(0, host.getCurrentSlot());
        assertEquals(1, client.getCurrentSlot());

        // Play: both start the same game.
        host.startGameButton.performClick();
        // The owner starts at once on the click; the client only once the start message arrives.
        waitFor(() -> client.gameStarted);
        assertTrue(host.gameStarted);

        // The owner throws a 6 and moves a piece out, then a 1 and moves it on: the turn passes.
        rollAndMove(host, client, 6, 0);
        rollAndMove(host, client, 1, 0);
        // A 1 gives no extra throw, so the turn goes to player 1, the client.
        waitFor(() -> client.gameView.getCurrentPlayer() == 1);
        // The client throws a 6 and moves its piece out, through the owner's echo.
        rollAndMove(client, host, 6, 1);
        Screens.save(host, "wifi_owner");
        Screens.save(client, "wifi_client");

        // Wi-Fi switched off mid-game: back at the menu.
        wifi().setWifiEnabled(false);
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        // One broadcast ends the game on both devices, as they share the application.
        for (MainActivity device : new MainActivity[] { host, client }) {
            assertFalse(device.gameStarted);
            assertFalse(device.isMultiplayer());
            assertEquals(View.VISIBLE, device.findViewById(R.id.menu_buttons).getVisibility());
        }
    }

    @Test
    public void p2pAndConnectFailuresOfferTheWifiRestart() throws Exception {
        MainActivity device = start();
        openWifiLobby(device);
        broadcast(thisDevice(CLIENT_MAC, "Guest"));
        ShadowWifiP2pManager radio = shadowOf(device.wifiP2pManager);

        // The group cannot be created (GroupFailureListener); Cancel keeps the lobby.
        radio.setNextActionFailure(WifiP2pManager.BUSY);
        device.hostButton.performClick();
        idle();
        clickFailureButton(device, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, device.hostButton.getVisibility());

        // The chosen peer cannot be connected (PeerFailureListener).
        radio.setNextActionFailure(WifiP2pManager.ERROR);
        pickPeer(device);
        clickFailureButton(device, DialogInterface.BUTTON_NEGATIVE);

        // The group forms with this device as client, but no owner listens on the port: the
        // socket's connect error (Handler 4) shows the same dialog.
        broadcastConnected(device, false);
        assertTrue(device.isWifiClient());
        // The connect error comes from a socket thread, so the dialog appears only after polling.
        waitFor(() -> device.menuDialog != null && device.menuDialog.isShowing());
        assertFalse(device.progressDialog.isShowing());

        // Restart (WifiFailureDialogListener): back to the menu with Wi-Fi switched off, then on
        // again, and the Wi-Fi Direct lobby returns once the radio reports it enabled.
        clickFailureButton(device, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, device.findViewById(R.id.menu_buttons).getVisibility());
        assertFalse(device.isMultiplayer());
        assertFalse(wifi().isWifiEnabled());
        // Restart switched Wi-Fi off; the disabled broadcast is what makes the app switch it on
        // again.
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertTrue(wifi().isWifiEnabled());
        // Only the enabled broadcast brings the lobby back, so it must come after the switch-on.
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertEquals(View.VISIBLE, device.hostButton.getVisibility());
        assertTrue(device.wifiGame);
    }

    @Test
    public void wifiIsTurnedOnBeforeTheLobbyAndItsLossEndsIt() {
        MainActivity device = start();
        // Wi-Fi off: a dialog waits while it is switched on; the enabled broadcast opens the lobby.
        wifi().setWifiEnabled(false);
        device.findViewById(R.id.new_game_button).performClick();
        device.findViewById(R.id.wifi_game_button).performClick();
        idle();
        assertTrue(device.menuDialog.isShowing());
        // The app switched Wi-Fi on, but the lobby stays hidden until the enabled broadcast.
        assertTrue(wifi().isWifiEnabled());
        assertEquals(View.GONE, device.hostButton.getVisibility());
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertFalse(device.menuDialog.isShowing());
        assertEquals(View.VISIBLE, device.hostButton.getVisibility());

        // Wi-Fi off outside a game leaves the lobby; Wi-Fi Direct off ends it.
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        // Outside a game, losing Wi-Fi leaves the lobby; mid-game it ends the game.
        assertEquals(View.VISIBLE, device.hostButton.getVisibility());
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        assertEquals(View.VISIBLE, device.findViewById(R.id.menu_buttons).getVisibility());

        // Cancelling the wait returns to the menu, and a later enabled broadcast opens nothing.
        wifi().setWifiEnabled(false);
        device.findViewById(R.id.new_game_button).performClick();
        device.findViewById(R.id.wifi_game_button).performClick();
        idle();
        device.menuDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After Cancel, this broadcast must not open the lobby.
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertEquals(View.VISIBLE, device.findViewById(R.id.menu_buttons).getVisibility());
        assertFalse(device.isMultiplayer());
    }

    static void clickFailureButton(MainActivity device, int button) {
        // Kept in a local so the closed check below applies to the dialog that was clicked.
        AlertDialog dialog = device.menuDialog;
        assertTrue(dialog.isShowing());
        // The message tells the Wi-Fi failure dialog apart from other dialogs held in menuDialog.
        assertEquals(device.getString(R.string.wifi_failure_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    // The player rolls `dice` and taps its first piece; the other device shows the throw and the move.
    private void rollAndMove(MainActivity player, MainActivity other, int dice, int seat) throws Exception {
        GameBoardView board = player.gameView;
        waitFor(() -> board.isLocalTurnReady() && board.dice.isEnabled());
        // Replaces the dice's field named random; ReflectionHelpers throws if that field is
        // renamed.
        ReflectionHelpers.setField(board.dice, "random", fixed(dice));
        touch(board.dice);
        waitFor(() -> board.isMoveEnabled());
        waitFor(() -> other.gameView.getDiceNumber() == dice);
        PieceView moved = board.getFigurines(seat)[0];
        PieceView remote = other.gameView.getFigurines(seat)[0];
        // Read before the touch, from the other device, to compare both boards afterwards.
        int before = remote.getShifted();
        boolean wasHome = remote.isInStartHouse();
        touch(moved);
        // A client's move goes to the owner, which applies it and echoes it back.
        for (PieceView p : new PieceView[] { remote, moved })
            waitFor(() -> wasHome ? !p.isInStartHouse() : p.getShifted() == before + dice);
        // Advances the looper clock 1.5 s so work delayed after the move runs before the next
        // roll.
        idleFor(1500);
    }

    static Random fixed(int dice) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Returns dice - 1 whatever the bound, so a throw drawn as nextInt(6) + 1 gives
                // dice: 6 becomes 5, then 6 again.
                return dice - 1;
            }
        };
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // DOWN then UP 10 ms later at (1, 1) in the view's coordinates, a tap within the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void pickPeer(MainActivity activity) {
        activity.clientButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the activity must use when it starts the peer picker.
        assertEquals(4, pick.requestCode);
        assertEquals(WifiP2pDeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_device_address", HOST_MAC));
        idle();
    }

    static Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    static void openWifiLobby(MainActivity activity) {
        activity.findViewById(R.id.new_game_button).performClick();
        activity.findViewById(R.id.wifi_game_button).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.hostButton.getVisibility());
        assertEquals(View.VISIBLE, activity.clientButton.getVisibility());
    }

    // The radio reports the group: `owner` says whether this device owns it; the owner is at 127.0.0.1.
    static void broadcastConnected(MainActivity activity, boolean owner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        // Set on this device's own manager and channel before the broadcast, so the info it asks
        // for is ready.
        shadowOf(activity.wifiP2pManager).setConnectionInfo(activity.wifiP2pChannel, info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network));
    }

    static Intent thisDevice(String address, String name) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = address;
        device.deviceName = name;
        return new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device);
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
    }

    static void idle() {
        // Runs only the tasks due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Lets the main looper and the socket threads run until the condition holds, at most 5 s.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper clock 20 ms and sleeps 10 ms of real time for the socket
        // threads: 500 passes are 10 s of looper time and about 5 s of sleep.
        for (int i = 0; i < 500; i++) {
            idleFor(20);
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
