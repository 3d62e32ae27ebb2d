/*
 * Drives MainActivity, SettingsActivity and AboutActivity under Robolectric with native graphics,
 * so drawn views give real pixels for screenshots and the colour picker. The helpers chain
 * together: openSettings clicks the menu button, pauses the game and builds SettingsActivity from
 * the recorded intent; click toggles a preference or picks from the dialog it opens; pickColor
 * finishes the open colour dialog. Settings are written to SharedPreferences while the game is
 * paused and are checked in the game after it resumes, except language and fullscreen, which a
 * freshly built MainActivity shows. Steps that post work are followed by idling the main looper
 * before asserting.
 */
package com.cylato.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings screen and what each setting changes in the game; the About screen's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAboutTest {

    /**
     * Robolectric's main looper runs posted work only when idled; this runs everything due now, so
     * dialogs, preference writes and listeners have happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a private field declared directly on the owner's runtime class; getDeclaredField does
     * not search superclasses, so an inherited field throws NoSuchFieldException. The cast to T is
     * unchecked and only fails at the caller, e.g. where an Integer is unboxed by an (int) cast.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Menu Settings button: pauses the game and builds the SettingsActivity it asked for. */
    private static PreferenceFragment openSettings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.settings_button).performClick();
        // The click only records the intent and starts nothing, so the test builds
        // SettingsActivity itself from that intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The game is paused before Settings opens; the tests resume it later to see whether it
        // reads the changed preferences.
        main.pause();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // The preference fragment is looked up in the standard content container; if none sits
        // there this returns null.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks a preference as its row does, then picks list item {@code item} of the dialog it opens (-1: none). */
    private static AlertDialog click(PreferenceFragment f, String key, int item) {
        // performClick with the screen is what a tapped row calls: a switch flips and saves its
        // value, a list opens its dialog.
        f.findPreference(key).performClick(f.getPreferenceScreen());
        idle();
        // When no new dialog opens, as for a switch, this is whatever dialog was shown last; only
        // callers that opened one use it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (item >= 0) {
            // Clicking an item sets the ListPreference value and closes the dialog, as a user's
            // choice would.
            shadowOf(dialog).clickOnItem(item);
            idle();
        }
        return dialog;
    }

    /** In the open colour picker: draws it (the gradient), touches (x, y), presses Set; returns the colour touched. */
    private static int pickColor(String screenshot, int x, int y) throws Exception {
        // The colour dialog must be the latest one shown, opened by the caller just before.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.color_picker);
        // The picker is drawn before the touch, either as part of the whole dialog window written
        // to a screenshot or into a throwaway bitmap of the picker's own size.
        if (screenshot != null)
            save(dialog, screenshot);
        else
            picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // The touch must be consumed, or the test fails here before any colour is read.
        assertTrue(picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)));
        // Read at the touched point after the touch, this is the colour the caller expects Set to
        // store.
        int color = picker.getPixelColor(x, y);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return color;
    }

    /**
     * Like Screens.save but for the dialog's own window, with sizes used as they are: createBitmap
     * rejects a zero width or height, so the dialog must already be laid out.
     */
    private static void save(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void eachSettingReachesTheGame() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = main.get();
        SharedPreferences prefs = game.preferences;
        SoundPool pool = field(game, "soundPool");
        // Before any change, sound 3 plays the dice sound; the record is then cleared so the later
        // check sees only plays made after the settings change.
        game.playSound(3);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_dice));
        shadowOf(pool).clearPlayed();
        // A custom player 1 colour, both stored and applied to the board, gives the colour reset
        // something to undo.
        prefs.edit().putInt("player1_color", Color.MAGENTA).commit();
        game.gameView.setPlayerColor(0, Color.MAGENTA);

        // Fullscreen is on by default, so the flag's loss on the next start shows the switch took
        // effect.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        PreferenceFragment f = openSettings(main);
        Screens.save(f.getActivity(), "settings");
        // Every switch flips from the default the game reads to the other value.
        String[] switches = { "sound", "fullscreen", "show_toast", "opponent_pieces_highlight", "automatic_move", "fast_ai",
                "increase_put_new_piece_chance", "put_new_piece_mandatory", "internet_game_keep_alive" };
        for (int i = 0; i < switches.length; i++) {
            click(f, "pref_" + switches[i], -1);
            // The first four switches default to true and the rest to false, so after one click
            // each the stored value is i >= 4 and the default read is i < 4; e.g. show_toast (i =
            // 2) must now read false. Screen keys carry the "pref_" prefix, stored keys do not.
            assertEquals(switches[i], i >= 4, prefs.getBoolean(switches[i], i < 4));
        }
        // Toggling fullscreen turns its summary into the restart notice.
        assertEquals(f.getString(R.string.settings_need_restart_app), f.findPreference("pref_fullscreen").getSummary());

        click(f, "pref_playing_area_color", -1);
        // The board colour is picked at (40, 60), and the picker dialog is written out as a
        // screenshot.
        int board = pickColor("color_picker", 40, 60);
        // Picking a board colour also turns on the flag that makes the game use it.
        assertTrue(prefs.getBoolean("playing_area_change_color", false));
        // Reopening and pressing Set without a touch must store the same colour again.
        click(f, "pref_playing_area_color", -1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Set without a touch keeps the colour shown", board, prefs.getInt("playing_area_color", 0));
        // Background entry 0 opens the colour picker and sets the list value to "color".
        click(f, "pref_background", 0);
        int background = pickColor(null, 200, 120);
        // Picked at (200, 120), the background must differ from the board colour so each check
        // after resume can tell which setting produced its colour.
        assertNotEquals(board, background);
        assertEquals("color", ((ListPreference) f.findPreference("pref_background")).getValue());
        click(f, "pref_reset_colors", -1);
        // Entry 2 of difficulty is Hard, as its summary shows.
        click(f, "pref_game_difficulty", 2);
        assertEquals("Hard", f.findPreference("pref_game_difficulty").getSummary());
        click(f, "pref_language", 1);
        ListPreference language = (ListPreference) f.findPreference("pref_language");
        // Language offers only the system default and English, so entry 1 is "en".
        assertEquals(Arrays.asList("default", "en"), Arrays.asList(language.getEntryValues()));
        assertEquals("en", language.getValue());
        // Settings shows an Up arrow, and the home item is handled, which is how the user leaves
        // it.
        assertNotEquals(0, f.getActivity().getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(shadowOf(f.getActivity()).clickMenuItem(android.R.id.home));

        // Resuming is where the game must read back every changed setting.
        main.resume();
        GameBoardView view = game.gameView;
        game.playSound(3);
        // Sound was switched off, so the dice sound no longer plays.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound_dice));
        assertTrue(field(view, "automaticMove"));
        // fast_ai on gives an AI delay of 300.
        assertEquals(300, (int) field(view, "aiDelay"));
        assertFalse(field(view, "showToasts"));
        Paint boardPaint = field(field(view, "playingArea"), "boardPaint");
        assertEquals(board, boardPaint.getColor());
        assertEquals(background, ((ColorDrawable) game.findViewById(R.id.layout).getBackground()).getColor());
        // The reset removed player 1's stored colour and cleared its own flag: the flag must be
        // present and false.
        assertFalse(prefs.contains("player1_color") || prefs.getBoolean("reset_colors", true));
        // Player 1's pieces are back to the default red instead of the magenta set above.
        assertEquals(Color.rgb(210, 0, 0), ((int[]) field(view, "figurineColors"))[0]);
        // Difficulty is only read when a game starts, so a quick game is begun before checking it.
        game.findViewById(R.id.quick_game_button).performClick();
        assertTrue(field(view, "difficultyHard"));

        // Language and fullscreen apply from the next start.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(new Locale("en"), next.getResources().getConfiguration().getLocales().get(0));
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void backgroundImageBuiltInAndFromGallery() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = main.get();
        PreferenceFragment f = openSettings(main);
        // Background entry 1 opens a second list of images; its entry 1 must show the background_2
        // drawable.
        click(f, "pref_background", 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("image", ((ListPreference) f.findPreference("pref_background")).getValue());
        // The game only shows the new background after resuming.
        main.resume();
        View layout = game.findViewById(R.id.layout);
        assertEquals(R.drawable.background_2, shadowOf(layout.getBackground()).getCreatedFromResId());

        // The fourth entry picks a picture from the gallery; SettingsActivity stores it for the game.
        main.pause();
        // The same settings fragment is reused; the game was paused again before this second
        // change.
        click(f, "pref_background", 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        idle();
        ShadowActivity settings = shadowOf(f.getActivity());
        // The gallery pick is started for a result from SettingsActivity, not from the game.
        ShadowActivity.IntentForResult pick = settings.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A 60×40 PNG written to the cache dir is returned as the picked picture; its width is
        // checked once the game shows it.
        File photo = new File(f.getActivity().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing earlier toasts makes the latest toast the one this result shows.
        ShadowToast.reset();
        settings.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertEquals(f.getString(R.string.settings_background_changed), ShadowToast.getTextOfLatestToast());
        // The picture is saved under the app's files dir as background_image.jpg; game and
        // settings share that dir.
        assertTrue(new File(game.getFilesDir(), "background_image.jpg").exists());
        main.resume();
        // The game shows it as a bitmap still 60 pixels wide, so it was not scaled on loading.
        assertEquals(60, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
    }

    @Test
    @Config(qualifiers = "h560dp") // tall enough for the picture to show the Google Play button
    public void aboutButtonsDoTheirActions() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.findViewById(R.id.about_button).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // About is built from the intent the menu click recorded.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        Screens.save(about, "about");
        ShadowActivity shadow = shadowOf(about);

        int[] links = { R.id.about_google_play, R.id.action_show_apps, R.id.about_facebook, R.id.about_google_plus, R.id.about_twitter };
        String previous = "";
        // Each link opens an https ACTION_VIEW address different from the one before it; only
        // neighbours are compared, and the empty start lets the first pass.
        for (int id : links) {
            about.findViewById(id).performClick();
            Intent view = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://"));
            assertNotEquals(previous, view.getDataString());
            previous = view.getDataString();
        }
        about.findViewById(R.id.about_google_play).performClick();
        // The store link ends with the app's package id.
        assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("id=com.cylato.ludo"));

        about.findViewById(R.id.about_contact_us).performClick();
        // Contact us starts an intent that carries the mail intent in EXTRA_INTENT; that inner one
        // is a mailto SENDTO.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        about.findViewById(R.id.action_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must name the package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.cylato.ludo"));

        about.findViewById(R.id.action_rules).performClick();
        AlertDialog rules = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(about.getString(R.string.rules_title), shadowOf(rules).getTitle());
        // The rules dialog closes with its positive button.
        rules.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rules.isShowing());
        about.findViewById(R.id.about_license).performClick();
        // Idling lets the license dialog show before it is checked.
        idle();
        AlertDialog license = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(license.isShowing());
        assertEquals(about.getString(R.string.about_license), shadowOf(license).getMessage());
        save(license, "about_license");
        // The license dialog closes with its neutral button, not a positive one.
        license.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(license.isShowing());
    }
}
