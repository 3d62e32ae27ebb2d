/*
 * Reacts to an editor action on the player name field. In multiplayer it sends the name to the
 * other participants and keeps it as the saved multiplayer name.
 */
package com.cylato.ludo;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

class PlayerNameEditorActionListener implements TextView.OnEditorActionListener {

    final MainActivity activity;

    PlayerNameEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Outside multiplayer the action is ignored here.
        if (activity.isMultiplayer()) {
            EditText name = (EditText) v;
            //Submit the new name to other participants
            activity.dispatchMessage(2, "0" + name.getText().toString());
            //Also save the multiplayer name
            activity.multiplayerName = name.getText().toString();
            // commit writes synchronously, so the name is stored before the method returns.
            activity.preferences.edit().putString(
                    "multiplayer_name"
                    , activity.multiplayerName
            ).commit();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
