// Stand-in for Play Games' real-time Room, kept in memory by Games.Multiplayer. Participant ids are
// per seat in a room, distinct from player ids.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room {

    private static final class Seat {
        final GoogleApiClient client;
        final Player player;
        final Games.Multiplayer.RoomListener listener;

        Seat(GoogleApiClient client, Player player, Games.Multiplayer.RoomListener listener) {
            this.client = client;
            this.player = player;
            this.listener = listener;
        }
    }

    // Guarded by Games.Multiplayer's lock.
    final int size;
    int openAutoMatchSlots;
    boolean connected;
    // Current members in join order, and every player that ever sat here (for names).
    private final LinkedHashMap<String, Seat> seats = new LinkedHashMap<>();
    private final Map<String, Player> players = new HashMap<>();

    Room(int size, int openAutoMatchSlots) {
        this.size = size;
        this.openAutoMatchSlots = openAutoMatchSlots;
    }

    /**
     * Only current members are listed; the real room also lists participants who left, each with
     * its status.
     */
    public synchronized List<String> getParticipantIds() {
        return new ArrayList<>(seats.keySet());
    }

    // The first current participant: the room's host.
    public synchronized String getCreatorId() {
        return seats.isEmpty() ? null : seats.keySet().iterator().next();
    }

    // The participant id of that player among the current members, or null.
    public synchronized String getParticipantId(String playerId) {
        for (Map.Entry<String, Seat> e : seats.entrySet()) {
            if (e.getValue().player.getPlayerId().equals(playerId)) {
                return e.getKey();
            }
        }
        return null;
    }

    public synchronized String getParticipantName(String participantId) {
        Player p = players.get(participantId);
        return p != null ? p.getDisplayName() : null;
    }

    synchronized void add(String participantId, GoogleApiClient client, Player player,
            Games.Multiplayer.RoomListener listener) {
        seats.put(participantId, new Seat(client, player, listener));
        players.put(participantId, player);
    }

    // Removes the client's seat; returns its participant id, or null when it had none.
    synchronized String remove(GoogleApiClient client) {
        String id = participantOf(client);
        if (id != null) {
            seats.remove(id);
        }
        return id;
    }

    synchronized String participantOf(GoogleApiClient client) {
        for (Map.Entry<String, Seat> e : seats.entrySet()) {
            if (e.getValue().client == client) {
                return e.getKey();
            }
        }
        return null;
    }

    synchronized int memberCount() {
        return seats.size();
    }

    // Current members' listeners by participant id, in join order.
    synchronized Map<String, Games.Multiplayer.RoomListener> listeners() {
        Map<String, Games.Multiplayer.RoomListener> out = new LinkedHashMap<>();
        for (Map.Entry<String, Seat> e : seats.entrySet()) {
            out.put(e.getKey(), e.getValue().listener);
        }
        return out;
    }

    synchronized boolean isSeated(String participantId, Games.Multiplayer.RoomListener listener) {
        Seat s = seats.get(participantId);
        return s != null && s.listener == listener;
    }
}
