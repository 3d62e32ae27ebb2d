/*
 * Plays the local game through MainActivity's real views under Robolectric, from the menu's
 * buttons through seat setup, rolls, moves, captures, leaving, continuing, rotation, the tutorial
 * and the difficulty choice, to the winner dialog. Seats are ticked by clicking their checkboxes,
 * dice results are forced with setNumber followed by onDiceClick, and pieces move through
 * dispatched touches. Nothing happens until idle advances the main looper, which lets movement
 * animations, computer turns and dialogs run. The package-visible static helpers let
 * BoardRulesTest play boards the same way, and place puts a piece straight onto a field as a
 * restored game does.
 */
package com.cylato.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The local game, from the menu's buttons to the winner dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalGameTest {

    @Test
    public void quickGameAgainstTheComputerRunsToItsWinner() throws Exception {
        // fast_ai shortens the computer's turns and automatic_move is switched on, so the long
        // loop below ends in reasonable looper time.
        prefs().putBoolean("fast_ai", true).putBoolean("automatic_move", true).commit();
        MainActivity a = start().get();
        a.findViewById(R.id.quick_game_button).performClick();
        GameBoardView g = a.gameView;
        // Quick game: seat 0 is the person, seats 1 to 3 are computers.
        for (int i = 0; i < 4; i++)
            assertEquals(i > 0, g.aiPlayers[i]);
        assertEquals(4, g.countPlayingPlayers());
        assertEquals(View.GONE, a.findViewById(R.id.menu_buttons).getVisibility());
        int rolls = 0;
        boolean shot = false;
        // The person rolls by touching the dice and taps its piece furthest ahead when it has a choice.
        for (int i = 0; i < 20000 && !g.winnerDialog.isShowing(); i++) {
            idle(200);
            assertTrue(g.gameStarted);
            // The person rolls only when the dice is enabled and no move is waiting; once a move
            // is enabled, the piece is chosen instead.
            if (g.currentPlayer == 0 && g.dice.isEnabled() && !g.isMoveEnabled()) {
                touch(g.dice);
                rolls++;
            } else if (g.currentPlayer == 0 && g.isMoveEnabled()) {
                // Picks the movable piece with the largest shifted count, so the person's pieces
                // keep advancing toward the target.
                PieceView best = null;
                for (PieceView p : g.getFigurines(0))
                    if (g.canFigurineMove(p) && (best == null || p.getShifted() > best.getShifted()))
                        best = p;
                touch(best);
            }
            // A single mid-game picture once the computers have at least five pieces out and the
            // person at least one.
            if (!shot && outCount(g, 1) + outCount(g, 2) + outCount(g, 3) >= 5 && outCount(g, 0) > 0) {
                Screens.save(a, "local-game-board");
                shot = true;
            }
        }
        assertTrue(g.winnerDialog.isShowing());
        assertTrue(rolls > 0);
        // The computer seats played their own turns.
        assertTrue(outCount(g, 1) + outCount(g, 2) + outCount(g, 3) > 0);
        String name = ((TextView) g.winnerDialog.findViewById(R.id.winner_dialog_name)).getText().toString();
        assertTrue(name, name.endsWith(a.getString(R.string.winner_dialog_first_winner)));
        View dialog = g.winnerDialog.getWindow().getDecorView();
        // Draws only the dialog's own window into a bitmap of its size.
        Bitmap bitmap = Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888);
        dialog.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/local-game-winner.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Ending from the winner dialog returns to the menu with no Continue, and
        // "a_single_player" is stored as 1.
        g.winnerDialog.findViewById(R.id.winner_dialog_button_end).performClick();
        idle(100);
        assertFalse(g.winnerDialog.isShowing());
        assertFalse(a.gameStarted);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_buttons).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.continue_button).getVisibility());
        assertEquals(1, a.preferences.getInt("a_single_player", 0));
    }

    @Test
    public void twoPeoplePassTheDiceAndACaptureSendsAPieceHome() {
        prefs().putBoolean("TUTORIAL", false).commit();
        GameBoardView g = localGame(start().get(), 0, 1);
        assertFalse(g.aiPlayers[0] || g.aiPlayers[1]);
        assertEquals(0, g.currentPlayer);
        PieceView red = g.getFigurines(0)[0];
        PieceView blue = g.getFigurines(1)[0];
        throwAndMove(g, 6, red); // out onto field 0; a six throws again
        assertEquals(0, g.currentPlayer);
        throwDice(g, 5);
        // A press the system cancels (a parent takes the gesture) starts no drag; a tap then moves.
        long t = SystemClock.uptimeMillis();
        // The down and cancel land at the same moment, and the idle gives any drag a chance to
        // start before the position is checked.
        red.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        red.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        idle(1000);
        assertOnRing(g, red);
        touch(red);
        idle(2000);
        assertEquals(5, red.getShifted());
        assertEquals(1, g.currentPlayer);
        throwAndMove(g, 6, blue); // out onto field 10
        throwAndMove(g, 1, blue);
        assertEquals(11, blue.getActualCoordinateIndex());
        assertEquals(0, g.currentPlayer);
        // Red's field 0 plus 5 plus 6 is 11, the field blue reached from 10 with a one; the
        // capture puts blue on the first field of seat 1's home, as the margins show.
        throwAndMove(g, 6, red); // 5 + 6 lands on blue
        assertEquals(11, red.getActualCoordinateIndex());
        assertTrue(blue.isInStartHouse());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blue.getLayoutParams();
        // Margins are the home point minus figurineRadius, since the layout places a piece by its
        // top-left corner.
        assertEquals((int) (g.getHouseStartPoints(1)[0][0] - g.figurineRadius), lp.leftMargin);
        assertEquals((int) (g.getHouseStartPoints(1)[0][1] - g.figurineRadius), lp.topMargin);
    }

    @Test
    public void leavingEndsTheGameWhilePausingKeepsItForContinue() {
        prefs().putBoolean("TUTORIAL", false).commit();
        ActivityController<MainActivity> c = start();
        GameBoardView g = localGame(c.get(), 0, 1);
        throwAndMove(g, 6, g.getFigurines(0)[0]);
        // After 6 then 4 red stands on field 4, and since 4 is not a six the turn passes to seat
        // 1.
        throwAndMove(g, 4, g.getFigurines(0)[0]);
        // Back, then stay: the game goes on.
        AlertDialog leave = back(c.get());
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(leave.isShowing());
        assertTrue(c.get().gameStarted);
        // The app is paused and closed; started again, its menu offers Continue.
        c.pause().stop().destroy();
        MainActivity b = start().get();
        View cont = b.findViewById(R.id.continue_button);
        assertEquals(View.VISIBLE, cont.getVisibility());
        cont.performClick();
        idle(100);
        GameBoardView h = b.gameView;
        // The restored game resumes on seat 1's turn, as it stood when the activity was destroyed.
        assertEquals(1, h.currentPlayer);
        assertTrue(h.dice.isEnabled());
        PieceView red = h.getFigurines(0)[0];
        assertEquals(4, red.getShifted());
        assertTrue(h.getFigurines(0)[1].isInStartHouse() && h.getFigurines(1)[0].isInStartHouse());
        assertOnRing(h, red);
        // Seat 1's start field is 10 on the ring.
        throwAndMove(h, 6, h.getFigurines(1)[2]);
        assertEquals(10, h.getFigurines(1)[2].getActualCoordinateIndex());
        // Back, then leave: the menu returns without Continue.
        back(b).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(b.gameStarted);
        assertFalse(h.gameStarted);
        assertEquals(View.VISIBLE, b.findViewById(R.id.menu_buttons).getVisibility());
        assertEquals(View.GONE, cont.getVisibility());
        // Leaving clears "can_continue", which hides the Continue button.
        assertFalse(b.preferences.getBoolean("can_continue", true));
    }

    @Test
    public void playWithNoSeatTickedStaysOnTheSetup() {
        MainActivity a = start().get();
        a.findViewById(R.id.new_game_button).performClick();
        a.findViewById(R.id.local_game_button).performClick();
        // Play is pressed with no seat ticked.
        a.findViewById(R.id.start_game_button).performClick();
        assertFalse(a.gameStarted || a.gameView.gameStarted);
        assertEquals(View.VISIBLE, a.findViewById(R.id.game_setup).getVisibility());
        // No player name is saved when the game does not start.
        assertFalse(a.preferences.contains("player1_name"));
        // The setup is still visible, so localGame ticks seats directly without the menu clicks.
        assertEquals(0, localGame(a, 0, 1).currentPlayer);
    }

    @Test
    public void rotationKeepsTheBoard() {
        prefs().putBoolean("TUTORIAL", false).commit();
        ActivityController<MainActivity> c = start();
        GameBoardView g = localGame(c.get(), 0, 1);
        PieceView red = g.getFigurines(0)[0];
        PieceView blue = g.getFigurines(1)[3];
        throwAndMove(g, 6, red);
        throwAndMove(g, 4, red);
        throwAndMove(g, 6, blue);
        // Adds the landscape qualifier, then delivers the configuration change to the live
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        idle(100);
        // The activity keeps the same board view across the change, laid out for the new width and
        // height.
        assertSame(g, c.get().gameView);
        assertTrue(g.screenWidth > g.screenHeight);
        assertOnRing(g, red);
        assertOnRing(g, blue);
        // Recreated by the system, the activity brings the game back from its saved state.
        c.recreate();
        idle(100);
        GameBoardView h = c.get().gameView;
        assertNotSame(g, h);
        assertTrue(c.get().gameStarted);
        assertEquals(1, h.currentPlayer);
        // The restored board keeps red on field 4 and blue's fourth piece on field 10, with the
        // turn on seat 1.
        assertEquals(4, h.getFigurines(0)[0].getActualCoordinateIndex());
        assertEquals(10, h.getFigurines(1)[3].getActualCoordinateIndex());
        assertTrue(h.getFigurines(1)[0].isInStartHouse());
        assertOnRing(h, h.getFigurines(1)[3]);
        assertEquals(View.GONE, c.get().findViewById(R.id.menu_buttons).getVisibility());
    }

    @Test
    public void tutorialHintsOnTheFirstLocalGameOnly() {
        prefs().putBoolean("fast_ai", true).commit();
        MainActivity a = start().get();
        String mustBeSix = a.getString(R.string.help_roll_dice_must_be_six);
        a.findViewById(R.id.new_game_button).performClick();
        a.findViewById(R.id.local_game_button).performClick();
        // Opening the local setup with the tutorial on starts it and makes seat 1's checkbox
        // blink.
        assertTrue(a.isTutorialActive());
        assertTrue(a.player1Checkbox.getAnimation() instanceof AlphaAnimation);
        GameBoardView g = localGame(a, 0, 1);
        assertTrue(a.helpText.getText().toString().endsWith(mustBeSix));
        // The person's dice grows; as it lands it blinks (DiceGrowAnimationListener -> fadeDice).
        for (int i = 0; i < 500 && g.extraRollPending; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(g.extraRollPending);
        assertTrue(g.dice.getAnimation() instanceof AlphaAnimation);
        // After the six, every piece of seat 0 blinks to show it can be chosen.
        throwDice(g, 6);
        for (PieceView p : g.getFigurines(0))
            assertTrue(p.getAnimation() instanceof AlphaAnimation);
        // The first move leaves the tutorial running.
        touch(g.getFigurines(0)[0]);
        idle(1000);
        assertTrue(a.isTutorialActive());
        throwAndMove(g, 6, g.getFigurines(0)[0]); // the second move ends the tutorial
        assertFalse(a.isTutorialActive());
        assertFalse(a.preferences.getBoolean("TUTORIAL", true));
        back(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        a.findViewById(R.id.new_game_button).performClick();
        a.findViewById(R.id.local_game_button).performClick();
        // The second setup has no blinking checkbox, no six hint and, after 250 ms, no blinking
        // dice, because "TUTORIAL" was stored as false.
        assertNull(a.player1Checkbox.getAnimation());
        a.findViewById(R.id.start_game_button).performClick();
        assertTrue(a.gameStarted);
        assertFalse(a.helpText.getText().toString().endsWith(mustBeSix));
        idle(250);
        assertFalse(g.dice.getAnimation() instanceof AlphaAnimation);
    }

    @Test
    public void playWithAComputerSeatAsksTheDifficultyOnce() {
        prefs().putBoolean("TUTORIAL", false).commit();
        MainActivity a = start().get();
        a.findViewById(R.id.new_game_button).performClick();
        a.findViewById(R.id.local_game_button).performClick();
        a.player1Checkbox.performClick();
        a.player2Checkbox.performClick();
        // Marks seat 2 as a computer, which makes Play ask for the difficulty before starting.
        a.findViewById(R.id.player2_ai).performClick();
        assertTrue(a.isAnyAiChecked());
        a.findViewById(R.id.start_game_button).performClick();
        assertFalse(a.gameStarted);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The list offers three difficulties; item 2 gives a hard game, stored as "hard".
        assertEquals(3, d.getListView().getCount());
        shadowOf(d).clickOnItem(2);
        idle(100);
        assertTrue(a.gameStarted);
        assertTrue(a.gameView.isHardDifficulty());
        assertTrue(a.gameView.aiPlayers[1]);
        assertEquals("hard", a.preferences.getString("pref_game_difficulty", null));
        AlertDialog leave = back(a);
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        a.findViewById(R.id.new_game_button).performClick();
        a.findViewById(R.id.local_game_button).performClick();
        a.findViewById(R.id.start_game_button).performClick();
        // No new dialog: the stored difficulty is reused and the game starts at once.
        assertSame(leave, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(a.gameStarted);
        assertTrue(a.gameView.isHardDifficulty());
    }

    // Shared with BoardRulesTest.

    static SharedPreferences.Editor prefs() {
        // An editor on the default preferences; nothing is stored until the caller commits.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static ActivityController<MainActivity> start() {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** New game, local, ticks the given seats (people) and plays. */
    static GameBoardView localGame(MainActivity a, int... seats) {
        // The menu clicks happen only when the setup is not already showing.
        if (a.findViewById(R.id.game_setup).getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.new_game_button).performClick();
            a.findViewById(R.id.local_game_button).performClick();
        }
        View[] boxes = { a.player1Checkbox, a.player2Checkbox, a.player3Checkbox, a.player4Checkbox };
        // Seats are 0-based: 0 ticks player1Checkbox.
        for (int seat : seats)
            boxes[seat].performClick();
        a.findViewById(R.id.start_game_button).performClick();
        assertTrue(a.gameStarted);
        return a.gameView;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (1, 1) with the same time stamp, which counts as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Throws n with the enabled dice of the player on turn. */
    static void throwDice(GameBoardView g, int n) {
        // The dice must be enabled for the player on turn; setNumber fixes the result and
        // onDiceClick runs the throw with it.
        assertTrue(g.dice.isEnabled());
        g.dice.setNumber(n);
        g.onDiceClick();
    }

    static void throwAndMove(GameBoardView g, int n, PieceView piece) {
        throwDice(g, n);
        touch(piece);
        // Two seconds let the move animation finish and the turn pass on.
        idle(2000);
    }

    /** Puts a piece shifted fields past its start field, as a restored game does. */
    static void place(PieceView p, int shifted) {
        // The piece first leaves its start house, then resetToStartPosition and advanceBy put it
        // shifted fields on; for example place(p, 39) and a roll of 4 reach 43 in BoardRulesTest.
        p.setInStartHouse(true);
        p.setInStartHouse(false);
        p.resetToStartPosition();
        p.advanceBy(shifted);
    }

    private static int outCount(GameBoardView g, int seat) {
        // Counts the seat's pieces outside the start house, from 0 to 4.
        int n = 0;
        for (PieceView p : g.getFigurines(seat))
            n += p.isInStartHouse() ? 0 : 1;
        return n;
    }

    private static AlertDialog back(MainActivity a) {
        // Back during a game must show the leave dialog, which is returned for the caller to
        // answer.
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void assertOnRing(GameBoardView g, PieceView p) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) p.getLayoutParams();
        // A piece on the ring sits at its ring point minus figurineRadius on both axes.
        assertEquals((int) (g.ringPoints[p.getActualCoordinateIndex()][0] - g.figurineRadius), lp.leftMargin);
        assertEquals((int) (g.ringPoints[p.getActualCoordinateIndex()][1] - g.figurineRadius), lp.topMargin);
    }
}
