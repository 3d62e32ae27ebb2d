// Stand-in for Play services' GoogleApiClient, signed in to the in-process Play Games stand-in:
// connecting gives the client a player of this process, with no sign-in service behind it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Player;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Player player);
    }

    private static int playerCount;

    private final ConnectionCallbacks callbacks;
    private Player player;
    private boolean connected;
    private int connection;

    /**
     * The context is not used, and no Play services connection is made, unlike the real client.
     */
    public GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private static synchronized Player newPlayer() {
        int n = ++playerCount;
        return new Player("player_" + n, "Player " + n);
    }

    // The first time the client gets a new player, which it keeps across reconnects.
    public synchronized void connect() {
        if (connected) {
            return;
        }
        if (player == null) {
            player = newPlayer();
        }
        connected = true;
        final int thisConnection = ++connection;
        final Player p = player;
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Not reported when disconnected (or reconnected) in the meantime.
                if (isStillConnection(thisConnection)) {
                    callbacks.onConnected(p);
                }
            });
        }
    }

    private synchronized boolean isStillConnection(int n) {
        return connected && connection == n;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    // The signed-in player, null while not connected.
    public synchronized Player getCurrentPlayer() {
        return connected ? player : null;
    }
}
