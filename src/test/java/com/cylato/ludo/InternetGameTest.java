/*
 * Drives two or more MainActivity instances in one Robolectric run through the internet game:
 * sign-in, choosing opponents by answering the select-opponents request with a hand-built result,
 * the ready lobby, rolls and moves, leaving, late confirmations and scores. Every activity comes
 * from start(), which records its controller so that closeActivities can tear all of them down
 * after each test. Time moves only when idle advances the main looper, so each click that posts
 * work is followed by an idle long enough for messages, animations and timers to finish. alwaysSix
 * fixes a dice's result, and touch sends a down-up pair at a view's centre.
 */
package com.cylato.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Room;
import com.google.android.gms.games.Games;

import java.io.FileOutputStream;
import java.io.IOException;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The internet game of two activities of one run, through the in-process Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InternetGameTest {

    /**
     * Controllers of every activity the current test built, in build order, so teardown reaches
     * each one, including activities that never joined a room.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    /**
     * Runs after each test so that no activity from one test keeps running into the next; the
     * closing idle lets work posted during teardown run.
     */
    @After
    public void closeActivities() {
        for (ActivityController<MainActivity> c : controllers)
            c.pause().stop().destroy();
        idle(100);
    }

    @Test
    public void twoActivitiesMeetInARoomGetReadyAndSeeEachOthersRollAndMove() throws Exception {
        MainActivity[] both = meetInARoomAndStart();
        MainActivity host = both[0], guest = both[1];
        // The host's dice is fixed to six before the touch, so the roll both brings a piece out
        // and is the same value the guest must show.
        alwaysSix(host.gameView.dice);
        touch(host.gameView.dice);
        // Three seconds cover the roll and its delivery to the guest; afterwards both boards show
        // 6 and only the host may move.
        idle(3000);
        assertEquals(6, host.gameView.getDiceNumber());
        assertEquals(6, guest.gameView.getDiceNumber());
        assertTrue(host.gameView.isMoveEnabled());

        PieceView piece = host.gameView.getFigurines(0)[0];
        assertTrue(guest.gameView.getFigurines(0)[0].isInStartHouse());
        // Eleven seconds let the move finish on the host, reach the guest's board and pass the
        // time a late-confirmation dialog would need to appear.
        touch(piece);
        idle(11000);
        assertFalse(piece.isInStartHouse());
        assertFalse(guest.gameView.getFigurines(0)[0].isInStartHouse());
        // The guest confirmed every message: no late-confirmation dialog; no keep-alive by default.
        assertEquals(null, host.currentDialog);
        // The keep-screen-on bit must be clear, since "internet_game_keep_alive" is never set in
        // this test.
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Screens.save(host, "internet_host");
        Screens.save(guest, "internet_guest");
    }

    @Test
    public void finishingTheLastPieceSubmitsTheScoreTheLeaderboardHolds() throws Exception {
        MainActivity[] both = meetInARoomAndStart();
        MainActivity host = both[0], guest = both[1];
        // Both boards as a restored game: three host pieces in the target, the fourth a six short of it.
        for (MainActivity a : both) {
            // The same layout goes onto both boards so they agree before the host moves: pieces 0
            // to 2 on fields 40, 41 and 42 in the target, piece 3 on 37, so a six takes it to 43,
            // the last target field.
            PieceView[] red = a.gameView.getFigurines(0);
            for (int i = 0; i < 4; i++) {
                LocalGameTest.place(red[i], i < 3 ? 40 + i : 37);
                red[i].setInTargetHouse(i < 3);
            }
            // Called after the pieces are placed by hand, so their drawn positions are recomputed.
            a.gameView.computeLayout(true);
        }
        alwaysSix(host.gameView.dice);
        // The roll is a six, and touching piece 3 then moves it 37 + 6 = 43, which finishes the
        // host's last piece.
        touch(host.gameView.dice);
        idle(3000);
        touch(host.gameView.getFigurines(0)[3]);
        idle(11000);
        assertTrue(host.gameView.allInTargetHouse(0) && guest.gameView.allInTargetHouse(0));
        // One player is still behind: the stand-in holds 1 point for the host and none for the guest.
        long[] held = { -1, -1 };
        for (int i = 0; i < 2; i++) {
            // k copies i because the lambda may only capture an effectively final local.
            int k = i;
            // Each activity's own client asks for its own player's score on the same leaderboard
            // id; the callback fills held[k] only once the looper is idled below.
            Games.Leaderboards.loadCurrentPlayerScore(both[i].googleApiClient, host.getString(R.string.leaderboard_id),
                    r -> held[k] = r.getScore() == null ? 0 : r.getScore().getRawScore());
        }
        idle(100);
        assertEquals(1, held[0]);
        assertEquals(0, held[1]);
        assertTrue(host.gameView.winnerDialog.isShowing());
        saveWithDialog(host, host.gameView.winnerDialog, "internet_finished");
    }

    @Test
    public void invitationDialogDeclinesOrAcceptsIntoTheInvitersRoom() throws Exception {
        MainActivity host = start();
        MainActivity guest = start();
        signIn(guest);
        // The invitation names the guest's player id, so the host's request reaches the guest and
        // shows there as menuDialog.
        Intent invite = new Intent().putStringArrayListExtra(Games.Multiplayer.EXTRA_PLAYER_IDS,
                new ArrayList<>(List.of(guest.googleApiClient.getCurrentPlayer().getPlayerId())));
        // Signed out, choosing the internet game signs in first, then asks for opponents.
        pickOpponents(host, invite);
        assertSignedIn(host, true);
        AlertDialog declined = guest.menuDialog;
        assertTrue(declined.isShowing());
        // The negative button declines; afterwards the guest has neither the internet-game flag
        // nor a participant id.
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(declined.isShowing());
        assertFalse(guest.internetGame);
        assertEquals(null, guest.localParticipantId);

        // Refresh asks the select-opponents screen again; the new invitation is accepted.
        host.findViewById(R.id.refresh_button).performClick();
        idle(100);
        // Called directly because the refresh click has already started the select-opponents
        // request.
        answerOpponents(host, invite);
        AlertDialog dialog = guest.menuDialog;
        // A new dialog object, not the declined one shown again.
        assertTrue(dialog != declined && dialog.isShowing());
        // The invitation text is built from the host's default name.
        assertEquals(guest.getString(R.string.invitation_message, host.localDefaultName),
                shadowOf(dialog).getMessage().toString());
        saveWithDialog(guest, dialog, "internet_invitation");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Accepting puts the guest into the inviter's room with the inviter as host; each side's
        // slotPlayerIds[0] then holds the other's participant id.
        assertTrue(guest.internetGame && host.isHost && !guest.isHost);
        assertEquals(guest.localParticipantId, host.slotPlayerIds[0]);
        assertEquals(host.localParticipantId, guest.slotPlayerIds[0]);
        assertEquals(View.VISIBLE, guest.startGameButton.getVisibility());
    }

    @Test
    public void aPlayerWhoLeftTheLobbyBeforeAMatchIsNotMatched() {
        MainActivity quitter = start();
        MainActivity other = start();
        signIn(quitter);
        signIn(other);
        // Back to the menu while waiting for a match: the waiting room is left.
        pickOpponents(quitter, automatch());
        // Leaving the waiting screen before a match is found.
        quitter.onBackPressed();
        idle(100);
        pickOpponents(other, automatch());
        // With the quitter gone, the second automatch has no partner, so neither activity has a
        // participant id yet.
        assertEquals(null, quitter.localParticipantId);
        assertEquals(null, other.localParticipantId);
        // Asking again matches the quitter with the activity that was already waiting, and the
        // waiting one ends up host.
        pickOpponents(quitter, automatch());
        assertTrue(other.isHost && !quitter.isHost);
        assertEquals(other.localParticipantId, quitter.slotPlayerIds[0]);
    }

    @Test
    public void signInMenuScreensAchievementsScoreSumSignOutAndAutologin() {
        MainActivity a = start();
        String steps = a.getString(R.string.achievement_earn_25_points), unlock = a.getString(R.string.achievement_internet_player);
        assertSignedIn(a, false);
        signIn(a);
        assertSignedIn(a, true);
        assertTrue(a.preferences.getBoolean("autologin", false));
        // screens[i] and buttons[i] pair by index: each signed-in menu button must start an
        // activity for result with the matching Games action.
        String[] screens = { "SHOW_INVITATIONS", "SHOW_LEADERBOARD", "SHOW_ACHIEVEMENTS" };
        int[] buttons = { R.id.invitations_button, R.id.leaderboards_button, R.id.achievements_button };
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals("com.google.android.gms.games." + screens[i], shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        }

        // Each submission adds its points to the score the leaderboard holds.
        a.submitScore(3);
        idle(100);
        a.submitScore(4);
        idle(100);
        // A one-element array, so the lambda can write the result back.
        long[] held = new long[1];
        Games.Leaderboards.loadCurrentPlayerScore(a.googleApiClient, a.getString(R.string.leaderboard_id), r -> held[0] = r.getScore().getRawScore());
        idle(100);
        // The two submissions add up, 3 + 4 = 7.
        assertEquals(7, held[0]);

        // Sent while signed in; nothing here checks their effect beyond the calls completing.
        a.incrementAchievement(steps, 2);
        a.unlockAchievement(unlock);
        a.findViewById(R.id.sign_out_button).performClick();
        assertSignedIn(a, false);
        assertFalse(a.preferences.getBoolean("autologin", true));
        // Signed out, achievements are not sent (the stand-in would refuse them).
        a.incrementAchievement(steps, 5);
        // Signing in again stores "autologin" as true, which the next start relies on.
        signIn(a);

        // After a sign-in, "autologin" signs in at the next start.
        MainActivity next = start();
        // The idle lets the automatic sign-in of the new activity finish before its buttons are
        // checked.
        idle(100);
        assertSignedIn(next, true);
    }

    @Test
    public void lateConfirmationLetsTheHostRemoveTheSilentParticipant() throws Exception {
        MainActivity host = start();
        signIn(host);
        pickOpponents(host, automatch());
        // A second participant of the room that hears everything and never confirms.
        GoogleApiClient silentClient = new GoogleApiClient(host, null);
        silentClient.connect();
        List<String> heard = new ArrayList<>();
        Room[] room = new Room[1];
        // With an empty invitee list and 1 as its count, the call puts this client in a room with
        // the waiting host; onRoomConnected records that room for the sends below.
        Games.RealTimeMultiplayer.create(silentClient, new ArrayList<>(), 1, new Games.Multiplayer.RoomListener() {
            public void onRoomConnected(Room r) {
                room[0] = r;
            }

            // Left empty: this participant only listens.
            public void onPeerLeft(Room r, String id) {
            }

            // Every message reaching the silent client is kept as UTF-8 text, so the test can
            // check what the host sent.
            public void onMessageReceived(Room r, String sender, byte[] data) {
                heard.add(new String(data, StandardCharsets.UTF_8));
            }
        });
        idle(100);
        // The silent client's participant id in that room, used both in the raw messages and in
        // the expected dialog text.
        String silent = room[0].getParticipantId(silentClient.getCurrentPlayer().getPlayerId());
        assertTrue(host.isHost);
        // Two raw messages sent in the silent participant's name; after them and the host's own
        // seat and Play, the game must start with the second seat ticked.
        Games.RealTimeMultiplayer.sendReliableMessageToAll(silentClient, room[0], ("20;" + silent + ";1;true").getBytes(StandardCharsets.UTF_8));
        Games.RealTimeMultiplayer.sendReliableMessageToAll(silentClient, room[0], ("23;" + silent).getBytes(StandardCharsets.UTF_8));
        host.player1Checkbox.performClick();
        host.startGameButton.performClick();
        idle(100);
        assertTrue(host.gameStarted && host.player2Checkbox.isChecked());

        alwaysSix(host.gameView.dice);
        touch(host.gameView.dice);
        // After nine seconds the host's message has reached the silent client, but the
        // late-confirmation dialog is not yet shown; two more seconds without a confirmation bring
        // it up.
        idle(9000);
        assertTrue(heard.contains("4;60"));
        assertEquals(null, host.currentDialog);
        idle(2000);
        AlertDialog late = host.currentDialog;
        assertTrue(late.isShowing());
        // The dialog names the silent participant at the start of its text.
        assertTrue(shadowOf(late).getMessage().toString().startsWith(silent + " "));
        assertTrue(heard.contains("34;4;60"));
        // Confirming removes the silent participant: its seat is unticked, its slot cleared, and
        // the silent client hears the messages the removal sends.
        late.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(heard.contains("14;" + silent) && heard.contains("33;null"));
        assertFalse(host.player2Checkbox.isChecked());
        assertEquals(null, host.slotPlayerIds[0]);
    }

    @Test
    public void aLeavingParticipantIsConfirmedAndKeepAliveHoldsTheScreenOnlyDuringTheGame() {
        // Set before the activities are built, so both read it when the game starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("internet_game_keep_alive", true).commit();
        MainActivity[] both = meetInARoomAndStart();
        MainActivity host = both[0], guest = both[1];
        assertTrue(keptOn(host) && keptOn(guest));

        // The guest leaves through back and the positive button of the leave dialog, which also
        // drops its keep-screen-on flag.
        guest.onBackPressed();
        guest.menuDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(guest.gameStarted || keptOn(guest));
        // The host is told by name that the guest left; confirming unticks seat 2 and clears the
        // guest's slot.
        AlertDialog left = host.currentDialog;
        assertEquals(host.getString(R.string.player_left, guest.localDefaultName), shadowOf(left).getMessage().toString());
        left.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(left.isShowing());
        assertFalse(host.player2Checkbox.isChecked());
        assertEquals(null, host.slotPlayerIds[0]);
        // One player is left: the game says so.
        assertEquals(host.getString(R.string.player_left, guest.localDefaultName), shadowOf(host.currentDialog).getMessage().toString());
    }

    // Helpers

    private MainActivity start() {
        // setup() runs the activity through create, start and resume; the controller is recorded
        // for teardown.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        return c.get();
    }

    private static void idle(long ms) {
        // idleFor advances the looper's clock and runs every task due within that span, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Both sign in, ask for one automatch opponent, take seats 1 and 2 and press Play.
    private MainActivity[] meetInARoomAndStart() {
        MainActivity host = start();
        MainActivity guest = start();
        signIn(host);
        signIn(guest);
        pickOpponents(host, automatch());
        pickOpponents(guest, automatch());
        // The first activity to ask for an automatch becomes host.
        assertTrue(host.isHost && !guest.isHost);
        assertEquals(guest.localParticipantId, host.slotPlayerIds[0]);
        assertEquals(host.localParticipantId, guest.slotPlayerIds[0]);

        // Host takes seat 1 and guest seat 2; after the idle each sees the other's tick, and the
        // guest's currentPlayerSlot is 1.
        host.player1Checkbox.performClick();
        guest.player2Checkbox.performClick();
        idle(100);
        assertTrue(host.player2Checkbox.isChecked() && guest.player1Checkbox.isChecked());
        assertEquals(1, guest.currentPlayerSlot);

        // The game starts only when every participant is ready.
        host.startGameButton.performClick();
        idle(100);
        // One ready participant is not enough: neither game starts, and the host's Play button is
        // disabled while it waits.
        assertFalse(host.gameStarted || guest.gameStarted || host.startGameButton.isEnabled());
        guest.startGameButton.performClick();
        idle(100);
        assertTrue(host.gameStarted && guest.gameStarted);
        return new MainActivity[] { host, guest };
    }

    private static boolean keptOn(Activity a) {
        // Tests only the keep-screen-on bit of the window flags.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void assertSignedIn(MainActivity a, boolean in) {
        // Signed in, the sign-in button is gone and the four signed-in buttons are visible; signed
        // out, the reverse.
        assertEquals(in ? View.GONE : View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
        for (int id : new int[] { R.id.sign_out_button, R.id.invitations_button, R.id.leaderboards_button, R.id.achievements_button })
            assertEquals(in ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
    }

    private static void signIn(MainActivity a) {
        a.findViewById(R.id.sign_in_button).performClick();
        idle(100);
    }

    private static Intent automatch() {
        // An automatch request for exactly one other player.
        return new Intent().putExtra(Games.Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 1);
    }

    // New game, Internet, "1 opponent", and the select-opponents screen answers with data.
    private static void pickOpponents(MainActivity a, Intent data) {
        a.findViewById(R.id.new_game_button).performClick();
        a.findViewById(R.id.internet_game_button).performClick();
        // Item 0 of the latest list dialog is the one-opponent choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(100);
        answerOpponents(a, data);
    }

    private static void answerOpponents(MainActivity a, Intent data) {
        // Takes the pending request, checks it is the select-opponents screen, and answers it with
        // RESULT_OK and the given data.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        idle(100);
    }

    // The activity with the dialog drawn over its middle.
    private static void saveWithDialog(Activity a, Dialog dialog, String name) throws IOException {
        View root = a.getWindow().getDecorView(), box = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Shifts the canvas so the dialog's window is drawn centred over the activity.
        canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        // Written relative to the working directory; an existing file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void touch(View v) {
        // Down and up at the view's centre, 50 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    // The dice's throws are random; this one always shows a six.
    private static void alwaysSix(DiceView dice) throws Exception {
        // The dice's private random field is replaced through reflection.
        Field f = DiceView.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(dice, new Random() {
            @Override
            public int nextInt(int bound) {
                // Always the highest value nextInt may return for the given bound.
                return bound - 1;
            }
        });
    }
}
