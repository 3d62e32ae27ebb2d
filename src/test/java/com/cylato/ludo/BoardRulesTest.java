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
        assertEquals(0, red[0].getActualCoordinateIndex());
        // Own pieces block: the start field while one stands there, and any field one holds.
        g.dice.setNumber(6);
        assertFalse(g.canFigurineMove(red[1]));
        assertTrue(g.canFigurineMove(red[0]));
        place(red[1], 3);
        g.dice.setNumber(3);
        assertFalse(g.canFigurineMove(red[0]));
        assertTrue(g.canFigurineMove(red[1]));
        // With "put_new_piece_mandatory" a six must bring a new piece out while one can come out.
        place(red[0], 10);
        g.dice.setNumber(6);
        assertTrue(g.canFigurineMove(red[0]) && g.canFigurineMove(red[2]));
        prefs().putBoolean("put_new_piece_mandatory", true).commit();
        assertFalse(g.canFigurineMove(red[0]) || g.canFigurineMove(red[1]));
        assertTrue(g.canFigurineMove(red[2]));
        prefs().putBoolean("put_new_piece_mandatory", false).commit();
        // The target ends at 43: from 39 a five is too far, a four reaches the last target field.
        place(red[0], 39);
        g.dice.setNumber(5);
        assertFalse(g.canFigurineMove(red[0]));
        throwAndMove(g, 4, red[0]);
        assertTrue(red[0].isInTargetHouse());
        assertEquals(43, red[0].getShifted());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) red[0].getLayoutParams();
        assertEquals((int) (g.getTargetPoints(0)[3][0] - g.figurineRadius), lp.leftMargin);
        g.dice.setNumber(1);
        assertFalse(g.canFigurineMove(red[0]));
        assertEquals(1, g.currentPlayer);
    }

    @Test
    public void threeThrowsAtHomeThenTheComputerPrefersACapture() {
        prefs().putBoolean("fast_ai", true).commit();
        MainActivity a = start().get();
        a.findViewById(R.id.quick_game_button).performClick();
        GameBoardView g = a.gameView;
        // All pieces at home: three throws without a six, then the turn passes
        // (AutoMoveRunnable -> nextTurn) and the game goes on.
        throwDice(g, 1);
        throwDice(g, 2);
        throwDice(g, 5);
        assertFalse(g.dice.isEnabled());
        assertEquals(0, g.currentPlayer);
        idle(800);
        assertEquals(1, g.currentPlayer);
        assertTrue(a.gameStarted && g.gameStarted);
        assertEquals(View.GONE, a.findViewById(R.id.menu_buttons).getVisibility());
        // The computer (RefreshRunnable -> performAiTurn) rolls; a person's piece then stands
        // exactly that far ahead of its back piece, so it captures rather than moving its front piece.
        PieceView[] ai = g.getFigurines(1);
        place(ai[0], 20);
        place(ai[1], 5);
        for (int i = 0; i < 300 && !g.isMoveEnabled(); i++)
            idle(10);
        assertTrue(g.isMoveEnabled());
        int d = g.getDiceNumber();
        PieceView victim = g.getFigurines(0)[0];
        place(victim, 15 + d);
        for (int i = 0; i < 300 && !victim.isInStartHouse(); i++)
            idle(10);
        assertTrue(victim.isInStartHouse());
        assertEquals(5 + d, ai[1].getShifted());
        assertEquals(20, ai[0].getShifted());
    }

    @Test
    public void theComputerCapturesAcrossTheEndOfTheRing() {
        prefs().putBoolean("fast_ai", true).commit();
        MainActivity a = start().get();
        a.findViewById(R.id.quick_game_button).performClick();
        GameBoardView g = a.gameView;
        throwDice(g, 1);
        throwDice(g, 2);
        throwDice(g, 5);
        idle(800);
        assertEquals(1, g.currentPlayer);
        // Seat 1 starts on field 10, so 29 fields on is field 39, the ring's last; its other piece is further on.
        PieceView[] ai = g.getFigurines(1);
        place(ai[0], 29);
        place(ai[1], 37);
        for (int i = 0; i < 300 && !g.isMoveEnabled(); i++)
            idle(10);
        assertTrue(g.isMoveEnabled());
        int d = g.getDiceNumber();
        PieceView victim = g.getFigurines(0)[0];
        place(victim, d - 1);
        for (int i = 0; i < 300 && !victim.isInStartHouse(); i++)
            idle(10);
        assertTrue(victim.isInStartHouse());
        assertEquals(d - 1, ai[0].getActualCoordinateIndex());
    }
}
