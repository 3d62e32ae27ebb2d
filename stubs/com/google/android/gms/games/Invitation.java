// Stand-in for Play Games' Invitation to a real-time room.
package com.google.android.gms.games;

/**
 * A class here; Play Games' Invitation is an interface.
 */
public class Invitation {

    private final String invitationId;
    private final Player inviter;
    final Room room;
    final String inviteePlayerId;

    Invitation(String invitationId, Player inviter, Room room, String inviteePlayerId) {
        this.invitationId = invitationId;
        this.inviter = inviter;
        this.room = room;
        this.inviteePlayerId = inviteePlayerId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public Player getInviter() {
        return inviter;
    }
}
