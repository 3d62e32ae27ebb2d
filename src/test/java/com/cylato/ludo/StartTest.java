/*
 * Builds MainActivity through its full start-up under Robolectric with native graphics and checks
 * that the menu comes first: menu buttons visible and new-game options hidden, then the reverse
 * after New game. A screenshot of the menu is written to target/menu.png.
 */
package com.cylato.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, writes its first screen to target/menu.png, and opens New game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsOnTheMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric creates the application class the manifest names, so this checks the app
        // starts as Ludo.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Ludo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_buttons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.new_game_options).getVisibility());
        Screens.save(activity, "menu");
        // New game swaps the menu buttons for the new-game options within this activity.
        activity.findViewById(R.id.new_game_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_game_options).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_buttons).getVisibility());
    }
}
