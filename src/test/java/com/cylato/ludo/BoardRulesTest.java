package com.cylato.ludo;

import static com.cylato.ludo.LocalGameTest.idle;
import static com.cylato.ludo.LocalGameTest.localGame;
import static com.cylato.ludo.LocalGameTest.place;
import static com.cylato.ludo.LocalGameTest.prefs;
import static com.cylato.ludo.LocalGameTest.start;
import static com.cylato.ludo.LocalGameTest.throwAndMove;
import static com.cylato.ludo.LocalGameTest.throwDice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules GameBoardView holds, played by two people (seats 1 and 2) or against the computer. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

    @Test
    public void piecesMoveByTheRules() {
        // Preferences are set before the activity starts; the tutorial stays off.
        prefs().putBoolean("TUTORIAL", false).putBoolean("fast_ai", true).commit();
        GameBoardView g = localGame(start().get(), 0, 1);
        PieceView[] red = g.getFigurines(0);
        // Only a six brings a piece out, onto the seat's start field.
        for (int n = 1; n < 6; n++) {
            g.dice.setNumber(n);
            assertFalse(g.hasMovableFigurine(0));
        }
        throwAndMove(g, 6, red[0]);
        assertFalse(red[0].isInStartHouse());
        // Index 0 is seat 0's start field.
        assertEquals(0, red[0].getActualCoordinateIndex());
        // Own pieces block: the start field while one stands there, and any field one holds.
        g.dice.setNumber(6);
        // A six would put red[1] onto the start field, where red[0] stands.
        assertFalse(g.canFigurineMove(red[1]));
        assertTrue(g.canFigurineMove(red[0]));
        place(red[1], 3);
        g.dice.setNumber(3);
        // red[0] on field 0 plus 3 would land on red[1]'s field 3.
        assertFalse(g.canFigurineMove(red[0]));
        assertTrue(g.canFigurineMove(red[1]));
        // With "put_new_piece_mandatory" a six must bring a new piece out while one can come out.
        place(red[0], 10);
        g.dice.setNumber(6);
        assertTrue(g.canFigurineMove(red[0]) && g.canFigurineMove(red[2]));
        prefs().putBoolean("put_new_piece_mandatory", true).commit();
        // With red[2] and red[3] at home, neither red[0] on 10 nor red[1] on 3 may use the six.
        assertFalse(g.canFigurineMove(red[0]) || g.canFigurineMove(red[1]));
        assertTrue(g.canFigurineMove(red[2]));
        // Reset so the later steps run under the default rule.
        prefs().putBoolean("put_new_piece_mandatory", false).commit();
        // The target ends at 43: from 39 a five is too far, a four reaches the last target field.
        place(red[0], 39);
        g.dice.setNumber(5);
        assertFalse(g.canFigurineMove(red[0]));
        throwAndMove(g, 4, red[0]);
        assertTrue(red[0].isInTargetHouse());
        assertEquals(43, red[0].getShifted());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) red[0].getLayoutParams();
        // The piece is laid out centred on the fourth target point, its left margin one radius
        // left of it.
        assertEquals((int) (g.getTargetPoints(0)[3][0] - g.figurineRadius), lp.leftMargin);
        g.dice.setNumber(1);
        assertFalse(g.canFigurineMove(red[0]));
        // A four gives no extra throw, so the turn has passed to seat 1.
        assertEquals(1, g.currentPlayer);
    }

    @Test
    public void threeThrowsAtHomeThenTheComputerPrefersACapture() {
        GameBoardView g = toTheComputersTurn();
        assertTrue(g.activity.gameStarted && g.gameStarted);
        assertEquals(View.GONE, g.activity.findViewById(R.id.menu_buttons).getVisibility());
        // A person's piece stands exactly the roll ahead of the computer's back piece, so it
        // captures rather than moving its front piece.
        int d = computerCaptures(g, 15, 20, 5);
        PieceView[] ai = g.getFigurines(1);
        assertEquals(5 + d, ai[1].getShifted());
        assertEquals(20, ai[0].getShifted());
    }

    @Test
    public void theComputerCapturesAcrossTheEndOfTheRing() {
        // Seat 1 starts on field 10, so 29 fields on is field 39, the ring's last; its other piece is further on.
        GameBoardView g = toTheComputersTurn();
        // 29 + d from field 10 wraps past 39: with d = 4 it lands on field 3, where the victim at
        // -1 + 4 stands.
        int d = computerCaptures(g, -1, 29, 37);
        assertEquals(d - 1, g.getFigurines(1)[0].getActualCoordinateIndex());
    }

    /** Quick game: all pieces at home, the person's three throws without a six pass the turn (NextPlayerRunnable -> nextTurn). */
    private static GameBoardView toTheComputersTurn() {
        prefs().putBoolean("fast_ai", true).commit();
        MainActivity a = start().get();
        a.findViewById(R.id.quick_game_button).performClick();
        GameBoardView g = a.gameView;
        throwDice(g, 1);
        throwDice(g, 2);
        throwDice(g, 5);
        // Three throws without a six: the dice is disabled while the turn is passed.
        assertFalse(g.dice.isEnabled());
        assertEquals(0, g.currentPlayer);
        // Time for the posted turn change to run.
        idle(800);
        assertEquals(1, g.currentPlayer);
        return g;
    }

    /**
     * The computer on seat 1 (AiTurnRunnable -> performAiTurn), its pieces put the given fields on,
     * rolls d; a person's piece put victimOffset + d fields on must then be captured. Returns d.
     */
    private static int computerCaptures(GameBoardView g, int victimOffset, int... aiShifted) {
        for (int i = 0; i < aiShifted.length; i++)
            place(g.getFigurines(1)[i], aiShifted[i]);
        // Up to 3 s of looper time for the computer to throw.
        for (int i = 0; i < 300 && !g.isMoveEnabled(); i++)
            idle(10);
        assertTrue(g.isMoveEnabled());
        int d = g.getDiceNumber();
        PieceView victim = g.getFigurines(0)[0];
        // The victim is placed after the throw is known, so its field is the one the computer's
        // roll reaches.
        place(victim, victimOffset + d);
        for (int i = 0; i < 300 && !victim.isInStartHouse(); i++)
            idle(10);
        assertTrue(victim.isInStartHouse());
        return d;
    }
}
