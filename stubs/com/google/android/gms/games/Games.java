// Stand-in for the Play Games entry point Games: leaderboards and real-time
// multiplayer kept in memory, shared by all clients of this process; achievements are checked and
// not kept. No game server is behind it. Every callback is posted on the main looper.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Multiplayer RealTimeMultiplayer = new Multiplayer();

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    // Shared by the stand-in's parts in other packages.
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Player player(GoogleApiClient client) {
        Player player = client.getCurrentPlayer();
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return player;
    }

    public static final class Achievements {

        private Achievements() {
        }

        // Achievements are not kept: a signed-out client or non-positive steps are refused.
        public void increment(GoogleApiClient client, String id, int numSteps) {
            if (numSteps <= 0) {
                throw new IllegalArgumentException("steps must be positive: " + numSteps);
            }
            player(client);
        }

        public void unlock(GoogleApiClient client, String id) {
            player(client);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Multiplayer {

        // Extras of the opponent selection screen's answer.
        public static final String EXTRA_PLAYER_IDS = "players";
        public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
        // Extra of the invitation inbox's answer.
        public static final String EXTRA_INVITATION_ID = "invitation_id";

        public interface InvitationListener {
            void onInvitationReceived(Invitation invitation);
        }

        public interface RoomListener {
            void onRoomConnected(Room room);

            void onPeerLeft(Room room, String participantId);

            void onMessageReceived(Room room, String senderParticipantId, byte[] data);
        }

        // by player id
        private final Map<String, InvitationListener> invitationListeners = new HashMap<>();
        // pending invitations by id
        private final Map<String, Invitation> invitations = new HashMap<>();
        // rooms that still have automatch seats to fill, oldest first
        private final List<Room> waiting = new ArrayList<>();
        private int participantCount;
        private int invitationCount;

        private Multiplayer() {
        }

        // The invitation is removed; its room keeps its size and so waits on.
        public synchronized void declineInvitation(GoogleApiClient client, String invitationId) {
            String playerId = player(client).getPlayerId();
            Invitation inv = invitations.get(invitationId);
            if (inv != null && inv.inviteePlayerId.equals(playerId)) {
                invitations.remove(invitationId);
            }
        }

        public Intent getSelectOpponentsIntent(GoogleApiClient client, int minOpponents, int maxOpponents) {
            return new Intent("com.google.android.gms.games.SELECT_OPPONENTS")
                    .putExtra("min_opponents", minOpponents)
                    .putExtra("max_opponents", maxOpponents);
        }

        public Intent getInvitationInboxIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
        }

        // One listener per player; null unregisters.
        public synchronized void registerInvitationListener(GoogleApiClient client, InvitationListener listener) {
            String playerId = player(client).getPlayerId();
            if (listener != null) {
                invitationListeners.put(playerId, listener);
            } else {
                invitationListeners.remove(playerId);
            }
        }

        // With no invitees, joins the oldest waiting room of the same size that has an automatch
        // seat, or opens one. With invitees, opens a room and invites each of them. Returns the
        // room (as the real onRoomCreated does), so the caller can leave it before it connects.
        public synchronized Room create(GoogleApiClient client, List<String> inviteePlayerIds,
                int autoMatchPlayers, RoomListener listener) {
            Player me = player(client);
            if (autoMatchPlayers < 0 || (inviteePlayerIds.isEmpty() && autoMatchPlayers == 0)) {
                throw new IllegalArgumentException("a room needs opponents");
            }
            int size = 1 + inviteePlayerIds.size() + autoMatchPlayers;
            if (inviteePlayerIds.isEmpty()) {
                for (Room room : waiting) {
                    if (room.size == size && room.openAutoMatchSlots > 0
                            && room.getParticipantId(me.getPlayerId()) == null) {
                        if (--room.openAutoMatchSlots == 0) {
                            waiting.remove(room);
                        }
                        seat(room, client, me, listener);
                        return room;
                    }
                }
            }
            Room room = new Room(size, autoMatchPlayers);
            if (autoMatchPlayers > 0) {
                waiting.add(room);
            }
            seat(room, client, me, listener);
            for (String invitee : inviteePlayerIds) {
                final Invitation inv = new Invitation("invitation_" + ++invitationCount, me, room, invitee);
                invitations.put(inv.getInvitationId(), inv);
                final InvitationListener l = invitationListeners.get(invitee);
                if (l != null) {
                    post(() -> {
                        if (isPending(inv)) {
                            l.onInvitationReceived(inv);
                        }
                    });
                }
            }
            return room;
        }

        // acceptInvitation: takes the seat the invitation holds in its room, and returns the room.
        public synchronized Room join(GoogleApiClient client, String invitationId, RoomListener listener) {
            Player me = player(client);
            Invitation inv = invitations.get(invitationId);
            if (inv == null || !inv.inviteePlayerId.equals(me.getPlayerId())) {
                throw new IllegalArgumentException("no pending invitation " + invitationId + " for " + me.getPlayerId());
            }
            invitations.remove(invitationId);
            seat(inv.room, client, me, listener);
            return inv.room;
        }

        // A seat freed before the room is full opens to automatch; an empty room is closed.
        public synchronized void leave(GoogleApiClient client, final Room room) {
            final String left = room.remove(client);
            if (left == null) {
                return;
            }
            if (room.memberCount() == 0) {
                waiting.remove(room);
                invitations.values().removeIf(inv -> inv.room == room);
                return;
            }
            if (!room.connected) {
                room.openAutoMatchSlots++;
                if (!waiting.contains(room)) {
                    waiting.add(room);
                }
            }
            for (Map.Entry<String, RoomListener> e : room.listeners().entrySet()) {
                final RoomListener l = e.getValue();
                deliver(room, e.getKey(), l, () -> l.onPeerLeft(room, left));
            }
        }

        // Each other current member gets its own copy, in sending order. Ignored from a non-member.
        public synchronized void sendReliableMessageToAll(GoogleApiClient client, final Room room, byte[] data) {
            final String sender = room.participantOf(client);
            if (sender == null) {
                return;
            }
            for (Map.Entry<String, RoomListener> e : room.listeners().entrySet()) {
                if (!e.getKey().equals(sender)) {
                    final RoomListener l = e.getValue();
                    final byte[] copy = data.clone();
                    deliver(room, e.getKey(), l, () -> l.onMessageReceived(room, sender, copy));
                }
            }
        }

        private void seat(final Room room, GoogleApiClient client, Player player, RoomListener listener) {
            room.add("p_" + ++participantCount, client, player, listener);
            if (room.memberCount() == room.size) {
                room.connected = true;
                waiting.remove(room);
                for (Map.Entry<String, RoomListener> e : room.listeners().entrySet()) {
                    final RoomListener l = e.getValue();
                    deliver(room, e.getKey(), l, () -> l.onRoomConnected(room));
                }
            }
        }

        // Posts a callback that runs only if that member is still in the room by then.
        private static void deliver(final Room room, final String participantId, final RoomListener l,
                final Runnable callback) {
            post(() -> {
                if (room.isSeated(participantId, l)) {
                    callback.run();
                }
            });
        }

        private synchronized boolean isPending(Invitation inv) {
            return invitations.get(inv.getInvitationId()) == inv;
        }
    }
}
